package sound.mix;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;

/**
 * The host's part, not Mix's: Robolectric stands in for the phone. It gives the device an
 * accelerometer, starts Mix through create, start, resume and a focused window, and writes what
 * the main screen shows to target/mix.png. Run it with: mvn -B test -Dtest=MixLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MixLauncher {

	@Test
	public void launch() throws Exception {
		SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ActivityController<Mix> controller = Robolectric.buildActivity(Mix.class).setup();
		controller.windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();

		View screen = controller.get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/mix.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
