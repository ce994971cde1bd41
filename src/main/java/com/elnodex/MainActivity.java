/*
 * Builds the home screen: it reads the board kind from WifiStateReceiver.getIpAddress, sizes every
 * view from the screen dimensions in MyApplication and resets two preference flags. The start
 * button then opens NewStartActivity directly, or opens a chooser popup whose buttons open
 * NewStartActivity, IjkStartActivity or StartActivity according to the board kind. boardKind and
 * lagselect are static, so the latest onCreate and language toggle decide what PhoneStatReceiver
 * and the popups read. initView must run after setContentView and before initlayout and the
 * listener setup, because both dereference the views it finds.
 */
package com.elnodex;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Home screen. It also receives CameraManage callbacks, but only when boardKind is 3, because only
 * then is the camera created and the listener registered.
 */
public class MainActivity extends BaseActivity implements CameraManage.live_ui_listerner
{
	/**
	 * Name of the preferences file that holds the "mRemote" flag; onCreate writes false, and the
	 * start flow writes true or false once a control mode is known.
	 */
	private static final String REMOTE = "remote_select";
	public static SharedPreferences mRemotePreferen;

	/**
	 * Non-null only when boardKind is 3. Every use of camera in this class sits behind that same
	 * check.
	 */
	public static CameraManage camera = null;
	private Handler UI_Handler;
	private int newboardType = -1;

	// 窗口适应
	private int width = MyApplication.width;
	private int height = MyApplication.height;

	/**
	 * One Intent shared by StartListener, HelpListener and both chooser buttons; each setClass
	 * replaces the previous target before startActivity.
	 */
	Intent intent = new Intent();
	private ImageView smlogo, mainicon, starticon, helpicon, videohelpicon;
	private ImageView language;
	private ImageView mainwifi;
	private static final String KEY_DISTINGUISH_ACTIVITY = "distinguish_activity";
	public static SharedPreferences mMiddleThroPreferen;
	private Button mNormalMode_btn, mMiddleMode_btn;
	private TextView mRemoteControl, mPhoneControl, mChooseControl;
	private ImageView mBack;
	/**
	 * 1 selects the Chinese icon and ch strings, 2 the English ones; any other value leaves the
	 * layout's own image and texts untouched.
	 */
	public static int lagselect;
	PopupWindow popupWindow;
	private RelativeLayout mPopup_root;
	private LinearLayout mChooseRoot;
	private PopupWindow mChoosePopupWindow;
	private LinearLayout gray_layout;
	private TextView maintext;
	String wifiname;
	/**
	 * Written in every onCreate; PhoneStatReceiver reads it to pick which start activity to stop.
	 */
	public static int boardKind;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Read first, because the camera creation just below and the later listener and handler
		// blocks depend on it.
		boardKind = WifiStateReceiver.getIpAddress(MainActivity.this);
		if (boardKind == 3)
		{
			camera = new CameraManage();
		}
		initView();
		
		initlayout(); 

		starticon.setOnClickListener(new StartListener());
		helpicon.setOnClickListener(new HelpListener());
		videohelpicon.setOnClickListener(new VideoHelpListener());
		language.setOnClickListener(new LanguageListener());

		// 获取Preferences
		mMiddleThroPreferen = getSharedPreferences(KEY_DISTINGUISH_ACTIVITY,
				MODE_PRIVATE);
		// commit writes synchronously, so the reset to 1 is stored before any listener can start
		// another activity.
		SharedPreferences.Editor editor = mMiddleThroPreferen.edit();
		editor.putInt("mThroSelect", 1);
		editor.commit();

		mRemotePreferen = getSharedPreferences(REMOTE, MODE_PRIVATE);
		SharedPreferences.Editor mRemoteEd = mRemotePreferen.edit();
		// Remote mode goes back to false on every launch; a matching Wi-Fi name or a chooser
		// button sets it again.
		mRemoteEd.putBoolean("mRemote", false);
		mRemoteEd.commit();

		lagselect = MyApplication.userInfo.getInt("language", 1);

		if (lagselect == 1)
		{
			language.setImageResource(R.drawable.chinese);
		}
		else if (lagselect == 2)
		{
			language.setImageResource(R.drawable.english);
		}

