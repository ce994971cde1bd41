/*
 * Runs the flight-control screen. It plays the live stream in an IjkVideoView and sizes two
 * virtual sticks, trim bars and eight press keys as fractions of the screen. Unless remote mode is
 * set, sendMessage sends a 10-byte control frame through the video view every 40 ms. Sticks, keys
 * and buttons send nothing themselves; they write shared channel values (AirSld.thro, elev, rudd,
 * aile and the Seekbar_package trims) and the Data* fields, which the sender task reads on each
 * tick. One-shot commands such as takeoff, landing, stop, trim reset and turn-up are pulses: a
 * flag is set, and a Handler or Timer clears it after a fixed delay. onCreate builds the views
 * before any code that sizes or labels them, onResume starts playback and the sender, and
 * onDestroy stops the timers and unregisters the Wi-Fi receiver.
 */
package com.elnodex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvevan.utils.MediaScannerNotifier;
import com.elnodex.track.DrawingWithBezier;

import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;
import tv.danmaku.ijk.media.widget.IjkVideoView.IVideoView;

/**
 * Most control state is static, so timer threads, handlers and other classes can read or change it
 * without a reference to this screen; instance points at the screen built last.
 */
public class IjkStartActivity extends BaseActivity{
	
	/**
	 * Hold time in milliseconds before a press key moves from its short-press value to full
	 * deflection: holding an up key gives 219 at once and 255 one second later.
	 */
	private static final int MPRESSTIME = 1000;
	/**
	 * Delay in milliseconds between tearing down a failed stream and starting it again in
	 * stopAndRestartPlayback.
	 */
	private static final int RECONNECT_INTERVAL = 500;
	/**
	 * Message codes handled by UI_Handler: TIME_TURNUP is sent by the static StartTurnupTimer, and
	 * TIME_UPDATE by the recording clock.
	 */
	public static final int TIME_TURNUP = 101;
	private static final int TIME_UPDATE = 100;
	/**
	 * Handed to setAspectRatio and setRender in initPlay, onResume and stopAndRestartPlayback, so
	 * every start of playback configures the view the same way.
	 */
	private static final int VIDEO_VIEW_ASPECT = 3;
	private static final int VIDEO_VIEW_RENDER = 2;
	
