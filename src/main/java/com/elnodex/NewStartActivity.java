/*
 * Runs the drone control screen: it shows the live camera stream that LogicWiFi delivers into two
 * lgEyeView views, and it places joysticks, trim seekbars, press keys and buttons as fractions of
 * the screen size. In flight mode (isRemote false) a 40 ms timer packs the static AirSld stick
 * values and the Data* flag fields into the 10-byte targets frame and passes it to LogicWiFi.
 * Touch and click listeners only change those shared fields; the timer thread reads them on its
 * next tick. onCreate builds and lays out the views, starts playback, registers the Wi-Fi receiver
 * and creates UI_Handler. onResume attaches the LogicWiFi callbacks and starts sending, and
 * onDestroy stops sending and playback, then detaches. In remote mode most controls are hidden, no
 * touch listeners are set on the press keys, and no control frames are sent.
 */
package com.elnodex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvevan.lgwifilib.LogicWiFi;
import com.zenvevan.lgwifilib.lgEyeView;
import com.zenvevan.utils.FileManageSys;
import com.zenvevan.utils.MediaScannerNotifier;
import com.elnodex.track.DrawingWithBezier;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements LogicWiFiInterface so that stream frames, connection state, SD card state and
 * photo-capture results arrive here once onResume sets mLogicWiFi.Interface to this instance.
 */
