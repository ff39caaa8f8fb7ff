/*
 * Runs a touch-and-motion loop mixer with six loop slots and three effect slots, each backed by
 * its own SoundPool, filled from two sliding-drawer grids and played by taps, a touch pad and
 * accelerometer shakes. Picking a grid item copies its icon, sample and name into a slot, either
 * straight into the next free loop slot or through a slot-choice dialog, and checkSongName loads
 * alternate samples for names it knows. Tapping a loop slot starts a self-reposting Handler chain
 * in background_timer that replays every active slot once per timer_speed milliseconds until no
 * slot is active or Stop retires that chain's generation. Four theme maps from image role to
 * drawable drive buildImg, which also saves the chosen theme in SharedPreferences. onCreate must
 * create the theme maps and find every view before buildImg runs, and the managed dialogs keep
 * their widgets in fields that onPrepareDialog refreshes on each showing.
 */
package sound.mix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

/**
 * Activity that owns all mixer state; it is also the accelerometer listener between onResume and
 * onStop.
 */
public class Mix extends Activity implements SensorEventListener {
	
	/**
	 * Ids passed to showDialog; onCreateDialog builds each dialog once per id and onPrepareDialog
	 * refreshes it on every showing.
	 */
	private final int DIALOG_VOLUME = 1;
	private final int DIALOG_LOOP_SELECT = 2;
	private final int DIALOG_EFFECT_SELECT = 3;
	private final int DIALOG_THEME_SELECT = 4;
	private final int DIALOG_INFORMATION = 5;
    
	/**
	 * Key under which buildImg saves the theme name in the MixPref preferences; the four names
	 * below are both the stored values and the labels of the theme radio buttons, so renaming one
	 * changes which saved value still matches.
	 */
	private static final String PRE_KEY_THEME = "ThemeName";
	private static final String THEME_RAINBOW = "RAINBOW";
	private static final String THEME_PAPER = "PAPER";
	private static final String THEME_WATER = "WATER";
	private static final String THEME_FABRIC = "FABRIC";
	
	/**
	 * Theme tables from image role key (1 to 17, MAIN_IMG through IMAGE_BUTTON_SPEED_20) to
	 * drawable id; as filled in buildData all four carry the same seventeen keys and differ only
	 * in MAIN_IMG.
	 */
	private HashMap<Integer, Integer> ThemeRainbow;
	private HashMap<Integer, Integer> ThemePaper;
	private HashMap<Integer, Integer> ThemeWater;
	private HashMap<Integer, Integer> ThemeFabric;
	
	/**
	 * Points at one of the four tables once buildImg has run; before that it is an empty map, so
	 * no get on it may happen earlier in onCreate.
	 */
	private HashMap<Integer, Integer> currentTheme;
	private SharedPreferences pref;
    private SharedPreferences.Editor prefEdit;
	private ImageView mainImg;
	
    /**
     * Image role keys into the theme tables; each view whose look follows the theme reads its
     * drawable by one of these keys.
     */
    private static final int MAIN_IMG = 1;

    private static final int LOOP_IMG_HANDLE_CLOSE = 2;
    private static final int LOOP_IMG_HANDLE_OPEN = 3;
    private static final int LOOP_IMG_CONTENT = 4;

    private static final int EFFECT_IMG_HANDLE_CLOSE = 5;
    private static final int EFFECT_IMG_HANDLE_OPEN = 6;
    private static final int EFFECT_IMG_CONTENT = 7;

    private static final int TOUCH_IMG_CONTENT = 8;
    private static final int TOUCH_IMG_PRESS = 9;
    private static final int HAND_IMG = 10;

    private static final int SHAKE_IMG_X = 11;
    private static final int SHAKE_IMG_Z = 12;
    
    private static final int IMAGE_BUTTON_STOP = 13;
    private static final int IMAGE_BUTTON_STOP_PRESS = 14;

    private static final int IMAGE_BUTTON_SPEED = 15;
    private static final int IMAGE_BUTTON_SPEED_15 = 16;
    private static final int IMAGE_BUTTON_SPEED_20 = 17;
    
    /**
     * Whether the drawer-handle animations have been started for the current theme; the theme
     * dialog clears it so the next focus gain starts them again.
     */
    private boolean flag_anim_count = false;
	   
	/**
	 * Slot counts that size every per-slot array below; the slot views, radio buttons and release
	 * calls are wired by hand for six loop and three effect slots, so these numbers cannot change
	 * on their own.
	 */
	private int loop_count = 6;
	private int effect_count = 3;
	/**
	 * Drawable id shown on each loop slot, kept so the stop methods can redraw the still icon
	 * after clearing the shake animation.
	 */
	private int[] loop_icon = new int[loop_count];
	/**
	 * Generation counter for loop chains: imgAction bumps it when it starts a new background_timer
	 * chain, and stopLoopSongs adds the current value to stop_list so the chain carrying that
	 * number ends on its next tick.
	 */
	private int stop_count= 0;
	private List<Integer> stop_list;

	private GridView grid_guitar;
	/**
	 * Catalogues behind the loop and effect drawers, filled once by buildData; a grid position
	 * indexes straight into these lists.
	 */
	private ArrayList<GridData> mGrid_loop_guitar = new ArrayList<GridData>();
	private ArrayList<GridData> mGrid_effect = new ArrayList<GridData>();
	private SlidingDrawer slide_loop;
	private SlidingDrawer slide_effect;
	private ImageView imgHandle_loop;
	/**
	 * Frame animations set as the drawer handles' backgrounds; they run while a drawer is closed
	 * and halt while it is open.
	 */
	private AnimationDrawable mAnimDrawable_music;
	
	private ImageView imgHandle_effect;
	private AnimationDrawable mAnimDrawable_effect;
	/**
	 * Endless shake played on a loop slot while that slot is active.
	 */
	private Animation shake;	
	
	private GridView grid_effect;
	
	/**
	 * Per loop slot, whether it is active; background_timer replays only active slots and ends its
	 * chain once none are.
	 */
	private boolean[] loop_clicked_check = new boolean[loop_count];
	private ImageView[] img = new ImageView[loop_count];
	/**
	 * One pool per slot so loading, stopping or releasing one slot's samples leaves the other
	 * slots' samples alone; loop pools allow 20 streams at once and effect pools 100.
	 */
	private SoundPool[] sound_loop_pool = new SoundPool[loop_count];
	private SoundPool[] sound_effect_pool = new SoundPool[effect_count];
	
	/**
	 * Per effect slot, whether it fires; entries 1 and 2 gate the X and Z shake sounds in
	 * onSensorChanged and are toggled by tapping the shake images.
	 */
	private boolean[] effect_check = new boolean[effect_count];
	
	/**
	 * Left and right volume for every play call on SoundPool's 0 to 1 scale; it stays at 1, and
	 * the volume dialog changes the system music stream instead.
	 */
	private float current_volumn;
	
	/**
	 * Drawable ids of the effects assigned to the shake slots; the Z one is put back on its image
	 * when its rotation is cleared.
	 */
	private int icon_xShake;
	private int icon_zShake;
	
	private ImageView btn_touch;
	private ImageView img_touch;
	private ImageView img_shakeX;
	private ImageView img_shakeZ;
	
	/**
	 * Set by a long press so the ACTION_UP that ends that same press does not also toggle the
	 * shake effect; cleared again on the next ACTION_DOWN.
	 */
	private boolean flag_shakeX_LongClick = false;
	private boolean flag_shakeZ_LongClick = false;
	private Random random;
	/**
	 * Per loop slot, whether it plays two alternating parts; sound_loop_combo holds their two
	 * sample ids and the player takes column sound_beat.
	 */
	private boolean[] flag_loop_combo = new boolean[loop_count];
	private int[][] sound_loop_combo = new int[loop_count][2];
	
	/**
	 * Per effect slot, whether each trigger plays a random alternate; a row has room for nine
	 * sample ids, of which the first sound_effect_combo_count entries are valid, and checkSongName
	 * fills at most four.
	 */
	private boolean[] flag_effect_combo = new boolean[effect_count];
	private int[][] sound_effect_combo = new int[effect_count][9];
	
	private ImageView[] img_loop_mask = new ImageView[loop_count];
	private SeekBar seek;
	
    private SensorManager sensorManager = null;
    private ImageView[] img_effect_mask = new ImageView[effect_count];	
    /**
     * Latches for the shake triggers: 1 after an axis passed the fire threshold, back to 0 once it
     * falls below the reset threshold, so one swing plays one sound.
     */
    private int xSensorFlag = 0;
    private int zSensorFlag = 0;
    
	/**
	 * True while the touch pad is held; longtouch_looping keeps reposting only while it is set.
	 */
	private boolean flag_touch = false;
	
  	private TextView effect_message;
  	private TextView loop_message;
  	  	
  	/**
  	 * Sample ids returned by SoundPool.load, one per loop slot, which play needs to start a
  	 * stream.
  	 */
  	private int[] sound_loop = new int[loop_count];
	/**
	 * Stream ids from the latest play of each slot's single or combo sample; stopLoopSongs stops
	 * them by these ids.
	 */
	private int[] sound_loop_play = new int[loop_count];
	private int[] sound_loop_play_combo = new int[loop_count];
	/**
	 * Per slot long-press latch with the same role as the shake latches: it keeps imgAction from
	 * running on the ACTION_UP that ends a long press.
	 */
	private boolean[] flag_loop_longClick = new boolean[loop_count];
	
	private RadioGroup rg_theme;
	
	private ImageButton btn_speed, btn_stop;
  		
  	private int[] sound_effect = new int[effect_count];
  	/**
  	 * Number of valid alternates per effect slot and the bound for random.nextInt; it is set only
  	 * for names checkSongName knows, and read only while that slot's combo flag is true.
  	 */
  	private int[] sound_effect_combo_count = new int[effect_count];
  	
	/**
	 * Playback rate for every play call and the chain's tick length; the speed button cycles them
	 * together as 1.5 with 5280 ms, 2.0 with 3950 ms and 1.0 with 8000 ms.
	 */
	private float speed = 1;
	private long timer_speed;
	private int speed_flag = 1;
	/**
	 * Consulted by checkSongName before loading an alternate: a resource id found here reuses the
	 * sample id stored for it.
	 */
	private Hashtable<Integer, Integer> soundHash = new Hashtable<Integer, Integer>();
    /**
     * Main-thread handler that carries both the loop chain ticks and the held-touch repeats;
     * onDestroy drops all its pending posts.
     */
    private Handler mHandler = new Handler();
    
    private Vibrator vibe ;
    
	/**
	 * Which of the two combo parts plays next; flipped once per chain tick and shared by every
	 * combo slot so they stay in step.
	 */
	private int sound_beat = 0;

