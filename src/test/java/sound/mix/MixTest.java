/*
 * Tests the Mix activity under Robolectric by feeding it the same inputs a phone would and then
 * checking images, backgrounds, animations, vibration, volume and what the SoundPools have loaded
 * or played. Each test starts from a fresh launch with an accelerometer registered before setup.
 * The helpers locate views, send touches, click grid items, menu entries and dialog buttons, and
 * advance the main looper clock. Private pool arrays and shadow maps are read by reflection, so
 * the tests depend on those field names. Timing assertions assume that a playing slot replays once
 * per tick until its chain ends.
 */
package sound.mix;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.RotateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Drives the real Mix as the phone would: touches on its views, grid picks, menu items, dialog
 * buttons, accelerometer readings and the main looper's clock.
 */
@RunWith(RobolectricTestRunner.class)
public class MixTest {

	/** Grid positions from buildData. */
	private static final int GUITAR_A = 0, NEWBORN_G1 = 5, FAINT_G = 7, NEWBORN_B = 23;
	/**
	 * Positions in the effect grid, used the same way as the loop positions above.
	 */
	private static final int APPLAUSE = 0, GUN = 1, RELOAD = 2;
	/**
	 * Time to idle after a tap to reach one replay at normal speed. It is shorter than the 8000 ms
	 * delay the speed test expects at rate 1.0 because the tap's own animation has already moved
	 * the looper clock on.
	 */
	private static final long TICK = 7960;

	/**
	 * Set by each launch; the controller stays the first launch's, and mix always points at the
	 * latest launched activity.
	 */
	private ActivityController<Mix> controller;
	private Mix mix;
	private Sensor accelerometer;

	@Before
	public void start() {
		// Created before launch so the same sensor instance both reaches Mix's listener and can be
		// named in built sensor events.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		controller = launch();
	}

	/**
	 * Adds the accelerometer to the SensorManager before setup, so the resume step can find it and
	 * register. The theme test calls this a second time to start a new activity that reads the
	 * saved settings.
	 */
	private ActivityController<Mix> launch() {
		ActivityController<Mix> started = Robolectric.buildActivity(Mix.class);
		shadowOf(started.get().getSystemService(SensorManager.class)).addSensor(accelerometer);
		started.setup().windowFocusChanged(true);
		mix = started.get();
		return started;
	}

	private <T extends View> T view(int id) {
		return mix.findViewById(id);
	}