public class NewStartActivity extends BaseActivity implements LogicWiFi.LogicWiFiInterface
		 {
	/**
	 * Screen width and height, copied from MyApplication when the activity is constructed; every
	 * position and size in viewLocation is a fraction of these two values.
	 */
	private int X = MyApplication.width;
	private int Y = MyApplication.height;

	/**
	 * Message code UI_Handler uses to copy recordTime into the record-time label; it must differ
	 * from TIME_TURNUP (101).
	 */
	private static final int TIME_UPDATE = 100;
	/**
	 * Private "test_info" preferences that hold the language choice ("language") and the stick
	 * mode ("values").
	 */
	private SharedPreferences userInfo;
	/**
	 * Default shared preferences that hold the trim values "elev", "rudd" and "aile", which the
	 * reset-trim button rewrites.
	 */
	private SharedPreferences userInfocount;

	/**
	 * Each press key is an ImageView inside a RelativeLayout that carries its touch listener, so
	 * the image and its touch box are both hidden; the right-hand keys are handled by
	 * rightPressKeyInvisble.
	 */
	public void pressViewHide() {
		up_left.setVisibility(View.GONE);
		down_left.setVisibility(View.GONE);
		rotation_left.setVisibility(View.GONE);
		rotation_rigth.setVisibility(View.GONE);
		up_left_ll.setVisibility(View.GONE);
		down_left_ll.setVisibility(View.GONE);
		rotation_left_ll.setVisibility(View.GONE);
		rotation_rigth_ll.setVisibility(View.GONE);
		rightPressKeyInvisble();
	}

	private void rightPressKeyInvisble() {
		up_right.setVisibility(View.GONE);
		down_rigth.setVisibility(View.GONE);
		turnleft_rigth.setVisibility(View.GONE);
		turnright_rigth.setVisibility(View.GONE);

		up_right_ll.setVisibility(View.GONE);
		down_rigth_ll.setVisibility(View.GONE);
		turnleft_rigth_ll.setVisibility(View.GONE);
		turnright_rigth_ll.setVisibility(View.GONE);
	}

	/**
	 * Shows the four right-hand key images and their touch boxes; the back button uses it when
	 * leaving track mode.
	 */
	private void rightPressKeyVisible() {
		up_right.setVisibility(View.VISIBLE);
		down_rigth.setVisibility(View.VISIBLE);
		turnleft_rigth.setVisibility(View.VISIBLE);
		turnright_rigth.setVisibility(View.VISIBLE);

		up_right_ll.setVisibility(View.VISIBLE);
		down_rigth_ll.setVisibility(View.VISIBLE);
		turnleft_rigth_ll.setVisibility(View.VISIBLE);
		turnright_rigth_ll.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows all eight press keys with their touch boxes; the press-key touch listeners call it on
	 * each event while gravity is off.
	 */
	public void pressViewVisible() {
		up_left.setVisibility(View.VISIBLE);
		down_left.setVisibility(View.VISIBLE);
		rotation_left.setVisibility(View.VISIBLE);
		rotation_rigth.setVisibility(View.VISIBLE);

		up_left_ll.setVisibility(View.VISIBLE);
		down_left_ll.setVisibility(View.VISIBLE);
		rotation_left_ll.setVisibility(View.VISIBLE);
		rotation_rigth_ll.setVisibility(View.VISIBLE);
		rightPressKeyVisible();
	}

	/**
	 * Key layout for gravity in stick mode 2: the left keys stay and the right keys go, matching
	 * gravityHideSilder, which hides show2 when selectmode is 2.
	 */
	public void gravityPressKeyState() {
		up_left.setVisibility(View.VISIBLE);
		down_left.setVisibility(View.VISIBLE);
		rotation_left.setVisibility(View.VISIBLE);
		rotation_rigth.setVisibility(View.VISIBLE);

		up_left_ll.setVisibility(View.VISIBLE);
		down_left_ll.setVisibility(View.VISIBLE);
		rotation_left_ll.setVisibility(View.VISIBLE);
		rotation_rigth_ll.setVisibility(View.VISIBLE);

		up_right.setVisibility(View.GONE);
		down_rigth.setVisibility(View.GONE);
		turnleft_rigth.setVisibility(View.GONE);
		turnright_rigth.setVisibility(View.GONE);

		up_right_ll.setVisibility(View.GONE);
		down_rigth_ll.setVisibility(View.GONE);
		turnleft_rigth_ll.setVisibility(View.GONE);
		turnright_rigth_ll.setVisibility(View.GONE);
	}

	/**
	 * Mirror of gravityPressKeyState for stick mode 1: the left keys are hidden and the right keys
	 * are shown, because gravityHideSilder hides show1 in this mode.
	 */
	public void gravityPressKeyState1() {
		up_left.setVisibility(View.GONE);
		down_left.setVisibility(View.GONE);
		rotation_left.setVisibility(View.GONE);
		rotation_rigth.setVisibility(View.GONE);

		up_left_ll.setVisibility(View.GONE);
		down_left_ll.setVisibility(View.GONE);
		rotation_left_ll.setVisibility(View.GONE);
		rotation_rigth_ll.setVisibility(View.GONE);

		up_right.setVisibility(View.VISIBLE);
		down_rigth.setVisibility(View.VISIBLE);
		turnleft_rigth.setVisibility(View.VISIBLE);
		turnright_rigth.setVisibility(View.VISIBLE);

		up_right_ll.setVisibility(View.VISIBLE);
		down_rigth_ll.setVisibility(View.VISIBLE);
		turnleft_rigth_ll.setVisibility(View.VISIBLE);
		turnright_rigth_ll.setVisibility(View.VISIBLE);
	}

	/**
	 * Control frame of 10 bytes, rewritten in place by the send task every 40 ms; bytes 0 to 8
	 * carry sticks, trims and flags, and byte 9 is a check byte computed from them.
	 */
	public static byte[] targets = new byte[10];
	/**
	 * Static handle to the running activity, set in onCreate.
	 */
	public static NewStartActivity instance = null;
	/**
	 * Press-key images; each sits centred in the RelativeLayout of the same name with an _ll
	 * suffix.
	 */
	private ImageView up_left, down_left, rotation_left, rotation_rigth,
			 up_right, down_rigth, turnleft_rigth, turnright_rigth;

	/**
	 * Touch boxes around the press-key images, larger than the images so the keys are easier to
	 * hit; the touch listeners are attached to these.
	 */
	private RelativeLayout up_left_ll, down_left_ll, rotation_left_ll,
			rotation_rigth_ll, up_right_ll, down_rigth_ll, turnleft_rigth_ll,
			turnright_rigth_ll;
	/**
	 * Overlay shown while gravity mode is on; pressing it starts the Accelerate sensor and
	 * releasing it stops the sensor.
	 */
	private ImageView mMiddleThro_Grivity;
	private LinearLayout linearlayout;
	private ImageView d3, record, speed, stop, back, resettune, hide,
			files, gravity, wifi, mode, photo, landing, takeoff;
	/**
	 * Static so that UI_Handler and the turnup timer logic can reset its image after the roll flag
	 * expires.
	 */
	public static ImageView turnup;
	private LinearLayout d3layout;
	public static ImageView head, vga,trackball;
	private TextView leftl, upl, leftr, upr, record_time;
	private Seekbar_package package1, package2, package3, package4;
	private ImageView track;
	private DrawingWithBezier newtrackview;
	private LinearLayout trackrate_layout;
	private ImageView tra_mid;
	/**
	 * Layout params kept as fields after viewLocation builds them for the side press-key images.
	 */
	RelativeLayout.LayoutParams paramsRation_left,paramsRation_right, paramsTurnRigthL;
	/**
	 * Rollover state shared with the static StartTurnupTimer and StopTurnupTimer; StopTurnupTimer
	 * cancels only while this is still true.
	 */
	public static boolean turnupbool=false;
	/**
	 * One-shot 3 s timer that clears the roll flag through UI_Handler; it is replaced on each new
	 * turnup press.
	 */
	public static Timer turnuptimer;
	
	private lgEyeView video_view, video_view_r;
	private FrameLayout wholelayout;
	/**
	 * Static joysticks; slidercurrent assigns their modes and label texts (mode 2 puts the
	 * throttle label on the left stick, mode 1 on the right).
	 */
	public static AirSld show1, show2;
	/**
	 * Hold time in ms after which a press key jumps from its short-press value to the full Min or
	 * Max.
	 */
	private static final int MPRESSTIME = 1000;
	/**
	 * Value written on ACTION_DOWN for a down or left key: 36, which is 92 below the centre of
	 * 128.
	 */
	private final int mShortPressmin = 19 + 17;
	/**
	 * Value written on ACTION_DOWN for an up or right key: 219, which is 91 above the centre of
	 * 128.
	 */
	private final int mShortPressMax = 187 + 32;
	/**
	 * Read once when the instance is built, with a default of true; true selects remote mode, in
	 * which initSource attaches no press-key listeners and onResume starts no sender.
	 */
	boolean isRemote = MainActivity.mRemotePreferen.getBoolean("mRemote", true);
	/**
	 * Stick range used by the press keys: 0 to 255, with 128 as the rest position that ACTION_UP
	 * restores.
	 */
	private int Max = 255;
	private int Middle = 128;
	private int Min = 0;
	/**
	 * One timer per press key, created on ACTION_DOWN and cancelled on ACTION_UP, so a release
	 * within 1000 ms keeps only the short-press value.
	 */
	private Timer mPressLeftTTimer, mPressLeftBTimer, mPressLeftLTimer,
			mPressLeftRTimer, mPressRigthTTimer, mPressRigthBTimer,
			mPressRigthLTimer, mPressRigthRTimer;
	/**
	 * speedbool and headbool mirror the speed and headless toggles; isTrack is true while track
	 * mode replaces the normal controls.
	 */
	public static boolean speedbool, headbool, isTrack=false;
	/**
	 * Set while a delayed roll-flag reset is pending, so repeated key presses inside the 200 ms
	 * window queue only one reset.
	 */
	public static boolean isTimeout = false;

	/**
	 * Local folders for snapshots and recordings; onResume creates them if they do not exist.
	 */
	private String photopath = FileManageSys.get_snapshot_path();
	private String videopath = FileManageSys.get_record_path();

	/**
	 * Tilt-control helper; GravityListener creates a new one on each click, and the overlay touch
	 * listener starts and stops it.
	 */
	private Accelerate acc;

	private IntentFilter filter;
	private WifiStateReceiver wifistatereceiver = null;
	/**
	 * Static snapshot of the Wi-Fi connection taken in onCreate.
	 */
	public static WifiInfo wifiInfo; // 存储的是wifi连接的信息
	/**
	 * Top-row button width (16% of Y); track mode also uses it to size the stop button.
	 */
	private int topbntw;
	/**
	 * True while the hide button has hidden every control.
	 */
	private boolean hideswitch = false;
	public static float size;// 摇杆的大小
	/**
	 * selectmode is the stick mode (1 or 2). Each Data* field holds one frame flag, with the name
	 * giving byte and bit: Data7_7head is 0x80 in byte 7, and Data4_6rollover is 0x40 in byte 4.
	 */
	public static int selectmode, Data7_7head, Data4_6rollover;
	/**
	 * More frame flags: speed 0x80 in byte 5, record 0x80 in byte 6, takeoff 0x40 in byte 7, and
	 * in byte 8 landing 0x08, one-key stop 0x10 and trim reset 0x20 (0x40 >> 1).
	 */
	private int Data5_6mode, Data5_7speed, Data6_6photo,
			Data6_7record, Data7_6takeoff,
			Data8_3landing, Data8_4onestop, Data8_5tinyreset;

	/**
	 * Static layout constants, computed when the class loads: the left stick sits 11% of the width
	 * from the left edge, and its top margin of a quarter of the height centres a stick of half
	 * the height.
	 */
	public static double marginleft = MyApplication.width * 0.11;
	public static double textSize = (float) (MyApplication.height * 0.05);
	public static double margintop = MyApplication.height / 4;// 约束以左摇杆为准
	
	/**
	 * Language index loaded from preferences in onCreate; 1 selects the strings ending in "ch" in
	 * slidercurrent, and any other value selects those ending in "en".
	 */
	private int lagselect = -1;
	private boolean isSdOnlie = false;
	/**
	 * Despite its name, records whether wifistatereceiver is registered, so onDestroy unregisters
	 * only a receiver that was registered.
	 */
	private boolean isConnect = false;
	Intent intent;
	private boolean d3bool = false;
	public static final int TIME_TURNUP = 101;
	int t = 3;
	
	private String recordTime;
	/**
	 * timer drives the record-time label; timersend is the static 40 ms control sender, shared
	 * across instances so a new screen can see a sender that is still running.
	 */
	public static Timer timer, timersend;
	
	private LogicWiFi mLogicWiFi = LogicWiFi.getInstance();
	/**
	 * Path of the last local recording; it is sent to the media scanner when recording stops.
	 */
	private String name="";
	int recordstatus=-1;
	/**
	 * Resolution code sent to the camera, switched between 1 and 3 by the vga button.
	 */
	private byte isVga=1;

	/**
	 * Created in onCreate on the main thread; timer threads post TIME_TURNUP and TIME_UPDATE to it
	 * so that the view changes run on the UI thread.
	 */
	public static Handler UI_Handler;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on for as long as this control screen is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_start);
		instance=this;
		// Must run first: every later step reads the view fields it fills.
		initView();//布局控件初始化
	
		// Sets up the main video view and draws the files_bg image into it; touches on it are
		// turned off so they do not interfere with the controls drawn over it.
		video_view.setEyeAspectFit(false);
		video_view.setEyeModle(0);

		Bitmap mBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.files_bg);
		video_view.DrawBitmap(mBitmap);
		video_view.EnableTouches = false;
		// Starts the camera stream; frames then arrive through CallbackStream once onResume
		// registers this activity as the interface.
		mLogicWiFi.AutoGetPriv = true;
		mLogicWiFi.StartPlay(1, 0);
		
		// Runs before initcurrent2 because it sets the static size that initcurrent2 uses to
		// centre the stick knobs.
		viewLocation();
		userInfo = getSharedPreferences("test_info", Context.MODE_PRIVATE);
		userInfocount = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Must be read before slidercurrent, which chooses the label strings by this value.
		lagselect = userInfo.getInt("language", 1);//中英文切换
		slidercurrent();//更换摇杆
		initcurrent2();
		
		// Remote mode keeps only back, wifi, files and the 3D toggle, and the D3Listener is
		// attached only here.
		if (isRemote) {//遥控模式
			hide.setVisibility(View.GONE);
			allViewHide();//中间视图全部隐藏
			pressViewHide();// 控制模块全部隐藏
			back.setVisibility(View.VISIBLE);
			wifi.setVisibility(View.VISIBLE);
			files.setVisibility(View.VISIBLE);
			hide.setImageResource(R.drawable.hide_press);
			d3layout.setVisibility(View.VISIBLE);
			d3.setVisibility(View.VISIBLE);
			d3.setOnClickListener(new D3Listener());
		} else {//飞行模式
			// gravitybool is still false at this point, so flight mode shows all press keys and
			// wires the stop long-press, takeoff and landing buttons.
			if (!gravitybool) {
				pressViewVisible();
				d3layout.setVisibility(View.GONE);//3D
				d3.setVisibility(View.GONE);
				stop.setVisibility(View.VISIBLE);
				stop.setOnLongClickListener(new LandingLister());//一键降落
				takeoff.setVisibility(View.VISIBLE);
				takeoff.setOnClickListener(new TakeOffListener());//一键起飞
				landing.setVisibility(View.VISIBLE);
				landing.setOnClickListener(new OneLandingKeyListener());
			}

			allViewVisible();
		}

		// Reads the current Wi-Fi connection once for the static wifiInfo.
		WifiManager wifiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);// 获取wifi服务
		wifiInfo = wifiManager.getConnectionInfo();// 获得wifi连接相关信息

		// Receiver for signal-strength and Wi-Fi state broadcasts; it is given the wifi icon view.
		wifistatereceiver = new WifiStateReceiver(this, wifi);
		filter = new IntentFilter();
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		
		// isConnect starts false, so this registers the receiver once and records that onDestroy
		// must unregister it.
		if (!isConnect) {
			registerReceiver(wifistatereceiver, filter); // 注册wifi监听器
			isConnect = true;
		}
		
		// Main-thread handler for the two timer messages: TIME_TURNUP ends the roll command after
		// 3 s, and TIME_UPDATE shows the latest record time.
		UI_Handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case TIME_TURNUP:
					// Called before turnupbool is cleared, because StopTurnupTimer cancels only
					// while turnupbool is true.
					StopTurnupTimer();
					Data4_6rollover = 0;
					turnup.setImageResource(R.drawable.turnup_off);
					turnupbool = false;
					break;
				case TIME_UPDATE:
					record_time.setText(recordTime);
					break;
				default:
					break;
				}
			};
		};
		// Runs after the handler exists; it resets every toggle and Data flag to off and attaches
		// the listeners.
		initSource();//按钮事件初始化
	}

	/**
	 * Returns the IP address integer that WifiInfo reports, or 0 when the context is null or Wi-Fi
	 * is disabled.
	 */
	public int lgGetWiFiIP(Context context) {
		if (context != null) {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager.isWifiEnabled()) {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				int ip = wifiInfo.getIpAddress();
				return ip;
			}
		}
		return 0;
	}

	/**
	 * Always stops LogicWiFi from sending, but cancels the send timer only in flight mode outside
	 * track mode; it clears the timer and task references so that onResume can create new ones.
	 */
	public void stopSendMsg(){
		mLogicWiFi.EnableSendData = false;
		if (timersend != null && mTimerTask != null && !isTrack&&!isRemote) {
			timersend.cancel();
			timersend = null;
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
	
	/**
	 * Listeners for gravity, hide and mode are attached in both modes, but the press keys get
	 * touch listeners only in flight mode.
	 */
	private void initSource() {
		speedbool = false;
		headbool = false;
		turnupbool = false;
		gravitybool = false;
		gravity.setOnClickListener(new GravityListener());
		hide.setOnClickListener(new HideListener());
		mode.setOnClickListener(new ModeListener());
		Data5_7speed = 0;
		Data6_6photo = 0;
		Data6_7record = 0;
		Data7_6takeoff = 0;
		Data7_7head = 0;
		Data4_6rollover = 0;
		Data8_3landing = 0;

		if (!isRemote) {
			up_left_ll.setOnTouchListener(new PressKeyLeftTTouch());
			down_left_ll.setOnTouchListener(new PressKeyLeftBTouch());
			rotation_left_ll.setOnTouchListener(new PressKeyLeftLTouch());
			rotation_rigth_ll.setOnTouchListener(new PressKeyLeftRTouch());
			up_right_ll.setOnTouchListener(new PressKeyRigthTTouch());
			down_rigth_ll.setOnTouchListener(new PressKeyRigthBTouch());
			turnleft_rigth_ll.setOnTouchListener(new PressKeyRigthLTouch());
			turnright_rigth_ll.setOnTouchListener(new PressKeyRigthRTouch());
		}
	}
	
	/**
	 * The task of the current send timer; it is kept together with timersend so both can be
	 * cancelled and cleared as a pair.
	 */
	TimerTask mTimerTask;
	/**
	 * Looks up every view used by this screen; the ids come from activity_start.
	 */
	private void initView() {
		trackball=(ImageView)findViewById(R.id.newtrackball);
		trackrate_layout=(LinearLayout)findViewById(R.id.newtrackrate_layout);
		tra_mid=(ImageView)findViewById(R.id.newtra_mid);
		newtrackview=(DrawingWithBezier)findViewById(R.id.newtrackview);
		vga = (ImageView) findViewById(R.id.vga);
		wholelayout = (FrameLayout) findViewById(R.id.wholelayout);
		landing = (ImageView) findViewById(R.id.landing);
		takeoff = (ImageView) findViewById(R.id.takeoff);
		show1 = (AirSld) findViewById(R.id.show1);
		show2 = (AirSld) findViewById(R.id.show2);

		upl = (TextView) findViewById(R.id.upl);
		leftl = (TextView) findViewById(R.id.leftl);
		upr = (TextView) findViewById(R.id.upr);
		leftr = (TextView) findViewById(R.id.leftr);
		track = (ImageView) findViewById(R.id.track);

		up_left = (ImageView) findViewById(R.id.left_up_img);
		down_left = (ImageView) findViewById(R.id.left_down_img);
		rotation_left = (ImageView) findViewById(R.id.left_left_img);
		rotation_rigth = (ImageView) findViewById(R.id.left_right_img);
		up_right = (ImageView) findViewById(R.id.turnup_right_img);
		down_rigth = (ImageView) findViewById(R.id.turndown_right_img);
		turnleft_rigth = (ImageView) findViewById(R.id.turnleft_right_img);
		turnright_rigth = (ImageView) findViewById(R.id.turnright_right_img);

		up_left_ll = (RelativeLayout) findViewById(R.id.left_up_ll);
		down_left_ll = (RelativeLayout) findViewById(R.id.left_down_ll);
		rotation_left_ll = (RelativeLayout) findViewById(R.id.left_left_ll);
		rotation_rigth_ll = (RelativeLayout) findViewById(R.id.left_right_ll);
		up_right_ll = (RelativeLayout) findViewById(R.id.turnup_right_ll);
		down_rigth_ll = (RelativeLayout) findViewById(R.id.turndown_right_ll);
		turnleft_rigth_ll = (RelativeLayout) findViewById(R.id.turnleft_right_ll);
		turnright_rigth_ll = (RelativeLayout) findViewById(R.id.turnright_right_ll);

		mMiddleThro_Grivity = (ImageView) findViewById(R.id.middle_grivtiybg);
		linearlayout = (LinearLayout) findViewById(R.id.aircraftlayout);
		d3 = (ImageView) findViewById(R.id.d3);
		d3layout = (LinearLayout) findViewById(R.id.vrlayout);
		photo = (ImageView) findViewById(R.id.take_photo);
		record = (ImageView) findViewById(R.id.record);
		turnup = (ImageView) findViewById(R.id.turnup);
		speed = (ImageView) findViewById(R.id.speed2);
		stop = (ImageView) findViewById(R.id.stop);
		back = (ImageView) findViewById(R.id.back);
		resettune = (ImageView) findViewById(R.id.resettune);
		hide = (ImageView) findViewById(R.id.hide);
		files = (ImageView) findViewById(R.id.files);
		gravity = (ImageView) findViewById(R.id.gravity);
		
		wifi = (ImageView) findViewById(R.id.wifi);
		head = (ImageView) findViewById(R.id.head);
		mode = (ImageView) findViewById(R.id.mode);
		record_time = (TextView) findViewById(R.id.record_time);

		video_view = (lgEyeView) findViewById(R.id.newSview);
		video_view.setVisibility(View.VISIBLE);
		video_view_r = (lgEyeView) findViewById(R.id.new3dview);

		package1 = (Seekbar_package) findViewById(R.id.package1);
		package2 = (Seekbar_package) findViewById(R.id.package2);
		package3 = (Seekbar_package) findViewById(R.id.package3);
		package4 = (Seekbar_package) findViewById(R.id.package4);
	}

	/**
	 * Builds FrameLayout params with truncated left and top margins; a width or height of 0 keeps
	 * WRAP_CONTENT, and passing WRAP_CONTENT (-2) writes the same value back.
	 */
	private FrameLayout.LayoutParams setlayout(double marginleft,
			double margintop, double width, double height) {

		FrameLayout.LayoutParams paramsz = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		paramsz.setMargins((int) marginleft, (int) margintop, 0, 0);

		if (width != 0)
			paramsz.width = (int) width;
		if (height != 0)
			paramsz.height = (int) height;

		return paramsz;
	}

	/**
	 * Same as setlayout but returns RelativeLayout params, so that callers can add
	 * CENTER_IN_PARENT for key images inside their touch boxes.
	 */
	private RelativeLayout.LayoutParams setlayoutPress(double marginleft,
			double margintop, double width, double height) {

		RelativeLayout.LayoutParams paramszpress = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		paramszpress.setMargins((int) marginleft, (int) margintop, 0, 0);

		if (width != 0)
			paramszpress.width = (int) width;
		if (height != 0)
			paramszpress.height = (int) height;

		return paramszpress;
	}

	/**
	 * Places every control as fractions of X and Y. On a 1920x1080 screen, topbntw is 172, bntW is
	 * 129.6 and bntH is 81, the sticks are 540 px square, and show1 sits at 211,270.
	 */
	public void viewLocation() {
		int topw = (int) (Y * 0.1);
		topbntw = (int) (topw * 1.6);
		vga.getLayoutParams().width = topbntw;

		linearlayout.getLayoutParams().height = topbntw;
		d3.getLayoutParams().width = topbntw;
		photo.getLayoutParams().width = topbntw;

		record.getLayoutParams().width = topbntw;
		turnup.getLayoutParams().width = topbntw;
		speed.getLayoutParams().width = topbntw;
		back.getLayoutParams().width = topbntw;
		stop.getLayoutParams().width = topbntw;

		float scale = this.getResources().getDisplayMetrics().density;
		double bntW = Y * 0.12;
		double bntH = Y * 0.12 / 1.6;

		// Record-time label near the bottom-left, 30 px plus 5% of Y above the bottom edge.
		FrameLayout.LayoutParams params = setlayout(X * 0.01, Y - 30 - Y * 0.05
				, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		record_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textSize);
		record_time.setLayoutParams(params);

		// Top of the bottom button row, one button height above the bottom edge: 999 on a
		// 1080-pixel-high screen.
		double mHeadMarginTop = Y - bntH;

		// 控制view位置变量

		int w = (int) (X * 0.07);
		// Landing and takeoff keys are 7% of X wide and 14% of Y high, centred horizontally by the
		// X/2 - w/2 margin; on 1920x1080 that is 134x151 at left 893.
		int h = (int) (Y * 0.14);

		FrameLayout.LayoutParams paramsonekey = new FrameLayout.LayoutParams(w,
				h);
		paramsonekey.setMargins(X / 2 - w / 2, (int) (Y - Y * 0.15 - Y * 0.18),
				0, 0);
		landing.setLayoutParams(paramsonekey);

		FrameLayout.LayoutParams paramsonekeytakeoff = new FrameLayout.LayoutParams(
				w, h);
		paramsonekeytakeoff.setMargins(X / 2 - w / 2, Y / 2, 0, 0);
		takeoff.setLayoutParams(paramsonekeytakeoff);

		// Gravity button sits one button height above the record-time label, and resettune one
		// more height plus a 1% gap above that.
		FrameLayout.LayoutParams paramsg = setlayout(X * 0.01, Y - 30 - Y
				* 0.05 - Y * 0.12 / 1.6, bntW, bntH);
		gravity.setLayoutParams(paramsg);

		FrameLayout.LayoutParams paramres = setlayout(X * 0.01, Y - 30 - Y
				* 0.05 - Y * 0.12 / 1.6 * 2 - Y * 0.01, bntW, bntH);
		resettune.setLayoutParams(paramres);

		// Files and wifi buttons sit at the right edge, with files one button height plus a 1% gap
		// above wifi.
		FrameLayout.LayoutParams paramfil = setlayout(X - X * 0.01 - Y * 0.12,
				mHeadMarginTop - bntH - Y * 0.01, bntW, bntH);
		files.setLayoutParams(paramfil);

		FrameLayout.LayoutParams paramwif = setlayout(X - X * 0.01 - Y * 0.12,
				mHeadMarginTop, bntW, bntH);
		wifi.setLayoutParams(paramwif);

		// 40 dp converted to pixels, where adding 0.5 rounds to the nearest pixel.
		int seekbarheight = (int) (40 * scale + 0.5f);
		// Head, mode and track buttons share the bottom row at 38%, 46% and 54% of the width.
		FrameLayout.LayoutParams paramshea = setlayout(0.38 * X,
				mHeadMarginTop, bntW * 0.95, bntH);
		head.setLayoutParams(paramshea);

		FrameLayout.LayoutParams paramsmod = setlayout(0.46 * X,
				mHeadMarginTop, bntW * 0.95, bntH);
		mode.setLayoutParams(paramsmod);
		
		track.setVisibility(View.VISIBLE);
		FrameLayout.LayoutParams paramsTrack = setlayout(0.54 * X,
				mHeadMarginTop, bntW * 0.95, bntH);
		track.setLayoutParams(paramsTrack);
			// The main video fills the screen until the 3D toggle splits it.
			video_view.getLayoutParams().width = X;
			video_view.getLayoutParams().height = Y;

				// Second video view, 36% of X wide and 63.9% of Y high, with 11.7% of X to its
				// right and 19.5% of Y above it.
				FrameLayout.LayoutParams paramsviewr = new FrameLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				paramsviewr.setMargins(
						(int) (X  - 0.117 * X - 0.36 * X), (int) (0.195 * Y),
						(int) (0.117 * X),
						(int) (Y - 0.639 * Y - 0.195 * Y));
				paramsviewr.width = (int) (0.36 * X);
				paramsviewr.height = (int) (0.639 * Y);
				video_view_r.setLayoutParams(paramsviewr);

		// 微调seekbar的位置
		int seekbarwidth = (int) (190 * scale + 0.5f);
		// package1 is placed at the right edge, centred around 2.8/6 of the height, and its right
		// margin of -X lets it extend past the screen edge.
		FrameLayout.LayoutParams paramsbar1 = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsbar1
				.setMargins(
						X - seekbarwidth / 2 - seekbarheight / 2 - 10,
						(int) ((Y * 2.8 / 6 - seekbarheight / 4)), -X, 0);
		package1.setLayoutParams(paramsbar1);

		// package2 and package3 sit near the bottom edge, 15 px plus one seekbar height up;
		// package3 starts right of the centre.
		FrameLayout.LayoutParams paramsbar2 = setlayout(X * 0.1, Y - 15
				- seekbarheight, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		package2.setLayoutParams(paramsbar2);

		FrameLayout.LayoutParams paramsbar3 = setlayout(X * 0.5 + X * 0.02 * 2
				+ Y * 0.14, Y - 15 - seekbarheight,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		package3.setLayoutParams(paramsbar3);

		// package4 mirrors package1 at the left edge; its negative margin pulls it partly off
		// screen.
		FrameLayout.LayoutParams paramsbar4 = setlayout(-seekbarheight, (int) (Y * 2.8 / 6 - seekbarheight / 4),
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		package4.setLayoutParams(paramsbar4);

		// Sizes of the key images: up and down keys are 9% x 4.5% of Y, and side keys are 8% of Y
		// high and 0.54 of that wide.
		double width = Y * 0.09;
		double height = Y * 0.045;
		double heightLeft = Y * 0.08;
		double widthLeft = heightLeft * 0.54;
	
		//Y/4=Y/2-size/2 <==> size = Y/2;
		size = Y / 2;
		// Each key image is centred in a touch box 1.5 key widths wide and 1.8 side-key heights
		// tall. The up box is centred on the stick's top edge and the down box sits just above its
		// bottom edge. With Y=1080 the up box top is 270 - 53.46 = 216.54 and the down box top is
		// 707.94.
		double pressTopMarginTop = margintop * 0.8;
		double pressLayoutW = width * 1.5, pressLayoutH = (heightLeft) * 1.8;
		double pressKeyLeftMarginTop = Y / 2 - pressLayoutH / 2.0;
		double pressKeyTopMarginTop = margintop - (pressLayoutH - height)
				/ 2.0;
		double pressKeyButtomMargintop = margintop + size - pressLayoutH / 2.0
				- height / 2.0;
		double pressKeyMarginLeft = 0.11 * X + size / 2.0F - pressLayoutW / 2.0;

		// Stop button is centred horizontally at the height of the sticks' top edge.
		FrameLayout.LayoutParams stopParams = setlayout(X/2-X*0.07/2,
				margintop, X * 0.07, Y * 0.14);
		stop.setLayoutParams(stopParams);
		
		// Left stick: size is Y/2, so this is a square of side size placed at the static
		// marginleft and margintop.
		FrameLayout.LayoutParams paramsl = setlayout(0.11 * X, margintop,
				size, Y / 2);// 摇杆的大小，距离左边的距离，margintop为摇杆的高度，同size
		show1.setLayoutParams(paramsl);

		
		// Up label is centred over the left stick, a quarter of size in and half of size wide, at
		// 80% of the stick's top margin.
		FrameLayout.LayoutParams params2 = setlayout(0.11 * X + size / 4.0F,
				pressTopMarginTop, size / 2.0F,LinearLayout.LayoutParams.WRAP_CONTENT);

		upl.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) ( Y*0.035));
		upl.setGravity(Gravity.CENTER);
		upl.setLayoutParams(params2);

		// Side label at 41% of X, vertically centred on the stick; Y * 7 / 200 is its text height
		// of 3.5% of Y.
		FrameLayout.LayoutParams params3 = setlayout(0.41 * X, margintop + (size - Y * 7 / 200)/2.0F ,
				LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		leftl.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) ( Y*0.035));
		leftl.setGravity(Gravity.CENTER);
		leftl.setLayoutParams(params3);

		// CENTER_IN_PARENT keeps each key image centred in its larger touch box, whatever the box
		// size.
		RelativeLayout.LayoutParams upLeftParams = setlayoutPress(0, 0, width,
				height);
		upLeftParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		up_left.setLayoutParams(upLeftParams);

		FrameLayout.LayoutParams up_left_ll_params = setlayout(
				pressKeyMarginLeft, pressKeyTopMarginTop, pressLayoutW,
				pressLayoutH);
		up_left_ll.setLayoutParams(up_left_ll_params);

		paramsRation_left = setlayoutPress(0, 0, widthLeft, heightLeft);
		paramsRation_left.addRule(RelativeLayout.CENTER_IN_PARENT);
		rotation_left.setLayoutParams(paramsRation_left);

		// Left key box is offset so that its centred image's left edge lands exactly on the
		// stick's left edge: box left + (pressLayoutW - widthLeft)/2 equals marginleft.
		FrameLayout.LayoutParams paramsRation_left_ll = setlayout(marginleft
				- (pressLayoutW - widthLeft) / 2.0, pressKeyLeftMarginTop,
				pressLayoutW, pressLayoutH);
		rotation_left_ll.setLayoutParams(paramsRation_left_ll);

		paramsRation_right = setlayoutPress(0, 0, widthLeft, heightLeft);
		paramsRation_right.addRule(RelativeLayout.CENTER_IN_PARENT);
		rotation_rigth.setLayoutParams(paramsRation_right);

		// Right key box is offset so that its centred image's right edge lands on the stick's
		// right edge at marginleft + size.
		FrameLayout.LayoutParams paramsRation_right_ll = setlayout(marginleft
				+ size - pressLayoutW / 2.0 - widthLeft / 2.0,
				pressKeyLeftMarginTop, pressLayoutW, pressLayoutH);
		rotation_rigth_ll.setLayoutParams(paramsRation_right_ll);

		RelativeLayout.LayoutParams paramsTurndown = setlayoutPress(0, 0,
				width, height);
		paramsTurndown.addRule(RelativeLayout.CENTER_IN_PARENT);
		down_left.setLayoutParams(paramsTurndown);

		FrameLayout.LayoutParams paramsTurndown_ll = setlayout(
				pressKeyMarginLeft, pressKeyButtomMargintop, pressLayoutW,
				pressLayoutH);
		down_left_ll.setLayoutParams(paramsTurndown_ll);

		// rightPressKeyView
		double show2MarginLeft = X * 0.6;
		// Right-hand keys repeat the left-hand geometry around show2, which starts at 60% of X;
		// this value is the left of the up and down boxes.
		double rightUpDoW = show2MarginLeft + size / 2.0F - pressLayoutW / 2.0;
		
		RelativeLayout.LayoutParams params5 = setlayoutPress(0, 0, width,
				height);
		params5.addRule(RelativeLayout.CENTER_IN_PARENT);
		up_right.setLayoutParams(params5);

		FrameLayout.LayoutParams paramsup_right_ll = setlayout(rightUpDoW,
				pressKeyTopMarginTop, pressLayoutW, pressLayoutH);
		up_right_ll.setLayoutParams(paramsup_right_ll);

		paramsTurnRigthL = setlayoutPress(0, 0, widthLeft, heightLeft);
		paramsTurnRigthL.addRule(RelativeLayout.CENTER_IN_PARENT);
		turnleft_rigth.setLayoutParams(paramsTurnRigthL);
		double pressKeyMarginLeft1 = show2MarginLeft
				- (pressLayoutW - widthLeft) / 2.0;
		FrameLayout.LayoutParams paramsTurnRigthL_ll = setlayout(
				pressKeyMarginLeft1, pressKeyLeftMarginTop, pressLayoutW,
				pressLayoutH);
		turnleft_rigth_ll.setLayoutParams(paramsTurnRigthL_ll);

		RelativeLayout.LayoutParams paramsTurnRightR = setlayoutPress(0, 0,
				widthLeft, heightLeft);
		paramsTurnRightR.addRule(RelativeLayout.CENTER_IN_PARENT);
		turnright_rigth.setLayoutParams(paramsTurnRightR);
		double magrinLeftTurnRigth = size + show2MarginLeft - pressLayoutW / 2.0 - widthLeft / 2.0;
		FrameLayout.LayoutParams paramsTurnRightR_ll = setlayout(
				magrinLeftTurnRigth,
				pressKeyLeftMarginTop, pressLayoutW, pressLayoutH);
		turnright_rigth_ll.setLayoutParams(paramsTurnRightR_ll);

		RelativeLayout.LayoutParams paramsDownR = setlayoutPress(0, 0, width,
				height);
		paramsDownR.addRule(RelativeLayout.CENTER_IN_PARENT);
		down_rigth.setLayoutParams(paramsDownR);

		FrameLayout.LayoutParams paramsDownR_ll = setlayout(rightUpDoW,
				pressKeyButtomMargintop, pressLayoutW, pressLayoutH);
		down_rigth_ll.setLayoutParams(paramsDownR_ll);

		// Right stick uses the same square size and top margin as the left one.
		FrameLayout.LayoutParams paramsr = setlayout(show2MarginLeft, margintop, size, size);
		show2.setLayoutParams(paramsr);

		
		FrameLayout.LayoutParams uprparams = setlayout(rightUpDoW, pressTopMarginTop, size / 3.0F,LinearLayout.LayoutParams.WRAP_CONTENT);
		upr.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) ( Y*0.035));
		upr.setGravity(Gravity.CENTER);
		upr.setLayoutParams(uprparams);

		// Right stick's side label is placed 0.29 of size to the left of show2.
		FrameLayout.LayoutParams params6 = setlayout(show2MarginLeft-size*0.29,
				(int) (margintop + (size - Y*7/200)/2.0F), size / 3.0F, LinearLayout.LayoutParams.WRAP_CONTENT);
		leftr.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) ( Y*0.035));
		leftr.setGravity(Gravity.CENTER);
		leftr.setLayoutParams(params6);
		
		// Track speed bar sits near the bottom-left, 1.5 sizes wide and 15% of that high: 810x121
		// on a 1080-pixel-high screen.
		FrameLayout.LayoutParams paramstramid = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramstramid
				.setMargins((int) (0.05 * X), (int) (Y - Y * 0.15), 0, 0);
		paramstramid.width = (int) (size*1.5);
		paramstramid.height = (int) (size*1.5*0.15);
		trackrate_layout.setLayoutParams(paramstramid);
		// The track speed level restarts at its lowest value of 0 each time layout runs.
		rate=0;

	}

	/**
	 * Handles back, files, record, photo and vga; the other buttons go through onClickFunc or the
	 * listener classes.
	 */
	public void onClick(View view) {

		switch (view.getId()) {//各种按钮点击事件
		case R.id.back:
			
			// In track mode, back leaves track mode instead of closing the screen: it restores the
			// controls, stops the Bezier animation and moves the stop button back. With gravity
			// on, it restores the overlay and hides the right stick and keys again.
			if(isTrack){
				isTrack=false;
				allViewVisible();
				rightPressKeyVisible();
				
				stop.setVisibility(View.VISIBLE);
				
				trackrate_layout.setVisibility(View.GONE);
				newtrackview.setVisibility(View.GONE);
				DrawingWithBezier.endAnimer();
				
				FrameLayout.LayoutParams stopParams = setlayout(X/2-X*0.07/2,
						margintop, X * 0.07, Y * 0.14);
				stop.setLayoutParams(stopParams);
				stop.setImageResource(R.drawable.btnstop_nor);
				if (gravitybool) {
					mMiddleThro_Grivity.setVisibility(View.VISIBLE);
					show2.setVisibility(View.GONE);
					rightPressKeyInvisble();
				}

				break;
			}
			
			// In flight mode the screen closes only after cancelling a live send timer; if
			// timersend is null, this press does nothing.
			if (!isRemote) {
				if (timersend != null && mTimerTask != null&&!isTrack) {
					timersend.cancel();
					timersend = null;
					mTimerTask.cancel();
					mTimerTask = null;
					
					finish();
					overridePendingTransition(R.anim.slide_in_up,
							R.anim.slide_out_down);
				}
			} 
			else {
				finish();
				overridePendingTransition(R.anim.slide_in_up,
						R.anim.slide_out_down);
			}
			break;
		case R.id.files:
			intent = new Intent(this, FilesActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
			break;
		case R.id.record:
			startVideo();
			break;
		case R.id.take_photo:
			takePhoto();
			break;
		case R.id.vga:
			// Switches the resolution code between 1 and 3 and sends it as a one-byte parameter
			// under LogicWiFi's resolution key id.
			if( isVga==1 ){
				isVga = 3;
				vga.setImageResource(R.drawable.p720);
			}
			else{
				isVga = 1;
				vga.setImageResource(R.drawable.vga);
			}
			ArrayList<LogicWiFi.lgRecvInFo> ParArray = new ArrayList<LogicWiFi.lgRecvInFo>();
			byte value[] = { isVga };
			ParArray.add(mLogicWiFi .new lgRecvInFo(
					mLogicWiFi.getStResolutionKId(), value));
			mLogicWiFi.SetParameters(ParArray);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Track speed level, kept between 0 and 2 by onTrackClick.
	 */
	private int rate=0;
	/**
	 * Steps the level and sets Translate_Time to (rate + 2) * 2.3, so levels 0, 1 and 2 give 4.6,
	 * 6.9 and 9.2; the image level shows the same step.
	 */
	public void onTrackClick(View view) {
		switch (view.getId()) {
		case R.id.newtra_add:
			rate++;
			if (rate >= 2) {
				rate = 2;
			} 
			tra_mid.setImageLevel(rate);
			DrawingWithBezier.Translate_Time = (rate + 2) * 2.3;

			break;
		case R.id.newtra_sub:
			rate--;
			if (rate <= 0) {
				rate = 0;
			} 
			
			DrawingWithBezier.Translate_Time = (rate + 2) * 2.3;
			tra_mid.setImageLevel(rate);
			break;
		}

	}
	
	/**
	 * Toggle and action buttons that change the Data* flags read by the send task.
	 */
	public void onClickFunc(View view) {//各种点击事件
		switch (view.getId()) {
		case R.id.head:
			if (!headbool) {
				headbool = true;
				// Headless flag 0x80 goes into bit 7 of frame byte 7.
				Data7_7head = 0x80;
				head.setImageResource(R.drawable.head_press);
			} else {
				headbool = false;
				Data7_7head = 0;
				head.setImageResource(R.drawable.head_off);
			}
			break;
		case R.id.resettune:
			// Disables the button, writes 32 (0x40 >> 1) to all three stored trims, redraws the
			// four seekbars, and raises the 0x20 reset flag in byte 8.
			resettune.setEnabled(false);
			resettune.setImageResource(R.drawable.resettune_press);
			userInfocount.edit().putInt("elev", (0x40 >> 1)).apply();
			userInfocount.edit().putInt("rudd", (0x40 >> 1)).apply();
			userInfocount.edit().putInt("aile", (0x40 >> 1)).apply();
			package1.initView();
			package2.initView();
			package3.initView();
			package4.initView();
			Data8_5tinyreset = 0x40 >> 1;

			// After 3000 ms the flag is cleared and the button is re-enabled, so the reset flag
			// goes out in about 75 frames at 40 ms each.
			Runnable resetTuneTask = new Runnable() {
				@Override
				public void run() {
					resettune.setEnabled(true);
					resettune.setImageResource(R.drawable.resettune_off);

					Data8_5tinyreset = 0;

				}
			};

			new Handler().postDelayed(resetTuneTask, 3000);
			break;
		case R.id.speed2:
			if (!speedbool) {
				speedbool = true;
				// Speed flag 0x80 goes into bit 7 of frame byte 5.
				Data5_7speed = 0x80;
				speed.setImageResource(R.drawable.highspeed);
			} else {
				speedbool = false;
				Data5_7speed = 0;
				speed.setImageResource(R.drawable.lowspeed);
			}
			break;
		case R.id.track:
			// Entering track mode keeps only the left stick and its labels, record, photo, back
			// and stop, and shows the Bezier track view; it only enters, and back leaves again.
			if (!isTrack) {
				isTrack=true;
				allViewHide();
				rightPressKeyInvisble();
				upl.setVisibility(View.VISIBLE);
				leftl.setVisibility(View.VISIBLE);
				
				newtrackview.setVisibility(View.VISIBLE);

				vga.setVisibility(View.GONE);
				record.setVisibility(View.VISIBLE);
				photo.setVisibility(View.VISIBLE);

				back.setVisibility(View.VISIBLE);
				show1.setVisibility(View.VISIBLE);
				stop.setVisibility(View.VISIBLE);
				
				trackrate_layout.setVisibility(View.VISIBLE);
				
				DrawingWithBezier.initballp();
				// In track mode the stop button moves to the top row, at 36.9% of X and 3% of Y.
				FrameLayout.LayoutParams stopParams = setlayout(0.369 * X,
						Y * 0.03, topbntw, Y * 0.1);
				stop.setLayoutParams(stopParams);
				stop.setImageResource(R.drawable.stop_nor);

				if (gravitybool) {
					mMiddleThro_Grivity.setVisibility(View.GONE);
				}

			}
			break;
		case R.id.turnup:
			// Roll arms only while throttle is above 0. Arming sets 0x40 in byte 4 and starts the
			// 3 s timer that clears it; a second press clears it at once.
			if (AirSld.thro > 0) {
				if (!turnupbool) {
					Data4_6rollover = 0x40;
					turnup.setImageResource(R.drawable.turnup_press);
					turnupbool = true;
					StartTurnupTimer();
				} else {
					Data4_6rollover = 0;
					turnupbool = false;
					StopTurnupTimer();
					turnup.setImageResource(R.drawable.turnup_off);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Mirrors trim values 0 to 31 as 32 - v, capped at 31: 0 and 1 give 31, 10 gives 22 and 31
	 * gives 1. Values of 32 and above pass through unchanged.
	 */
	public int getSeekbarValue(int value) {
		int tmpvalue = value;
		if (tmpvalue <= 31) {
			tmpvalue = 31 - tmpvalue + 1;
			if (tmpvalue > 31) {
				tmpvalue = 31;
			}
		}
		return tmpvalue;
	}

	/**
	 * Enables sending and starts the 40 ms timer with no first delay; each tick rebuilds the whole
	 * frame from the current stick values and flags.
	 */
	public void sendMessage() {
		mLogicWiFi.EnableSendData=true;
		timersend = new Timer();
		timersend.schedule(mTimerTask=new TimerTask() {
			@Override
			public void run() {

				// Casting to byte keeps the low 8 bits, so a throttle of 255 is stored as -1 with
				// the same bit pattern.
				targets[0] = (byte) AirSld.thro;
				// Elevator is split around 128: 129 to 255 become 1 to 127, 0 to 127 become 255 to
				// 128, and 128 stays 128. The short presses give 219 -> 91 and 36 -> 219.
				if (AirSld.elev > 128) {
					targets[1] = (byte) (AirSld.elev - 128);
				} else if (AirSld.elev < 128) {
					targets[1] = (byte) (255 - AirSld.elev);
				} else {
					targets[1] = (byte) AirSld.elev;
				}
				// Rudder and aileron keep values of 128 and up; lower values become 127 - v, so 36
				// becomes 91 and 0 becomes 127.
				if (AirSld.rudd >= 128 ) {
					targets[2] = (byte) AirSld.rudd;
				} else {
					targets[2] = (byte) (127 - AirSld.rudd);
				}
				if (AirSld.aile >= 128) {
					targets[3] = (byte) AirSld.aile;
				} else {
					targets[3] = (byte) (127 - AirSld.aile);
				}
		

				// + binds tighter than &, so this is (roll flag + 0x20) & 0xff: 0x60 while roll is
				// armed and 0x20 otherwise.
				targets[4] = (byte) (Data4_6rollover + 0x20 & 0xff);// rolloverBool
				// Bytes 5 to 7 add a trim value to the flag bits: a trim of 22 with the speed flag
				// gives 22 + 0x80 = 0x96.
				targets[5] = (byte) (getSeekbarValue(Seekbar_package.elev)
						+ Data5_6mode + Data5_7speed & 0xff);// modeBool&speedbool
				targets[6] = (byte) (getSeekbarValue(Seekbar_package.rudd)
						+ Data6_6photo + Data6_7record & 0xff);// photoBool&startVideo
				targets[7] = (byte) (getSeekbarValue(Seekbar_package.aile)
						+ Data7_6takeoff + Data7_7head & 0xff); // takeoffBool&headBool
				// Byte 8 is the sum of the reset (0x20), one-key stop (0x10) and landing (0x08)
				// flags, at most 0x38.
				targets[8] = (byte) (Data8_5tinyreset + Data8_4onestop + Data8_3landing); // tinyresetBool

				// checksum byte
				targets[9] = (byte) ((targets[0] ^ targets[1] ^ targets[2]
						^ targets[3] ^ targets[4] ^ targets[5] ^ targets[6]
						^ targets[7] ^ targets[8]) + 0x55);		
		
				// Byte 9 above is the XOR of bytes 0 to 8 plus 0x55, truncated to a byte. The
				// frame goes out only while connected; protocols below 3 send it directly, and 3
				// or higher also need control privilege.
				if( mLogicWiFi.IsConnect() == 1 && mLogicWiFi.Protocol() < 3 ){
					mLogicWiFi.SendCtrlData(targets, targets.length);
				}
				else if( mLogicWiFi.IsConnect() == 1 && mLogicWiFi.Protocol() >= 3 && mLogicWiFi.IsCtrlPrivilege() ){
					mLogicWiFi.SendCtrlData(targets, targets.length);
				}						
			}
		}, 0, 40);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		
		// Attaches the callbacks here and clears them in onDestroy, so frames reach this screen
		// only while it is alive.
		mLogicWiFi.Interface = this;
		File photofolder = new File(photopath);
		File videofolder = new File(videopath);
		if (!photofolder.exists()) {
			photofolder.mkdirs();
		}
		if (!videofolder.exists()) {
			videofolder.mkdirs();
		}
		if (!isRemote) {
			// timersend is static and null-checked, so returning to the screen never starts a
			// second send timer. A timer kept through a call in track mode sends again.
			if (timersend == null) {	
				// Creates the timer and task and enables sending.
				sendMessage();
			} else {
				// A timer still exists, so only sending is switched back on.
				mLogicWiFi.EnableSendData = true;
			}
		}
	}
	
	/**
	 * Applies the stored stick mode, defaulting to 2: it sets the stick modes, label strings, mode
	 * icon and seekbar modes. Mode 1 redraws package1, 2 and 4, mode 2 redraws package1, 2 and 3,
	 * and any other value changes nothing.
	 */
	private void slidercurrent() {
		selectmode = userInfo.getInt("values", 2);
		if (selectmode == 1) {
			Data5_6mode = 0;
			show1.mode = 3;
			show2.mode = 4;
			if (lagselect == 1) {
				upl.setText(R.string.fbch);
				upr.setText(R.string.throttlech);
				leftr.setText(R.string.lrch);
				leftl.setText(R.string.lrsidech);
			} else {
				upl.setText(R.string.fben);
				upr.setText(R.string.throttleen);
				leftr.setText(R.string.lren);
				leftl.setText(R.string.lrsideen);
			}
			mode.setImageResource(R.drawable.mode1);
			package2.setmode = 2;
			package3.setmode = 3;
			package4.setmode = 4;
			package1.initView();
			package2.initView();
			package4.initView();
		}
		if (selectmode == 2) {
			Data5_6mode = 0;
			show1.mode = 2;
			show2.mode = 1;
			if (lagselect == 1) {
				upl.setText(R.string.throttlech);
				upr.setText(R.string.fbch);
				leftr.setText(R.string.lrch);
				leftl.setText(R.string.lrsidech);
			} else {
				upl.setText(R.string.throttleen);
				upr.setText(R.string.fben);
				leftr.setText(R.string.lren);
				leftl.setText(R.string.lrsideen);
			}
			mode.setImageResource(R.drawable.mode2);
			package1.setmode = 1;
			package2.setmode = 2;
			package3.setmode = 3;
			package1.initView();
			package2.initView();
			package3.initView();
		}

	}

	/**
	 * Puts all four stick values at 128 and each knob at (size - radius) / 2 on both axes; with
	 * size 540 and radius 100 that is 220.
	 */
	private void initcurrent2() {
		AirSld.elev = 128;
		AirSld.rudd = 128;
		AirSld.thro = 128;
		AirSld.aile = 128;
		show1.currentX =(size-show1.radius)/2.0F;
		show1.postInvalidate();
		show2.currentY = (size-show1.radius)/2.0F;
		show2.currentX = (size-show1.radius)/2.0F;
		show2.postInvalidate();
		if (show1.mode == 2 || show1.mode == 3) {
			show1.currentY = (size-show1.radius)/2.0F;
			show1.currentX = (size-show1.radius)/2.0F;
			show1.postInvalidate();
		}
		if (show2.mode == 1 || show2.mode == 4) {
			show2.currentY = (size-show1.radius)/2.0F;
			show2.currentX = (size-show1.radius)/2.0F;
			show2.postInvalidate();
		}
	}

	/**
	 * Re-centres the knobs after a mode switch. slidercurrent gives show1 mode 3 or 2 for
	 * selectmode 1 or 2, so the first branch is the one taken in both modes.
	 */
	private void othercurrent2() {
		if (show1.mode == 2 || show1.mode == 3) {
			show1.currentY = (size-show2.radius)/2.0F;
			show1.currentX = (size-show1.radius)/2.0F;
			show1.postInvalidate();
		} else if (show2.mode == 1 || show2.mode == 4) {
			show2.currentY = (size-show1.radius)/2.0F;
			show2.currentX = (size-show1.radius)/2.0F;
			show2.postInvalidate();
		}
	}

	/**
	 * One-shot timer that posts TIME_TURNUP after 3000 ms; UI_Handler must already exist, which
	 * onCreate ensures.
	 */
	public static void StartTurnupTimer() {
		turnuptimer = new Timer();
		turnuptimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = TIME_TURNUP;
				UI_Handler.sendMessage(message);
			}
		}, 3000);
	}

	/**
	 * Cancels only while turnupbool is true, so callers must call it before clearing turnupbool.
	 */
	public static void StopTurnupTimer() {
		if (turnupbool) {
			turnuptimer.cancel();
		}
	}

	/**
	 * Polls the recording time every 200 ms and formats it off the UI thread; UI_Handler then
	 * shows it.
	 */
	private void startTimerTask() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				long time = mLogicWiFi.RecordTimes();
				recordTime = lgformatTime(time);
				UI_Handler.sendEmptyMessage(TIME_UPDATE);

			}
		}, 0, 200);

	}

	/**
	 * Same record-time display as startTimerTask, polled every 500 ms instead.
	 */
	private void StartTimerTask() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				long time = mLogicWiFi.RecordTimes();
				recordTime = lgformatTime(time);
				UI_Handler.sendEmptyMessage(TIME_UPDATE);

			}
		}, 0, 500);

	}

	/**
	 * Cancels the record-time timer if one was started; the reference is kept, not cleared.
	 */
	public static void StopTimerTask() {
		if( timer != null ){
			timer.cancel();
		}	
	}

	/**
	 * Formats milliseconds as mm:ss with no wrap at 60 minutes: 75000 gives "01:15" and 3725000
	 * gives "62:05".
	 */
	public static String lgformatTime(long msTime) {
		long s = (msTime / 1000) % 60;
		long m = msTime / (1000 * 60);

		return (m < 10 ? ("0" + m) : ("" + m)) + ":"
				+ (s < 10 ? ("0" + s) : ("" + s));
	}

	/**
	 * With gravity on, hides the stick that tilt replaces: the right stick in mode 2 and the left
	 * stick in mode 1, each with its labels.
	 */
	@SuppressWarnings("static-access")
	public void gravityHideSilder() {
		if (selectmode == 2) {
			show2.setVisibility(View.GONE);
			upr.setVisibility(View.GONE);
			leftr.setVisibility(View.GONE);
		} else if (selectmode == 1) {
			show1.setVisibility(View.GONE);
			upl.setVisibility(View.GONE);
			leftl.setVisibility(View.GONE);
		}
	}

	/**
	 * Called by elevator and aileron keys on press. While roll is armed it cancels the 3 s timer
	 * and clears the roll flag 200 ms later, about 5 frames; isTimeout stops a second reset being
	 * queued.
	 */
	public void keyPressturnup() {
		if (turnupbool) {
			Runnable turnupTimeoutTask = new Runnable() {
				@Override
				public void run() {
					Data4_6rollover = 0;
					turnup.setImageResource(R.drawable.turnup_off);
					turnupbool = false;
					isTimeout = false;
				}
			};
			if (!isTimeout) {
				isTimeout = true;
				StopTurnupTimer();
				new Handler().postDelayed(turnupTimeoutTask, 200);
			}
		}
	}

	/**
	 * Hides the sticks, labels, trims and most buttons; vga, record, photo, package4 and the 3D
	 * button keep their state.
	 */
	public void allViewHide() {
		track.setVisibility(View.GONE);
		show1.setVisibility(View.GONE);
		show2.setVisibility(View.GONE);
		leftl.setVisibility(View.GONE);
		upl.setVisibility(View.GONE);
		leftr.setVisibility(View.GONE);
		upr.setVisibility(View.GONE);
		package1.setVisibility(View.GONE);
		package2.setVisibility(View.GONE);
		package3.setVisibility(View.GONE);
		speed.setVisibility(View.GONE);
		gravity.setVisibility(View.GONE);
		files.setVisibility(View.GONE);
		wifi.setVisibility(View.GONE);
		back.setVisibility(View.GONE);
		resettune.setVisibility(View.GONE);
		stop.setVisibility(View.GONE);
		mode.setVisibility(View.GONE);
		head.setVisibility(View.GONE);
		landing.setVisibility(View.GONE);
		turnup.setVisibility(View.GONE);
		takeoff.setVisibility(View.GONE);
		stop.setVisibility(View.GONE);
	}

	/**
	 * Restores the controls that allViewHide hides, plus vga; package4, record and photo are not
	 * changed here.
	 */
	public void allViewVisible() {
		landing.setVisibility(View.VISIBLE);
		track.setVisibility(View.VISIBLE);
		show1.setVisibility(View.VISIBLE);
		show2.setVisibility(View.VISIBLE);
		leftl.setVisibility(View.VISIBLE);
		upl.setVisibility(View.VISIBLE);
		leftr.setVisibility(View.VISIBLE);
		upr.setVisibility(View.VISIBLE);
		package1.setVisibility(View.VISIBLE);
		package2.setVisibility(View.VISIBLE);
		package3.setVisibility(View.VISIBLE);
		speed.setVisibility(View.VISIBLE);
		gravity.setVisibility(View.VISIBLE);
		files.setVisibility(View.VISIBLE);
		wifi.setVisibility(View.VISIBLE);
		back.setVisibility(View.VISIBLE);

		resettune.setVisibility(View.VISIBLE);
		vga.setVisibility(View.VISIBLE);
		mode.setVisibility(View.VISIBLE);
		head.setVisibility(View.VISIBLE);
		turnup.setVisibility(View.VISIBLE);
		takeoff.setVisibility(View.VISIBLE);
		stop.setVisibility(View.VISIBLE);
	}

	/**
	 * True while gravity mode is on; set by GravityListener and the overlay touch, and reset by
	 * initSource and onPause.
	 */
	private boolean gravitybool = false;

	@Override
	protected void onPause() {
		userInfo.edit().putInt("values", 2).apply();// 下次进入默认为模式2
		// If gravity is on, pausing ends the sensor and restores both sticks, their labels and all
		// press keys, so gravity mode never carries over a pause.
		if (gravitybool) {
			acc.endGravity();
			gravity.setImageResource(R.drawable.gravity_off);
			gravitybool = false;
			pressViewVisible();
			
			show2.setVisibility(View.VISIBLE);
			upr.setVisibility(View.VISIBLE);
			leftr.setVisibility(View.VISIBLE);

			show1.setVisibility(View.VISIBLE);
			upl.setVisibility(View.VISIBLE);
			leftl.setVisibility(View.VISIBLE);
			mMiddleThro_Grivity.setVisibility(View.GONE);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops sending before the sticks and the video are shut down; track mode ends with the
		// screen, so the send timer is cancelled in it too and the next screen starts its own.
		isTrack = false;
		// Turns off LogicWiFi sending before the timer cancel that follows.
		stopSendMsg();
		if (timersend != null && mTimerTask != null&&!isTrack&&!isRemote) {
			timersend.cancel();
			timersend = null;
			mTimerTask.cancel();
			mTimerTask = null;
		}
		// Releases the sticks and the record-time timer, then stops playback before detaching the
		// callback interface.
		show1.exitSld();
		show2.exitSld();
		StopTimerTask();
		mLogicWiFi.StopPlay();
		mLogicWiFi.Interface = null;
		
		// Unregisters only if onCreate registered, and resets the wifi icon level to 0.
		if (isConnect) {
			isConnect = false;
			unregisterReceiver(wifistatereceiver); // onDestroy时注销掉！
			wifi.setImageLevel(0);
		}
	
		super.onDestroy();
	}

	/**
	 * Right down key: mode 1 drives throttle and mode 2 drives elevator. Each event first makes
	 * the sticks non-focusable and non-clickable. Press sets 36 and arms a 1 s timer to Min, and
	 * release cancels the timer and returns to 128.
	 */
	class PressKeyRigthBTouch implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (!gravitybool) {
				pressViewVisible();
			}
			show1.setFocusable(false);
			show2.setFocusable(false);
			show1.setClickable(false);
			show2.setClickable(false);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mPressRigthBTimer = new Timer();
				mPressRigthBTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (selectmode == 1) {
							AirSld.thro = Min;
						} else if (selectmode == 2) {
							AirSld.elev = Min;
						}
					}
				}, MPRESSTIME);

				if (selectmode == 1) {
					AirSld.thro = mShortPressmin;
				} else if (selectmode == 2) {
					AirSld.elev = mShortPressmin;
					// Elevator presses end a pending roll command.
					keyPressturnup();

				}
				break;
			case MotionEvent.ACTION_UP:
				mPressRigthBTimer.cancel();
				if (selectmode == 1) {
					AirSld.thro = Middle;
				} else if (selectmode == 2) {
					AirSld.elev = Middle;

				}
				break;
			}
			return false;
		}
	}

	/**
	 * Right up key: mode 1 drives throttle and mode 2 drives elevator, with 219 on press, Max
	 * after 1 s and 128 on release. Unlike the other keys it does not re-show the keys or change
	 * the sticks' focus.
	 */
	class PressKeyRigthTTouch implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				mPressRigthTTimer = new Timer();
				mPressRigthTTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (selectmode == 1) {
							AirSld.thro = Max;
						} else if (selectmode == 2) {
							AirSld.elev = Max;
						}
					}
				}, MPRESSTIME);

				if (selectmode == 1) {
					AirSld.thro = mShortPressMax;

				} else if (selectmode == 2) {
					AirSld.elev = mShortPressMax;
					keyPressturnup();

				}
				break;
			case MotionEvent.ACTION_UP:
				mPressRigthTTimer.cancel();
				if (selectmode == 1) {
					AirSld.thro = Middle;

				} else if (selectmode == 2) {
					AirSld.elev = Middle;

				}
				break;

			}
			return false;
		}
	}

	/**
	 * Right-right key drives aileron: 219 on press, Max after 1 s held, 128 on release; each press
	 * also ends a pending roll.
	 */
	class PressKeyRigthRTouch implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (!gravitybool) {
				pressViewVisible();
			}
			show1.setFocusable(false);
			show2.setFocusable(false);
			show1.setClickable(false);
			show2.setClickable(false);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mPressRigthRTimer = new Timer();
				mPressRigthRTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						AirSld.aile = Max;
					}
				}, MPRESSTIME);
				AirSld.aile = mShortPressMax;
				keyPressturnup();

				break;
			case MotionEvent.ACTION_UP:
				mPressRigthRTimer.cancel();
				AirSld.aile = Middle;
				break;

			}
			return false;
		}
	}

	/**
	 * Right-left key drives aileron: 36 on press, Min after 1 s held, 128 on release; each press
	 * also ends a pending roll.
	 */
	class PressKeyRigthLTouch implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (!gravitybool) {
				pressViewVisible();
			}
			show1.setFocusable(false);
			show2.setFocusable(false);
			show1.setClickable(false);
			show2.setClickable(false);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mPressRigthLTimer = new Timer();
				mPressRigthLTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						AirSld.aile = Min;
					}
				}, MPRESSTIME);

				AirSld.aile = mShortPressmin;
				keyPressturnup();

				break;
			case MotionEvent.ACTION_UP:
				mPressRigthLTimer.cancel();
				AirSld.aile = Middle;

				break;

			}
			return false;
		}
	}

	/**
	 * Left-left key drives rudder in both modes: 36 on press, Min after 1 s held, 128 on release;
	 * it does not touch the roll flag.
	 */
	class PressKeyLeftLTouch implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (!gravitybool) {
				pressViewVisible();
			}
			show1.setFocusable(false);
			show2.setFocusable(false);
			show1.setClickable(false);
			show2.setClickable(false);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mPressLeftLTimer = new Timer();
				mPressLeftLTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						AirSld.rudd = Min;
					}
				}, MPRESSTIME);
				AirSld.rudd = mShortPressmin;

				break;
			case MotionEvent.ACTION_UP:
				mPressLeftLTimer.cancel();
				AirSld.rudd = Middle;
				break;

			}
			return false;
		}
	}

	/**
	 * Left-right key drives rudder in both modes: 219 on press, Max after 1 s held, 128 on
	 * release.
	 */
	class PressKeyLeftRTouch implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (!gravitybool) {
				pressViewVisible();
			}
			show1.setFocusable(false);
			show2.setFocusable(false);
			show1.setClickable(false);
			show2.setClickable(false);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mPressLeftRTimer = new Timer();
				mPressLeftRTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						AirSld.rudd = Max;

					}
				}, MPRESSTIME);
				AirSld.rudd = mShortPressMax;

				break;
			case MotionEvent.ACTION_UP:
				mPressLeftRTimer.cancel();
				AirSld.rudd = Middle;
				break;
			}
			return false;
		}
	}

	/**
	 * Left up key: mode 1 drives elevator and also ends a pending roll, mode 2 drives throttle;
	 * the value is set before the 1 s timer that raises it to Max.
	 */
	class PressKeyLeftTTouch implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (!gravitybool) {
				pressViewVisible();
			}
			show1.setFocusable(false);
			show2.setFocusable(false);
			show1.setClickable(false);
			show2.setClickable(false);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mPressLeftTTimer = new Timer();
				if (selectmode == 1) {
					AirSld.elev = mShortPressMax;
					keyPressturnup();
				} else if (selectmode == 2) {
					AirSld.thro = mShortPressMax;
				}
				mPressLeftTTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (selectmode == 1) {
							AirSld.elev = Max;

						} else if (selectmode == 2) {
							AirSld.thro = Max;
						}
					}
				}, MPRESSTIME);
				break;
			case MotionEvent.ACTION_UP:
				mPressLeftTTimer.cancel();
				if (selectmode == 1) {
					AirSld.elev = Middle;

				} else if (selectmode == 2) {
					AirSld.thro = Middle;
				}
				break;
			}
			return false;
		}
	}

	/**
	 * Left down key: mode 1 drives elevator and mode 2 drives throttle, with 36 on press, Min
	 * after 1 s and 128 on release.
	 */
	class PressKeyLeftBTouch implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (!gravitybool) {
				pressViewVisible();
			}
			show1.setFocusable(false);
			show2.setFocusable(false);
			show1.setClickable(false);
			show2.setClickable(false);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (selectmode == 1) {
					AirSld.elev = mShortPressmin;
					keyPressturnup();
				} else if (selectmode == 2) {
					AirSld.thro = mShortPressmin;
				}
				mPressLeftBTimer = new Timer();
				mPressLeftBTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (selectmode == 1) {
							AirSld.elev = Min;
						} else if (selectmode == 2) {
							AirSld.thro = Min;

						}
					}
				}, MPRESSTIME);
				break;
			case MotionEvent.ACTION_UP:
				mPressLeftBTimer.cancel();
				if (selectmode == 1) {
					AirSld.elev = Middle;

				} else if (selectmode == 2) {
					AirSld.thro = Middle;

				}
				break;
			}
			return false;
		}
	}

	/**
	 * Long press on stop: clears takeoff, raises the one-key stop flag 0x10 in byte 8 for 2000 ms
	 * (about 50 frames), and picks the stop image set by track mode.
	 */
	class LandingLister implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			if(isTrack){
				stop.setImageResource(R.drawable.stop_sel);
			}else{
				stop.setImageResource(R.drawable.btnstop_sel);
			}
			Data7_6takeoff = 0;
			Data8_4onestop = 0x10;
			Runnable landingResetTask = new Runnable() {
				@Override
				public void run() {
					if(isTrack){
						stop.setImageResource(R.drawable.stop_nor);
					}else{
						stop.setImageResource(R.drawable.btnstop_nor);
					}					
					Data8_4onestop = 0;
				}
			};
			new Handler().postDelayed(landingResetTask, 2000);
			// Returning true consumes the long press so that no click follows it.
			return true;
		}

	}

	/**
	 * Takeoff raises 0x40 in byte 7 for 1000 ms and clears any landing flag at once, so the two
	 * commands are never sent together from these buttons.
	 */
	class TakeOffListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Data7_6takeoff = Data7_6takeoff | 0x40;
			Data8_3landing = Data8_3landing & 0;

			takeoff.setImageResource(R.drawable.takeoff_sel);
			Runnable takeoffResetTask = new Runnable() {
				@Override
				public void run() {

					takeoff.setImageResource(R.drawable.takeoff_nor);
					Data7_6takeoff = Data7_6takeoff & 0;
				}
			};
			new Handler().postDelayed(takeoffResetTask, 1000);
		}

	}

	/**
	 * Landing raises 0x08 in byte 8 for 1000 ms and clears any takeoff flag at once.
	 */
	class OneLandingKeyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Data8_3landing = Data8_3landing | 0x08;
			Data7_6takeoff = Data7_6takeoff & 0;

			landing.setImageResource(R.drawable.landing_sel);
			Runnable landingKeyResetTask = new Runnable() {
				@Override
				public void run() {

					landing.setImageResource(R.drawable.landing_nor);
					Data8_3landing = Data8_3landing & 0;
				}
			};
			new Handler().postDelayed(landingKeyResetTask, 1000);
		}

	}

	/**
	 * Toggles hiding every control. On restore, the gravity overlay and key layout are rebuilt
	 * from selectmode and gravitybool; without gravity all press keys return.
	 */
	class HideListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (!hideswitch) {
				allViewHide();
				pressViewHide();
				hide.setImageResource(R.drawable.hide_press);
				if (gravitybool) {
					mMiddleThro_Grivity.setVisibility(View.GONE);
				}
				hideswitch = true;
			} else {
				allViewVisible();
				hide.setImageResource(R.drawable.hide_off);
				if (selectmode == 2) {
					if (gravitybool) {
						gravityPressKeyState();
						mMiddleThro_Grivity.setVisibility(View.VISIBLE);
						gravityHideSilder();
					} else {
						pressViewVisible();
					}
				} else {
					if (gravitybool) {
						gravityPressKeyState1();
						mMiddleThro_Grivity.setVisibility(View.VISIBLE);
						gravityHideSilder();
					} else {
						pressViewVisible();
					}
				}
				hideswitch = false;
			}
		}
	}

	/**
	 * Swaps stick mode 1 and 2 only while gravity is off. The preference is written first because
	 * slidercurrent reads "values" from it; package4 shows in mode 1 and package1 in mode 2.
	 */
	class ModeListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (!gravitybool) {
				if (selectmode == 1) {
					userInfo.edit().putInt("values", 2).apply();
					package4.setVisibility(View.GONE);
					package1.setVisibility(View.VISIBLE);
					slidercurrent();
					othercurrent2();
					mode.setImageResource(R.drawable.mode2);

				} else if (selectmode == 2) {
					userInfo.edit().putInt("values", 1).apply();
					package4.setVisibility(View.VISIBLE);
					package1.setVisibility(View.GONE);
					slidercurrent();// 重设seekbar
					othercurrent2();// 重新设置seekbar和摇杆的位置
					mode.setImageResource(R.drawable.mode1);
				}
			} else {
				Toast.makeText(NewStartActivity.this,
						"Please turn off the gravity and try again!",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 3D toggle: it splits the screen into two X/2-wide views of height X/2 * 0.75, vertically
	 * centred (960x720 at top 180 on 1920x1080). Turning it off returns the main view to X by Y
	 * and hides the second view.
	 */
	class D3Listener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (!d3bool) {
				d3bool = true;
				int height = (int) (X / 2 * 0.75);
				wholelayout.setBackgroundResource(R.color.black);

				FrameLayout.LayoutParams mVideoParams = new FrameLayout.LayoutParams(
						X / 2, height);
				mVideoParams.setMargins(0, (Y-height)/2, 0, 0);
				video_view.setLayoutParams(mVideoParams);

				FrameLayout.LayoutParams mVideoRParams = new FrameLayout.LayoutParams(
						X / 2, height);
				mVideoRParams.setMargins(X / 2, (Y-height)/2, 0, 0);
				video_view_r.setLayoutParams(mVideoRParams);

				d3.setImageResource(R.drawable.d3_press);
				video_view_r.setVisibility(View.VISIBLE);
			} else {
				d3bool = false;
				FrameLayout.LayoutParams mVideoParams = new FrameLayout.LayoutParams(
						X, Y);

				video_view.setLayoutParams(mVideoParams);

				wholelayout.setBackgroundResource(R.drawable.loginbg);

				video_view_r.setVisibility(View.GONE);
				d3.setImageResource(R.drawable.d3_off);
			}
		}
	}

	/**
	 * Creates a new Accelerate on each click. Turning on shows the overlay over half the screen
	 * (right half in mode 2, left in mode 1), with its image chosen by MainActivity.lagselect. The
	 * sensor starts only when the overlay is pressed.
	 */
	class GravityListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			acc = new Accelerate(NewStartActivity.this);
			if (!gravitybool) {
				mMiddleThro_Grivity.setVisibility(View.VISIBLE);
				FrameLayout.LayoutParams mMiddlep = new FrameLayout.LayoutParams(
						X / 2, (int) (Y - 30 - Y * 0.12 / 1.6));
				if (selectmode == 2) {
					mMiddlep.setMargins(X / 2, 0, 0, 0);
					gravityPressKeyState();
				} else if (selectmode == 1) {
					gravityPressKeyState1();
					mMiddlep.setMargins( 0, 0, 0, 0);
				}
				gravityHideSilder();
				mMiddleThro_Grivity.setLayoutParams(mMiddlep);
				if (MainActivity.lagselect == 1) {
					if (selectmode == 2) {
						mMiddleThro_Grivity
								.setBackgroundResource(R.drawable.gravity_press_use);
					} else {
						mMiddleThro_Grivity
								.setBackgroundResource(R.drawable.gravity_press_use1);
					}
				} else if (MainActivity.lagselect == 2) {
					if (selectmode == 2) {
						mMiddleThro_Grivity
								.setBackgroundResource(R.drawable.gravity_press_use_en);
					} else {
						mMiddleThro_Grivity
								.setBackgroundResource(R.drawable.gravity_press_use_en1);
					}
				}

				mMiddleThro_Grivity
						.setOnTouchListener(new mMiddleThroOnTouchListener());
				gravitybool = true;
			} else {
				gravitybool = false;
				pressViewVisible();
				show2.setVisibility(View.VISIBLE);
				upr.setVisibility(View.VISIBLE);
				leftr.setVisibility(View.VISIBLE);

				show1.setVisibility(View.VISIBLE);
				upl.setVisibility(View.VISIBLE);
				leftl.setVisibility(View.VISIBLE);
				
				mMiddleThro_Grivity.setVisibility(View.GONE);
				gravity.setImageResource(R.drawable.gravity_off);
			}
		}
	}

	/**
	 * Press starts the tilt sensor and release stops it. A new Accelerate is created on press only
	 * if gravity is off.
	 */
	class mMiddleThroOnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (!gravitybool) {
					acc = new Accelerate(NewStartActivity.this);
				}
				acc.startGravity();
				gravity.setImageResource(R.drawable.gravity_press);
				gravitybool = true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (gravitybool) {
					acc.endGravity();
				}
				gravity.setImageResource(R.drawable.gravity_off);
				
			}
			return false;
		}
	}

	@Override
	public void CallbackConnectState(int status) {
		// Only status 2 changes the icon, to the wifi0 image; other statuses are ignored here.
		if( status == 2 ){
			wifi.setImageResource(R.drawable.wifi0);
		}
	}

	@Override
	public void CallbackBroadcastInFo(LogicWiFi.lgBroadcastInFo bInFo) {
	}

	@Override
	public void CallbackSdCarState(LogicWiFi.lgSdCarStatusInFo SCSInFo) {
		// Stores the SD card online state reported by LogicWiFi.
		isSdOnlie = SCSInFo.IsOnLine;
	}

	@Override
	public void CallbackSdCarBasicInFo(LogicWiFi.lgSdCarBasicInFo InFo) {
		
	}

	@Override
	public void CallbackSdCarFileInFo(LogicWiFi.lgSdCarFileInFo FileNodeArray) {

	}

	@Override
	public void CallbackSdCarDlState(LogicWiFi.lgSdCarDlState ScdlStatus) {

	}

	@Override
	public void CallbackParameters(LogicWiFi.lgRecvInFo[] RecvInFoArray) {

	}

	@Override
	public void CallbackStream(LogicWiFi.lgFrameInFo InFo, byte[] FrameBuf) {
		// Only frames with stream format 0 are drawn, into both views so the 3D split shows the
		// same image twice; format 1 frames are dropped.
		if (InFo != null) {
			if (InFo.StreamFormat == 0) {					
				video_view.DrawYUV(InFo, FrameBuf);
				video_view_r.DrawYUV(InFo, FrameBuf);				
			}
			else if( InFo.StreamFormat == 1 ){				
			}
		}
		
	}

	@Override
	public void CallbackCapturePhoto(String path) {
		// Registers each captured photo with the media scanner so that it shows up in the gallery.
		if (path != null) {
			new MediaScannerNotifier(NewStartActivity.this, path);
		}	
	}
	
	/**
	 * When RecordState is 0 it starts a local recording named by timestamp, plus an SD card
	 * recording if a card is online; otherwise it stops both, clears the record flag, resets the
	 * label and scans the last file.
	 */
	private void startVideo() {
		if (mLogicWiFi.RecordState() == 0) {
			
			Date date = new Date();
		    String time = FileManageSys.y_sformat.format(date);		 
			name=FileManageSys.get_record_path()+time+".mp4";
			String thum=FileManageSys.get_record_path()+time+".jpg";
			if( mLogicWiFi.IsConnect()>0 ){
				recordstatus = mLogicWiFi.StartRecord(name);
				// Only a successful start (0) sets the record bit, takes the thumbnail and starts
				// the record-time display.
				if( recordstatus==0 ){
					// Record flag 0x80 goes into bit 7 of frame byte 6, and a same-named .jpg
					// thumbnail is captured next to the video.
					Data6_7record = 0x80;
					mLogicWiFi.CapturePhoto(thum, 0, 0);
					runOnUiThread(new Runnable() {			
						@Override
						public void run() {
							record.setImageResource(R.drawable.record_press);
							record_time.setVisibility(View.VISIBLE);
						}
					});		
					startTimerTask();
				}	
				// The SD card recording starts whenever a card is online, whatever the local
				// StartRecord returned.
				if( mLogicWiFi.SdOnLine() ){
					mLogicWiFi.SetSdCarFileFormat(1, "mp4");
					mLogicWiFi.StartSdCarRecord();
				}			
			}			
		} else {
			Data6_7record = 0;
			mLogicWiFi.StopRecord();
			mLogicWiFi.StopSdCarRecord();
				
			runOnUiThread(new Runnable() {			
				@Override
				public void run() {
					record.setImageResource(R.drawable.record_off);
					record_time.setVisibility(View.GONE);//录像时间
					record_time.setText("00:00");
					record_time.setVisibility(View.GONE);
				}
			});
			StopTimerTask();	
			if( name!=null ){
				new MediaScannerNotifier(this, name);
			}			
		}
	}

	/**
	 * When connected, saves a timestamped local snapshot and, if a card is online, also triggers a
	 * photo on the SD card.
	 */
	private void takePhoto() {
		if( mLogicWiFi.IsConnect()>0 ){
			Date pdate = new Date();
		    String ptime = FileManageSys.y_sformat.format(pdate);		 
		    String photoName=FileManageSys.get_snapshot_path()+ptime+".jpg";
		    mLogicWiFi.CapturePhoto(photoName, 0, 0);		   
		    if( mLogicWiFi.SdOnLine() ){
		    	mLogicWiFi.SdCarGeneralPhoto(1);
		    }    
		}		
	}
}