	/**
	 * Radio buttons of the loop-slot dialog and the text each shows; rg_text[i] is the name in
	 * slot i, set when the slot is filled and reset to the empty-slot text by a long press.
	 */
	private RadioButton[] rg_btn = new RadioButton[loop_count];
    

    private String[] rg_text = new String[loop_count];

	private RadioGroup rg_loop;
	private RadioGroup rg_effect;
    /**
     * Next loop slot loopSelectList fills; it only grows, so once it reaches six every later pick
     * goes through the slot dialog.
     */
    private int current_loop_count = 0;
    
    /**
     * The grid item picked last, parked here by the click listeners because the dialogs that place
     * it run later.
     */
    private int selected_loop_song;
    private int selected_loop_icon;
    private int selected_loop_position;
    private String selected_loop_name;

    private int selected_effect_song;
    private int selected_effect_icon;
    private int selected_effect_position;
    private String selected_effect_name;

    /**
     * flag_loop tells whether a loop chain is running, and imgAction starts a new chain only while
     * it is false; check_loop_flag counts inactive slots within one tick.
     */
    private boolean flag_loop = false;
    private int check_loop_flag = 0;
    
	/**
	 * Ends the pending loop and touch ticks, then releases all nine pools and frees their samples;
	 * no sound plays after this.
	 */
	@Override
	protected void onDestroy() {
		// Dropping the queued posts before the releases below keeps a pending loop or touch tick
		// from calling play on a pool that no longer exists.
		mHandler.removeCallbacksAndMessages(null);
		sound_loop_pool[0].release();
		sound_loop_pool[1].release();
		sound_loop_pool[2].release();
		sound_loop_pool[3].release();
		sound_loop_pool[4].release();
		sound_loop_pool[5].release();	
	
		sound_effect_pool[0].release();
		sound_effect_pool[1].release();
		sound_effect_pool[2].release();
		
		super.onDestroy();
	}
	  @Override
    protected void onResume() { 
            super.onResume();

            Log.d("kiri","onResume");
            // Register this class as a listener for the accelerometer sensor
            
            List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);            
            // Both calls register this activity for the same first accelerometer; the second asks
            // for the faster SENSOR_DELAY_GAME rate.
            sensorManager.registerListener(this,sensors.get(0),SensorManager.SENSOR_DELAY_UI);            
            sensorManager.registerListener(this,sensors.get(0),SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * The activity is no longer visible.  Need to stop listening for shake
     * events since those events could reach any listening activity while the application is in
     * background.
     */
    @Override
	protected void onStop() {
            sensorManager.unregisterListener(this);
            super.onStop();
    }

    /**
     * Readings are truncated to int, so an axis must reach 8 m/s² to count as above 7: x = 8.4
     * becomes 8 and plays effect 1 once, and nothing more plays until x reads below 2 and re-arms
     * the latch. The Z axis re-arms below 1. Each axis is watched only while its effect_check
     * entry is true; a latch left at 1 when its effect is switched off stays set until the effect
     * is on again and the axis falls back.
     */
    public void onSensorChanged(SensorEvent event) {
            synchronized (this) {
                    int x = (int)event.values[0];
                    int z = (int)event.values[2];         
                    if(effect_check[1] && xSensorFlag == 0){
                    	if(x > 7){
                    	xSensorFlag = 1;
						
						if(!flag_effect_combo[1])
			    	    	sound_effect_pool[1].play(sound_effect[1], current_volumn,current_volumn, 0, 0,speed);
						else {
							// Combo effects pick one alternate uniformly: with three gun shots
							// loaded, nextInt(3) gives 0, 1 or 2.
							int temp = random.nextInt(sound_effect_combo_count[1]);
			    	    	sound_effect_pool[1].play(sound_effect_combo[1][temp], current_volumn,current_volumn, 0, 0,speed);
						}
                    	}
                    }else if(effect_check[1] && x < 2){
                    	// Reached only when the latch is already set, since the first test failed
                    	// with the effect on; dropping below 2 re-arms the axis for the next
                    	// swing.
                    	xSensorFlag = 0;
                    }
                    if(effect_check[2] && zSensorFlag == 0){
                    	if(z > 7){
                    	zSensorFlag = 1;
  	                    			
						if(!flag_effect_combo[2])
			    	    	sound_effect_pool[2].play(sound_effect[2], current_volumn,current_volumn, 0, 0,speed);
						else {
							int temp = random.nextInt(sound_effect_combo_count[2]);
			    	    	sound_effect_pool[2].play(sound_effect_combo[2][temp], current_volumn,current_volumn, 0, 0,speed);
						}
                    	}
                        }else if(effect_check[2] && z < 1){
                    	zSensorFlag = 0;
                    }                   	
    }
    }
	
	    @Override
	    public void onAccuracyChanged(Sensor sensor, int accuracy) { }
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters below: the pools and theme maps must exist before buildData and the loads
        // fill them, and every view buildImg touches must be found before it runs near the end.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test2);
        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        stop_list = new ArrayList<Integer>();
        
        for (int i = 0 ; i < loop_count; i++) {
        	sound_loop_pool[i] = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
        }
        for (int i = 0 ; i < effect_count; i++) {
        	sound_effect_pool[i] = new SoundPool(100, AudioManager.STREAM_MUSIC, 0);
        }
                
        // buildData writes the theme entries into these four maps, so they are created before it
        // is called.
        ThemeRainbow = new HashMap<Integer, Integer>();
        ThemePaper = new HashMap<Integer, Integer>();
        ThemeWater = new HashMap<Integer, Integer>();
        ThemeFabric = new HashMap<Integer, Integer>();
        currentTheme = new HashMap<Integer, Integer>();
        
        mainImg = findViewById(R.id.mainImg);

        // Fills both catalogues and the theme tables; the grid adapters below wrap the same lists,
        // so this comes before setAdapter.
        buildData();       
        vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        
        for (int i = 0; i < flag_loop_combo.length; i++) {
        	flag_loop_combo[i] = false;
        }
        for (int i = 0; i < flag_effect_combo.length; i++) {
        	flag_effect_combo[i] = false;
        }

        random = new Random();
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        shake.setRepeatCount(Animation.INFINITE);
        
        grid_guitar = findViewById(R.id.content_g);                      
        // getBaseContext only serves the adapter; each cell view is created with the activity
        // itself in AppsAdapter.getView.
        grid_guitar.setAdapter(new AppsAdapter(getBaseContext(), mGrid_loop_guitar));
        
        slide_loop = findViewById(R.id.drawer_g);
    	imgHandle_loop = findViewById(R.id.handle_g);
    	imgHandle_loop.setBackgroundResource(R.drawable.music_anim);
		mAnimDrawable_music =  (AnimationDrawable)imgHandle_loop.getBackground(); 
		
		// Closing the drawer restarts the handle's frame animation and clears the foreground
		// image, which would otherwise cover the animated background.
		slide_loop.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            public void onDrawerClosed() {
            	Log.d("kiri", "slide_loop.setOnDrawerCloseListener");
        		mAnimDrawable_music.start(); 
            	imgHandle_loop.setImageResource(0);
                }
            });
		// Opening puts the theme's still handle image over the background and halts the frames.
		slide_loop.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            public void onDrawerOpened() {
            	Log.d("kiri", "slide_loop.setOnDrawerOpenListener");
            	imgHandle_loop.setImageResource(currentTheme.get(LOOP_IMG_HANDLE_OPEN));
            	mAnimDrawable_music.stop(); 
            	
                }
            });
		// A picked loop goes straight into the next free slot, or to the slot dialog once all six
		// have been filled.
		grid_guitar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View view, 
        			int position, long id) {
        		loopSelectList(mGrid_loop_guitar, position);
        }

    });
		
        grid_effect = findViewById(R.id.content_effect);                      
        grid_effect.setAdapter(new AppsAdapter(getBaseContext(), mGrid_effect));
        
        slide_effect = findViewById(R.id.drawer_effect);
    	imgHandle_effect = findViewById(R.id.handle_effect);
    	imgHandle_effect.setBackgroundResource(R.drawable.music_anim2);
		mAnimDrawable_effect =  (AnimationDrawable)imgHandle_effect.getBackground(); 
		
        slide_effect.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            public void onDrawerClosed() {
            	Log.d("kiri", "slide_effect.setOnDrawerCloseListener");
    			mAnimDrawable_effect.start();
    			imgHandle_effect.setImageResource(0);
                }
            });
        slide_effect.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            public void onDrawerOpened() {                             	
            	Log.d("kiri", "slide_effect.setOnDrawerOpenListener");
            	imgHandle_effect.setImageResource(currentTheme.get(EFFECT_IMG_HANDLE_OPEN));
            	mAnimDrawable_effect.stop();
                }
            });
            
        // Unlike loops, an effect always goes through the dialog, which chooses between the touch
        // pad and the two shake slots; the pick waits in the selected_effect fields until OK.
        grid_effect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View view, 
        			int position, long id) {
            	Log.d("kiri","oncreate onItemClick" + " view:" + view + ", position:" +position +", id" + id);
            	selected_effect_song = mGrid_effect.get(position).mSong;
            	selected_effect_name = mGrid_effect.get(position).mName;
            	selected_effect_icon = mGrid_effect.get(position).mIcon;
            	showDialog(DIALOG_EFFECT_SELECT);
        	}
        });
                  
        current_volumn = 1;    
        
        // Views for the six loop slots, their masks and the effect slots; buildImg reads several
        // of these, so they are looked up before it runs.
        img[0] = findViewById(R.id.btn_1);
        img[1] = findViewById(R.id.btn_2);
        img[2] = findViewById(R.id.btn_3);
        img[3] = findViewById(R.id.btn_4);
        img[4] = findViewById(R.id.btn_5);
        img[5] = findViewById(R.id.btn_6);        
        btn_touch = findViewById(R.id.touch);        
        btn_speed = findViewById(R.id.speed); 
        btn_stop = findViewById(R.id.stop);
        
        img_loop_mask[0] = findViewById(R.id.mask_1);
        img_loop_mask[1] = findViewById(R.id.mask_2);
        img_loop_mask[2] = findViewById(R.id.mask_3);
        img_loop_mask[3] = findViewById(R.id.mask_4);
        img_loop_mask[4] = findViewById(R.id.mask_5);
        img_loop_mask[5] = findViewById(R.id.mask_6);
        img_effect_mask[0] = findViewById(R.id.mask_effect1);
        img_effect_mask[1] = findViewById(R.id.mask_effect2);
        img_effect_mask[2] = findViewById(R.id.mask_effect3);     
        img_touch = findViewById(R.id.touchImg);
        
		// Long-pressing the effect icon empties the touch slot: both images are cleared and the
		// pad stays disabled until the effect dialog assigns slot 0 again.
		img_touch.setOnLongClickListener(new View.OnLongClickListener(){
			public boolean onLongClick(View v) {
				img_touch.setImageResource(0);
				btn_touch.setImageResource(0);
				btn_touch.setEnabled(false);
				vibe(100);
				return false;
			}
		});
       
        // Press plays the touch effect once and shows the pressed image; release restores the
        // image and clears flag_touch, which ends any repeat a long press started. Returning false
        // lets the view go on to detect the long press.
        btn_touch.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
	  					
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						Log.d("kiri", "touch down");
						
						if(!flag_effect_combo[0])
							sound_effect_pool[0].play(sound_effect[0], current_volumn,current_volumn, 1, 0,speed);
						else 
						{
							int temp = random.nextInt(sound_effect_combo_count[0]);
							sound_effect_pool[0].play(sound_effect_combo[0][temp], current_volumn,current_volumn, 0, 0,speed);
							Log.d("kiri", "Random: "+temp);
						}
						vibe(50);
	  					btn_touch.setImageResource(currentTheme.get(TOUCH_IMG_PRESS)); 

						flag_touch = true;
					}else if (event.getAction() == MotionEvent.ACTION_UP) {
						Log.d("kiri", "touch up");
	  					btn_touch.setImageResource(currentTheme.get(TOUCH_IMG_CONTENT)); 
						flag_touch = false;
					}
					return false;
					}
			});
		
        // Holding the pad past the long-press timeout plays the effect again and starts a 300 ms
        // repeat that lasts until ACTION_UP clears flag_touch.
        btn_touch.setOnLongClickListener(new View.OnLongClickListener(){
			public boolean onLongClick(View v) {
				Log.d("kiri", "longtouch ");
				if(!flag_effect_combo[0])
					sound_effect_pool[0].play(sound_effect[0], current_volumn,current_volumn, 0, 0,speed);
				else
				{
					int temp = random.nextInt(sound_effect_combo_count[0]);
					sound_effect_pool[0].play(sound_effect_combo[0][temp], current_volumn,current_volumn, 0, 0,speed);
				}
				
				longtouch_looping();
				return false;
			}
		 });
        
        // Chain tick length at rate 1.0 before the speed button is first pressed; the button's own
        // 1.0 step uses 8000.
        timer_speed = 7960;
		// Each press moves to the next speed, 1.0 to 1.5 to 2.0 and back, keyed by speed_flag
		// values 1, 2 and 0. The new rate applies from the next play call; a chain tick already
		// posted keeps the delay it was posted with, so the new tick length takes hold one tick
		// later.
		btn_speed.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (speed_flag == 1) {
					speed = 1.5f;	
					timer_speed = 5280; 
					speed_flag = 2;
					btn_speed.setBackgroundResource(currentTheme.get(IMAGE_BUTTON_SPEED_15));
					
				}
				else if(speed_flag == 2){
					speed = 2.0f; 
					timer_speed = 3950;
					speed_flag = 0;
					btn_speed.setBackgroundResource(currentTheme.get(IMAGE_BUTTON_SPEED_20));
					
				}					
				else{
					speed = 1.0f; 
					timer_speed = 8000;					
					speed_flag = 1;
					btn_speed.setBackgroundResource(currentTheme.get(IMAGE_BUTTON_SPEED));
				}
			}
		});
                
		// Stop acts on release: ACTION_UP restores the normal image and stops every loop through
		// stopLoopSongs.
		btn_stop.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					btn_stop.setBackgroundResource(currentTheme.get(IMAGE_BUTTON_STOP_PRESS));
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					btn_stop.setBackgroundResource(currentTheme.get(IMAGE_BUTTON_STOP));
					stopLoopSongs();
				}
				return false;
			}});
		
		btn_stop.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
			}
		});
        
        img_shakeX = findViewById(R.id.shakeXImg);
        img_shakeZ = findViewById(R.id.shakeZImg);
        
        // The saved theme, RAINBOW when none is stored, is applied only now that all
        // theme-dependent views are found; buildImg also writes it back.
        pref  = getSharedPreferences("MixPref",MODE_PRIVATE);
        prefEdit   = pref.edit();
        buildImg(pref.getString(PRE_KEY_THEME, THEME_RAINBOW));
        
        // The X slot shakes with an XML animation and the Z slot turns with a one-second rotation
        // that reverses and repeats for as long as its effect is on.
        final Animation anim_shakeX = AnimationUtils.loadAnimation(this, R.anim.shake_rotate);
        anim_shakeX.setRepeatCount(Animation.INFINITE);
	  		
	  	final Rotate3dAnimation rotation = new Rotate3dAnimation(0, 60, 50, 50, 100, true);
        rotation.setDuration(1000);
        rotation.setRepeatMode(Animation.REVERSE);
        rotation.setRepeatCount(Animation.INFINITE);
        
        for (int i = 0; i < effect_check.length; i++) {
        	effect_check[i] = false;
        }
          
        // A plain tap toggles the X shake effect and its animation; flag_shakeX_LongClick makes
        // the release ending a long press skip the toggle.
        img_shakeX.setOnTouchListener(new View.OnTouchListener() {
	  			public boolean onTouch(View v, MotionEvent event) {
	  				if (event.getAction() == MotionEvent.ACTION_DOWN) {
	  					flag_shakeX_LongClick = false;
	  				}
	  				else if (event.getAction() == MotionEvent.ACTION_UP && !flag_shakeX_LongClick) {
	  					if (!effect_check[1]) {
	  						img_shakeX.startAnimation(anim_shakeX);
	  						vibe(50);
	  					}
	  					else {
	  						img_shakeX.clearAnimation();	   				    	  				    
	  					}
	  					effect_check[1] = !effect_check[1];
	  				}
	  				Log.d("kiri", "img_shakeX.setOnTouchListener" + event.getAction());
	  				return false;
	  			}
	  		});
        // Long press clears the X slot's icon and animation and turns its effect off; the latch
        // keeps the following ACTION_UP from switching it back on.
        img_shakeX.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				flag_shakeX_LongClick = true;
	  			img_shakeX.setImageResource(0);
	  			img_shakeX.clearAnimation();
				effect_check[1] = false;
				vibe(100);			
				return false;
			}
		});
        
        // Same tap toggle for the Z shake; turning it off also puts its icon back once the
        // rotation is cleared.
        img_shakeZ.setOnTouchListener(new View.OnTouchListener() {
	  			public boolean onTouch(View v, MotionEvent event) {
	  				if (event.getAction() == MotionEvent.ACTION_DOWN) {
	  					flag_shakeZ_LongClick = false;
	  				}
	  				else if (event.getAction() == MotionEvent.ACTION_UP && !flag_shakeZ_LongClick) {
	  					if (!effect_check[2]) {
	  						img_shakeZ.startAnimation(rotation);
	  						vibe(50);
	  					}
	  					else {
	  						img_shakeZ.clearAnimation();
	  						img_shakeZ.setImageResource(0);
	  						img_shakeZ.setImageResource(icon_zShake);						
	  					}
	  					effect_check[2] = !effect_check[2];
	  				}	  				
	  				Log.d("kiri", "img_shakeZ.setOnTouchListener" + event.getAction());	  				
	  				return false;
	  			}
	  		});
        img_shakeZ.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				flag_shakeZ_LongClick = true;
	  			img_shakeZ.setImageResource(0);
	  			img_shakeZ.clearAnimation();
	  			effect_check[2] = false;
				vibe(100);			
				return false;
			}
		});
         
        for (int i = 0; i < flag_loop_longClick.length; i++) {
        	flag_loop_longClick[i] = false;
        }

        for (int i = 0; i < loop_clicked_check.length; i++) {
        	loop_clicked_check[i] = false;
        }
        
        // Loop slot wiring, repeated for all six indices: ACTION_DOWN clears the long-press latch,
        // ACTION_UP toggles the slot through imgAction unless that press became a long press, and
        // a long press empties the slot through imgLongClick.
        img[0].setOnTouchListener(new View.OnTouchListener() {
		  	public boolean onTouch(View v, MotionEvent event) {
		  		if (event.getAction() == MotionEvent.ACTION_UP && !flag_loop_longClick[0]) {
		  			imgAction(0);  			
		  		}
		  		else if (event.getAction() == MotionEvent.ACTION_DOWN){
		  			flag_loop_longClick[0] = false;		
		  		}  			
		  		return false;
		  	}
		});
		img[0].setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				imgLongClick(0);
			    return false;
		 	}
		});
		
		// Same wiring for slot 1; the six blocks differ only in the index.
		img[1].setOnTouchListener(new View.OnTouchListener() {
		  	public boolean onTouch(View v, MotionEvent event) {
		  		if (event.getAction() == MotionEvent.ACTION_UP && !flag_loop_longClick[1]) {
		  			imgAction(1);  			
		  		}
		  		else if (event.getAction() == MotionEvent.ACTION_DOWN){
		  			flag_loop_longClick[1] = false;
		  		}   			
		  		return false;
		  	}
		});
		img[1].setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				imgLongClick(1);
			
			    return false;
		 	}
		});
		
		img[2].setOnTouchListener(new View.OnTouchListener() {
		  	public boolean onTouch(View v, MotionEvent event) {
		  		if (event.getAction() == MotionEvent.ACTION_UP && !flag_loop_longClick[2]) {
		  			imgAction(2); 			
		  		}
		  		else if (event.getAction() == MotionEvent.ACTION_DOWN){
		  			flag_loop_longClick[2] = false;
		  		}  			
		  		return false;
		  	}
		});
		img[2].setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				imgLongClick(2);
			
			    return false;
		 	}
		});

		img[3].setOnTouchListener(new View.OnTouchListener() {
		  	public boolean onTouch(View v, MotionEvent event) {
		  		if (event.getAction() == MotionEvent.ACTION_UP && !flag_loop_longClick[3]) {
		  			imgAction(3); 			
		  		}
		  		else if (event.getAction() == MotionEvent.ACTION_DOWN){
		  			flag_loop_longClick[3] = false;
		  		}  			
		  		return false;
		  	}
		});
		img[3].setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				imgLongClick(3);
			
			    return false;
		 	}
		});
		
		img[4].setOnTouchListener(new View.OnTouchListener() {
		  	public boolean onTouch(View v, MotionEvent event) {
		  		if (event.getAction() == MotionEvent.ACTION_UP && !flag_loop_longClick[4]) {
		  			imgAction(4); 			
		  		}
		  		else if (event.getAction() == MotionEvent.ACTION_DOWN){
		  			flag_loop_longClick[4] = false;
		  		}  			
		  		return false;
		  	}
		});
		img[4].setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				imgLongClick(4);
			
			    return false;
		 	}
		});
		
		img[5].setOnTouchListener(new View.OnTouchListener() {
		  	public boolean onTouch(View v, MotionEvent event) {
		  		if (event.getAction() == MotionEvent.ACTION_UP && !flag_loop_longClick[5]) {
		  			imgAction(5);
		  		}
		  		else if (event.getAction() == MotionEvent.ACTION_DOWN){
		  			flag_loop_longClick[5] = false;
		  		} 			
		  		return false;
		  	}
		});
		img[5].setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				imgLongClick(5);
			
			    return false;
		 	}
		});
	  		       

    }
    /**
     * On the first focus gain, once the window is shown, starts both handle animations and clears
     * the handle foreground images so the frames are visible. The theme dialog clears
     * flag_anim_count because buildImg puts a still handle image back; the focus gain when that
     * dialog closes then starts them again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	
    	super.onWindowFocusChanged(hasFocus);
    	Log.d("kiri","onWindowFocusChanged");
    	
    	if (!flag_anim_count) {
        	flag_anim_count = true;  
    		mAnimDrawable_music.start();    		
    		mAnimDrawable_effect.start();
    		imgHandle_loop.setImageResource(0);
    		imgHandle_effect.setImageResource(0);
        }
    }
    

	/**
	 * Fills the loop and effect catalogues and the four theme tables. Entry names matter beyond
	 * display: checkSongName matches literal names such as newborn_r or gun exactly to load
	 * alternate parts, and GridData takes icon, sample, then name.
	 */
	private void buildData() {
		
	mGrid_loop_guitar.add( new GridData (R.drawable.guitar_a_sky, R.raw.getit_g , getText(R.string.guitar_a).toString()));
	
	mGrid_loop_guitar.add( new GridData (R.drawable.guitar_c_default, R.raw.foxey_g , getText(R.string.guitar_b).toString()));
	mGrid_loop_guitar.add( new GridData (R.drawable.guitar_e_default, R.raw.chau_g , getText(R.string.guitar_c).toString()));	
	mGrid_loop_guitar.add( new GridData (R.drawable.guitar_g_default, R.raw.chau_back , getText(R.string.guitar_d).toString()));
	mGrid_loop_guitar.add( new GridData (R.drawable.guitar_h_default, R.raw.time_g , getText(R.string.guitar_e).toString()));
	
	
	// Literal names like these are keys checkSongName knows; renaming one drops its two-part
	// playback.
	mGrid_loop_guitar.add( new GridData (R.drawable.guitar_l_default, R.raw.newborn_g1_1 ,"newborn_g1"));
	mGrid_loop_guitar.add( new GridData (R.drawable.guitar_m_default, R.raw.newborn_g2_1 ,"newborn_g2"));
	mGrid_loop_guitar.add( new GridData (R.drawable.guitar_o_default, R.raw.faint_g , getText(R.string.guitar_h).toString()));
	
	mGrid_loop_guitar.add( new GridData (R.drawable.guitar_r_default, R.raw.cydonia_g1_1 ,"cydonia_g1"));
	mGrid_loop_guitar.add( new GridData (R.drawable.guitar_s_default, R.raw.cydonia_g2 ,"cydonia_g2"));
	mGrid_loop_guitar.add( new GridData (R.drawable.guitar_t_default, R.raw.canon_g1_1 ,"canon"));
	mGrid_loop_guitar.add( new GridData (R.drawable.guitar_v_default, R.raw.basket_g1_1 ,"basket"));
	mGrid_loop_guitar.add( new GridData (R.drawable.guitar_w_default, R.raw.bliss_g1_1 ,"bliss Lead"));
	
	
	mGrid_loop_guitar.add( new GridData (R.drawable.guitar_j_default, R.raw.newborn_r1 ,"newborn_r"));
	mGrid_loop_guitar.add( new GridData (R.drawable.guitar_q_default, R.raw.cydonia_p1_1 ,"cydonia_p1"));	
	mGrid_loop_guitar.add( new GridData (R.drawable.guitar_n_default, R.raw.end_s1 ,"end_s"));
	mGrid_loop_guitar.add( new GridData (R.drawable.guitar_y_default, R.raw.ton_g ,"ton"));

	mGrid_loop_guitar.add( new GridData (R.drawable.guitar_z_default, R.raw.mister_g ,"mis"));
	mGrid_loop_guitar.add( new GridData (R.drawable.guitar_x_default, R.raw.holic_g1 ,"holi"));
	
	mGrid_loop_guitar.add( new GridData (R.drawable.guitar_b_red, R.raw.getit_b , getText(R.string.bass_a).toString()));
	mGrid_loop_guitar.add( new GridData (R.drawable.guitar_d_red, R.raw.foxey_b , getText(R.string.bass_b).toString()));
	mGrid_loop_guitar.add( new GridData (R.drawable.guitar_f_default, R.raw.chau_b , getText(R.string.bass_c).toString()));
	mGrid_loop_guitar.add( new GridData (R.drawable.guitar_i_default, R.raw.time_b , getText(R.string.bass_d).toString()));
	
	mGrid_loop_guitar.add( new GridData (R.drawable.guitar_k_default, R.raw.newborn_b1 ,"newborn_b"));	
	mGrid_loop_guitar.add( new GridData (R.drawable.guitar_p_default, R.raw.straw_b , getText(R.string.bass_f).toString()));
	mGrid_loop_guitar.add( new GridData (R.drawable.guitar_u_default, R.raw.bliss_b1_1 ,"bliss Bass"));
	
	mGrid_loop_guitar.add( new GridData (R.drawable.piano_a, R.raw.holic_p1 ,"lic"));
	mGrid_loop_guitar.add( new GridData (R.drawable.piano_b, R.raw.haru_p ,"haru"));
	
	mGrid_loop_guitar.add( new GridData (R.drawable.drum_g_default, R.raw.cydonia_d , getText(R.string.drum_g).toString()));
	mGrid_loop_guitar.add( new GridData (R.drawable.drum_e_default, R.raw.faint_d , getText(R.string.drum_e).toString()));
	mGrid_loop_guitar.add( new GridData (R.drawable.drum_f_default, R.raw.autumn_d , getText(R.string.drum_f).toString()));
	mGrid_loop_guitar.add( new GridData (R.drawable.drum_c_default, R.raw.numb_d , getText(R.string.drum_c).toString()));
	mGrid_loop_guitar.add( new GridData (R.drawable.drum_d_default, R.raw.creep_d , getText(R.string.drum_d).toString()));
	mGrid_loop_guitar.add( new GridData (R.drawable.drum_b_default, R.raw.time_d , getText(R.string.drum_b).toString()));
	mGrid_loop_guitar.add( new GridData (R.drawable.drum_a_default, R.raw.getit_d , getText(R.string.drum_a).toString()));
	
	mGrid_loop_guitar.add( new GridData (R.drawable.drum_h_default, R.raw.genie_d , getText(R.string.drum_h).toString()));
	mGrid_loop_guitar.add( new GridData (R.drawable.drum_i_default, R.raw.mister_d , getText(R.string.drum_i).toString()));

	
	

	// Effect catalogue; gun, Light Saber, pak, sword and ppyong get random alternates from
	// checkSongName, while the rest play their single sample.
	mGrid_effect.add( new GridData (R.drawable.applause, R.raw.applause ,"applause"));
	
	mGrid_effect.add( new GridData (R.drawable.gun, R.raw.marine_attacklaunch0 ,"gun"));
	mGrid_effect.add( new GridData (R.drawable.bullet, R.raw.reload ,"reload"));	
	
	mGrid_effect.add( new GridData (R.drawable.yamatocharge, R.raw.battlecruiser_yamatoattackcharge0 ,"Laser charge"));
	mGrid_effect.add( new GridData (R.drawable.yamatolaunch, R.raw.battlecruiser_yamatoattacklaunch0 ,"Laser launch"));
	
	
	mGrid_effect.add( new GridData (R.drawable.gull, R.raw.gull ,"gull"));
	
	mGrid_effect.add( new GridData (R.drawable.goat, R.raw.goat ,"goat"));
	mGrid_effect.add( new GridData (R.drawable.boat, R.raw.boat_horn ,"boat"));

	mGrid_effect.add( new GridData (R.drawable.cock, R.raw.cock ,"cock"));
	mGrid_effect.add( new GridData (R.drawable.cuckoo, R.raw.cuckoo ,"cuckoo"));
	mGrid_effect.add( new GridData (R.drawable.cup, R.raw.cup ,"cup"));
	
	mGrid_effect.add( new GridData (R.drawable.laugh, R.raw.laugh ,"laugh"));
	mGrid_effect.add( new GridData (R.drawable.duck, R.raw.duck ,"duck"));
	

	mGrid_effect.add( new GridData (R.drawable.racing, R.raw.racing ,"racing"));
	
	mGrid_effect.add( new GridData (R.drawable.rocket, R.raw.rocket ,"rocket"));
	mGrid_effect.add( new GridData (R.drawable.shower, R.raw.shower ,"shower"));
	mGrid_effect.add( new GridData (R.drawable.siren, R.raw.siren ,"siren"));	

	mGrid_effect.add( new GridData (R.drawable.engine, R.raw.startup ,"start up"));
	mGrid_effect.add( new GridData (R.drawable.thunder, R.raw.thunder ,"thunder"));
	mGrid_effect.add( new GridData (R.drawable.toilet, R.raw.toilet ,"tolilet"));
	mGrid_effect.add( new GridData (R.drawable.train, R.raw.train_horn ,"train horn"));	
	mGrid_effect.add( new GridData (R.drawable.wave, R.raw.wave ,"wave"));
	mGrid_effect.add( new GridData (R.drawable.heli, R.raw.heli ,"helicopter"));

	mGrid_effect.add( new GridData (R.drawable.appear, R.raw.appear ,"appear"));
	
	mGrid_effect.add( new GridData (R.drawable.glass, R.raw.glass ,"glass"));
	mGrid_effect.add( new GridData (R.drawable.pak, R.raw.pak ,"pak"));
	mGrid_effect.add( new GridData (R.drawable.sword, R.raw.sword ,"sword"));
	
	mGrid_effect.add( new GridData (R.drawable.lightsaber, R.raw.dark_att1 ,"Light Saber"));
	mGrid_effect.add( new GridData (R.drawable.axe, R.raw.axe ,"Axe Throw"));
	mGrid_effect.add( new GridData (R.drawable.stone, R.raw.farseer ,"Throw"));

	mGrid_effect.add( new GridData (R.drawable.tak, R.raw.tak ,"Tak"));
	mGrid_effect.add( new GridData (R.drawable.tik, R.raw.tik ,"Tik"));
	mGrid_effect.add( new GridData (R.drawable.snare, R.raw.snare ,"Snare"));
	mGrid_effect.add( new GridData (R.drawable.hihat, R.raw.hihat ,"Hihat"));
	mGrid_effect.add( new GridData (R.drawable.cymbal, R.raw.cymbal ,"CrashCymbal"));
	
	mGrid_effect.add( new GridData (R.drawable.tiyoooo, R.raw.tiyooo ,"surprise"));
	mGrid_effect.add( new GridData (R.drawable.ppyong, R.raw.pyong1 ,"ppyong"));
	
	
	
	
	// Each table must list every role key: a missing one makes currentTheme.get return null, which
	// fails when unboxed for setImageResource or setBackgroundResource.
	ThemeRainbow.put(MAIN_IMG, R.drawable.main_rainbow);
    
    ThemeRainbow.put(LOOP_IMG_HANDLE_CLOSE, R.drawable.music_smoke);
    ThemeRainbow.put(LOOP_IMG_HANDLE_OPEN, R.drawable.music_smoke);
    ThemeRainbow.put(LOOP_IMG_CONTENT, R.drawable.back_pattern_smoke);

    ThemeRainbow.put(EFFECT_IMG_HANDLE_CLOSE, R.drawable.effect_smoke);
    ThemeRainbow.put(EFFECT_IMG_HANDLE_OPEN, R.drawable.effect_smoke);
    ThemeRainbow.put(EFFECT_IMG_CONTENT, R.drawable.back_pattern_smoke);

    ThemeRainbow.put(TOUCH_IMG_CONTENT, R.drawable.touch);
    ThemeRainbow.put(TOUCH_IMG_PRESS, R.drawable.touch_press);
    ThemeRainbow.put(HAND_IMG, R.drawable.hand);

    ThemeRainbow.put(SHAKE_IMG_X, R.drawable.allow01);
    ThemeRainbow.put(SHAKE_IMG_Z, R.drawable.allow02);

    ThemeRainbow.put(IMAGE_BUTTON_SPEED, R.drawable.speed1);
    ThemeRainbow.put(IMAGE_BUTTON_SPEED_15, R.drawable.speed15);
    ThemeRainbow.put(IMAGE_BUTTON_SPEED_20, R.drawable.speed20);
    
    ThemeRainbow.put(IMAGE_BUTTON_STOP, R.drawable.stop);
    ThemeRainbow.put(IMAGE_BUTTON_STOP_PRESS, R.drawable.stop_press);
    
    ThemePaper.put(MAIN_IMG, R.drawable.main_paper);
    
    ThemePaper.put(LOOP_IMG_HANDLE_CLOSE, R.drawable.music_smoke);
    ThemePaper.put(LOOP_IMG_HANDLE_OPEN, R.drawable.music_smoke);
    ThemePaper.put(LOOP_IMG_CONTENT, R.drawable.back_pattern_smoke);
    
    ThemePaper.put(EFFECT_IMG_HANDLE_CLOSE, R.drawable.effect_smoke);
    ThemePaper.put(EFFECT_IMG_HANDLE_OPEN, R.drawable.effect_smoke);
    ThemePaper.put(EFFECT_IMG_CONTENT, R.drawable.back_pattern_smoke);

    ThemePaper.put(TOUCH_IMG_CONTENT, R.drawable.touch);
    ThemePaper.put(TOUCH_IMG_PRESS, R.drawable.touch_press);
    ThemePaper.put(HAND_IMG, R.drawable.hand);

    ThemePaper.put(SHAKE_IMG_X, R.drawable.allow01);
    ThemePaper.put(SHAKE_IMG_Z, R.drawable.allow02);
    
    ThemePaper.put(IMAGE_BUTTON_SPEED, R.drawable.speed1);
    ThemePaper.put(IMAGE_BUTTON_SPEED_15, R.drawable.speed15);
    ThemePaper.put(IMAGE_BUTTON_SPEED_20, R.drawable.speed20);
    
    ThemePaper.put(IMAGE_BUTTON_STOP, R.drawable.stop);
    ThemePaper.put(IMAGE_BUTTON_STOP_PRESS, R.drawable.stop_press);
        
    ThemeWater.put(MAIN_IMG, R.drawable.main_water);
    
    ThemeWater.put(LOOP_IMG_HANDLE_CLOSE, R.drawable.music_smoke);
    ThemeWater.put(LOOP_IMG_HANDLE_OPEN, R.drawable.music_smoke);
    ThemeWater.put(LOOP_IMG_CONTENT, R.drawable.back_pattern_smoke);

    ThemeWater.put(EFFECT_IMG_HANDLE_CLOSE, R.drawable.effect_smoke);
    ThemeWater.put(EFFECT_IMG_HANDLE_OPEN, R.drawable.effect_smoke);
    ThemeWater.put(EFFECT_IMG_CONTENT, R.drawable.back_pattern_smoke);

    ThemeWater.put(TOUCH_IMG_CONTENT, R.drawable.touch);
    ThemeWater.put(TOUCH_IMG_PRESS, R.drawable.touch_press);
    ThemeWater.put(HAND_IMG, R.drawable.hand);

    ThemeWater.put(SHAKE_IMG_X, R.drawable.allow01);
    ThemeWater.put(SHAKE_IMG_Z, R.drawable.allow02);
    
    ThemeWater.put(IMAGE_BUTTON_SPEED, R.drawable.speed1);
    ThemeWater.put(IMAGE_BUTTON_SPEED_15, R.drawable.speed15);
    ThemeWater.put(IMAGE_BUTTON_SPEED_20, R.drawable.speed20);
    
    ThemeWater.put(IMAGE_BUTTON_STOP, R.drawable.stop);
    ThemeWater.put(IMAGE_BUTTON_STOP_PRESS, R.drawable.stop_press);
    
    ThemeFabric.put(MAIN_IMG, R.drawable.main_fabric);
    
    ThemeFabric.put(LOOP_IMG_HANDLE_CLOSE, R.drawable.music_smoke);
    ThemeFabric.put(LOOP_IMG_HANDLE_OPEN, R.drawable.music_smoke);
    ThemeFabric.put(LOOP_IMG_CONTENT, R.drawable.back_pattern_smoke);

    ThemeFabric.put(EFFECT_IMG_HANDLE_CLOSE, R.drawable.effect_smoke);
    ThemeFabric.put(EFFECT_IMG_HANDLE_OPEN, R.drawable.effect_smoke);
    ThemeFabric.put(EFFECT_IMG_CONTENT, R.drawable.back_pattern_smoke);

    ThemeFabric.put(TOUCH_IMG_CONTENT, R.drawable.touch);
    ThemeFabric.put(TOUCH_IMG_PRESS, R.drawable.touch_press);
    ThemeFabric.put(HAND_IMG, R.drawable.hand);
                
    ThemeFabric.put(SHAKE_IMG_X, R.drawable.allow01);
    ThemeFabric.put(SHAKE_IMG_Z, R.drawable.allow02);
    
    ThemeFabric.put(IMAGE_BUTTON_SPEED, R.drawable.speed1);
    ThemeFabric.put(IMAGE_BUTTON_SPEED_15, R.drawable.speed15);
    ThemeFabric.put(IMAGE_BUTTON_SPEED_20, R.drawable.speed20);
    
    ThemeFabric.put(IMAGE_BUTTON_STOP, R.drawable.stop);
    ThemeFabric.put(IMAGE_BUTTON_STOP_PRESS, R.drawable.stop_press);

	}

    /**
     * Applies a theme: resets every slot mask, swaps currentTheme, redraws each theme-dependent
     * view and saves the name. Only the four theme names select a table; any other name leaves
     * currentTheme as it was. The speed image is chosen by exact float comparison, which holds
     * because speed only ever takes 1.0, 1.5 or 2.0, all exact in binary.
     */
    private void buildImg(String themeName) {
    	for (int i = 0; i < img_loop_mask.length; i++) {
    		img_loop_mask[i].setImageResource(R.drawable.city_mask);
    	}
    	for (int i = 0; i < img_effect_mask.length; i++) {
    		img_effect_mask[i].setImageResource(R.drawable.city_mask);    		
    	}
    	if (themeName.equals(THEME_RAINBOW)) {
    		currentTheme = ThemeRainbow;
    	}
    	else if (themeName.equals(THEME_PAPER)) {
    		currentTheme = ThemePaper;
    	}
    	else if (themeName.equals(THEME_WATER)) {
    		currentTheme = ThemeWater;
    	}
    	else if (themeName.equals(THEME_FABRIC)) {
    		currentTheme = ThemeFabric;
    	}
    	mainImg.setImageResource(currentTheme.get(MAIN_IMG));
    	
    	grid_guitar.setBackgroundResource(currentTheme.get(LOOP_IMG_CONTENT));
    	imgHandle_loop.setImageResource(currentTheme.get(LOOP_IMG_HANDLE_CLOSE));
        	
    	grid_effect.setBackgroundResource(currentTheme.get(EFFECT_IMG_CONTENT));
    	imgHandle_effect.setImageResource(currentTheme.get(EFFECT_IMG_HANDLE_CLOSE));
    	
    	btn_stop.setBackgroundResource(currentTheme.get(IMAGE_BUTTON_STOP));
    	if (speed == 1f) {
	    	btn_speed.setBackgroundResource(currentTheme.get(IMAGE_BUTTON_SPEED));
    	}
    	else if (speed == 1.5f) {
    		btn_speed.setBackgroundResource(currentTheme.get(IMAGE_BUTTON_SPEED_15));
    	}
    	else if (speed == 2f) {
    		btn_speed.setBackgroundResource(currentTheme.get(IMAGE_BUTTON_SPEED_20));
    	}
    	// commit writes synchronously, so the theme is stored before this returns and
    	// onPrepareDialog reads the new value.
    	prefEdit   = pref.edit();
    	prefEdit.putString(PRE_KEY_THEME, themeName);
    	prefEdit.commit();
    }
    
    /**
     * Places a picked loop. While current_loop_count is under six, the item fills that slot: icon,
     * its sample loaded into the slot's own pool, combo check, dialog label, then the drawer
     * closes. Example: the third pick lands in slot 2 and the count becomes 3. The seventh pick
     * and every later one open DIALOG_LOOP_SELECT instead, which reads the selected_loop fields
     * set at the top.
     */
    private void loopSelectList(List<GridData> list, int position) {
		selected_loop_song= list.get(position).mSong;
		selected_loop_name= list.get(position).mName;
		selected_loop_icon= list.get(position).mIcon;
		
    	// This path never changes visibility or enabled state, so a slot hidden by a long press
    	// comes back only through the slot dialog.
    	if (current_loop_count < loop_count) {
    		img[current_loop_count].setImageResource(selected_loop_icon);
    		loop_icon[current_loop_count] = selected_loop_icon;
    		// load returns a sample id at once and decodes in the background; tapping the slot
    		// before decoding ends can play nothing.
    		sound_loop[current_loop_count] = sound_loop_pool[current_loop_count].load(getBaseContext(), selected_loop_song, 1);
    		flag_loop_combo[current_loop_count] = checkSongName(selected_loop_name, current_loop_count);
    		slide_loop.close();
    		rg_text[current_loop_count] = selected_loop_name;
    		current_loop_count++;
    	}
    	else {
    		showDialog(DIALOG_LOOP_SELECT);
    	}
    }
    
	/**
	 * Empties a loop slot: latches the long press so the closing ACTION_UP is ignored, resets its
	 * image, hides and disables it, marks it inactive and labels it empty for the slot dialog. A
	 * stream already sounding runs on; the next chain tick simply skips the slot.
	 */
	private void imgLongClick(int num) {
		flag_loop_longClick[num] = true;			 
		stopLoopSong(num);
		img[num].setEnabled(false);
		img[num].setVisibility(View.INVISIBLE);
		loop_clicked_check[num] = false;
		rg_text[num] = getText(R.string.empty).toString();
		vibe(100);
	}
	
	/**
	 * Plays the touch effect every 300 ms while the pad is held. Each tick plays first and checks
	 * flag_touch after, so one queued tick still plays after release: released at 1000 ms after
	 * the long press, ticks fire at 300, 600, 900 and 1200 ms, and the 1200 ms one sees the flag
	 * cleared and stops reposting.
	 */
	private void longtouch_looping() {
		mHandler.postDelayed(	new Runnable() {
			  	public void run() {
					if(!flag_effect_combo[0]) {
						sound_effect_pool[0].play(sound_effect[0], current_volumn,current_volumn, 0, 0,speed);
					}
					else
					{
						int temp = random.nextInt(sound_effect_combo_count[0]);
						sound_effect_pool[0].play(sound_effect_combo[0][temp], current_volumn,current_volumn, 0, 0,speed);
						Log.d("kiri", "Random: "+temp);
					}
					if(flag_touch)
						longtouch_looping();
					vibe(50);
			  		}
			  	}, 300);//how long delay you want 
		
		}
	
	/**
	 * One tick of the loop chain, posted timer_speed ms ahead. If this chain's generation is
	 * listed in stop_list, it is removed and the chain ends without playing. Otherwise the combo
	 * beat flips, each active slot is replayed from the start at the current rate, and the chain
	 * reposts itself unless all six slots were inactive, in which case flag_loop goes false so the
	 * next tap starts a fresh chain.
	 */
	private void background_timer(){
		// Pins the generation this chain belongs to. Example: the first tap makes stop_count 1;
		// Stop adds 1 to stop_list; a tap before chain 1's tick makes stop_count 2 and posts chain
		// 2. Chain 1's tick finds 1, removes it and dies, so only chain 2 keeps playing.
		final int count = stop_count;
		
		mHandler.postDelayed(	new Runnable() {
			  	public void run() {
			  		if (!stop_list.contains(count)) {
			  			check_loop_flag = 0;
			  			// Flipping before playing means a combo slot that imgAction started on
			  			// part sound_beat continues with the other part on the next tick, then
			  			// alternates.
			  			if (sound_beat == 0) {
			  				sound_beat = 1;
			  			}
			  			else {
			  				sound_beat = 0;
			  			}
				  			for(int i = 0; i<loop_count; i++){
				  				if (loop_clicked_check[i]){
							
									if (!flag_loop_combo[i]) {
										sound_loop_play[i] = sound_loop_pool[i].play(sound_loop[i], current_volumn,current_volumn, 0, 0,speed);
									}
									else
									{
										sound_loop_play_combo[i] = sound_loop_pool[i].play(sound_loop_combo[i][sound_beat], current_volumn,current_volumn, 0, 0,speed);
									}
								}
								else { check_loop_flag++; }
				  
				   			}
				  			// check_loop_flag reaches loop_count only when every slot was inactive
				  			// during this tick.
				  			if (check_loop_flag >= loop_count) {
				  				flag_loop = false;
				  			}
				  			else {
				  				background_timer();
				  			}
			  		}
				else {
			  		// The Integer cast selects List.remove(Object), which removes the value count;
			  		// a bare int would be taken as an index.
			  		stop_list.remove((Integer)count);
			  	}
			}
  		
		}, timer_speed);//how long delay you want 
	
	}
	
	/**
	 * Stops everything: retires the running chain's generation, stops each slot's latest single
	 * and combo streams, restores still icons and marks every slot inactive. Stopping a stream id
	 * that has already ended or was never set has no effect in SoundPool.
	 */
	private void stopLoopSongs() {
		flag_loop = false;
		stop_list.add(stop_count);
		
		for (int i = 0; i < loop_count; i++) {
			sound_loop_pool[i].stop(sound_loop_play[i]);		
			sound_loop_pool[i].stop(sound_loop_play_combo[i]);		
			img[i].clearAnimation();  
		
			img[i].setImageResource(0);
			img[i].setImageResource(loop_icon[i]);
			loop_clicked_check[i] = false;
		}
			
	}
	
	/**
	 * The visual half of stopping one slot: ends the shake and redraws the still icon. Playback
	 * stops because the caller marks the slot inactive, so the chain skips it from the next tick.
	 */
	private void stopLoopSong(int num) {

		img[num].clearAnimation();  
		img[num].setImageResource(0);
		img[num].setImageResource(loop_icon[num]);
			
	}
	
	/**
	 * Toggles one loop slot. Turning it on with no chain running starts a new generation, plays
	 * the slot at once and posts a chain; with a chain already running, the slot only joins and
	 * first sounds on the next tick, which keeps it in time with the others. Either way it
	 * vibrates and shakes. Turning it off only resets the image, and the flip at the end makes the
	 * chain skip it.
	 */
	private void imgAction(int num) {
		if (!loop_clicked_check[num]) {
			if (!flag_loop) {
				stop_count++;
				flag_loop = true;
				if (flag_loop_combo[num]) {
					sound_loop_play_combo[num] = sound_loop_pool[num].play(sound_loop_combo[num][sound_beat], current_volumn,current_volumn, 0, 0,speed);
				}
				else {
					sound_loop_play[num] = sound_loop_pool[num].play(sound_loop[num], current_volumn,current_volumn, 0, 0,speed);
				}				
			
				background_timer();
			}
			vibe(50);
			img[num].startAnimation(shake);
		}
		else {
			stopLoopSong(num);
		}
		loop_clicked_check[num] = !loop_clicked_check[num];
	}

	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
	}
    
	/**
	 * Inflates the title_icon menu whose happy, neutral and sad items open the volume, theme and
	 * information dialogs.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
       getMenuInflater().inflate(R.menu.title_icon, menu);
       return true; 
    }
    
	/**
	 * Grid adapter that draws each GridData as its icon alone; click listeners read the item by
	 * position from the same list this adapter holds. The layout id 0 passed to the super
	 * constructor is never inflated because getView builds its own ImageView.
	 */
	public class AppsAdapter extends ArrayAdapter<GridData> implements AdapterView.OnItemClickListener{
		
		private List<GridData> list;
		public AppsAdapter(Context context, List<GridData> objects) {
			super(context, 0, objects);
			list = objects;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ImageView i;
			// Recycled cells are reused as they are; new cells get FIT_CENTER scaling once.
			if (convertView == null) {
				i = new ImageView(Mix.this);
				i.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				i = (ImageView) convertView;
			}

			GridData grid = list.get(position);
			i.setImageResource(grid.mIcon);
			return i;
		}
		public void onItemClick(AdapterView<?> parent, View view, 
				int position, long id) 
		{
		}

		@Override
		public final int getCount() {
			return list.size();
		}

		@Override
		public final long getItemId(int position) {
			// The position serves as the item id that the grid hands to click listeners.
			return position;
		}
	}
	
	/**
	 * Maps the three menu items to dialogs; any other item without a submenu only shows its title
	 * as a toast and still counts as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.happy:
			showDialog(DIALOG_VOLUME);
		    handled = true;
		    break;
		case R.id.neutral:
			showDialog(DIALOG_THEME_SELECT);
		    handled = true;
		    break;
		case R.id.sad:
			showDialog(DIALOG_INFORMATION);
		    handled = true;
		    break;
		default:
			if (!item.hasSubMenu()) {
				Toast.makeText(this, item.getTitle(),
						Toast.LENGTH_SHORT).show();
				handled = true;
			}
			break;
		}
		return handled;
	}

	/**
	 * Builds each managed dialog once; the activity caches it by id, so the views needed later
	 * (seek bar, radio groups, message texts) are kept in fields and refreshed by onPrepareDialog
	 * each time the dialog shows.
	 */
	@Override
	protected Dialog onCreateDialog(int id)	{
		Dialog dialog = null;
		switch(id) {
		case DIALOG_VOLUME:
			AlertDialog.Builder builder = 
		        new AlertDialog.Builder(this);
			builder.setTitle(R.string.media_volume);

			LayoutInflater li = this.getLayoutInflater();
			seek = (SeekBar) li.inflate(R.layout.seekbar, null);
			// The bar runs over the device's own music volume steps, from 0 to the stream maximum,
			// and has no link to current_volumn.
			seek.setMax(((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			seek.setPadding(35, 0, 35, 0);
			builder.setView(seek);		
			
			// OK sets the system music stream to the bar position and shows the system volume
			// panel.
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, seek.getProgress(), AudioManager.FLAG_SHOW_UI);
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dismissDialog(DIALOG_VOLUME);
				}
			});
			dialog = builder.create();
			break;
		case DIALOG_LOOP_SELECT:
			Log.d("kiri", "onCreateDialog DIALOG_LOOP_SELECT");

			AlertDialog.Builder loop_builder = new AlertDialog.Builder(this);
			loop_builder.setTitle(R.string.select_loop);
			
			LinearLayout layout_loop = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_loop, null);

			rg_loop = layout_loop.findViewById(R.id.RG);
			         
			rg_btn[0] = layout_loop.findViewById(R.id.rbtn_1);
			rg_btn[1] = layout_loop.findViewById(R.id.rbtn_2);
			rg_btn[2] = layout_loop.findViewById(R.id.rbtn_3);
			rg_btn[3] = layout_loop.findViewById(R.id.rbtn_4);
			rg_btn[4] = layout_loop.findViewById(R.id.rbtn_5);
			rg_btn[5] = layout_loop.findViewById(R.id.rbtn_6);
			
			loop_message = layout_loop.findViewById(R.id.message);
			loop_message.setText(selected_loop_name);
			
			loop_builder.setView(layout_loop);
			
			// Maps the checked button to slot 0 to 5 and overwrites that slot: icon, visible and
			// enabled again after a long press, new sample loaded into its pool, label and combo
			// check. The active flag is left alone, so a playing slot carries on with the new
			// sample from the next tick. If no button matches, the previous selected_loop_position
			// is reused; onPrepareDialog checks button 1, so it starts at 0.
			loop_builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.d("kiri", "loop_builder.setPositiveButton: " + rg_loop.getCheckedRadioButtonId());
					int checked_rbtn_id = rg_loop.getCheckedRadioButtonId();
					if (checked_rbtn_id == R.id.rbtn_1) {
						selected_loop_position = 0;
					}
					else if (checked_rbtn_id == R.id.rbtn_2) {
						selected_loop_position = 1;
					}     				
					else if (checked_rbtn_id == R.id.rbtn_3) {
						selected_loop_position = 2;
					}
					else if (checked_rbtn_id == R.id.rbtn_4) {
						selected_loop_position = 3;
					}
					else if (checked_rbtn_id == R.id.rbtn_5) {
						selected_loop_position = 4;
					}
					else if (checked_rbtn_id == R.id.rbtn_6) {
						selected_loop_position = 5;
					}
					img[selected_loop_position].setImageResource(selected_loop_icon);
					img[selected_loop_position].setVisibility(View.VISIBLE);  
		     		img[selected_loop_position].setEnabled(true);
					loop_icon[selected_loop_position] = selected_loop_icon;
		     		sound_loop[selected_loop_position] = sound_loop_pool[selected_loop_position].load(getBaseContext(), selected_loop_song, 1);
		     		rg_text[selected_loop_position] = selected_loop_name;
		     		flag_loop_combo[selected_loop_position] = checkSongName(selected_loop_name, selected_loop_position);
					Log.d("kiri", "flag_combo [" + selected_loop_position + "]: " + flag_loop_combo[selected_loop_position]);

		     		slide_loop.close();
		     }
			});
			loop_builder.setNegativeButton(R.string.cancel, new  DialogInterface.OnClickListener(){
				
				public void onClick(DialogInterface dialog, int which) {
						dismissDialog(DIALOG_LOOP_SELECT);
					}
				});
			dialog = loop_builder.create();
			break;
		case DIALOG_EFFECT_SELECT:

			AlertDialog.Builder effect_builder = new AlertDialog.Builder(this);
			effect_builder.setTitle(R.string.select_effect);

			LinearLayout layout_effect = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_effect, null);
			     
			rg_effect = layout_effect.findViewById(R.id.RG);
			effect_message = layout_effect.findViewById(R.id.message);
			effect_message.setText(selected_effect_name);	
			
			effect_builder.setView(layout_effect);

			// Maps the checked button to effect slot 0 (touch), 1 (X shake) or 2 (Z shake) and
			// shows the icon there. The slot's pool is released and recreated so its old main and
			// alternate samples are freed, and only afterwards are the new sample and any
			// alternates loaded, since checkSongName loads into sound_effect_pool[num].
			// effect_check is untouched: a shake slot already on fires the new sound, one that is
			// off waits for a tap.
			effect_builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					int checked_rbtn_id = rg_effect.getCheckedRadioButtonId();
		                if (checked_rbtn_id ==  R.id.rbtn_touch){
		                	img_touch.setImageResource(selected_effect_icon);
							btn_touch.setEnabled(true); 
							btn_touch.setImageResource(currentTheme.get(TOUCH_IMG_CONTENT));		  					
							selected_effect_position = 0;
		                }
		                else if(checked_rbtn_id == R.id.rbtn_x){
		                	icon_xShake = selected_effect_icon;
		                	img_shakeX.setImageResource(icon_xShake);
							selected_effect_position = 1;
		                }
		                
		                else if(checked_rbtn_id == R.id.rbtn_z){
		                	icon_zShake = selected_effect_icon;
		                	img_shakeZ.setImageResource(icon_zShake);
							selected_effect_position = 2;
		                }
					sound_effect_pool[selected_effect_position].release();
					sound_effect_pool[selected_effect_position] = new SoundPool(100, AudioManager.STREAM_MUSIC, 0);
					sound_effect[selected_effect_position] = sound_effect_pool[selected_effect_position].load(getBaseContext(), selected_effect_song, 1);

		     		flag_effect_combo[selected_effect_position] = checkSongName(selected_effect_name, selected_effect_position);

		     	  slide_effect.close();
		     }
			});
			effect_builder.setNegativeButton(R.string.cancel, new  DialogInterface.OnClickListener(){
				
				public void onClick(DialogInterface dialog, int which) {
						dismissDialog(DIALOG_EFFECT_SELECT);
					}   				
				});
			dialog = effect_builder.create();
			break;
		case DIALOG_THEME_SELECT:
			AlertDialog.Builder theme_builder = new AlertDialog.Builder(this);
			theme_builder.setTitle(R.string.themeTitle);

			LinearLayout layout_theme = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_theme, null);
			     
			rg_theme = layout_theme.findViewById(R.id.RG);

			RadioButton[] rg_theme_btn = new RadioButton[4];
			rg_theme_btn[0] = layout_theme.findViewById(R.id.rbtn_theme1);
			rg_theme_btn[1] = layout_theme.findViewById(R.id.rbtn_theme2);
			rg_theme_btn[2] = layout_theme.findViewById(R.id.rbtn_theme3);
			rg_theme_btn[3] = layout_theme.findViewById(R.id.rbtn_theme4);
			rg_theme_btn[0].setText(THEME_RAINBOW);
			rg_theme_btn[1].setText(THEME_PAPER);
			rg_theme_btn[2].setText(THEME_WATER);
			rg_theme_btn[3].setText(THEME_FABRIC);
			
			theme_builder.setView(layout_theme);

			// Theme changes apply as soon as a button is checked; OK only closes the dialog.
			theme_builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			// buildImg puts the still handle image back, so clearing flag_anim_count lets the
			// focus gain when the dialog closes restart the handle animations.
			rg_theme.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {                  
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.rbtn_theme1) {
						buildImg(THEME_RAINBOW);
			   		}else if(checkedId == R.id.rbtn_theme2){
						buildImg(THEME_PAPER);
			   		}else if(checkedId == R.id.rbtn_theme3){
						buildImg(THEME_WATER);
			   		}
					else if (checkedId == R.id.rbtn_theme4) {
						buildImg(THEME_FABRIC);
					}
					flag_anim_count = false;
				}
		   });
			dialog = theme_builder.create();
			break;
		case DIALOG_INFORMATION:
			AlertDialog.Builder info_builder = new AlertDialog.Builder(this);
			info_builder.setTitle(R.string.tutorial);

			LinearLayout layout_info = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_info, null);
			     
			info_builder.setView(layout_info);

			info_builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});

			dialog = info_builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}	  

	/**
	 * Refreshes the cached dialogs on every showing: the volume bar from the current stream
	 * volume, the loop dialog with button 1 checked, the picked name and each slot's label such as
	 * "3: canon", the effect dialog with the touch slot checked, and the theme dialog with the
	 * saved theme checked.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if(id == DIALOG_VOLUME) {
			seek.setProgress(((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
			seek.setSecondaryProgress(((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));	
		}
		else if (id == DIALOG_LOOP_SELECT) {
		   	rg_loop.check(R.id.rbtn_1);
		   	loop_message.setText(selected_loop_name);
			// The loop dialog opens only after six picks filled every slot, so each rg_text entry
			// holds a name or the empty-slot text here.
			for (int i = 0; i < loop_count; i++)
				rg_btn[i].setText((i+1) + ": " + rg_text[i]);
		}
		else if (id == DIALOG_EFFECT_SELECT) {
			rg_effect.check(R.id.rbtn_touch);
			effect_message.setText(selected_effect_name);
		}
		else if (id == DIALOG_THEME_SELECT) {
			// Checking the saved theme's button can fire the radio listener, which then only
			// re-applies that same theme.
			String themeName = pref.getString(PRE_KEY_THEME, THEME_RAINBOW);
			if (themeName.equals(THEME_RAINBOW)) {
				rg_theme.check(R.id.rbtn_theme1);
			}
			else if (themeName.equals(THEME_PAPER)) {
				rg_theme.check(R.id.rbtn_theme2);
			}
			else if (themeName.equals(THEME_WATER)) {
				rg_theme.check(R.id.rbtn_theme3);
			}
			else if (themeName.equals(THEME_FABRIC)) {
				rg_theme.check(R.id.rbtn_theme4);
			}			   	
		}
		super.onPrepareDialog(id, dialog);
	}
	
	/**
	 * Loads alternate samples for the names it knows and reports whether the slot has any;
	 * matching is exact and case-sensitive. Loop names (newborn_r, newborn_b, newborn_g1,
	 * newborn_g2, end_s, cydonia_p1, cydonia_g1, canon, basket, bliss Lead, bliss Bass, holi, lic)
	 * fill both columns of sound_loop_combo[num] from the loop pool. Effect names (gun, Light
	 * Saber, pak, sword, ppyong) fill sound_effect_combo[num] from the effect pool and set the
	 * count. So a loop name needs num 0 to 5 and an effect name num 0 to 2.
	 */
	private boolean checkSongName(String name, int num) {
		if (name.equals("gun")) {
			int[] gun = new int[3];
			gun[0] = R.raw.marine_attacklaunch0;
			gun[1] = R.raw.marine_attacklaunch1;
			gun[2] = R.raw.marine_attacklaunch2;

			for (int i = 0 ; i < gun.length; i++) {
				// A resource already in soundHash reuses its stored id; otherwise it is loaded
				// into this slot's pool with priority 1.
				if (!soundHash.containsKey(gun[i])) {
					sound_effect_combo[num][i] = sound_effect_pool[num].load(getBaseContext(), gun[i], 1);
				}
				else {
					sound_effect_combo[num][i] = soundHash.get(gun[i]);
				}
			 }
			// Bounds random.nextInt in the players: 3 here gives indices 0 to 2.
			sound_effect_combo_count[num] = gun.length;
			return true;
		}
		else if (name.equals("newborn_r")) {	
			int[] newborn_r = new int[2];
			newborn_r[0] = R.raw.newborn_r1;
			newborn_r[1] = R.raw.newborn_r2;
		
			for (int i = 0; i < newborn_r.length; i++) {				
				if (!soundHash.containsKey(newborn_r[i])) {
					sound_loop_combo[num][i] = sound_loop_pool[num].load(getBaseContext(), newborn_r[i], 1);
				}
				else {
					sound_loop_combo[num][i] = soundHash.get(newborn_r[i]);
				}
			}  
			return true;
		}
		else if (name.equals("newborn_b")) {	
			int[] newborn_b = new int[2];
			newborn_b[0] = R.raw.newborn_b1;
			newborn_b[1] = R.raw.newborn_b2;
		
			for (int i = 0; i < newborn_b.length; i++) {				
				if (!soundHash.containsKey(newborn_b[i])) {
					sound_loop_combo[num][i] = sound_loop_pool[num].load(getBaseContext(), newborn_b[i], 1);
				}
				else {
					sound_loop_combo[num][i] = soundHash.get(newborn_b[i]);
				}
			}  
			return true;
		}
		else if (name.equals("newborn_g1")) {	
			int[] newborn_g1 = new int[2];
			newborn_g1[0] = R.raw.newborn_g1_1;
			newborn_g1[1] = R.raw.newborn_g1_2;
		
			for (int i = 0; i < newborn_g1.length; i++) {				
				if (!soundHash.containsKey(newborn_g1[i])) {
					sound_loop_combo[num][i] = sound_loop_pool[num].load(getBaseContext(), newborn_g1[i], 1);
				}
				else {
					sound_loop_combo[num][i] = soundHash.get(newborn_g1[i]);
				}
			}  
			return true;
		}
		else if (name.equals("newborn_g2")) {	
			int[] newborn_g2 = new int[2];
			newborn_g2[0] = R.raw.newborn_g2_1;
			newborn_g2[1] = R.raw.newborn_g2_2;
		
			for (int i = 0; i < newborn_g2.length; i++) {				
				if (!soundHash.containsKey(newborn_g2[i])) {
					sound_loop_combo[num][i] = sound_loop_pool[num].load(getBaseContext(), newborn_g2[i], 1);
				}
				else {
					sound_loop_combo[num][i] = soundHash.get(newborn_g2[i]);
				}
			}  
			return true;
		}
		else if (name.equals("end_s")) {	
			int[] end_s = new int[2];
			end_s[0] = R.raw.end_s1;
			end_s[1] = R.raw.end_s2;
		
			for (int i = 0; i < end_s.length; i++) {				
				if (!soundHash.containsKey(end_s[i])) {
					sound_loop_combo[num][i] = sound_loop_pool[num].load(getBaseContext(), end_s[i], 1);
				}
				else {
					sound_loop_combo[num][i] = soundHash.get(end_s[i]);
				}
			}  
			return true;
		}
		else if (name.equals("cydonia_p1")) {	
			int[] cydonia_p1 = new int[2];
			cydonia_p1[0] = R.raw.cydonia_p1_1;
			cydonia_p1[1] = R.raw.cydonia_p1_2;
		
			for (int i = 0; i < cydonia_p1.length; i++) {				
				if (!soundHash.containsKey(cydonia_p1[i])) {
					sound_loop_combo[num][i] = sound_loop_pool[num].load(getBaseContext(), cydonia_p1[i], 1);
				}
				else {
					sound_loop_combo[num][i] = soundHash.get(cydonia_p1[i]);
				}
			}  
			return true;
		}
		else if (name.equals("cydonia_g1")) {	
			int[] cydonia_g1 = new int[2];
			cydonia_g1[0] = R.raw.cydonia_g1_1;
			cydonia_g1[1] = R.raw.cydonia_g1_2;
		
			for (int i = 0; i < cydonia_g1.length; i++) {				
				if (!soundHash.containsKey(cydonia_g1[i])) {
					sound_loop_combo[num][i] = sound_loop_pool[num].load(getBaseContext(), cydonia_g1[i], 1);
				}
				else {
					sound_loop_combo[num][i] = soundHash.get(cydonia_g1[i]);
				}
			}  
			return true;
		}
		else if (name.equals("Light Saber")) {
			int[] dark_att = new int[3];
			dark_att[0] = R.raw.dark_att1;
			dark_att[1] = R.raw.dark_att2;
			dark_att[2] = R.raw.dark_att3;

			for (int i = 0 ; i < dark_att.length; i++) {
				if (!soundHash.containsKey(dark_att[i])) {
					sound_effect_combo[num][i] = sound_effect_pool[num].load(getBaseContext(), dark_att[i], 1);
				}
				else {
					sound_effect_combo[num][i] = soundHash.get(dark_att[i]);
				}
			 }
			sound_effect_combo_count[num] = dark_att.length;
			return true;
		}				
		else if (name.equals("pak")) {
			// Four different resources form this effect's alternates, so each trigger plays one of
			// the four at random.
			int[] pak = new int[4];
			pak[0] = R.raw.pak;
			pak[1] = R.raw.tuksi;
			pak[2] = R.raw.paksi;
			pak[3] = R.raw.taak;

			for (int i = 0 ; i < pak.length; i++) {
				if (!soundHash.containsKey(pak[i])) {
					sound_effect_combo[num][i] = sound_effect_pool[num].load(getBaseContext(), pak[i], 1);
				}
				else {
					sound_effect_combo[num][i] = soundHash.get(pak[i]);
				}
			 }
			sound_effect_combo_count[num] = pak.length;
			return true;
		}				
		else if (name.equals("sword")) {
			int[] sword = new int[4];
			sword[0] = R.raw.sword;
			sword[1] = R.raw.sword2;
			sword[2] = R.raw.sword3;
			sword[3] = R.raw.sword4;

			for (int i = 0 ; i < sword.length; i++) {
				if (!soundHash.containsKey(sword[i])) {
					sound_effect_combo[num][i] = sound_effect_pool[num].load(getBaseContext(), sword[i], 1);
				}
				else {
					sound_effect_combo[num][i] = soundHash.get(sword[i]);
				}
			 }
			sound_effect_combo_count[num] = sword.length;
			return true;
		}				
		else if (name.equals("canon")) {		
			int[] canon = new int[2];
			canon[0] = R.raw.canon_g1_1;
			canon[1] = R.raw.canon_g1_2;
			for (int i = 0; i < canon.length; i++) {				
				if (!soundHash.containsKey(canon[i])) {
					sound_loop_combo[num][i] = sound_loop_pool[num].load(getBaseContext(), canon[i], 1);
				}
				else {
					sound_loop_combo[num][i] = soundHash.get(canon[i]);
				}
			}  
			return true;
		}
		else if (name.equals("basket")) {		
			int[] basket = new int[2];
			basket[0] = R.raw.basket_g1_1;
			basket[1] = R.raw.basket_g1_2;
			for (int i = 0; i < basket.length; i++) {				
				if (!soundHash.containsKey(basket[i])) {
					sound_loop_combo[num][i] = sound_loop_pool[num].load(getBaseContext(), basket[i], 1);
				}
				else {
					sound_loop_combo[num][i] = soundHash.get(basket[i]);
				}
			}  
			return true;
		}
		else if (name.equals("bliss Lead")) {		
			int[] bliss = new int[2];
			bliss[0] = R.raw.bliss_g1_1;
			bliss[1] = R.raw.bliss_g1_2;
			for (int i = 0; i < bliss.length; i++) {				
				if (!soundHash.containsKey(bliss[i])) {
					sound_loop_combo[num][i] = sound_loop_pool[num].load(getBaseContext(), bliss[i], 1);
				}
				else {
					sound_loop_combo[num][i] = soundHash.get(bliss[i]);
				}
			}  
			return true;
		}
		else if (name.equals("bliss Bass")) {		
			int[] bliss = new int[2];
			bliss[0] = R.raw.bliss_b1_1;
			bliss[1] = R.raw.bliss_b1_2;
			for (int i = 0; i < bliss.length; i++) {				
				if (!soundHash.containsKey(bliss[i])) {
					sound_loop_combo[num][i] = sound_loop_pool[num].load(getBaseContext(), bliss[i], 1);
				}
				else {
					sound_loop_combo[num][i] = soundHash.get(bliss[i]);
				}
			}  
			return true;
		}				
		else if (name.equals("ppyong")) {
			int[] ppyong = new int[3];
			ppyong[0] = R.raw.pyong1;
			ppyong[1] = R.raw.pyong2;
			ppyong[2] = R.raw.pyong3;

			for (int i = 0 ; i < ppyong.length; i++) {
				if (!soundHash.containsKey(ppyong[i])) {
					sound_effect_combo[num][i] = sound_effect_pool[num].load(getBaseContext(), ppyong[i], 1);
				}
				else {
					sound_effect_combo[num][i] = soundHash.get(ppyong[i]);
				}
			 }
			sound_effect_combo_count[num] = ppyong.length;
			return true;
		}				
		else if (name.equals("holi")) {	
			int[] holi = new int[2];
			holi[0] = R.raw.holic_g1;
			holi[1] = R.raw.holic_g2;
		
			for (int i = 0; i < holi.length; i++) {				
				if (!soundHash.containsKey(holi[i])) {
					sound_loop_combo[num][i] = sound_loop_pool[num].load(getBaseContext(), holi[i], 1);
				}
				else {
					sound_loop_combo[num][i] = soundHash.get(holi[i]);
				}
			}  
			return true;
		}
		else if (name.equals("lic")) {	
			int[] lic = new int[2];
			lic[0] = R.raw.holic_p1;
			lic[1] = R.raw.holic_p2;
		
			for (int i = 0; i < lic.length; i++) {				
				if (!soundHash.containsKey(lic[i])) {
					sound_loop_combo[num][i] = sound_loop_pool[num].load(getBaseContext(), lic[i], 1);
				}
				else {
					sound_loop_combo[num][i] = soundHash.get(lic[i]);
				}
			}  
			return true;
		}				
		else {
			return false;
		}
	}
	
	/**
	 * Buzzes for the given milliseconds: 50 on taps and repeats, 100 on long presses that clear a
	 * slot.
	 */
	private void vibe(int milliseconds) {
		vibe.vibrate(milliseconds);

	}

	/**
	 * One catalogue entry: drawable id for the grid and the slot, raw sound resource id to load,
	 * and the name shown in dialogs and matched by checkSongName. The constructor takes icon,
	 * song, name in that order.
	 */
	private class GridData {

		int mIcon;
		String mName;
		int mSong;

		public GridData(int icon, int song, String name) {
			mIcon = icon;
			mSong = song;
			mName = name;
		}
	}

}