		if (boardKind == 3)
		{
			camera.set_live_listener(this);
			camera.setContext(this);
			// Exists only when boardKind is 3. on_connect posts to it, so it relies on the camera
			// listener being registered only in that case.
			UI_Handler = new Handler()
			{
				@Override
				public void handleMessage(android.os.Message msg)
				{
					super.handleMessage(msg);
					switch (msg.what)
					{
					// Message 9 comes from on_connect with index 9; handling it here makes
					// play_video run on the main thread that owns this Handler.
					case 9:
						camera.play_video(null);
						break;
					default:
						break;
					}
				}
			};
		}

	}

	@Override
	public void on_video(int nType, int nEvent)
	{
	};

	@Override
	public void on_connect(int nResult, int index)
	{
		// Index 9 becomes message 9, which starts playback; every other index becomes message 2,
		// which handleMessage sends to its default branch.
		switch (index)
		{
		case 9:
			UI_Handler.sendEmptyMessage(9);
			break;
		default:

			UI_Handler.sendEmptyMessage(2);
			break;
		}
	}

	@Override
	public void on_record(int nResult)
	{
	}

	class StartListener implements View.OnClickListener
	{
		@Override
		public void onClick(View arg0)
		{
			String wifipre = null;
			wifiname = WifiStateReceiver.getlogicWifiName(MainActivity.this);
			// Strips double quotes around the name so the prefix check compares the bare network
			// name.
			wifiname = wifiname.replaceAll("\"", "");
			System.out.println("wifiname = " + wifiname);

			// The prefix is eight characters including the trailing space. "ElnoDex 12" is longer
			// than eight and its first eight characters equal the prefix, so it matches; a name of
			// exactly "ElnoDex " fails the length check, wifipre stays null, equals(null) is false
			// and the chooser opens.
			String ssid = "ElnoDex ";
			if (wifiname.length() > ssid.length())
			{

				wifipre = wifiname.substring(0, ssid.length());
				System.out.println("wifipre = " + wifipre);
			}
			if (ssid.equals(wifipre))
			{

				// Stored before branching, so boardKind 1 starts in remote mode; for other boards
				// a chooser button overwrites it.
				mRemotePreferen.edit().putBoolean("mRemote", true).commit();

				// On a matching network boardKind 1 opens NewStartActivity at once. Any other board
				// gets the chooser popup, as on any other network.
				if (boardKind == 1)
				{
					intent.setClass(MainActivity.this, com.elnodex.NewStartActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_down,
							R.anim.slide_out_top);
				}
				else
				{
					showChoosePopupWinds();
				}
			}
			else
			{
				showChoosePopupWinds();
			}
		}

	}

	/**
	 * Binds the main layout's views; later methods assume these fields are non-null, so this must
	 * follow setContentView.
	 */
	private void initView()
	{
		smlogo = (ImageView) findViewById(R.id.smlogov);
		mainicon = (ImageView) findViewById(R.id.mainiconv);
		starticon = (ImageView) findViewById(R.id.starticonv);
		helpicon = (ImageView) findViewById(R.id.helpiconv);
		videohelpicon = (ImageView) findViewById(R.id.videohelpiconv);
		language = (ImageView) findViewById(R.id.language);
		mainwifi = (ImageView) findViewById(R.id.mainwifi);
		maintext = (TextView) findViewById(R.id.maintextt);
		gray_layout = (LinearLayout) findViewById(R.id.gray_layout);
	}

	/**
	 * Places each view with absolute margins computed from width and height. At 1920x1080, smlogo
	 * is 0.1*1080*3.116 = 336.5, cut to 336 px wide and 108 high, with a left margin of
	 * (1920-336.5)/2, cut to 791, which centres it, and a top margin of 149.
	 */
	private void initlayout()
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		params.setMargins((int) ((width - 0.1 * height * 3.116) / 2), // left
				(int) (height * 0.138), // top
				0, // right
				0// bottom
		);
		params.width = (int) (0.1 * height * 3.116);
		params.height = (int) (0.1 * height);

		smlogo.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// mainicon is a square of 0.386*height centred on both axes; at 1080 px high it is 416 px
		// with a top margin of 331.
		params.setMargins(
				(int) ((width - 0.386 * height) / 2),// left
				(int) ((height - 0.386 * height) / 2),// top
				0, // right
				0// bottom
		);
		params.width = (int) (0.386 * height);
		params.height = (int) (0.386 * height);

		mainicon.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins((int) ((width - 0.12 * height * 3.2) / 2),// left
				(int) (0.735 * height), // top
				0, // right
				0// bottom
		);
		params.width = (int) (0.12 * height * 3.2);
		params.height = (int) (0.12 * height);

		starticon.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins((int) ((width - 0.035 * height * 20) / 2),// left
				(int) (0.913 * height),// top
				0, // right
				0// bottom
		);
		// Only a width is set for maintext, 0.7*height, so its height stays WRAP_CONTENT; the text
		// size is in raw pixels, 3.5% of height, so it scales with the screen.
		params.width = (int) (0.035 * height * 20);
		maintext.setTextColor(getResources().getColor(R.color.black));
		maintext.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (height * 0.035));
		maintext.setGravity(Gravity.CENTER|Gravity.CENTER);
		maintext.setLayoutParams(params);
		
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// helpicon and language share this left margin and a 2.4:1 size; they differ only in top
		// margin.
		params.setMargins((int) (0.8 * width),// left
				(int) (0.768 * height),// top
				0, // right
				0// bottom
		);
		params.width = (int) (0.0773 * height * 2.4);
		params.height = (int) (0.0773 * height);

		helpicon.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The left margin is 0.2*width minus 0.0773*height*2.4. Since width is at least height,
		// 0.2*width always exceeds 0.1855*height, so the margin stays positive; at 1920x1080 it is
		// 384 - 200.4, cut to 183.
		params.setMargins((int) (0.2 * width - 0.0773 * height * 2.4),// left
				(int) (0.768 * height),// top
				0, // right
				0// bottom
		);
		params.width = (int) (0.0773 * height * 1.6);
		params.height = (int) (0.0773 * height);

		videohelpicon.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins((int) (0.8 * width),// left
				(int) (0.1 * height),// top
				0, // right
				0// bottom
		);
		params.width = (int) (0.0773 * height * 2.4);
		params.height = (int) (0.0773 * height);

		language.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins((int) (0.77972 * width),// left
				(int) (0.435 * height),// top
				0, // right
				0// bottom
		);
		params.width = (int) (0.1 * height);
		params.height = (int) (0.1 * height);

		mainwifi.setLayoutParams(params);

	}

	/**
	 * Builds a fresh chooser on each call and rebinds the popup fields to the new view. The popup
	 * is 40% of each dimension, centred horizontally and 48% of the way down the free vertical
	 * space: at 1920x1080 it is 768x432 at left 576, top (1080-432)*0.48 = 311.
	 */
	private void showChoosePopupWinds()
	{
		View view = LayoutInflater.from(MainActivity.this).inflate(
				R.layout.activity_choose, null);
		mRemoteControl = (TextView) view.findViewById(R.id.remote_mode_btn);
		mPhoneControl = (TextView) view.findViewById(R.id.photo_mode_btn);
		mChooseControl = (TextView) view.findViewById(R.id.choose_control);
		mChooseRoot = (LinearLayout) view.findViewById(R.id.choose_popup_root);

		int mBntHeight = (int) (height * 0.4);
		int mBntWidth = (int) (width * 0.4);

		int mMaignLeft = (width - mBntWidth) / 2;
		int mMaignTop = (int) ((height - mBntHeight) * 0.48);

		LinearLayout.LayoutParams mChoosePopParams = new LinearLayout.LayoutParams(
				mBntWidth, mBntHeight);

		mChoosePopParams.setMargins(mMaignLeft,mMaignTop,0,0);

		mChooseRoot.setLayoutParams(mChoosePopParams);

		// Texts are picked at every opening, so a language toggle takes effect the next time the
		// chooser appears.
		if (lagselect == 1)
		{
			mRemoteControl.setText(R.string.remotecontrolch);
			mPhoneControl.setText(R.string.phonecontrolch);
			mChooseControl.setText(R.string.choosecontrolch);
		}
		else if (lagselect == 2)
		{
			mRemoteControl.setText(R.string.remotecontrolen);
			mPhoneControl.setText(R.string.phonecontrolen);
			mChooseControl.setText(R.string.choosecontrolen);
		}

		// 遥控器模式
		mRemoteControl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Remote mode stores true and phone mode stores false. Both then pick the same
				// target from boardKind.
				mRemotePreferen.edit().putBoolean("mRemote", true).commit();
				// Dismissing fires poponDismissListener, which restores the window opacity before
				// the next activity starts.
				mChoosePopupWindow.dismiss();
				// boardKind 1 opens NewStartActivity, 2 opens IjkStartActivity, and any other
				// value, 3 included, opens StartActivity.
				if (boardKind == 1)
				{
					intent.setClass(MainActivity.this, com.elnodex.NewStartActivity.class);
				}
				else if (boardKind == 2)
				{
					intent.setClass(MainActivity.this,
							com.elnodex.IjkStartActivity.class);
				}
				else
				{
					intent.setClass(MainActivity.this,
							com.elnodex.StartActivity.class);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_down,
						R.anim.slide_out_top);
			}
		});

		// 手机控制模式
		mPhoneControl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				mRemotePreferen.edit().putBoolean("mRemote", false).commit();
				mChoosePopupWindow.dismiss();
				if (boardKind == 1)
				{
					intent.setClass(MainActivity.this, com.elnodex.NewStartActivity.class);
				}
				else if (boardKind == 2)
				{
					intent.setClass(MainActivity.this,
							com.elnodex.IjkStartActivity.class);
				}
				else
				{
					intent.setClass(MainActivity.this,
							com.elnodex.StartActivity.class);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_down,
						R.anim.slide_out_top);
			}
		});

		// The last argument makes the popup focusable, so it receives key events such as Back
		// while shown.
		mChoosePopupWindow = new PopupWindow(view, mBntWidth,
				mBntHeight, true);
		mChoosePopupWindow.setTouchable(true);

		mChoosePopupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return false;
			}
		});

		// 设置背景图片
		mChoosePopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popubg));
		// Dims the whole activity window to 30% opacity while the chooser is up; the dismiss
		// listener sets it back to 1.
		backgroundAlpha(0.3f);
		// The offsets count from the top-left corner.
		mChoosePopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, mMaignLeft,
				mMaignTop);
		// 关闭时恢复背景透明度
		mChoosePopupWindow.setOnDismissListener(new poponDismissListener());

		mChoosePopupWindow.setFocusable(true);
		mChoosePopupWindow.setOutsideTouchable(true);
		// 显示弹窗
		mChoosePopupWindow.showAsDropDown(view);

		// 加上动画效果
		Animation an = AnimationUtils.loadAnimation(MainActivity.this,
				R.anim.popualpha);
		mChooseRoot.setAnimation(an);

	}

	/**
	 * Used by both popups; any dismissal, by button or outside touch, returns the window to full
	 * opacity.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener
	{

		@Override
		public void onDismiss()
		{
			backgroundAlpha(1f);
		}

	}

	/**
	 * Builds a full-screen popup with two mode buttons and a back button. Each button is
	 * 0.12175*height high and 4.0641 times as wide; mW is the width left after both, split 40%
	 * before, 20% between and about 40% after. At 1920x1080: buttons 532x131, mW 856, lefts 342
	 * and 1045.
	 */
	private void showPopupWinds()
	{
		View view = LayoutInflater.from(MainActivity.this).inflate(
				R.layout.activity_enter, null);
		mNormalMode_btn = (Button) view.findViewById(R.id.normal_mode_btn);
		mMiddleMode_btn = (Button) view.findViewById(R.id.middle_mode_btn);
		mBack = (ImageView) view.findViewById(R.id.enter_home_back);
		mPopup_root = (RelativeLayout) view.findViewById(R.id.popup_root);

		// Button的布局
		int mBtnHeigth = (int) (height * 0.12175);
		int mBtnwidth = (int) (mBtnHeigth * 4.0641);

		int mW = width - 2 * mBtnwidth;

		RelativeLayout.LayoutParams mNormalModeParams = new RelativeLayout.LayoutParams(
				mBtnwidth, mBtnHeigth);
		mNormalModeParams.setMargins((int) (mW * 0.4), (int) (height * 0.68),
				0, 0);
		mNormalMode_btn.setLayoutParams(mNormalModeParams);

		RelativeLayout.LayoutParams mMiddleModeParams = new RelativeLayout.LayoutParams(
				mBtnwidth, mBtnHeigth);
		mMiddleModeParams.setMargins((int) (mW * 0.6 + mBtnwidth),
				(int) (height * 0.68), 0, 0);
		mMiddleMode_btn.setLayoutParams(mMiddleModeParams);

		RelativeLayout.LayoutParams mBackParams = new RelativeLayout.LayoutParams(
				(int) (height * 0.17), (int) (height * 0.17));
		mBackParams.setMargins((int) (width * 0.8), (int) (height * 0.07), 0, 0);
		mBack.setLayoutParams(mBackParams);

		// 设置弹窗的宽度和高度
		popupWindow = new PopupWindow(view, MyApplication.width,
				MyApplication.height, true);
		popupWindow.setTouchable(true);

		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
				return false;
			}
		});

		// 设置背景图片
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popubg));
		// Leaves the window at full opacity, unlike the chooser's 0.3.
		backgroundAlpha(1f);
		// 关闭时恢复背景透明度
		popupWindow.setOnDismissListener(new poponDismissListener());

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 显示弹窗
		popupWindow.showAsDropDown(view);

		// 加上动画效果
		Animation an = AnimationUtils.loadAnimation(MainActivity.this,
				R.anim.popualpha);
		mPopup_root.setAnimation(an);

		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				popupWindow.dismiss();
			}
		});
	}

	class HelpListener implements View.OnClickListener
	{
		@Override
		public void onClick(View arg0)
		{
			intent.setClass(MainActivity.this, com.elnodex.HelpActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);

		}

	}

	class VideoHelpListener implements View.OnClickListener
	{
		@Override
		public void onClick(View arg0)
		{
			Intent intent = new Intent(MainActivity.this,
					com.elnodex.MainVideoPlayer.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);

		}

	}

	/**
	 * Flips lagselect between 1 and 2, saving the new value and swapping the icon at once; with
	 * any other stored value a click does nothing.
	 */
	class LanguageListener implements View.OnClickListener
	{
		@Override
		public void onClick(View arg0)
		{
			if (lagselect == 1)
			{
				language.setImageResource(R.drawable.english);
				MyApplication.userInfo.edit().putInt("language", 2).commit();
				lagselect = MyApplication.userInfo.getInt("language", 2);

			}
			else if (lagselect == 2)
			{
				language.setImageResource(R.drawable.chinese);
				MyApplication.userInfo.edit().putInt("language", 1).commit();
				lagselect = MyApplication.userInfo.getInt("language", 1);

			}

		}
	}

	/**
	 * Sets the alpha of this activity's whole window, from 0 (transparent) to 1 (opaque); popups
	 * have windows of their own and are not dimmed by it.
	 */
	public void backgroundAlpha(float bgAlpha)
	{

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	@Override
	protected void onResume() {
		// Sets the listener and context again on every resume, so the static camera reports to
		// this instance whenever it returns to the foreground.
		if (boardKind == 3)
		{
			camera.set_live_listener(this);
			camera.setContext(this);
		}
		super.onResume();
	}
	
	
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@SuppressLint("MissingPermission")
	@Override
	protected void onDestroy()
	{
		// Stops the video only while play_status is true, then disconnects and calls exitApk, in
		// that order.
		if (boardKind == 3)
		{
			if (camera.play_status)
				camera.stop_video();
			camera.disconnect();
			camera.exitApk();
		}

		System.exit(0);
		ActivityManager activityMgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);   
		activityMgr.killBackgroundProcesses(getPackageName());
		System.exit(0);
		super.onDestroy();

	}
}