	//声明控件
	private ImageView stop,landing,takeoff,record,gravity,tra_mid,speed,resettune;
	public static ImageView head,vga,turnup,trackball;
	private RelativeLayout turnleft_rigth_ll,turnright_rigth_ll,up_left_ll,down_left_ll,rotation_left_ll,rotation_rigth_ll,up_right_ll,down_rigth_ll;
	private ImageView up_left,down_left,rotation_left,rotation_rigth,turnleft_rigth,turnright_rigth,up_right,down_rigth;
	/**
	 * Trim bars. package1 and package4 swap visibility when ModeListener changes mode, and neither
	 * allViewHide nor allViewVisible touches package4.
	 */
	private Seekbar_package package2,package4,package1,package3;
	private IjkVideoView video_view;
	 public static IjkStartActivity instance = null;
	private TextView upl,leftl,upr,leftr;
	private LinearLayout linearlayout,d3layout,trackrate_layout;
	private FrameLayout wholelayout;
	/**
	 * Screen size copied once when the object is built. Every position and size in viewLocation,
	 * the back handler, track mode and GravityListener is a fraction of these two values.
	 */
	private int X=MyApplication.width,Y=MyApplication.height;
	private ImageView photo,d3,back,hide,files,wifi,track,mode;
	private ImageView mMiddleThro_Grivity;
	private DrawingWithBezier newtrackview;
	/**
	 * Control frame rewritten by the sender on each tick. Bytes 0 to 3 hold throttle, elevator,
	 * rudder and aileron, byte 4 the turn-up flag, bytes 5 to 7 a trim plus flags, byte 8 the
	 * pulse commands and byte 9 the checksum.
	 */
	public static byte[] targets = new byte[10];
	/**
	 * One Timer per press key. It is replaced on each touch-down and cancelled on release; its
	 * task sets full deflection after MPRESSTIME.
	 */
	private Timer mPressLeftTTimer,mPressLeftBTimer,mPressLeftLTimer,mPressLeftRTimer,mPressRigthTTimer,mPressRigthBTimer,mPressRigthLTimer,mPressRigthRTimer;
	/**
	 * The short-press values 36 and 219 lie 92 below and 91 above the centre 128, so a tap gives a
	 * partial move in either direction.
	 */
	private final int mShortPressmin = 0x24, mShortPressMax = 0xdb;//定义短按快慢界线
	public static int Data4_6rollover;  //左摇杆向上打方向点击转向键，回中
	/**
	 * These three flags mirror the head, speed and turn-up toggles. StopTurnupTimer reads
	 * turnupbool, so that flag must be cleared only after the call.
	 */
	public static boolean  headbool, speedbool,turnupbool = false;
	/**
	 * 128 while the head button is on and 0 otherwise; it is added into byte 7 of the frame, so it
	 * sets that byte's top bit.
	 */
	public static int  Data7_7head;
	/**
	 * hideswitch is true while HideListener has the controls hidden. gravitybool is true while
	 * tilt control is on, and ModeListener refuses to change mode while it is set.
	 */
	private boolean hideswitch,gravitybool;
	/**
	 * Read once when the object is built, defaulting to true. When true the screen shows video
	 * only: no press keys, no touch listeners and no sender.
	 */
	boolean isRemote = MainActivity.mRemotePreferen.getBoolean("mRemote", true );
	/**
	 * Channel range used by the press keys: full low, centre and full high.
	 */
	private int Max=255,Middle=128,Min=0; 
	/**
	 * show1 is the stick pad at 0.11 of the width and show2 the one at 0.6; their mode numbers
	 * decide which channels each drives.
	 */
	public static AirSld show1,show2;
	/**
	 * Made in onCreate on the main thread, so messages posted from timer threads are handled where
	 * views may be changed.
	 */
	public static Handler UI_Handler;
   /**
    * Capture folders, created in onCreate and onResume when missing. The scanner calls join these
    * strings directly to a file name.
    */
   private  String photopath = com.zenvevan.utils.FileManageSys.get_snapshot_path();
   private String videopath = com.zenvevan.utils.FileManageSys.get_record_path();
	/**
	 * 1 or 2, read from the "values" preference in slidercurrent. It decides which side's up and
	 * down keys drive throttle and which drive elevator.
	 */
	public static int selectmode;    
	private Accelerate acc;
	/**
	 * userInfo holds the mode under "values" and the language under "language"; userInfocount
	 * holds the three trims that the trim-reset button rewrites.
	 */
	private SharedPreferences userInfo,userInfocount;
    /**
     * Side of each stick pad, set to half the screen height in viewLocation.
     */
    public static float size;
    /**
     * Minute and second text built by the recording clock and written to record_time when
     * TIME_UPDATE arrives.
     */
    private String  m,s;
	/**
	 * 1 selects the first set of label strings in slidercurrent; any other value selects the
	 * second.
	 */
	private int lagselect = -1;
    /**
     * For a 1920 by 1080 screen these give 211.2, 54 and 270: the left edge of the left stick, the
     * clock text size and the top of both sticks.
     */
    public static double marginleft = MyApplication.width*0.11, textSize = (float) (MyApplication.height*0.05),margintop  = MyApplication.height/4;
    public static WifiInfo wifiInfo;
    /**
     * isTrack is true while track mode replaces the sticks. isTimeout stays true while
     * keyPressturnup has a turn-up release pending, so another press does not schedule a second
     * one.
     */
    public static boolean isTrack = false,isTimeout=false;
  	/**
  	 * Flag values added into frame bytes: speed 128 in byte 5; takeoff 0x40 and head 128 in byte
  	 * 7; trim reset 32, stop 16 and landing 8 in byte 8. The three byte-8 values use separate
  	 * bits, so their sum never carries.
  	 */
  	private int Data5_6mode,Data5_7speed,Data6_6photo,Data6_7record,Data7_6takeoff,Data8_3landing,Data8_4onestop,Data8_5tinyreset;
	/**
	 * turnuptimer ends turn-up after 3 s, timersend drives the frame sender and timer is the
	 * recording clock; each is cancelled through the method that owns it.
	 */
	public static Timer turnuptimer,timersend,timer;
	RelativeLayout.LayoutParams paramsRation_left,paramsRation_right,paramsTurnRigthL;
	/**
	 * The sender task paired with timersend. The cancel paths in stopSendMsg, the back button and
	 * onDestroy act only when both are non-null.
	 */
	TimerTask mTimerTask;

	
	/**
	 * Hides all eight press keys and their touch containers: the left four here and the right four
	 * through rightPressKeyInvisble.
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
		// 右边按键隐藏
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
	 * Shows all eight press keys. The touch listeners call it on each event while gravity is off.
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
	 * 点击重力模式后按键隐藏
	 */
	public void gravityPressKeyState() {
		
		// Used in mode 2, where the tilt area covers the right half: the left keys stay and the
		// right keys go.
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
	public void gravityPressKeyState1() {
		
		// Used in mode 1, where the tilt area covers the left half, so the sides are swapped
		// compared with gravityPressKeyState.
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
	 * Order matters here. The layout is set before initView finds the views, and initView runs
	 * before viewLocation, initPlay and slidercurrent use them. slidercurrent sets the stick modes
	 * that initcurrent2 branches on, and initSource runs last.
	 */
	@SuppressLint("HandlerLeak") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display on while this screen is up. onResume adds the flag again, and onPause
		// clears it only when leaving gravity mode.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_start);
		instance = this;
		
		// The folders must exist before takePhoto or recordVideo write into them.
		if (!new File(photopath).exists()) {
			new File(photopath).mkdirs();
		}
	     if (!new File(videopath).exists()) {
			new File(videopath).mkdirs();
		
		}
       //加载 ijkplayer 本地库
		IjkMediaPlayer.loadLibrariesOnce(null);
        // Profiling started here is closed by native_profileEnd in onDestroy.
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
		
		initView();
		viewLocation();
		initPlay();
		// Read before slidercurrent, which uses both the stored mode and lagselect.
		userInfo = getSharedPreferences("test_info", MODE_PRIVATE);
	    lagselect = userInfo.getInt("language", 1);
		userInfocount = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		slidercurrent();
		initcurrent2();
		// Remote mode hides all flight controls and keeps only back, Wi-Fi, files and the VR
		// toggle. onResume also skips the sender in this mode, so no frame is sent.
		if (isRemote) {
			hide.setVisibility(View.GONE);
			allViewHide();
			pressViewHide();
			back.setVisibility(View.VISIBLE);
			wifi.setVisibility(View.VISIBLE);
			files.setVisibility(View.VISIBLE);
			hide.setImageResource(R.drawable.hide_press);
			
			d3layout.setVisibility(View.VISIBLE);
			d3.setVisibility(View.VISIBLE);
			d3.setOnClickListener(new D3Listener());
		
		
			
		}
		else
		{
		    //            设置遥控界面view的类型以及降落按钮的显示与监听
			if (!gravitybool) {
				// gravitybool still has its default false at this point, so on a non-remote start
				// the keys show and stop, takeoff and landing get their listeners.
				pressViewVisible();
				d3layout.setVisibility(View.GONE);
				d3.setVisibility(View.GONE);
				stop.setVisibility(View.VISIBLE);
				stop.setOnLongClickListener(new LandingLister());
				takeoff.setVisibility(View.VISIBLE);
				takeoff.setOnClickListener(new TakeOffListener());
				landing.setVisibility(View.VISIBLE);
				landing.setOnClickListener(new OneLandingKeyListener());
			}	
			allViewVisible();
		
		}
			// The current Wi-Fi info is kept in a static field, and the receiver is given the wifi
			// icon view.
			WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	    	wifiInfo = wifiManager.getConnectionInfo();
	    	wifistatereceiver = new WifiStateReceiver(this, wifi);//监听WiFi信号广播
			filter = new IntentFilter();
			filter.addAction(WifiManager.RSSI_CHANGED_ACTION);//信号强度改变的广播
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);//wifi状态改变的广播
			// isConnect keeps the receiver from being registered twice and tells onDestroy whether
			// to unregister it.
			if (!isConnect) {
				registerReceiver(wifistatereceiver, filter);//注册wifistatereceiver的广播
				isConnect = true;
			}
							// Created before any timer can post to it; StartTurnupTimer and the
							// recording clock both send to this static handler.
							UI_Handler = new Handler()

		     { 
		     @Override
					public void handleMessage(Message msg) {

						super.handleMessage(msg);
						switch (msg.what) {
						case TIME_UPDATE:
							// m and s are written by the clock thread just before it sends this
							// message.
							record_time.setText(m+":"+s);
							break;
							
						case TIME_TURNUP:
							// StopTurnupTimer is called while turnupbool is still true, because it
							// cancels the timer only in that state.
							StopTurnupTimer();
							Data4_6rollover = 0;
							turnup.setImageResource(R.drawable.turnup_off);
							turnupbool = false;
							
													
						}
					}
		     };
	
		/**
		 * **************************************************************
		 * 设置监听 *
		 * *******************************************************
		 */
		initSource();
	
	}
    /**
     * Stops the frame sender only outside track and remote modes. onDestroy clears isTrack first
     * so that the condition can hold there.
     */
    public void stopSendMsg(){

		
		if (timersend != null && mTimerTask != null && !isTrack && !isRemote) {
			timersend.cancel();
			timersend = null;
			mTimerTask.cancel();
			mTimerTask = null;
		}
    }
	/**
	 * Resets every toggle and pulse value to off, so the first frame carries no command, then
	 * attaches the listeners. The press-key touch listeners are attached only outside remote mode.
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
		Data7_7head=0;
		Data4_6rollover=0;
		Data8_3landing=0;
		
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
	 * Looks up every view from activity_start. It must run before any method that sizes, labels or
	 * listens on these views.
	 */
	private void initView(){
		trackball=(ImageView)findViewById(R.id.newtrackball);
		trackrate_layout=(LinearLayout)findViewById(R.id.newtrackrate_layout);
		tra_mid=(ImageView)findViewById(R.id.newtra_mid);
		newtrackview=(DrawingWithBezier)findViewById(R.id.newtrackview);
		vga=(ImageView)findViewById(R.id.vga);
		wholelayout=(FrameLayout)findViewById(R.id.wholelayout);
		landing = (ImageView)findViewById(R.id.landing);
		takeoff = (ImageView)findViewById(R.id.takeoff);
		show1 = (AirSld)findViewById(R.id.show1);
		show2 = (AirSld)findViewById(R.id.show2);
		upl = (TextView)findViewById(R.id.upl);
		leftl = (TextView)findViewById(R.id.leftl);
		upr = (TextView)findViewById(R.id.upr);
		leftr = (TextView)findViewById(R.id.leftr);
		track = (ImageView)findViewById(R.id.track);
		//俯仰按键
		up_left = (ImageView)findViewById(R.id.left_up_img);
		down_left = (ImageView)findViewById(R.id.left_down_img);
		rotation_left = (ImageView)findViewById(R.id.left_left_img);
		rotation_rigth = (ImageView)findViewById(R.id.left_right_img);
		
		up_right = (ImageView)findViewById(R.id.turnup_right_img);
		down_rigth  = (ImageView)findViewById(R.id.turndown_right_img);
		turnleft_rigth = (ImageView)findViewById(R.id.turnleft_right_img);
		turnright_rigth = (ImageView)findViewById(R.id.turnright_right_img);
		
		up_left_ll = (RelativeLayout)findViewById(R.id.left_up_ll);
		down_left_ll = (RelativeLayout)findViewById(R.id.left_down_ll);
		rotation_left_ll = (RelativeLayout)findViewById(R.id.left_left_ll);
		rotation_rigth_ll = (RelativeLayout)findViewById(R.id.left_right_ll);
		
		up_right_ll = (RelativeLayout)findViewById(R.id.turnup_right_ll);
		down_rigth_ll = (RelativeLayout)findViewById(R.id.turndown_right_ll);
		turnleft_rigth_ll = (RelativeLayout)findViewById(R.id.turnleft_right_ll);
		turnright_rigth_ll = (RelativeLayout)findViewById(R.id.turnright_right_ll);
		mMiddleThro_Grivity =(ImageView)findViewById(R.id.middle_grivtiybg);
		linearlayout=(LinearLayout)findViewById(R.id.aircraftlayout);
		d3=(ImageView)findViewById(R.id.d3);
		d3layout=(LinearLayout)findViewById(R.id.vrlayout);
		photo = (ImageView)findViewById(R.id.take_photo);
		record = (ImageView)findViewById(R.id.record);
		turnup = (ImageView)findViewById(R.id.turnup);
		speed = (ImageView)findViewById(R.id.speed2);
		stop = (ImageView)findViewById(R.id.stop);
		back = (ImageView)findViewById(R.id.back);
		resettune=(ImageView)findViewById(R.id.resettune);
		hide = (ImageView)findViewById(R.id.hide);
		files = (ImageView)findViewById(R.id.files);
		gravity = (ImageView)findViewById(R.id.gravity);
		wifi = (ImageView)findViewById(R.id.wifi);
		head = (ImageView)findViewById(R.id.head);
		mode = (ImageView)findViewById(R.id.mode);

		record_time = (TextView)findViewById(R.id.record_time);
		video_view = (IjkVideoView)findViewById(R.id.ijkSview);
		video_view.setVisibility(View.VISIBLE);
    	 package1 = (Seekbar_package)findViewById(R.id.package1);
		package2= (Seekbar_package)findViewById(R.id.package2);
		package3 = (Seekbar_package)findViewById(R.id.package3);
		package4 = (Seekbar_package)findViewById(R.id.package4);
	}
		/**
		 * Builds FrameLayout params with left and top margins. A width or height of 0 keeps
		 * WRAP_CONTENT, and passing WRAP_CONTENT (-2) itself leaves the same value. Margins and
		 * sizes are cut to int, so 211.2 becomes 211.
		 */
		private  LayoutParams setlayout(double marginleft, double margintop,double width, double height){
			  FrameLayout.LayoutParams paramsz = new FrameLayout.LayoutParams(
					  FrameLayout.LayoutParams.WRAP_CONTENT,
					  FrameLayout.LayoutParams.WRAP_CONTENT);
		           paramsz.setMargins((int)marginleft, (int)margintop, 0, 0);
		           
				if (width!=0) {
					
					paramsz.width=(int)width;
				}
				if (height!=0) {
					paramsz.height=(int)height;
				}
	
		
		return paramsz;
	}
		/**
		 * 初始化按键view, 离摇杆中心距离，宽高
		 */
		private  RelativeLayout.LayoutParams setlayoutPress(double marginleft, double margintop,double width, double height){
			  // Same as setlayout, for views inside a RelativeLayout. The keys are placed with
			  // margins 0 and CENTER_IN_PARENT, so only width and height matter here.
			  RelativeLayout.LayoutParams paramszpress = new RelativeLayout.LayoutParams(
					  RelativeLayout.LayoutParams.WRAP_CONTENT,
					  RelativeLayout.LayoutParams.WRAP_CONTENT);
			  
				paramszpress.setMargins((int)marginleft, (int)margintop, 0, 0);
				if (width!=0) {
					
					paramszpress.width=(int)width;
				}
				if (height!=0) {
					paramszpress.height=(int)height;
				}
			
			return paramszpress;	
		}
	/**
	 * Sizes and places every overlay as a fraction of the screen, X wide and Y high, so the layout
	 * scales with the display. Must run after initView and before the knobs are centred, because
	 * it sets size.
	 */
	@SuppressWarnings({ "deprecation", "deprecation" })
	public void viewLocation(){
		// Top-row buttons are 0.16 of the height wide, 172 px on a 1080-high screen, while the row
		// is 108 px high.
		vga.getLayoutParams().width =(int)(Y *0.1*1.6);
		linearlayout.getLayoutParams().height =(int)(Y *0.1);
		d3.getLayoutParams().width=(int)(Y *0.1*1.6);
		photo.getLayoutParams().width =(int)(Y *0.1*1.6);
		record.getLayoutParams().width =(int)(Y *0.1*1.6);
		turnup.getLayoutParams().width =(int)(Y *0.1*1.6);
		speed.getLayoutParams().width =(int)(Y *0.1*1.6);
		back.getLayoutParams().width =(int)(Y *0.1*1.6);
		stop.getLayoutParams().width =(int)(Y *0.1*1.6);
		float scale = getResources().getDisplayMetrics().density;
		
		// Side buttons: on a 1080-high screen bntW is 129.6 and bntH is 81, a 1.6 to 1 shape.
		double bntW=Y*0.12,bntH=(Y*0.12)/1.6;
    
		// The clock sits near the bottom-left corner; for a height of 1080 its top margin is 1080
		// - 30 - 54 = 996.
		LayoutParams params=setlayout(X*0.01, Y-30-Y*0.05, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		record_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textSize);
		record_time.setLayoutParams(params);
		double mHeadMarginTop=Y-bntH;
	
		FrameLayout.LayoutParams paramsonekey = new FrameLayout.LayoutParams((int) (X*0.07), (int) (Y*0.14));
		// Landing is centred horizontally. On a 1920-wide screen its left margin is 960 - 67.2,
		// cut to 892, and its width is 134. At 1080 high its top is 1080 - 162 - 194.4 ≈ 723.
		paramsonekey.setMargins((int)(X/2-X*0.07/2), (int) (Y -Y*0.15-Y*0.18), 0, 0);
		landing.setLayoutParams(paramsonekey);
		FrameLayout.LayoutParams paramsonekeytakeoff = new FrameLayout.LayoutParams((int) (X*0.07), (int) (Y*0.14));
		paramsonekeytakeoff.setMargins((int)(X/2-X*0.07/2), Y/2, 0, 0);
		takeoff.setLayoutParams(paramsonekeytakeoff);

		// Gravity sits one button height (81 px at 1080) above the clock, and resettune one more
		// button height plus a 1% gap above that.
		LayoutParams paramsg=setlayout(X*0.01, Y-30-Y*0.05-Y*0.12/1.6, bntW, bntH);
		gravity.setLayoutParams(paramsg);
		
		LayoutParams paramres=setlayout(X*0.01, Y-30-Y*0.05-Y*0.12/1.6*2-Y*0.01, bntW, bntH);
		resettune.setLayoutParams(paramres);
		// files and wifi are stacked in the bottom-right corner, right-aligned by subtracting one
		// button width from X.
		LayoutParams paramfil=setlayout(X-X*0.01-Y*0.12, mHeadMarginTop-bntH-Y*0.01, bntW, bntH);
		files.setLayoutParams(paramfil);
		LayoutParams paramwif=setlayout(X-X*0.01-Y*0.12, mHeadMarginTop, bntW, bntH);
		wifi.setLayoutParams(paramwif);
		// Trim bar sizes in dp, turned into rounded pixels: at density 3, 40 dp gives 120 px and
		// 190 dp gives 570 px.
		int seekbarheight=(int) (40 * scale + 0.5f);
		int seekbarwidth=(int) (190 * scale + 0.5f);
		LayoutParams paramshea=setlayout(0.38*X, mHeadMarginTop, bntW*0.95, bntH);
		head.setLayoutParams(paramshea);
		LayoutParams paramsmod=setlayout(0.46*X, mHeadMarginTop, bntW*0.95, bntH);
		mode.setLayoutParams(paramsmod);
		track.setVisibility(View.VISIBLE);
		LayoutParams paramsTrack=setlayout(0.54*X, mHeadMarginTop, bntW*0.95, bntH);
		track.setLayoutParams(paramsTrack);
		video_view.getLayoutParams().width = X;
		video_view.getLayoutParams().height = Y;

		LayoutParams  paramsbar1=new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// At density 3 on 1920 by 1080, package1's left margin is 1920 - 10 - 285 - 60 = 1565 and
		// its top is 504 - 30 = 474. package4 below uses the same top with a left margin of -120.
		paramsbar1.setMargins(X - 10- seekbarwidth/2 - seekbarheight/2, (int) ((Y*2.8/6)-seekbarheight/4), -X, 0);
		package1.setLayoutParams(paramsbar1);
		LayoutParams paramsbar2 =setlayout(0.1*X, Y-15-seekbarheight, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		package2.setLayoutParams(paramsbar2);
		LayoutParams paramsbar3 =setlayout(0.5*X+0.02*X*2+(Y *0.14), Y-15-seekbarheight, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		package3.setLayoutParams(paramsbar3);
		LayoutParams paramsbar4 =setlayout(-seekbarheight, (int)(Y*2.8/6-seekbarheight/4), FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		package4.setLayoutParams(paramsbar4);
	


        //初始化按键
		double width = (int) (Y*0.09),height=(int)(Y*0.045);
		// Key sizes at 1080 high: up and down keys are 97 by 48, and side keys 46.7 by 86.4. Each
		// key is centred in a touch box of 145.5 by 155.5, which receives the touches.
		double heightLeft=Y*0.08 ,widthLeft=heightLeft*0.54;
		// Integer division: a 1081-high screen still gives 540.
		size=Y/2;
		//为所有View的高度和margin的y轴距离适配
		
		double pressTopMarginTop = margintop*0.8;
		double pressLayoutW = width*1.5;
		double pressLayoutH = heightLeft*1.8;
		// Side-key boxes are centred on Y/2. That is also the centre of each stick pad, since the
		// pads start at Y/4 and are Y/2 high: 540 - 77.76 = 462.24 at 1080.
		double pressKeyLeftMarginTop = Y/2 - pressLayoutH/2;
		// The up-key box is centred on a key-height strip at the pad's top edge; the bottom box
		// below is centred on the strip ending at the pad's bottom edge.
		double pressKeyTopMarginTop = margintop - (pressLayoutH - height)/2;
		double pressKeyButtomMargintop = margintop + size - pressLayoutH/2 - height/2;

		
		// Centres the box horizontally on the left pad: 211.2 + 270 - 72.75 = 408.45 on 1920 by
		// 1080.
		double pressKeyMarginLeft = 0.11*X + size/2 - pressLayoutW/2;
		FrameLayout.LayoutParams stopParams=setlayout(X/2-X*0.07/2, margintop, (int) (X*0.07), (int) (Y*0.14));
				stop.setLayoutParams(stopParams);
		

		// The left pad is size wide and Y/2 high, and the right pad further down is size by size;
		// both come to 540 at 1080.
		LayoutParams paramsl = setlayout(0.11*X,margintop, size, Y/2);
		show1.setLayoutParams(paramsl);
		LayoutParams params2  = setlayout(0.11 * X + size / 4, pressTopMarginTop, (int) (size / 2), FrameLayout.LayoutParams.WRAP_CONTENT);
		upl.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (Y * 0.035));
		upl.setGravity(Gravity.CENTER);
		upl.setLayoutParams(params2);
		LayoutParams params3  = setlayout(0.41 * X, (int)(margintop+(size -  (Y * 7 / 200))/2), FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		leftl.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (Y * 0.035));
		leftl.setGravity(Gravity.CENTER);
		leftl.setLayoutParams(params3);
		
		//俯仰按键按钮
		RelativeLayout.LayoutParams paramsup=setlayoutPress(0, 0,width, height);
		// Margins of 0 plus CENTER_IN_PARENT put each key in the middle of its touch box.
		paramsup.addRule(RelativeLayout.CENTER_IN_PARENT);
		up_left.setLayoutParams(paramsup);
		LayoutParams  up_left_ll_params = setlayout(pressKeyMarginLeft, pressKeyTopMarginTop,  pressLayoutW, pressLayoutH);
		up_left_ll.setLayoutParams(up_left_ll_params);
		paramsRation_left=setlayoutPress(0, 0,widthLeft, heightLeft);
		paramsRation_left.addRule(RelativeLayout.CENTER_IN_PARENT);
		rotation_left.setLayoutParams(paramsRation_left);
		LayoutParams paramsRation_left_ll = setlayout(marginleft -(pressLayoutW - widthLeft)/2, pressKeyLeftMarginTop,  pressLayoutW, pressLayoutH);
		rotation_left_ll.setLayoutParams(paramsRation_left_ll);
		
		paramsRation_right=setlayoutPress(0, 0,widthLeft, heightLeft);
		paramsRation_right.addRule(RelativeLayout.CENTER_IN_PARENT);
		rotation_rigth.setLayoutParams(paramsRation_right);
		LayoutParams paramsRation_right_ll = setlayout(marginleft+size-pressLayoutW/2-widthLeft/2,  pressKeyLeftMarginTop, pressLayoutW, pressLayoutH);
		rotation_rigth_ll.setLayoutParams(paramsRation_right_ll);
		
		final RelativeLayout.LayoutParams paramsTurndown=setlayoutPress(0, 0, width, height);
		paramsTurndown.addRule(RelativeLayout.CENTER_IN_PARENT);
		down_left.setLayoutParams(paramsTurndown);
		LayoutParams paramsTurndown_ll = setlayout(pressKeyMarginLeft, pressKeyButtomMargintop,  pressLayoutW, pressLayoutH);
		down_left_ll.setLayoutParams(paramsTurndown_ll);
		
		// The right pad's left edge; every right-side key position is derived from it, as the left
		// ones are from 0.11 of the width.
		final double show2MarginLeft = X*0.6;
		double rightUpDoW = show2MarginLeft + size/2 - pressLayoutW/2;
			
		RelativeLayout.LayoutParams params5=setlayoutPress(0, 0,width, height);
		params5.addRule(RelativeLayout.CENTER_IN_PARENT);
		up_right.setLayoutParams(params5);
		LayoutParams paramsup_right_ll = setlayout(rightUpDoW, pressKeyTopMarginTop, pressLayoutW, pressLayoutH);
		up_right_ll.setLayoutParams(paramsup_right_ll);
		paramsTurnRigthL=setlayoutPress(0, 0, widthLeft, heightLeft);
		paramsTurnRigthL.addRule(RelativeLayout.CENTER_IN_PARENT);
		turnleft_rigth.setLayoutParams(paramsTurnRigthL);
		// Box centred on the right pad's left edge: 1152 - (145.5 - 46.7)/2 ≈ 1102.6 on 1920 by
		// 1080.
		double pressKeyMarginLeft1 = show2MarginLeft -(pressLayoutW - widthLeft)/2;
		LayoutParams paramsTurnRigthL_ll = setlayout(pressKeyMarginLeft1, pressKeyLeftMarginTop,  pressLayoutW, pressLayoutH);
		turnleft_rigth_ll.setLayoutParams(paramsTurnRigthL_ll);
		RelativeLayout.LayoutParams paramsTurnRightR=setlayoutPress(0, 0, widthLeft, heightLeft);
		paramsTurnRightR.addRule(RelativeLayout.CENTER_IN_PARENT);
		turnright_rigth.setLayoutParams(paramsTurnRightR);
		// Box centred on the right pad's right edge: 1152 + 540 - 72.75 - 23.3 ≈ 1596 on 1920 by
		// 1080.
		double magrinLeftTurnRigth = show2MarginLeft+size-pressLayoutW/2-widthLeft/2;
		LayoutParams paramsTurnRightR_ll = setlayout(magrinLeftTurnRigth, pressKeyLeftMarginTop,  pressLayoutW, pressLayoutH);
		turnright_rigth_ll.setLayoutParams(paramsTurnRightR_ll);
		
		RelativeLayout.LayoutParams paramsDownR=setlayoutPress(0, 0, width, height);
		paramsDownR.addRule(RelativeLayout.CENTER_IN_PARENT);
		down_rigth.setLayoutParams(paramsDownR);
		LayoutParams paramsDownR_ll = setlayout(rightUpDoW, pressKeyButtomMargintop,  pressLayoutW, pressLayoutH);
		down_rigth_ll.setLayoutParams(paramsDownR_ll);
		LayoutParams paramsr = setlayout(show2MarginLeft,margintop, size, size);
		show2.setLayoutParams(paramsr);
		LayoutParams uprparams  = setlayout(rightUpDoW, pressTopMarginTop, (int) (size/3), FrameLayout.LayoutParams.WRAP_CONTENT);
		upr.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (Y * 0.035));
		upr.setGravity(Gravity.CENTER);
		upr.setLayoutParams(uprparams);
		LayoutParams params6  = setlayout(show2MarginLeft-(0.29*size), (int)(margintop + (size - (Y * 7 / 200)) / 2),  (int) (size/3), FrameLayout.LayoutParams.WRAP_CONTENT);
		leftr.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (Y * 0.035));
		leftr.setGravity(Gravity.CENTER);
		leftr.setLayoutParams(params6);
		FrameLayout.LayoutParams paramstramid=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				   FrameLayout.LayoutParams.WRAP_CONTENT);
		// Track speed strip: 1.5 pad sizes wide and 0.15 of that high, 810 by 121 at 1080, near
		// the bottom left.
		paramstramid.setMargins((int) (0.05*X), (int) (Y-Y*0.15), 0, 0);
		paramstramid.width=(int) (size*1.5);
		paramstramid.height=(int) (size*1.5*0.15);
		trackrate_layout.setLayoutParams(paramstramid);
		// Track speed starts at its lowest step each time the layout is built.
		rate=0;
	}
	private TextView record_time;
    /**
     * Dispatches on the clicked view's id: record toggles recording, take_photo captures one
     * picture, back leaves track mode or the screen, and files opens the browser.
     */
    public void onClick(View view) {
			switch(view.getId()){
			case R.id.record:
				recordVideo();
				break;
			case R.id.take_photo:
				takePhoto(1);
				break;
			
			case R.id.back:
				// Back in track mode leaves track mode instead of closing. Sticks and keys come
				// back and the stop button returns to its centred spot; with gravity on, the stick
				// of the gravity side stays hidden, and in mode 2 the right keys too.
				if (isTrack) {
					isTrack=false;
					allViewVisible();
					rightPressKeyVisible();
					stop.setVisibility(View.VISIBLE);
					trackrate_layout.setVisibility(View.GONE);
					newtrackview.setVisibility(View.GONE);
					DrawingWithBezier.endAnimer();
				
					// Stop moves back from its track-mode corner to its centred place, using the
					// same numbers as viewLocation.
					FrameLayout.LayoutParams stopParams=setlayout(X/2-X*0.07/2, margintop, (int) (X*0.07), (int) (Y*0.14));
					stop.setLayoutParams(stopParams);
					stop.setImageResource(R.drawable.btnstop_nor);
					
					if (gravitybool && selectmode == 1){
						mMiddleThro_Grivity.setVisibility(View.VISIBLE);
						gravityHideSilder();
					} else if (gravitybool){
						mMiddleThro_Grivity.setVisibility(View.VISIBLE);
						show2.setVisibility(View.GONE);
				
						rightPressKeyInvisble();
						
					
					}
				}else {
					// Remote mode closes at once. Otherwise the screen closes only when the sender
					// is running, and the sender is stopped before finish.
					if (isRemote) {
						finish();
						overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_down);
					}else {
						if (timersend!=null&&mTimerTask!=null&&!isTrack) {
							timersend.cancel();
							timersend=null;
							mTimerTask.cancel();
							mTimerTask=null;
						finish();
						overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_down);
						}
				
					}}
				break;
			
			case R.id.files:
				
				// Opens the file browser with its own slide animation.
				intent = new Intent(this,FilesActivity.class);
		    	startActivity(intent);
		    	overridePendingTransition(R.anim.slide_in_down,R.anim.slide_out_top);
				break;
			
	    	default:
				break;
			}
	}
    private int rate;
    /**
     * The track speed buttons clamp rate to 0..2 and set the animation time to (rate + 2) * 2.3,
     * giving 4.6, 6.9 or 9.2; the middle image level shows the step.
     */
    public void onTrackClick(View view) {
 
		switch(view.getId()){
		case R.id.newtra_add:
			rate++;
			if (rate>=2) {
				rate=2;
			}
			tra_mid.setImageLevel(rate);	
			DrawingWithBezier.Translate_Time=(rate+2)*2.3;
			break;
		case R.id.newtra_sub:
			rate--;
			if (rate<=0) {
				rate=0;
				
			}
			tra_mid.setImageLevel(rate);
			DrawingWithBezier.Translate_Time=(rate+2)*2.3;
			break;
		}
	}

    /**
     * Toggle and pulse buttons. Each writes a Data* value that the next frame picks up within 40
     * ms.
     */
    public void onClickFunc(View view){
    	switch(view.getId()){

    	case R.id.head:   //无头模式
    		// Toggle: 128 sets the top bit of byte 7 while on, and 0 clears it.
    		if (!headbool) {
    			headbool = true;
    			Data7_7head=128;//十六进制发送是80
    			head.setImageResource(R.drawable.head_press);
			}
    		else {
    			headbool = false;
    			Data7_7head=0;
    			head.setImageResource(R.drawable.head_off);
			}
    		break;
    	case R.id.resettune:
    		// Trim reset. The button is disabled for 3 s so presses cannot overlap. The three
    		// stored trims become 32, the bars are re-initialised, and byte 8 carries 32 for about
    		// 75 frames at one frame per 40 ms.
    		resettune.setEnabled(false);
    		resettune.setImageResource(R.drawable.resettune_press);
    		userInfocount.edit().putInt("elev", 32).apply();
    		userInfocount.edit().putInt("rudd", 32).apply();
    		userInfocount.edit().putInt("aile", 32).apply();
    		package1.initView();
    		package2.initView();
    		package3.initView();
    		package4.initView();
    		Data8_5tinyreset=32;
    		 Runnable r = new Runnable() { 
		            @Override
					public void run() { 
		            	resettune.setEnabled(true);
			    		resettune.setImageResource(R.drawable.resettune_off);
		            	Data8_5tinyreset=0;
		            } 
		        }; 
		        // The Handler is made here on the main thread, so the delayed callback may change
		        // the button.
		        new Handler().postDelayed(r, 3000); 
    		break;
    	case R.id.speed2:   
    	    			
    		// Toggle: 128 in byte 5 while high speed is on.
    		if (!speedbool) {
    			
    			speedbool = true;   //控制打开否
    			Data5_7speed=128;   //十六进制发送是80
    			speed.setImageResource(R.drawable.highspeed);
			}
    		else {
            	
    			speedbool = false;
    			Data5_7speed=0;
    			speed.setImageResource(R.drawable.lowspeed);
			}
    		break;
    	case R.id.track:
    		// Enters track mode; leaving it is handled by back. Everything else is hidden except
    		// the left pad and its labels, the capture buttons, back, stop and the speed strip;
    		// the right press keys go.
    		if (!isTrack) {
				isTrack = true;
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
				// Stop moves to the top: 0.369 of the width across and 0.03 of the height down,
				// 172 by 108 at 1080.
				FrameLayout.LayoutParams stopParams=setlayout(0.369*X, Y*0.03, (int) (Y*0.1*1.6), (int) (Y*0.1));
				stop.setLayoutParams(stopParams);
				stop.setImageResource(R.drawable.stop_nor);
				if (gravitybool){
					mMiddleThro_Grivity.setVisibility(View.GONE);
				}
   
			}
        	break;
    	case R.id.turnup:
		  // Turn-up works only while throttle is above 0. Pressing sets 64, so byte 4 goes from 32
		  // to 96, and starts a 3 s timer whose TIME_TURNUP message turns it off. Pressing again
		  // turns it off early.
		  if (AirSld.thro>0) {
			
  			if (!turnupbool) {
  				Data4_6rollover=64;   //左摇杆向上打方向点击转向键，回中
  				turnup.setImageResource(R.drawable.turnup_press);
				turnupbool = true;
				StartTurnupTimer();
			}
  			else 
  			{    
  		
  				Data4_6rollover=0;   //左摇杆向上打方向点击转向键，回中
  				StopTurnupTimer();
  				turnupbool = false;
  				turnup.setImageResource(R.drawable.turnup_off);
			}
		  }
    		break;
    		default:
    			break;
    	} 
    }
    /**
     * Maps a trim value for the frame. Values up to 31 are mirrored as 32 - value and capped at
     * 31, so 0 and 1 give 31 and 31 gives 1. Values above 31 pass unchanged, so the reset value 32
     * stays 32.
     */
    public int getSeekbarValue(int value) {
    	int tmpvalue = value;
    	if(tmpvalue<=31){
    		tmpvalue = 31-tmpvalue+1;
    		if(tmpvalue>31){
    			tmpvalue = 31;
    		}
    	}
		return tmpvalue;
	}
	/**
	 * Starts the frame sender: a Timer task runs at once and then every 40 ms, 25 frames a second,
	 * reading the shared channel values and flags. Each call makes a new Timer and overwrites
	 * timersend, so onResume calls it only when timersend is null.
	 */
	public void sendMessage(){
		timersend = new Timer();
		timersend.schedule(mTimerTask=new TimerTask() {
			
			@Override
			public void run() {

				// Throttle goes out as it is; 128 casts to the byte 0x80.
				targets[0]=(byte) AirSld.thro;
				// Elevator above centre sends elev - 128, below centre sends 255 - elev, and
				// centre sends 0x80. So 219 sends 91, 255 sends 127, 36 sends 219 and 0 sends 255.
				if(AirSld.elev>128)
					targets[1]=(byte) (AirSld.elev-128);
				else if(AirSld.elev<128)
				targets[1]=(byte) (255-AirSld.elev);
				else
					targets[1]=(byte)AirSld.elev;
				
				// Rudder and aileron from 128 upward go out as they are; below 128 they send 127 -
				// value, so 36 sends 91 and 0 sends 127.
				if(AirSld.rudd>=128)
				targets[2]=(byte) AirSld.rudd;
				else {
					targets[2]=(byte) (127-AirSld.rudd);
				}
				
				if(AirSld.aile>=128)
				targets[3]=(byte) AirSld.aile;
				else {
					targets[3]=(byte) (127-AirSld.aile);
				}
				// Turn-up off gives 0x20; on gives 64 + 32 = 96.
				targets[4]=(byte) ((Data4_6rollover+32)&0xFF);  
				// Bytes 5 to 7 add a mapped trim to flag values. With trim 32 and high speed on,
				// byte 5 is 32 + 0 + 128 = 160; the mask keeps the low 8 bits.
				targets[5] = (byte) ((getSeekbarValue(Seekbar_package.elev)+Data5_6mode+Data5_7speed)&0xFF);		
				targets[6]= (byte) ((getSeekbarValue(Seekbar_package.rudd)+Data6_6photo+Data6_7record)&0xFF);
				targets[7]= (byte)((getSeekbarValue(Seekbar_package.aile)+Data7_6takeoff+Data7_7head)&0xFF);
				
				
				// Byte 8 adds reset 32, stop 16 and landing 8; all three together give 56.
				targets[8]= (byte)(Data8_5tinyreset+Data8_4onestop+Data8_3landing);
				// 校验：前9字节异或后加0x55
				targets[9]=(byte) ((targets[0]^targets[1]^targets[2]^targets[3]^targets[4]^targets[5]^targets[6]^targets[7]^targets[8])+0x55);
	                // With every channel at 128, trims reading 32 and no flags set, the four 0x80
	                // bytes and the four 0x20 bytes cancel in the XOR, so byte 9 is 0x55. The
	                // frame is handed to the video view on every tick.
	                video_view.sendRtcpRrData(targets);
		
			}
		}, 0, 40);
		
	}
	
	/**
	 * Recreates the capture folders if missing and restarts playback with the same settings as
	 * initPlay. Outside remote mode it starts the sender unless it is already running.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if (!new File(photopath).exists()) {
				new File(photopath).mkdirs();
			}
		     if (!new File(videopath).exists()) {
				new File(videopath).mkdirs();
			
			}
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 video_view.setRender(VIDEO_VIEW_RENDER);
		 video_view.setAspectRatio(VIDEO_VIEW_ASPECT);
	     video_view.setVideoPath(mVideoPath);
	     video_view.start();
	     if (!isRemote) {
	          if (timersend==null) {    	
	        	  sendMessage();
		}
		}
	     
	
	}

	

  

	
	//设置遥杆模式
	private void slidercurrent(){
		 // Reads the stored mode, default 2, and sets both pads, the labels, the mode icon and the
		 // trim bars; any other stored value changes nothing. Mode 1 gives show1 mode 3 and show2
		 // mode 4, mode 2 gives them 2 and 1, and initcurrent2 and othercurrent2 test those
		 // numbers.
		 selectmode = userInfo.getInt("values", 2);
		if(selectmode == 1){
			Data5_6mode = 0;
			show1.mode = 3;
			show2.mode = 4;
			// lagselect 1 uses the first label set; any other value uses the second.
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
		if(selectmode == 2){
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

	//选择性初始化current
	private void initcurrent2(){
		// Centres all four channels at 128 and moves each knob to the middle of its pad: with size
		// 540 and a radius of 100, the knob sits at 220. show1.radius is used for both pads.
		AirSld.elev = 128;
		AirSld.rudd = 128;
		AirSld.thro = 128;
		AirSld.aile = 128;
		show1.currentX = (size - show1.radius) / 2;
		show1.postInvalidate();
		show2.currentY =  (size - show1.radius) / 2;
		show2.currentX =  (size - show1.radius) / 2;
		show2.postInvalidate();
		if(show1.mode == 2||show1.mode == 3)
		{
			show1.currentY =  (size - show1.radius) / 2;
			show1.currentX = (size - show1.radius) / 2;
			show1.postInvalidate();
		}
		if (show2.mode == 1||show2.mode == 4) {
			show2.currentY =  (size - show1.radius) / 2;
			show2.currentX =  (size - show1.radius) / 2;
			show2.postInvalidate();
		}
	}
	/**
	 * After slidercurrent with mode 1 or 2, show1's mode is 2 or 3, so with this else-if it is
	 * show1 that is re-centred.
	 */
	private void othercurrent2(){
		if(show1.mode == 2||show1.mode == 3){
			show1.currentY =  (size -  show2.radius) / 2;
			show1.currentX = (size - show1.radius) / 2;
			show1.postInvalidate();
		}
		else if (show2.mode == 1||show2.mode == 4) {
			show2.currentY =  (size - show1.radius) / 2;
			show2.currentX =  (size - show1.radius) / 2;
			show2.postInvalidate();
		}
	}
	/**
	 * Needs UI_Handler, which onCreate makes. The task runs once after 3 s on the timer's thread
	 * and posts TIME_TURNUP, whose handler turns turn-up off on the main thread.
	 */
	public static void StartTurnupTimer()
	{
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
	 * Cancels only while turnupbool is true, so callers run it before clearing the flag.
	 */
	public static void StopTurnupTimer()
	{
	    if (turnupbool) {
	
	    	turnuptimer.cancel();
		}
		 
	}
	private int sec,min;
	/**
	 * Recording clock, starting from 0 on each call. After 1 s, and then every second, it counts
	 * up and posts the zero-padded time, so 2 min 5 s shows "02:05".
	 */
	private void StartTimerTask() {
		sec = 0;
        min =0;
        s = null;
        m = null;
		timer = new Timer();
    
		timer.schedule(new TimerTask() {
        	@Override
        	public void run() {
                sec++;
                 // At 60 seconds sec wraps to 0 and min grows, so 00:59 is followed by 01:00.
                 if(sec == 60)
                 {
                 	sec = 0;      
                 min++;
                 if(min == 60){
                	// Ends it as the record button does, on the UI thread, button and clock too.
                	runOnUiThread(new Runnable() {
                		@Override
                		public void run() {
                			if (recording) {
                				recordVideo();
                			}
                		}
                	});
                	// No time is posted for the 60-minute tick; the stop goes through recordVideo,
                	// which cancels this timer.
                	return;
                 }
                 }    
                m=""+min;
                s =""+sec;
                if (sec<10) {
					s="0"+sec;
				}
                if (min<10) {
					m="0"+min;
				}
                Message message = new Message();      
                message.what = TIME_UPDATE;      
                UI_Handler.sendMessage(message);  
        	}    
		}, 1000, 1000);
	}
	/**
	 * The null check lets this run whether or not a recording was started; timer is cleared so the
	 * next start makes a fresh one.
	 */
	private void StopTimerTask() {
		if (timer!=null) {
			timer.cancel();
			timer=null;
		}
	}
    /**
     * Hides the pad and labels on the side the tilt area covers: the right side in mode 2 and the
     * left side in mode 1.
     */
    public void gravityHideSilder(){
    	if (selectmode==2) {
    		show2.setVisibility(View.GONE);
			upr.setVisibility(View.GONE);
			leftr.setVisibility(View.GONE);
		} else if(selectmode==1){
		
			show1.setVisibility(View.GONE);
			upl.setVisibility(View.GONE);
			leftl.setVisibility(View.GONE);
		}
    }
    
	/**
	 * While turn-up is on, an elevator or aileron key press ends it 200 ms later. isTimeout keeps
	 * further presses in that window from stacking more releases; the rudder and throttle keys do
	 * not call this.
	 */
	public void keyPressturnup(){
     	if (turnupbool) {   
			
	    	 Runnable r = new Runnable() { 
	             @Override
				public void run() { 
	            	Data4_6rollover=0;   //左摇杆向上打方向点击转向键，回中			   
	 				turnup.setImageResource(R.drawable.turnup_off);
	 				turnupbool = false;
	 				isTimeout=false;
	             } 
	       }; 
 	         if (!isTimeout) {	 
	     	 isTimeout=true;
	        	 StopTurnupTimer();
	 	        new Handler().postDelayed(r, 200);
			}
	     
		    }
	}
	/**
	 * Hides the pads, labels, trim bars 1 to 3 and the buttons. vga, package4 and the press keys
	 * are left to other code.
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
	 * Shows them again, plus vga. package4 is still left to ModeListener, and gravity callers hide
	 * one pad again afterwards.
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
	 * Writes mode 2 back to "values" on each pause. With gravity on, it also ends tilt control,
	 * stops a running recording, clears keep-screen-on and shows both pads, labels and keys.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		userInfo.edit().putInt("values", 2).apply();
		if(gravitybool){
	  	   acc.endGravity();
	  	   gravity.setImageResource(R.drawable.gravity_off);
	  	   gravitybool = false;   
			pressViewVisible();
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			if(recording){
				recordVideo();
			}
			show2.setVisibility(View.VISIBLE);
			upr.setVisibility(View.VISIBLE);
			leftr.setVisibility(View.VISIBLE);
			show1.setVisibility(View.VISIBLE);
			upl.setVisibility(View.VISIBLE);
			 leftl.setVisibility(View.VISIBLE);
			mMiddleThro_Grivity.setVisibility(View.GONE);
	    }
		
	
	}

	@Override
	protected void onDestroy() {
		// Track mode ends with the screen, so the sender below is stopped in it too.
		isTrack = false;
       stopSendMsg(); 
		// The recording clock is stopped, and both pads are ended with exitSld. The Wi-Fi receiver
		// is removed only if onCreate registered it, and native profiling is closed before
		// super.onDestroy.
		StopTimerTask();
		if (timersend != null && mTimerTask != null && !isTrack && !isRemote) {
			timersend.cancel();
			timersend = null;
			mTimerTask.cancel();
			mTimerTask = null;
		}
	   show1.exitSld();
	   show2.exitSld();

		if (isConnect) {
			isConnect = false;
			unregisterReceiver(wifistatereceiver);
			wifi.setImageLevel(0);
		}
		IjkMediaPlayer.native_profileEnd();
		super.onDestroy();
	}

	
	private void onStartPlayback() {

	}
	//播放出错后重启播放
		private void stopAndRestartPlayback() {
			// Teardown and restart are both posted to the view's queue, teardown first. The
			// restart runs RECONNECT_INTERVAL later with the same render, ratio and path as
			// initPlay.
			video_view.post(new Runnable() {
				@Override
				public void run() {
					video_view.stopPlayback();
					video_view.release(true);
					video_view.stopBackgroundPlay();
				}
			});
			video_view.postDelayed(new Runnable() {
				@Override
				public void run() {
					video_view.setRender(VIDEO_VIEW_RENDER);
					video_view.setAspectRatio(VIDEO_VIEW_ASPECT);
					video_view.setVideoPath(mVideoPath);
					video_view.start();
				}
			}, RECONNECT_INTERVAL);//播放停止后，延时重新开始播放
		}
		
		private byte isVga=1;
		/**
		 * Stream address built from MyApplication.boardHost; used by initPlay, onResume and each
		 * restart.
		 */
		private String mVideoPath="rtsp://" + MyApplication.boardHost("192.168.199.1") + ":6060/logic_05";
		
		
		/*拍照操作*/
		private void takePhoto(int num) {
		
			// The file name is PIC plus a formatted time, and the folder is passed without its
			// last character. onTookPicture later scans photopath + photoFileName + ".jpg", so
			// photoFileName must still hold this name when the callback arrives.
			Date date = new Date();
			String time = com.zenvevan.utils.FileManageSys.y_sformat.format(date);
            photoFileName = "PIC" + time;
            String pho = photopath.substring(0, photopath.length() - 1);
		    try {
		    	video_view.takePicture(pho, photoFileName, -1, -1, num);
			} catch (Exception e) {
				e.printStackTrace();

				}

			
	}
		private String photoFileName;
	    private boolean recording=false;
	    private String videoFileName;
	    /*录像操作*/
	    private void recordVideo() {
	    // Start or stop is decided by recording, which only the OnRecordVideoListener callback
	    // sets, so the button follows what the video view reported. Stopping resets the button and
	    // the clock; starting also asks takePicture for a picture named like the video.
	    if (recording) {
			record.setImageResource(R.drawable.record_off);
			record_time.setVisibility(View.GONE);
			record_time.setText("00:00");
			video_view.stopRecordVideo();
			StopTimerTask();
		    }
	    else {
				Date date = new Date();
				String time = com.zenvevan.utils.FileManageSys.y_sformat.format(date);
				try {
					// videoFileName must stay set until the finished callback, which scans
					// videopath + videoFileName.
					videoFileName = "REC" + time + ".mp4";
					String videoPath = videopath.substring(0,videopath.length() - 1);
					try {
						video_view.takePicture(videoPath, "REC"+time, -1, -1, 1);
					} catch (Exception e) {
						e.printStackTrace();

						}

					record.setImageResource(R.drawable.record_press);
					record_time.setVisibility(View.VISIBLE);
					video_view.startRecordVideo(videopath, videoFileName, -1, -1);
					StartTimerTask();
				} catch (Exception e) {
					e.printStackTrace();
              }
		
	    }
	    		
	}
    /**
     * Wires the video view's callbacks and sets the stream; playback itself starts in onResume.
     */
    private void initPlay() {
    	video_view.setRender(VIDEO_VIEW_RENDER);
    	video_view.setAspectRatio(VIDEO_VIEW_ASPECT);


    	video_view.setOnPreparedListener(new IjkVideoView.IVideoView.OnPreparedListener() {
    		@Override
    		public void onPrepared(IjkVideoView videoView) {

    			onStartPlayback();
    		}
    	});
    	

    	// Every error restarts the stream after RECONNECT_INTERVAL; returning true marks the error
    	// as handled.
    	video_view.setOnErrorListener(new IjkVideoView.IVideoView.OnErrorListener() {
    		@Override
    		public boolean onError(IjkVideoView videoView, int what, int extra) {

    			
    			stopAndRestartPlayback();
    			return true;
    		}
    	});

    	video_view.setOnReceivedRtcpSrDataListener(new IVideoView.OnReceivedRtcpSrDataListener() {
			@Override
			public void onReceivedRtcpSrData(IjkVideoView videoView, byte[] data) {
				
			}

		});
    	
    	video_view.setOnReceivedDataListener(new IVideoView.OnReceivedDataListener() {
    		
			@Override
			public void onReceivedData(IjkVideoView videoView, byte[] data) {
				
			}
		});
    	
    
    	video_view.setOnTookPictureListener(
    		new IVideoView.OnTookPictureListener() {
    			@Override
    			public void onTookPicture(IjkVideoView videoView, int resultCode,
    					String fileName) {
    	
    				
    				// Result 1 hands the new JPEG to the media scanner and confirms; 0 only
    				// reports the name; below 0 reports an error; other values show nothing.
    				if (resultCode == 1) {
    					new MediaScannerNotifier(IjkStartActivity.this,
    							photopath+photoFileName+ ".jpg");
    					Toast.makeText(IjkStartActivity.this, "拍照完成", Toast.LENGTH_SHORT).show();
    				} else if (resultCode == 0) {
    					Toast.makeText(IjkStartActivity.this, "已拍摄：" + fileName, Toast.LENGTH_SHORT).show();
    				} else if (resultCode < 0) {
    					Toast.makeText(IjkStartActivity.this, "拍照发生错误", Toast.LENGTH_SHORT).show();
    					
    				}
    			}
    		});
    	video_view.setOnRecordVideoListener(new IVideoView.OnRecordVideoListener() {

    		@Override
    		public void onRecordVideo(IjkVideoView videoView, final int resultCode, final String fileName) {
    			// The callback is moved onto the main looper because it changes views and the
    			// recording flag.
    			Handler handler = new Handler(getMainLooper());
    			handler.post(new Runnable() {
    				@Override
    				public void run() {
    					// Below 0 means recording failed, 0 means it began, and above 0 means it
    					// finished, in which case the file is scanned.
    					if (resultCode < 0) {
    						recording = false;
    						// Nothing records: the button and the clock go back as on a stop.
    						record.setImageResource(R.drawable.record_off);
    						record_time.setVisibility(View.GONE);
    						record_time.setText("00:00");
    						StopTimerTask();
    						Toast.makeText(IjkStartActivity.this, "录像发生错误", Toast.LENGTH_SHORT).show();
    					
    					} else if (resultCode == 0) {
    						recording = true;
    						Toast.makeText(IjkStartActivity.this, "开始录像", Toast.LENGTH_SHORT).show();
    					
    					} else {
    						Toast.makeText(IjkStartActivity.this, "录像完成", Toast.LENGTH_SHORT).show();
    						if (videoFileName != null) {
    							new MediaScannerNotifier(IjkStartActivity.this, videopath + videoFileName);
    						}
    						recording = false;
    					}
    					
    			
    				}
    			});
    		}
    	});

    	// When the stream ends, the player is stopped and released; unlike an error, nothing
    	// restarts it.
    	video_view.setOnCompletionListener(new IjkVideoView.IVideoView.OnCompletionListener() {
    		@Override
    		public void onCompletion(IjkVideoView videoView) {
    			video_view.stopPlayback();
    			video_view.release(true);
    			video_view.stopBackgroundPlay();
    		}
    	});
    	if (mVideoPath != null)
    		video_view.setVideoPath(mVideoPath);
    	else
    		finish();
    	
    	
    }
    /**
     * Top-left key: elevator in mode 1, throttle in mode 2. The other key listeners follow the
     * same pattern with their own channel and direction.
     */
    class PressKeyLeftTTouch implements OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Each event re-shows the keys while gravity is off, and turns off focus and click on
			// both pads.
			if (!gravitybool) {
				pressViewVisible();
			}
		   show1.setFocusable(false);
		   show2.setFocusable(false);
		   show1.setClickable(false);
		   show2.setClickable(false);
			// In mode 1 this key drives elevator, in mode 2 throttle. Touch down sets the
			// short-press value and schedules full deflection after MPRESSTIME. Touch up, or a
			// touch the system cancels, cancels that timer and recentres to 128. Other actions
			// such as MOVE change nothing.
			switch (event.getAction()) {
			
			case MotionEvent.ACTION_DOWN:

				// A new Timer on each touch-down; the release cancels this one.
				mPressLeftTTimer = new Timer();
				// 改变状态
				if (selectmode == 1) {
					// In mode 1 the elevator goes to 219, which the frame sends as 91; a full hold
					// sends 127.
					AirSld.elev=mShortPressMax;
					keyPressturnup();
				} else if(selectmode == 2) {
					AirSld.thro=mShortPressMax;
				}
				// 启动定时器
				mPressLeftTTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// 改变状态
						if (selectmode == 1) {
							AirSld.elev=Max;
						} else if(selectmode == 2) {
							AirSld.thro=Max;
						}

					}
				}, MPRESSTIME);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				
			
				// 取消定时器
				mPressLeftTTimer.cancel();

				// 安装正常方式执行
				if (selectmode == 1) {
					AirSld.elev=Middle;
				
				}
				else if (selectmode == 2) {
					AirSld.thro=Middle;
					
				}
				break;
			}
			// Returns false, which leaves the event to the view's own handling.
			return false;
		}
    	
    }
    /**
     * Bottom-left key: elevator in mode 1 or throttle in mode 2, moving to 36 and, after
     * MPRESSTIME, to 0; release recentres.
     */
    class PressKeyLeftBTouch implements OnTouchListener
	{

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
					// 改变状态
					 AirSld.elev=mShortPressmin;
					 keyPressturnup();
				} else if(selectmode == 2) {
					// 改变状态
					AirSld.thro=mShortPressmin;
				}
				
				mPressLeftBTimer = new Timer();
				
				// 启动定时器
				mPressLeftBTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// 改变状态
						if (selectmode == 1) {
							 AirSld.elev=Min;
						} else if(selectmode == 2) {
							AirSld.thro=Min;
						}
					}
				}, MPRESSTIME);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				
				

				// 取消定时器
				mPressLeftBTimer.cancel();

				// 安装正常方式执行
				if (selectmode == 1) {
					AirSld.elev=Middle;
				}
				else if (selectmode == 2) {
					AirSld.thro=Middle;
				}
				break;
			}
			return false;
		}
		
	}
    /**
     * Left-left key: rudder in both modes, 36 at once and 0 after the hold, sent as 91 and 127.
     */
    class PressKeyLeftLTouch implements OnTouchListener
	{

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
				// 改变状态
				 AirSld.rudd=mShortPressmin;
				// 启动定时器
				mPressLeftLTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// 改变状态
						 AirSld.rudd=Min;
					}
				}, MPRESSTIME);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				
			
				// 取消定时器
				mPressLeftLTimer.cancel();

				// 安装正常方式执行
				   AirSld.rudd=Middle;
				
				 
				
				break;
			}
			return false;
		}
		
	}
	/**
	 * Left-right key: rudder to 219 and then 255, both sent as they are.
	 */
	class PressKeyLeftRTouch implements OnTouchListener
	{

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
				// 改变状态
				 AirSld.rudd=mShortPressMax;
				// 启动定时器
				mPressLeftRTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// 改变状态
						 AirSld.rudd=Max;
					}
				}, MPRESSTIME);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				
			
				// 取消定时器
				mPressLeftRTimer.cancel();

				// 安装正常方式执行
				   AirSld.rudd= Middle;
			
				
				
				break;
			}
			return false;
		}
		
	}
	/**
	 * Top-right key: throttle in mode 1, elevator in mode 2. It skips the key re-show and the pad
	 * focus changes that the other keys make.
	 */
	class PressKeyRigthTTouch implements OnTouchListener
	{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
		
			switch (event.getAction()) {
			
			case MotionEvent.ACTION_DOWN:
				
			
		
				mPressRigthTTimer = new Timer();
				// 改变状态
				if (selectmode == 1) {
					AirSld.thro=mShortPressMax;
				} else if(selectmode == 2) {
					AirSld.elev=mShortPressMax;
					keyPressturnup();
				}
				// 启动定时器
				mPressRigthTTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// 改变状态
						if (selectmode == 1) {
							AirSld.thro=Max;
						} else if(selectmode == 2) {
							AirSld.elev=Max;
						}

					}
				}, MPRESSTIME);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
	
				
			
	
				// 取消定时器
				mPressRigthTTimer.cancel();

				
				if (selectmode == 1) {
					AirSld.thro=Middle;
				}
				else if (selectmode == 2) {
					AirSld.elev=Middle;
				}
			
				break;
			}
			return false;
		}
		
	}
	/**
	 * Bottom-right key: throttle in mode 1, elevator in mode 2, moving to 36 and then 0.
	 */
	class PressKeyRigthBTouch implements OnTouchListener
	{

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
				// 改变状态
				if (selectmode == 1) {
					AirSld.thro=mShortPressmin;
				} else if(selectmode == 2) {
					AirSld.elev=mShortPressmin;
					keyPressturnup();
				}
				// 启动定时器
				mPressRigthBTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// 改变状态
						if (selectmode == 1) {
							AirSld.thro=Min;
						} else if(selectmode == 2) {
							AirSld.elev=Min;
						}
					}
				}, MPRESSTIME);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:

				// 取消定时器
				mPressRigthBTimer.cancel();

				// 安装正常方式执行
				if (selectmode == 1) {
					AirSld.thro=Middle;
				}
				else if (selectmode == 2) {
					AirSld.elev=Middle;
				}
		
				break;
			}
			return false;
		}
		
	}
	/**
	 * Right-left key: aileron to 36 and then 0 in both modes; it ends turn-up as the elevator keys
	 * do.
	 */
	class PressKeyRigthLTouch implements OnTouchListener
	{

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
			//用户按下
			case MotionEvent.ACTION_DOWN:
				
		
				mPressRigthLTimer = new Timer();
				
				 AirSld.aile=mShortPressmin;
				 keyPressturnup();
				mPressRigthLTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						
					
						 AirSld.aile=Min;	
					}
				}, MPRESSTIME);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:

				// 取消定时器
				mPressRigthLTimer.cancel();

				
				 
						 AirSld.aile=Middle;
	
				break;
			}
			return false;
		}
		
	}
	/**
	 * Right-right key: aileron to 219 and then 255.
	 */
	class PressKeyRigthRTouch implements OnTouchListener
	{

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
				
				 AirSld.aile=mShortPressMax;
				 keyPressturnup();
				mPressRigthRTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						
					
						AirSld.aile=Max;
							
					}
				}, MPRESSTIME);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
	
				// 取消定时器
				mPressRigthRTimer.cancel();

			
						 AirSld.aile=Middle;
				
				
				break;
			}
			return false;
		}
		
	}
 
    /**
     * Toggles the whole control layout. On show it restores the keys by mode: with gravity on,
     * mode 2 keeps only the left keys and mode 1 only the right keys, the tilt area returns and
     * the covered pad is hidden again.
     */
    class HideListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (!hideswitch) {
                allViewHide();   //首先遥控盘全部隐藏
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
     * Switches between modes 1 and 2; refused with a message while gravity is on, since the tilt
     * area and hidden pad were placed for the current mode.
     */
    class  ModeListener implements OnClickListener
    {

		@Override
		public void onClick(View v) {
			if (!gravitybool) {
			if(selectmode==1){
				
				// The new mode is written before slidercurrent reads it back. apply updates the
				// in-memory preferences at once, so the read sees the new value.
				userInfo.edit().putInt("values", 2).apply();   //控制全局变量，用于监听
				package4.setVisibility(View.GONE);
				package1.setVisibility(View.VISIBLE);
				
				slidercurrent();
				othercurrent2();
				
				mode.setImageResource(R.drawable.mode2);
			}
			else if (selectmode==2) {
				
				userInfo.edit().putInt("values", 1).apply();   //控制全局变量，用于监听
				package4.setVisibility(View.VISIBLE);
				package1.setVisibility(View.GONE);
				
				slidercurrent();
				othercurrent2();
			
				mode.setImageResource(R.drawable.mode1);
			}
			}else {
				
				Toast.makeText(IjkStartActivity.this, "Please turn off the gravity and try again!", Toast.LENGTH_SHORT).show();
				
			}
    }
    }
    
    /**
     * Flips VR mode and sets the icon from the state the view reports after the flip.
     */
    class D3Listener implements OnClickListener {

		@Override
		public void onClick(View v) {
			video_view.setVrMode(!video_view.isVrMode());
			if (video_view.isVrMode()) {
				
					d3.setImageResource(R.drawable.d3_press);
					
			} else {
				
				d3.setImageResource(R.drawable.d3_off);
			
			}
		}
	}
    class mMiddleThroOnTouchListener implements OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// startGravity runs on touch down and endGravity on release or cancel. acc is made
			// here only when gravity is off; otherwise the one from GravityListener is reused.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (!gravitybool) {
		    		   acc = new Accelerate(IjkStartActivity.this);           
		    	   }
				   acc.startGravity();
				   gravity.setImageResource(R.drawable.gravity_press);

				   gravitybool = true;   
			    }
			else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				 // Release ends tilt input, but gravitybool stays true, so the tilt area remains
				 // and the next touch restarts with the same acc.
				 if(gravitybool){
		    	   acc.endGravity();
		    	}
				   gravity.setImageResource(R.drawable.gravity_off);
			   }
			return false;
		}
	}
    /**
     * Turns tilt control on or off. A new Accelerate is made on every click, replacing the one the
     * touch listener uses.
     */
    class GravityListener implements OnClickListener {

		@Override
		public void onClick(View v) {
	    	   acc = new Accelerate(IjkStartActivity.this);         

				if (!gravitybool) {
					mMiddleThro_Grivity.setVisibility(View.VISIBLE);
					// The tilt area is half the screen wide, on the right in mode 2 and on the
					// left in mode 1, and reaches down to the button row: 1080 - 30 - 81 = 969 px
					// high at 1080.
					LayoutParams mMiddlep = new LayoutParams(X / 2,(int)(Y-30-Y*0.12/1.6));
					if(selectmode == 2){
						mMiddlep.setMargins(X / 2, 0, 0, 0);
						gravityPressKeyState();
					}
					else if(selectmode == 1){
						gravityPressKeyState1();
						mMiddlep.setMargins(0, 0, 0, 0);
					}
					gravityHideSilder();
					mMiddleThro_Grivity.setLayoutParams(mMiddlep);
					// Background chosen by the language MainActivity stores: 1 and 2 each have a
					// per-mode image, and any other value keeps the current background.
					if (MainActivity.lagselect == 1) {
						if(selectmode == 2)
						mMiddleThro_Grivity.setBackgroundResource(R.drawable.gravity_press_use);
						else {
			      	    mMiddleThro_Grivity.setBackgroundResource(R.drawable.gravity_press_use1);
						}
					} else if (MainActivity.lagselect == 2) {
						if(selectmode == 2)
							mMiddleThro_Grivity.setBackgroundResource(R.drawable.gravity_press_use_en);
						else {
				      	    mMiddleThro_Grivity.setBackgroundResource(R.drawable.gravity_press_use_en1);
							}
					}
					mMiddleThro_Grivity.setOnTouchListener(new mMiddleThroOnTouchListener());
					gravitybool = true;
				} else {
					// Turning off shows both pads, all labels and all keys, and hides the tilt
					// area.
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
     * Stop works on long press only. Byte 8 carries 16 for 2 s, about 50 frames, and takeoff is
     * cleared; the icon set depends on track mode.
     */
    class LandingLister implements  OnLongClickListener
    {

		@Override
		public boolean onLongClick(View v) {
			if (isTrack) {
				stop.setImageResource(R.drawable.stop_sel);
			}else {
				stop.setImageResource(R.drawable.btnstop_sel);
			}
			
			Data7_6takeoff=0;
			Data8_4onestop=16;

			Runnable r2 = new Runnable() { 
				@Override
				public void run() { 
					if (isTrack) {
						stop.setImageResource(R.drawable.stop_nor);
					}else {
						stop.setImageResource(R.drawable.btnstop_nor);
					}
					
					Data8_4onestop=0;
				} 
			}; 
			new Handler().postDelayed(r2, 2000);
			return true;
		}
    	
    }
    // 一键降落监听 对控件landing的监听
  	class OneLandingKeyListener implements OnClickListener {

  		@Override
  		public void onClick(View v) {
  			
  			// Landing pulse: 0x08 in byte 8 for 1 s, about 25 frames. Takeoff is cleared at the
  			// same time, and the takeoff button clears landing in turn.
  			Data8_3landing=Data8_3landing | 0x08;
  			
  			Data7_6takeoff = Data7_6takeoff & 0;
  			
  			landing.setImageResource(R.drawable.landing_sel);
  		
  			Runnable r1 = new Runnable() { 

  				@Override
					public void run() { 
  					landing.setImageResource(R.drawable.landing_nor);
  				
  					Data8_3landing=Data8_3landing & 0;
  				} 
  			}; 
  			new Handler().postDelayed(r1, 1000);
  		}
  		
  	}
  	
  	// 一键起飞监听 对控件takeoff的监听
  	class TakeOffListener implements OnClickListener {
  		@Override
  		public void onClick(View v) {
  			
  			
  			// Takeoff pulse: 0x40 in byte 7 for 1 s, with landing cleared; & 0 sets a value to 0.
  			Data7_6takeoff=Data7_6takeoff | 0x40;
  			
  			Data8_3landing = Data8_3landing & 0;
  			
  			takeoff.setImageResource(R.drawable.takeoff_sel);
  			
  			Runnable r1 = new Runnable() { 

  				@Override
  				public void run() { 
  					takeoff.setImageResource(R.drawable.takeoff_nor);
  				
  					Data7_6takeoff=Data7_6takeoff & 0;
  				}
  			}; 
  			new Handler().postDelayed(r1, 1000);
  		}
  		
  	}
	//监听wifi信号
	private WifiStateReceiver wifistatereceiver = null;
	private IntentFilter filter;
	/**
	 * True while wifistatereceiver is registered.
	 */
	private boolean isConnect;
	private boolean isSdOnlie=false;
	Intent intent;
	private String name = "", recordTime;
	int recordstatus=-1; // 录像状态
	private boolean d3bool = false;
}