	/**
	 * Moves the main looper's clock forward by ms and runs every task that falls due, including
	 * posted replays and long-press checks; 0 runs only what is already due.
	 */
	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Sends a single event at (1, 1) with down time 0, then runs pending main-thread work so that
	 * any posted effects take place before the next assertion.
	 */
	private void touch(int id, int action) {
		view(id).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1, 1, 0));
		idle(0);
	}

	private void tap(int id) {
		touch(id, ACTION_DOWN);
		touch(id, ACTION_UP);
	}

	/**
	 * Holds for 50 ms beyond the platform long-press timeout, so the long-press callback fires
	 * before the release.
	 */
	private void longPress(int id) {
		touch(id, ACTION_DOWN);
		idle(ViewConfiguration.getLongPressTimeout() + 50);
		touch(id, ACTION_UP);
	}

	/**
	 * Finds the grid again for each pick, since a pick may close the drawer or show a dialog.
	 */
	private void pickLoops(int... positions) {
		for (int position : positions) {
			GridView grid = view(R.id.content_g);
			grid.performItemClick(null, position, position);
		}
	}

	/**
	 * Returns the dialog that the pick opens, or whatever dialog was last shown if the pick opens
	 * none.
	 */
	private AlertDialog pickEffect(int position) {
		GridView grid = view(R.id.content_effect);
		grid.performItemClick(null, position, position);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void assignEffect(int position, int target) {
		AlertDialog dialog = pickEffect(position);
		((RadioGroup) dialog.findViewById(R.id.RG)).check(target);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Fails the test if the window does not handle the options-menu item, then returns the newest
	 * dialog.
	 */
	private AlertDialog menu(int id) {
		assertTrue(mix.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle(0);
	}

	/**
	 * Reads Mix's private array of loop pools, one per slot; the lifecycle test checks six of
	 * them.
	 */
	private SoundPool loopPool(int slot) {
		return ((SoundPool[]) getField(mix, "sound_loop_pool"))[slot];
	}

	/**
	 * Effect pools by target: index 0 is the touch pad, 1 the x axis and 2 the z axis, matching
	 * the tests' assertions.
	 */
	private SoundPool effectPool(int slot) {
		return ((SoundPool[]) getField(mix, "sound_effect_pool"))[slot];
	}

	private List<ShadowSoundPool.Playback> plays(SoundPool pool, int res) {
		return shadowOf(pool).getResourcePlaybacks(res);
	}

	/**
	 * Looks in the shadow's load map for res, so it reports that a sound was loaded even if it was
	 * never played.
	 */
	private boolean loaded(SoundPool pool, int res) {
		SparseIntArray loads = getField(shadowOf(pool), "idToRes");
		return loads.indexOfValue(res) >= 0;
	}

	/**
	 * Returns 0 when the view has no drawable, which tests use to mean an empty slot or unassigned
	 * icon.
	 */
	private int image(int id) {
		ImageView v = view(id);
		return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private int background(int id) {
		return shadowOf(view(id).getBackground()).getCreatedFromResId();
	}

	/**
	 * The x reading goes in values[0], z in values[2], and y stays 0.
	 */
	private void shake(float x, float z) {
		shadowOf(mix.getSystemService(SensorManager.class)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {x, 0, z}).build());
	}

	@Test
	public void startBuildsTheSavedThemeWithRainbowAsDefault() {
		assertEquals(R.drawable.main_rainbow, image(R.id.mainImg));
		assertEquals(R.drawable.city_mask, image(R.id.mask_1));
		assertEquals(R.drawable.city_mask, image(R.id.mask_effect3));
		assertEquals(R.drawable.stop, background(R.id.stop));
		assertEquals(R.drawable.speed1, background(R.id.speed));
		assertTrue(((AnimationDrawable) view(R.id.handle_g).getBackground()).isRunning());
		assertTrue(((AnimationDrawable) view(R.id.handle_effect).getBackground()).isRunning());
		assertEquals(0, image(R.id.handle_g));
	}

	@Test
	public void pickingLoopsFillsTheNextSlotAndLoadsBothPartsOfAMultiPartLoop() {
		SlidingDrawer drawer = view(R.id.drawer_g);
		drawer.open();
		pickLoops(GUITAR_A, NEWBORN_G1);
		assertFalse(drawer.isOpened());
		// Both drawers list 37 items.
		assertEquals(37, ((GridView) view(R.id.content_g)).getAdapter().getCount());
		assertEquals(R.drawable.guitar_a_sky, image(R.id.btn_1));
		assertEquals(R.drawable.guitar_l_default, image(R.id.btn_2));
		assertEquals(0, image(R.id.btn_3));
		assertTrue(loaded(loopPool(0), R.raw.getit_g));
		// Each slot has its own pool, so slot 2's pool must not hold slot 1's sound. A two-part
		// loop loads both of its parts into one pool.
		assertFalse(loaded(loopPool(1), R.raw.getit_g));
		assertTrue(loaded(loopPool(1), R.raw.newborn_g1_1));
		assertTrue(loaded(loopPool(1), R.raw.newborn_g1_2));
	}

	@Test
	public void aFullSlotRowAsksWhichSlotToReplace() {
		// Positions 0 to 6 without NEWBORN_G1 fill all six slots, which makes the next pick ask
		// which slot to replace.
		pickLoops(0, 1, 2, 3, 4, 6);
		pickLoops(FAINT_G);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("1: Guitar A", ((RadioButton) dialog.findViewById(R.id.rbtn_1)).getText().toString());
		assertEquals("6: newborn_g2", ((RadioButton) dialog.findViewById(R.id.rbtn_6)).getText().toString());
		RadioGroup slots = dialog.findViewById(R.id.RG);
		// The first slot is checked by default, so accepting without a choice replaces slot 1.
		assertEquals(R.id.rbtn_1, slots.getCheckedRadioButtonId());
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertEquals(R.drawable.guitar_a_sky, image(R.id.btn_1));
		assertFalse(loaded(loopPool(0), R.raw.faint_g));

		pickLoops(FAINT_G);
		slots.check(R.id.rbtn_3);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(R.drawable.guitar_o_default, image(R.id.btn_3));
		assertTrue(loaded(loopPool(2), R.raw.faint_g));
		// Slot 2 keeps position 1's image, so replacing slot 3 leaves the other slots as they
		// were.
		assertEquals(R.drawable.guitar_c_default, image(R.id.btn_2));
	}

	@Test
	public void tappingASlotPlaysItAndReplaysItEveryTickUntilTappedAgain() {
		pickLoops(GUITAR_A);
		tap(R.id.btn_1);
		assertEquals(1, plays(loopPool(0), R.raw.getit_g).size());
		assertEquals(1.0f, plays(loopPool(0), R.raw.getit_g).get(0).rate, 0);
		// The shadow vibrator records the last duration: 50 ms for a tap here, and 100 ms for a
		// long press in a later test.
		assertEquals(50, shadowOf(mix.getSystemService(Vibrator.class)).getMilliseconds());
		assertTrue(view(R.id.btn_1).getAnimation() != null);
		idle(TICK);
		assertEquals(2, plays(loopPool(0), R.raw.getit_g).size());
		tap(R.id.btn_1);
		assertNull(view(R.id.btn_1).getAnimation());
		idle(3 * TICK);
		// The count stays at 2 over three more ticks: the first tap played once, one tick replayed
		// it, and tapping again ended the replays.
		assertEquals(2, plays(loopPool(0), R.raw.getit_g).size());
	}

	@Test
	public void theLoopChainJoinsSlotsOnTheNextTickAlternatesTwoPartLoopsAndEndsWithNoSlotActive() {
		pickLoops(GUITAR_A, NEWBORN_B);
		tap(R.id.btn_1);
		tap(R.id.btn_2);
		// A slot tapped while another chain runs does not play right away; it joins the chain on
		// the next tick.
		assertFalse(shadowOf(loopPool(1)).wasResourcePlayed(R.raw.newborn_b1));
		idle(TICK);
		assertEquals(1, plays(loopPool(1), R.raw.newborn_b2).size());
		assertFalse(shadowOf(loopPool(1)).wasResourcePlayed(R.raw.newborn_b1));
		idle(TICK);
		// Tick 1 played part b2 and tick 2 played part b1, so the parts alternate starting from
		// b2. Slot 1 has 3 plays: the tap plus two ticks.
		assertEquals(1, plays(loopPool(1), R.raw.newborn_b1).size());
		assertEquals(3, plays(loopPool(0), R.raw.getit_g).size());

		tap(R.id.btn_1);
		tap(R.id.btn_2);
		idle(3 * TICK);
		assertEquals(3, plays(loopPool(0), R.raw.getit_g).size());
		// Once both slots are tapped off, nothing more plays, and slot 2 ends with exactly its two
		// tick plays.
		assertEquals(2, plays(loopPool(1), R.raw.newborn_b2).size() + plays(loopPool(1), R.raw.newborn_b1).size());
		// The chain has ended, so the next tap plays at once and starts a new one.
		tap(R.id.btn_1);
		assertEquals(4, plays(loopPool(0), R.raw.getit_g).size());
		idle(TICK);
		assertEquals(5, plays(loopPool(0), R.raw.getit_g).size());
	}

	@Test
	public void aLongPressRemovesASlotAndTheSlotDialogBringsItBack() {
		pickLoops(0, 1, 2, 3, 4, 6);
		tap(R.id.btn_1);
		longPress(R.id.btn_1);
		assertEquals(View.INVISIBLE, view(R.id.btn_1).getVisibility());
		assertFalse(view(R.id.btn_1).isEnabled());
		assertEquals(100, shadowOf(mix.getSystemService(Vibrator.class)).getMilliseconds());
		idle(TICK);
		// Only the tap's play is counted, so removing a slot also drops it from the following
		// tick.
		assertEquals(1, plays(loopPool(0), R.raw.getit_g).size());

		pickLoops(FAINT_G);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A removed slot shows as empty in the replace dialog, and the default slot 1 is the one
		// refilled.
		assertEquals("1: empty", ((RadioButton) dialog.findViewById(R.id.rbtn_1)).getText().toString());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, view(R.id.btn_1).getVisibility());
		assertTrue(view(R.id.btn_1).isEnabled());
		assertEquals(R.drawable.guitar_o_default, image(R.id.btn_1));
	}

	@Test
	public void releasingStopCancelsTheChainAndClearsTheSlots() {
		pickLoops(GUITAR_A, NEWBORN_G1);
		tap(R.id.btn_1);
		tap(R.id.btn_2);
		touch(R.id.stop, ACTION_DOWN);
		assertEquals(R.drawable.stop_press, background(R.id.stop));
		touch(R.id.stop, ACTION_UP);
		assertEquals(R.drawable.stop, background(R.id.stop));
		assertNull(view(R.id.btn_1).getAnimation());
		assertNull(view(R.id.btn_2).getAnimation());
		idle(3 * TICK);
		// Stop arrived before the first tick, so slot 1 has only its tap play and slot 2 never
		// played its second part.
		assertEquals(1, plays(loopPool(0), R.raw.getit_g).size());
		assertFalse(shadowOf(loopPool(1)).wasResourcePlayed(R.raw.newborn_g1_2));
		// A chain started after the stop runs as usual.
		tap(R.id.btn_1);
		idle(TICK);
		// The total is 3: one play from before the stop, one from the new tap, and one from its
		// tick.
		assertEquals(3, plays(loopPool(0), R.raw.getit_g).size());
	}

	@Test
	public void theSpeedButtonCyclesRateDelayAndImage() {
		pickLoops(GUITAR_A);
		float[] rates = {1.5f, 2.0f, 1.0f};
		// Replay delay in ms for each rate, in the order a click cycles the speed: 1.5, 2.0 and
		// then back to 1.0.
		long[] delays = {5280, 3950, 8000};
		int[] images = {R.drawable.speed15, R.drawable.speed20, R.drawable.speed1};
		for (int i = 0; i < 3; i++) {
			view(R.id.speed).performClick();
			assertEquals(images[i], background(R.id.speed));
			shadowOf(loopPool(0)).clearPlayed();
			// The slot plays at the tap's release; its shake animation then moves the host's clock on.
			long played = SystemClock.uptimeMillis();
			tap(R.id.btn_1);
			assertEquals(rates[i], plays(loopPool(0), R.raw.getit_g).get(0).rate, 0);
			// Idles to one ms before the expected replay, measured from when the tap played, and
			// then checks that the last ms triggers it.
			idle(played + delays[i] - 1 - SystemClock.uptimeMillis());
			assertEquals(1, plays(loopPool(0), R.raw.getit_g).size());
			idle(1);
			assertEquals(2, plays(loopPool(0), R.raw.getit_g).size());
			// Ends the chain so the next round starts with a fresh play.
			touch(R.id.stop, ACTION_UP);
		}
	}

	@Test
	public void theEffectDialogAssignsTheEffectToTheCheckedTarget() {
		AlertDialog dialog = pickEffect(APPLAUSE);
		assertEquals(37, ((GridView) view(R.id.content_effect)).getAdapter().getCount());
		RadioGroup targets = dialog.findViewById(R.id.RG);
		// The touch target is checked by default.
		assertEquals(R.id.rbtn_touch, targets.getCheckedRadioButtonId());
		targets.check(R.id.rbtn_x);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(R.drawable.applause, image(R.id.shakeXImg));
		assertTrue(loaded(effectPool(1), R.raw.applause));

		SoundPool touchPool = effectPool(0);
		assignEffect(GUN, R.id.rbtn_touch);
		assertEquals(R.drawable.gun, image(R.id.touchImg));
		assertTrue(loaded(effectPool(0), R.raw.marine_attacklaunch1));
		assertTrue(loaded(effectPool(0), R.raw.marine_attacklaunch2));
		// Assigning a new touch effect puts a new pool object in slot 0, and both listed gun
		// variants are loaded into it.
		assertTrue(effectPool(0) != touchPool);

		dialog = pickEffect(RELOAD);
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(R.drawable.gun, image(R.id.touchImg));
		// Cancelling leaves the touch assignment unchanged and loads nothing.
		assertFalse(loaded(effectPool(0), R.raw.reload));
	}

	@Test
	public void theTouchPadPlaysOnPressRepeatsWhileHeldAndIsUnassignedByALongPressOnItsIcon() {
		assignEffect(APPLAUSE, R.id.rbtn_touch);
		touch(R.id.touch, ACTION_DOWN);
		assertEquals(1, plays(effectPool(0), R.raw.applause).size());
		assertEquals(R.drawable.touch_press, image(R.id.touch));
		idle(ViewConfiguration.getLongPressTimeout() + 300);
		// One play on press, then two more while held past the long-press timeout plus 300 ms.
		assertEquals(3, plays(effectPool(0), R.raw.applause).size());
		touch(R.id.touch, ACTION_UP);
		assertEquals(R.drawable.touch, image(R.id.touch));
		idle(3000);
		// One further play comes within 3000 ms after release, and the count then stays at 4.
		assertEquals(4, plays(effectPool(0), R.raw.applause).size());

		longPress(R.id.touchImg);
		assertEquals(0, image(R.id.touchImg));
		// A long press on the icon clears it and disables the pad, so the next press plays
		// nothing.
		assertFalse(view(R.id.touch).isEnabled());
		touch(R.id.touch, ACTION_DOWN);
		assertEquals(4, plays(effectPool(0), R.raw.applause).size());
	}

	@Test
	public void aMultiPartEffectPicksOnlyAmongItsOwnVariants() {
		assignEffect(GUN, R.id.rbtn_touch);
		int[] shots = {R.raw.marine_attacklaunch0, R.raw.marine_attacklaunch1, R.raw.marine_attacklaunch2};
		for (int i = 0; i < 60; i++) {
			tap(R.id.touch);
		}
		int total = 0;
		for (int shot : shots) {
			assertTrue(shadowOf(effectPool(0)).wasResourcePlayed(shot));
			total += plays(effectPool(0), shot).size();
		}
		// Each of the three variants played at least once and they add up to 60, so every tap
		// played exactly one of this effect's own variants.
		assertEquals(60, total);
	}

	@Test
	public void anArmedXAxisFiresAboveSevenAndRearmsBelowTwo() {
		assignEffect(APPLAUSE, R.id.rbtn_x);
		shake(9, 0);
		// Before arming, a reading of 9 plays nothing.
		assertFalse(shadowOf(effectPool(1)).wasResourcePlayed(R.raw.applause));
		tap(R.id.shakeXImg);
		assertTrue(view(R.id.shakeXImg).getAnimation() instanceof RotateAnimation);
		// 7.9 does not fire, but 8 does.
		shake(7.9f, 0);
		assertFalse(shadowOf(effectPool(1)).wasResourcePlayed(R.raw.applause));
		shake(8, 0);
		shake(9, 0);
		shake(2, 0);
		shake(8, 0);
		// After firing at 8, a reading of 9 does not fire again, 2 does not rearm, and the next 8
		// stays silent, leaving 1 play.
		assertEquals(1, plays(effectPool(1), R.raw.applause).size());
		shake(1.9f, 0);
		shake(8, 0);
		// 1.9 is below two and rearms, so the next 8 fires a second play.
		assertEquals(2, plays(effectPool(1), R.raw.applause).size());

		tap(R.id.shakeXImg);
		assertNull(view(R.id.shakeXImg).getAnimation());
		shake(0, 0);
		shake(8, 0);
		// Tapping the icon again disarms the axis and stops its animation, so even a
		// rearm-then-fire sequence plays nothing.
		assertEquals(2, plays(effectPool(1), R.raw.applause).size());

		tap(R.id.shakeXImg);
		longPress(R.id.shakeXImg);
		// A long press on an armed icon clears the assignment and its animation, and later shakes
		// play nothing.
		assertEquals(0, image(R.id.shakeXImg));
		assertNull(view(R.id.shakeXImg).getAnimation());
		shake(0, 0);
		shake(8, 0);
		assertEquals(2, plays(effectPool(1), R.raw.applause).size());
	}

	@Test
	public void anArmedZAxisSwingsItsIconAndRearmsOnlyBelowOne() {
		assignEffect(APPLAUSE, R.id.rbtn_z);
		tap(R.id.shakeZImg);
		assertTrue(view(R.id.shakeZImg).getAnimation() instanceof Rotate3dAnimation);
		shake(0, 8);
		shake(0, 1);
		shake(0, 8);
		// On z, 8 fires and 1 does not rearm, so the second 8 is silent; 0 rearms in the next
		// step.
		assertEquals(1, plays(effectPool(2), R.raw.applause).size());
		shake(0, 0);
		shake(0, 8);
		assertEquals(2, plays(effectPool(2), R.raw.applause).size());
		tap(R.id.shakeZImg);
		assertNull(view(R.id.shakeZImg).getAnimation());
		// Disarming z stops the swing but keeps the assigned icon.
		assertEquals(R.drawable.applause, image(R.id.shakeZImg));
	}

	@Test
	public void theVolumeDialogSetsTheMusicStream() {
		AudioManager audio = mix.getSystemService(AudioManager.class);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		AlertDialog dialog = menu(R.id.happy);
		// The seek bar is the first child of the dialog's custom area; its range is the music
		// stream maximum and its start value is the current volume, 4.
		SeekBar seek = (SeekBar) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), seek.getMax());
		assertEquals(4, seek.getProgress());
		seek.setProgress(9);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// The second menu call must show this same dialog again, since the earlier seek bar and
		// dialog references are reused; cancelling leaves the volume at 9.
		menu(R.id.happy);
		seek.setProgress(2);
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void aCheckedThemeReskinsAtOnceAndIsUsedAtTheNextStart() {
		AlertDialog dialog = menu(R.id.neutral);
		RadioGroup themes = dialog.findViewById(R.id.RG);
		assertEquals(R.id.rbtn_theme1, themes.getCheckedRadioButtonId());
		assertEquals("WATER", ((RadioButton) dialog.findViewById(R.id.rbtn_theme3)).getText().toString());
		themes.check(R.id.rbtn_theme3);
		// Checking a theme reskins the main image immediately, before OK is pressed.
		assertEquals(R.drawable.main_water, image(R.id.mainImg));
		press(dialog, DialogInterface.BUTTON_POSITIVE);

		launch();
		// The second launch starts with the saved water theme and the third radio button checked.
		assertEquals(R.drawable.main_water, image(R.id.mainImg));
		assertEquals(R.id.rbtn_theme3, ((RadioGroup) menu(R.id.neutral).findViewById(R.id.RG)).getCheckedRadioButtonId());
	}

	@Test
	public void theTutorialShowsTheInformationDialog() {
		AlertDialog dialog = menu(R.id.sad);
		assertTrue(dialog.isShowing());
		assertEquals("Tutorial", shadowOf(dialog).getTitle().toString());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void theLifecycleListensWhileResumedAndReleasesAllPoolsOnDestroy() {
		SensorManager sensors = mix.getSystemService(SensorManager.class);
		assertTrue(shadowOf(sensors).hasListener(mix));
		pickLoops(GUITAR_A);
		tap(R.id.btn_1);
		// The sensor listener is registered while Mix is resumed and is removed after pause and
		// stop.
		controller.pause().stop();
		assertFalse(shadowOf(sensors).hasListener(mix));
		controller.destroy();
		// A playing slot's tick chain ends with the activity.
		idle(3 * TICK);
		// The tap's single play is the only one, so destroy ended the tick chain.
		assertEquals(1, plays(loopPool(0), R.raw.getit_g).size());
		// Reads each pool's private state field, which must be 0 for all six loop pools and all
		// three effect pools.
		for (int i = 0; i < 6; i++) {
			assertEquals(0, (int) getField(loopPool(i), "mState"));
		}
		for (int i = 0; i < 3; i++) {
			assertEquals(0, (int) getField(effectPool(i), "mState"));
		}
	}
}
