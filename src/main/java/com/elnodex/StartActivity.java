/*
 * Shows live camera video alongside on-screen flight controls and, when the remote preference is
 * off, streams a 10-byte control frame over the camera manager's serial link every 40 ms. Sliders
 * (AirSld), press-and-hold keys and toggle buttons write into static stick values and the Data*
 * flag fields. The timer task in sendMessage reads those values, packs them into targets with a
 * check byte and passes the frame to camera_mgr.serialWrite. CameraManage callbacks post numbered
 * messages to UI_Handler, which applies the view changes on the main thread. onCreate connects and
 * lays out the views, and onResume polls every 250 ms until the camera is connected and then
 * starts the sender. onPause closes the serial port and the Wi-Fi receiver, and onDestroy stops
 * the timers and detaches this activity from the camera manager.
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
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvevan.utils.FileManageSys;
import com.elnodex.track.DrawingWithBezier;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends BaseActivity implements CameraManage.live_ui_listerner {

    /**
     * Screen width and height are copied from MyApplication when the object is built; every size
     * and margin computed in viewLocation, GravityListener and D3Listener is scaled from these two
     * values.
     */
    private int X = MyApplication.width;
    private int Y = MyApplication.height;

    /**
     * Set to the newest instance in onCreate and not cleared anywhere in this class.
     */
    public static StartActivity Oldinstance = null;

    private ImageView track, back, takeoff, landing, gravity, d3, resettune;
    private FrameLayout wholelayout;
    private LinearLayout trackrate_layout;
    private LinearLayout aircraftlayout, d3layout;
    private SurfaceView video_view;
    /**
     * Second video surface, shown only while selectd3 is true; viewLocation places it in the right
     * part of the screen so it mirrors the shrunken main surface that D3Listener places on the
     * left.
     */
    public static SurfaceView video_view_r;
    private ImageView vga;
    private Seekbar_package package1, package2, package3, package4;
    /**
     * Left slider; viewLocation puts it at 11% of the width, and in mode 2 it drives throttle
     * while in mode 1 it drives forward/back (see slidercurrent).
     */
    public static AirSld show1;
    /**
     * Right slider at 60% of the width; gravityHideSilder hides it in mode 2 because the tilt
     * overlay covers that half.
     */
    public static AirSld show2;
    private TextView upl, leftl, upr, leftr;
    private ImageView photo, record, files, turnleft_rigth, turnright_rigth, speed, mode;
    private ImageView hide;

    private ImageView up_left, down_left, rotation_left, rotation_rigth, up_right, down_rigth, mMiddleThro_Grivity;
    private ImageView wifi, stop;
    private RelativeLayout up_left_ll, down_left_ll, rotation_left_ll, rotation_rigth_ll,up_right_ll, down_rigth_ll, turnleft_rigth_ll, turnright_rigth_ll;

    private TextView record_time;

    public static ImageView trackball;

    private ImageView tra_mid;

    /**
     * Frame buffer shared with the sender timer thread and overwritten in place on every 40 ms
     * tick; byte 9 is a check byte computed from bytes 0 to 8.
     */
    public static byte targets[] = new byte[10];

    /**
     * Stick values applied the moment a key goes down: 0x24 is 36 and 0xdb is 219, which sum to
     * 255 and so sit the same distance either side of the 128 centre. After MPRESSTIME (1000 ms)
     * of holding, the key's timer moves the value on to Min (0) or Max (255).
     */
    private final int mShortPressmin = 0x24;
    private final int mShortPressMax = 0xdb;
    private final static int MPRESSTIME = 1000;
    /**
     * One timer per on-screen key, created on ACTION_DOWN and cancelled on ACTION_UP, so only a
     * hold longer than one second reaches the full-scale value.
     */
    private Timer mPressLeftTTimer;
    private Timer mPressLeftBTimer;
    private Timer mPressLeftLTimer;
    private Timer mPressLeftRTimer;
    private Timer mPressRigthTTimer;
    private Timer mPressRigthBTimer;
    private Timer mPressRigthLTimer;
    private Timer mPressRigthRTimer;
    /**
     * Read once when the object is built, defaulting to true. True selects the video-only layout,
     * leaves the key touch listeners unset and keeps onResume from starting the frame sender.
     */
    boolean isRemote = MainActivity.mRemotePreferen.getBoolean("mRemote", true);

    /**
     * True while track mode is active; entering happens in onClickFunc (R.id.track) and leaving in
     * onClick (R.id.back) or onDestroy. While true, stopSendMsg and the back button leave the
     * frame sender running.
     */
    public static boolean isTrack = false;
    /**
     * Set while a delayed turnup reset from keyPressturnup is pending, so repeated key presses do
     * not queue more resets.
     */
    public static boolean isTimeout = false;
    private int Max = 255;
    /**
     * Neutral stick value; initcurrent2 and every key release return the sticks here.
     */
    private int Middle = 128;
    private int Min = 0;

    /**
     * userInfo ("test_info") holds "language" and "values" (control mode 1 or 2); userInfocount is
     * the default preference file, where the reset-trim button writes the trim values.
     */
    private SharedPreferences userInfo, userInfocount;
    private String photopath = FileManageSys.get_snapshot_path();
    private String videopath = FileManageSys.get_record_path();
    private WifiStateReceiver wifistatereceiver = null;
    private IntentFilter filter;
    /**
     * Taken from MainActivity, so connection state, video playback, recording and the serial port
     * outlive this screen and are shared with other screens.
     */
    private CameraManage camera_mgr = MainActivity.camera;

    /**
     * The 40 ms frame sender created by sendMessage; timersend is static, and every stop path
     * requires both objects to be non-null before it cancels them and sets both back to null.
     */
    TimerTask mTimerTask;
    public static Timer timersend;
    /**
     * Message codes for UI_Handler; the other codes it handles (2, 4, 5, 6, 7, 9, 10) are written
     * as literals by the camera callbacks and the case 9 worker.
     */
    private static final int TIME_UPDATE = 100;
    public static final int TIME_TURNUP = 101;
    /**
     * Added into frame byte 4: 64 while turnup is active and 0 otherwise.
     */
    public static int Data4_6rollover;

    /**
     * Recreated in each onCreate on the main thread, so messages sent from timer threads and
     * camera callbacks are handled on the UI thread; it is static so the static timer helpers can
     * post to it.
     */
    public static Handler UI_Handler;
    /**
     * Control mode loaded from the "values" preference: 1 or 2 decides which slider and which key
     * pair drive elev and which drive thro.
     */
    public static int selectmode;
    public static WifiInfo wifiInfo;

    public static boolean headbool = false;
    public static boolean speedbool = false;
    public static boolean turnupbool;
    /**
     * One-shot 3-second timer started by StartTurnupTimer; it may only be cancelled through
     * StopTurnupTimer while turnupbool is still true.
     */
    public static Timer turnuptimer;
    private boolean gravitybool;
    private boolean hideswitch;
    public static boolean selectd3;
    /**
     * Times are formatted to whole seconds, so pause and restart stamps differ by a whole number
     * of seconds when onRestart parses them back.
     */
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * True while wifistatereceiver is registered, so it is registered once and onPause unregisters
     * it only when registered.
     */
    boolean isConnect = false;
    private boolean isVga = false;
    public static ImageView head;
    public static ImageView turnup;

    Date pauseDate;
    Date restartDate;
    String pauseTime = "";
    String restartTime = "";
    /**
     * Time away from the screen, split into days, hours, minutes and seconds by onRestart.
     */
    long day = 0;
    long hour = 0;
    long min1 = 0;
    long sec1 = 0;
    /**
     * Track speed level, clamped to 0..2 in onTrackClick.
     */
    private int rate = 0;

    /**
     * Slider edge length in pixels, set to half the screen height in viewLocation.
     */
    public static float size;
    /**
     * Layout bases taken from MyApplication: left slider margin is 11% of the width, text size 5%
     * of the height, and the slider top a quarter of the height (integer division, so 1080 gives
     * 270).
     */
    public static double marginleft = MyApplication.width * 0.11;
    public static double textSize = (float) (MyApplication.height * 0.05);
    public static double margintop = MyApplication.height / 4;
    private Accelerate acc;
    /**
     * Flag values summed into frame bytes 5 to 8; the digits in each name match the byte the
     * sender puts it in, and the values set here (8, 16, 32, 64, 128) are single bits of that
     * byte.
     */
    private int Data5_6mode;
    private int Data5_7speed;
    private int Data6_6photo;
    private int Data6_7record;
    private int Data7_6takeoff;
    public static int Data7_7head;
    private int Data8_3landing;
    private int Data8_4onestop;
    private int Data8_5tinyreset;

    /**
     * Recording clock: the timer thread advances sec and min, and the TIME_UPDATE handler shows
     * the zero-padded strings m and s.
     */
    public static int sec = 0;
    public static int min = 0;
    public static String s;
    public static String m;
    public static Timer timer;
    /**
     * Language choice read from "language" (default 1); 1 selects the R.string.*ch labels and any
     * other value the *en labels in slidercurrent.
     */
    private int lagselect = -1;


    /**
     * Hides the four left key images and, through rightPressKeyInvisble, the right key images and
     * their touch containers; the left touch containers keep their current visibility.
     */
    public void pressViewHide(){
        up_left.setVisibility(View.GONE);
        down_left.setVisibility(View.GONE);
        rotation_left.setVisibility(View.GONE);
        rotation_rigth.setVisibility(View.GONE);
        up_right.setVisibility(View.GONE);
        down_rigth.setVisibility(View.GONE);
        turnleft_rigth.setVisibility(View.GONE);
        turnright_rigth.setVisibility(View.GONE);
        rightPressKeyInvisble();
    }

    /**
     * Shows all eight key images and all eight touch containers; each key touch listener calls
     * this when gravity mode is off.
     */
    public void pressViewVisible(){
        up_left.setVisibility(View.VISIBLE);
        down_left.setVisibility(View.VISIBLE);
        rotation_left.setVisibility(View.VISIBLE);
        rotation_rigth.setVisibility(View.VISIBLE);

        up_left_ll.setVisibility(View.VISIBLE);
        down_left_ll.setVisibility(View.VISIBLE);
        rotation_left_ll.setVisibility(View.VISIBLE);
        rotation_rigth_ll.setVisibility(View.VISIBLE);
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
     * Layout for tilt control in mode 2: the overlay covers the right half, so only the left keys
     * and their containers stay visible.
     */
    public void gravityPressKeyState(){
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
     * Mirror of gravityPressKeyState for mode 1, where the overlay covers the left half and only
     * the right keys remain.
     */
    public void gravityPressKeyState1(){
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
     * Builds the screen in a fixed order: views are bound and positioned first, preferences are
     * read, and slidercurrent sets the slider modes that initcurrent2 then checks. It picks the
     * remote or manual layout, starts or attaches the camera connection, creates UI_Handler and
     * wires listeners. The key touch listeners are only attached in manual mode.
     */
    @SuppressLint({"HandlerLeak", "ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this window is shown, so the screen does not sleep during
        // flight.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_start);

        Oldinstance = this;
        initView();
        viewLocation();

        userInfo = getSharedPreferences("test_info", MODE_PRIVATE);
        // Loaded before slidercurrent runs, because slidercurrent picks the label language from
        // it.
        lagselect = userInfo.getInt("language", 1);
        userInfocount = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        slidercurrent();
        initcurrent2();
        // Remote layout: all flight controls are hidden and only the 3D toggle, back, Wi-Fi and
        // files buttons stay visible.
        if (isRemote){
            hide.setVisibility(View.GONE);
            allViewHide();
            pressViewHide();
            d3layout.setVisibility(View.VISIBLE);
            d3.setVisibility(View.VISIBLE);
            d3.setOnClickListener(new D3Listener());
            back.setVisibility(View.VISIBLE);
            wifi.setVisibility(View.VISIBLE);
            files.setVisibility(View.VISIBLE);
            hide.setImageResource(R.drawable.hide_press);
        }else {
            vga.setVisibility(View.VISIBLE);
            if (gravitybool == false) {
                pressViewVisible();
                d3layout.setVisibility(View.GONE);
                d3.setVisibility(View.GONE);
                stop.setVisibility(View.VISIBLE);
                // The stop key reacts only to a long press, so a brief touch does not send the
                // stop flag.
                stop.setOnLongClickListener(new LandingLister());
                takeoff.setVisibility(View.VISIBLE);
                takeoff.setOnClickListener(new TakeOffListener());
                landing.setVisibility(View.VISIBLE);
                landing.setOnClickListener(new OneLandingKeyListener());
            }
            allViewVisible();
            hide.setVisibility(View.GONE);
        }

        // selectd3 is static and could still be true from an earlier instance, so 3D mode starts
        // off.
        selectd3 = false;
        // Wi-Fi RSSI and state changes are the actions the receiver gets once it is registered by
        // UI_Handler case 5 or onResume.
        filter = new IntentFilter();
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        File photofolder = new File(photopath);
        File videofolder = new File(videopath);
        // mkdirs also creates any missing parent folders of the snapshot and record paths.
        if (!photofolder.exists()) {
            photofolder.mkdirs();
        }

        if (!videofolder.exists()) {
            videofolder.mkdirs();
        }
        // This activity becomes the camera listener before connect is called, so the result of the
        // connection arrives at on_connect here.
        camera_mgr.set_live_listener(this);
        camera_mgr.setContext(this);
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        // If not yet connected, connect and wait for on_connect; if already connected from an
        // earlier screen, attach the surface at once.
        if (false == camera_mgr.connect_status) {
            camera_mgr.connect();
        }
        else {
            video_view.setVisibility(View.VISIBLE);
            camera_mgr.set_video_view(video_view);
        }
        UI_Handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    // Shows the m:s strings the clock timer prepared just before it sent this
                    // message.
                    case TIME_UPDATE:
                        record_time.setText(m + ":" + s);

                        break;
                    // Reached 3 s after turnup started. StopTurnupTimer is called while turnupbool
                    // is still true so it can cancel; then byte 4's rollover flag is cleared.
                    case TIME_TURNUP:
                        StopTurnupTimer();
                        Data4_6rollover = 0;
                        turnup.setImageResource(R.drawable.turnup_off);
                        turnupbool = false;
                        break;
                    // Any on_connect result other than 9 lands here: recording and playback are
                    // stopped, both surfaces hidden, 3D mode left and the serial port closed.
                    case 2:
                        if (camera_mgr.record_status()) {
                            camera_mgr.stopRecord();
                        }
                        if (true == CameraManage.play_status) {
                            camera_mgr.stop_video();
                            video_view.setVisibility(View.GONE);
                            video_view_r.setVisibility(View.GONE);
                            d3.setImageResource(R.drawable.d3_off);
                            selectd3 = false;
                        }
                        camera_mgr.closeSerial();
                        break;

                    // Video result 4 from on_video: hides both surfaces and stops any recording.
                    case 4:
                        video_view.setVisibility(View.GONE);
                        video_view_r.setVisibility(View.GONE);
                        if (camera_mgr.record_status()) {
                            camera_mgr.stopRecord();
                        }
                        break;
                    // The Wi-Fi receiver is registered here or by onResume's connection check,
                    // once. isConnect records that it is registered, so onPause unregisters only
                    // then.
                    case 5:

                        // Video result 5: the main surface reappears, and the right surface only
                        // if 3D mode is on.
                        video_view.setVisibility(View.VISIBLE);
                        if (selectd3) {
                            video_view_r.setVisibility(View.VISIBLE);
                        }
                        if (!isConnect) {
                            wifistatereceiver = new WifiStateReceiver(StartActivity.this, wifi);
                            registerReceiver(wifistatereceiver, filter);
                            isConnect = true;
                        }
                        break;
                    // Recording started (on_record result 1 or more). The old clock is cancelled
                    // before a new one starts, so only one timer counts.
                    case 6:
                        record.setImageResource(R.drawable.record_press);
                        record_time.setVisibility(View.VISIBLE);
                        StopTimerTask();
                        StartTimerTask();
                        break;
                    // Recording stopped: the clock is cancelled and the label reset to the
                    // R.string.time text.
                    case 7:
                        StopTimerTask();
                        record_time.setVisibility(View.GONE);
                        record_time.setText(R.string.time);
                        record.setImageResource(R.drawable.record_off);
                        break;
                    // Connection result 9. The HTTP query runs on a new thread because getHtml
                    // blocks, and Android rejects network calls on the main thread.
                    case 9:
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Asks the board for its comm_baud parameter as JSON over HTTP on
                                // port 80.
                                String json = StartActivity.getHtml("http://" + MyApplication.boardHost("192.168.1.1") + ":80/get_params.cgi?comm_baud=&user=admin&pwd=&json=1");
                                // No answer: nothing to check, as with an answer that is no JSON.
                                if (json == null)
                                    return;
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    // A missing comm_baud key makes getString throw JSONException,
                                    // which is caught below and only logged.
                                    int baudrate = Integer.parseInt(jsonObject.getString("comm_baud"));
                                    // A reported value of 6 lets video playback and the serial
                                    // port start. Any other value shows a notice, asks the board
                                    // to store 6 and reboot, then drops the connection.
                                    if (baudrate == 6) {
                                        camera_mgr.play_video(video_view);
                                        camera_mgr.openSerial();
                                    } else {
                                        // The worker thread cannot show a Toast itself, so message
                                        // 10 has UI_Handler show it on the main thread.
                                        StartActivity.UI_Handler.sendEmptyMessage(10);
                                        StartActivity.getHtml("http://" + MyApplication.boardHost("192.168.1.1") + ":80/set_params.cgi?comm_baud=6&user=admin&pwd=&reboot=1&save=1");
                                        camera_mgr.disconnect();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        break;
                    case 10:
                        Toast.makeText(StartActivity.this, getString(R.string.baudreset), Toast.LENGTH_LONG).show();
                        break;
                }
            }
        };

        gravity.setOnClickListener(new GravityListener());

        hide.setOnClickListener(new HideListener());

        mode.setOnClickListener(new ModeListener());
        speedbool = false;
        headbool = false;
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
     * Sends a GET with a 5 s connect timeout and returns the body decoded as UTF-8 only for status
     * 200. Any other status, such as 404, or an IOException gives null. The finally block
     * disconnects in every case.
     */
    private static String getHtml(String path) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(path);//创建URL
            connection = (HttpURLConnection) url.openConnection();//打开连接
            connection.setRequestMethod("GET");//设置请求方式
            connection.setConnectTimeout(5000);//设置超时时间
            int code = connection.getResponseCode();//获得响应码
            if (code == 200) {//请求成功
                InputStream inStream = connection.getInputStream();//获取输入流
                byte[] data = read(inStream);//读取数据
                String html = new String(data, "UTF-8");//将二进制数据转化为字符串
                return html;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    /**
     * 将输入流内部的数据读取到内存当中
     */
    private static byte[] read(InputStream inStream) throws IOException {
        // Copies the stream in 1024-byte chunks until read returns -1, then closes it; a 2500-byte
        // body is read as 1024, 1024 and 452 bytes.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        inStream.close();
        return outputStream.toByteArray();
    }

    /**
     * Counterpart of rightPressKeyInvisble: shows the four right key images and their touch
     * containers.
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
     * Click dispatcher for the back, files, record, photo and vga buttons, chosen by view id.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // In track mode, back only leaves track mode and restores the normal controls; it
                // does not close the screen.
                if (isTrack) {
                    isTrack = false;
                    allViewVisible();
                    rightPressKeyVisible();
                    stop.setVisibility(View.VISIBLE);
                    trackrate_layout.setVisibility(View.GONE);
                    newtrackview.setVisibility(View.GONE);
                    DrawingWithBezier.endAnimer();
                    // Puts the stop key back at the top centre with the same size viewLocation
                    // gives it, replacing the smaller track-mode placement.
                    FrameLayout.LayoutParams stopParams = setlayout((X / 2 - (X * 0.07) / 2), margintop, (X * 0.07), (Y * 0.14));
                    stop.setLayoutParams(stopParams);
                    stop.setImageResource(R.drawable.btnstop_nor);
                    // With tilt control still on, the overlay returns and the half it covers stays
                    // hidden: in mode 2 the right slider and right keys, otherwise the mode-1 key
                    // set and the left slider.
                    if (gravitybool == true) {
                        mMiddleThro_Grivity.setVisibility(View.VISIBLE);

                        if (selectmode == 2) {
                            show2.setVisibility(View.GONE);
                            rightPressKeyInvisble();
                        } else {
                            gravityPressKeyState1();
                            gravityHideSilder();
                        }
                    }
                } else {
                    if (!isRemote) {
                        // In manual mode the screen closes only when both sender objects exist;
                        // they are cancelled and set to null first so onResume on a later screen
                        // can start a fresh sender.
                        if (timersend != null && mTimerTask != null && (isTrack == false)) {
                            timersend.cancel();
                            timersend = null;
                            mTimerTask.cancel();
                            mTimerTask = null;
                            finish();
                            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
                        }
                    } else {
                        finish();
                        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
                    }
                }
                break;
            case R.id.files:
                Intent intent = new Intent(this, FilesActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
                break;
            // Recording needs playing video. Start and stop update the button and clock at once;
            // on_record may later post 6 or 7, which repeat the same view changes.
            case R.id.record:
                if (CameraManage.play_status == true) {
                    if (camera_mgr.record_status() == false) {
                        camera_mgr.startRecord();
                        record.setImageResource(R.drawable.record_press);
                        record_time.setVisibility(View.VISIBLE);

                        StopTimerTask();
                        StartTimerTask();
                    } else {
                        camera_mgr.stopRecord();
                        record_time.setVisibility(View.GONE);
                        record_time.setText(R.string.time);
                        record.setImageResource(R.drawable.record_off);
                        StopTimerTask();
                    }
                } else {
                    Toast.makeText(this, "The camera is not connected", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.take_photo:

                if (CameraManage.play_status == true) {
                    // The confirmation Toast is shown as soon as snapshot() returns; its result is
                    // not checked here.
                    camera_mgr.snapshot();
                    Toast.makeText(this, "Save successfully ...", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "The camera is not connected", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.vga:
                // Only the icon changes here; isVga is not read by any other code in this class.
                isVga = !isVga;
                if (isVga) {
                    vga.setImageResource(R.drawable.p720);
                } else
                    vga.setImageResource(R.drawable.vga);

                break;
        }
    }

    /**
     * Relays video results 3, 4 and 5 to the main thread; UI_Handler has no case 3, so that one
     * changes nothing there.
     */
    @Override
    public void on_video(int error, int res) {
        switch (res) {
            case 3:
                UI_Handler.sendEmptyMessage(3);
                break;
            case 4:
                UI_Handler.sendEmptyMessage(4);
                break;
            case 5:
                UI_Handler.sendEmptyMessage(5);
                break;
        }
    }

    /**
     * Result 9 starts the comm_baud check in UI_Handler; every other result runs the teardown in
     * case 2.
     */
    @Override
    public void on_connect(int error, int res) {
        switch (res) {
            case 9:
                UI_Handler.sendEmptyMessage(9);
                break;
            default:
                UI_Handler.sendEmptyMessage(2);
                break;
        }
    }

    /**
     * A result of 1 or more is treated as recording started (message 6), anything else as stopped
     * (message 7).
     */
    @Override
    public void on_record(int result) {
        if (result >= 1) {
            UI_Handler.sendEmptyMessage(6);
        } else {
            UI_Handler.sendEmptyMessage(7);
        }
    }

    /**
     * Brings the record button in line with the camera manager's real state, then polls every 250
     * ms until the camera is connected and video is set up. In manual mode it also reopens the
     * serial port and starts the frame sender if none is running.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (camera_mgr.record_status()) {
            record.setImageResource(R.drawable.record_press);
            record_time.setVisibility(View.VISIBLE);
        } else {
            // Not recording, so the clock counters go back to zero for the next recording.
            record.setImageResource(R.drawable.record_off);
            record_time.setVisibility(View.GONE);
            record_time.setText(R.string.time);
            sec = 0;
            min = 0;
        }
        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // handler自带方法实现定时器
                handler.postDelayed(this, 250);
                // The repost just above is queued before this check, so while disconnected the
                // loop keeps running. Once connected, removeCallbacks below drops that queued
                // repost and the loop ends after a single connected pass.
                if (!camera_mgr.connect_status) {
                    camera_mgr.connect();
                } else {
                    if (camera_mgr.connect_status) {
                        video_view.setVisibility(View.VISIBLE);
                        camera_mgr.set_video_view(video_view);
                    }
                    // Video already playing: show the surfaces again and redraw the last frame
                    // instead of restarting playback.
                    if (camera_mgr.play_status) {
                        video_view.setVisibility(View.VISIBLE);
                        if (selectd3) {

                            video_view_r.setVisibility(View.VISIBLE);
                        }
                        camera_mgr.show_last_view();
                    }
                    if (camera_mgr.connect_status) {
                        if (!camera_mgr.play_status) {
                            camera_mgr.play_video(video_view);
                        }
                        if (!isConnect) {
                            wifistatereceiver = new WifiStateReceiver(StartActivity.this, wifi);
                            registerReceiver(wifistatereceiver, filter);
                            isConnect = true;
                        }
                    }
                    handler.removeCallbacks(this);
                }
            }
        };
        handler.postDelayed(runnable, 250);

        // The frame sender is only used in manual mode, and only started when it is not already
        // running. timersend is static, so a sender from an earlier visit is kept.
        // Its next frame reopens the serial port that onPause closed.
        if (!isRemote) {
            camera_mgr.resumeSerial();
            if (timersend == null) {
                sendMessage();
            }
        }
    }

    /**
     * Measures the time away from this screen using pauseTime from onPause. Example: a gap of
     * 90061000 ms gives day 1, hour 1, min1 1, sec1 1. Because both stamps are whole seconds, the
     * reset below needs a gap of at least 6 s. An unparseable stamp lands in the catch and nothing
     * is reset.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        restartTime = df.format(new Date());

        try {
            pauseDate = df.parse(pauseTime);
            restartDate = df.parse(restartTime);
            long diff = restartDate.getTime() - pauseDate.getTime();
            day = diff / (24 * 60 * 60 * 1000);
            hour = (diff / (60 * 60 * 1000) - day * 24);
            min1 = (diff / (60 * 1000) - day * 24 * 60 - hour * 60);
            sec1 = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min1 * 60);
            // After more than 5 s away, the takeoff and headless flags in byte 7 are cleared and
            // their icons reset, so a stale state is not resent when the sender resumes.
            if (diff / 1000 > 5) {
                Data7_6takeoff = 0;
                Data7_7head = 0;
                headbool = false;
                head.setImageResource(R.drawable.head_off);
                takeoff.setImageResource(R.drawable.takeoff_nor);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the frame sender only in manual mode and outside track mode; both objects are set to
     * null so onResume's null check can start a new one.
     */
    public void stopSendMsg() {
        if (timersend != null && mTimerTask != null && (isTrack == false) && (isRemote == false)) {
            timersend.cancel();
            timersend = null;
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Releases what the screen holds while hidden: the video surface, and, when connected, the
     * serial port and the Wi-Fi receiver. It also turns tilt control off. The "values" preference
     * is set to 2 on every pause, so the next slidercurrent reads mode 2.
     */
    @Override
    protected void onPause() {
        super.onPause();
        userInfo.edit().putInt("values", 2).apply();
        pauseTime = df.format(new Date());
        camera_mgr.set_video_view(null);
        if (camera_mgr.connect_status) {
            // The sender may keep ticking while paused; onResume reopens the port through
            // resumeSerial.
            camera_mgr.closeSerial();
            if (isConnect) {
                this.unregisterReceiver(wifistatereceiver);
                isConnect = false;
            }
        }
        // Tilt control is switched off on pause: the accelerometer input ends and both sliders,
        // their labels and all keys come back.
        if (gravitybool) {
            acc.endGravity();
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

    @Override
    protected void onDestroy() {
        // Same condition as stopSendMsg: the sender is only stopped in manual mode and outside
        // track mode. The screen leaves track mode first, so it is stopped in track mode too, and
        // the next screen does not start in track mode.
        isTrack = false;
        if (timersend != null && mTimerTask != null && (isTrack == false) && (isRemote == false)) {
            timersend.cancel();
            timersend = null;
            mTimerTask.cancel();
            mTimerTask = null;
        }
        // A recording still running would otherwise continue after the screen is gone, so it is
        // stopped here.
        if (camera_mgr.record_status()) {
            camera_mgr.stopRecord();
        }
        // Ends both sliders and cancels AirSld's static timer, which is shared by both sliders.
        show1.exitSld();
        show2.exitSld();
        AirSld.mTimer.cancel();
        // Detaches the listener, context and surface so the shared camera manager keeps no
        // reference to this destroyed activity.
        camera_mgr.set_live_listener(null);
        camera_mgr.setContext(null);
        camera_mgr.set_video_view(null);
        super.onDestroy();
    }

    private DrawingWithBezier newtrackview;

    /**
     * Binds every view field by id; it has to run before viewLocation and any other method that
     * touches these views.
     */
    public void initView() {
        trackball = (ImageView) findViewById(R.id.newtrackball);
        trackrate_layout = (LinearLayout) findViewById(R.id.newtrackrate_layout);
        tra_mid = (ImageView) findViewById(R.id.newtra_mid);
        newtrackview = (DrawingWithBezier) findViewById(R.id.newtrackview);
        vga = (ImageView) findViewById(R.id.vga);
        wholelayout = (FrameLayout) findViewById(R.id.wholelayout);
        d3layout = (LinearLayout) findViewById(R.id.vrlayout);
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
        aircraftlayout = (LinearLayout) findViewById(R.id.aircraftlayout);
        d3 = (ImageView) findViewById(R.id.d3);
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
        video_view = (SurfaceView) findViewById(R.id.sView);
        video_view_r = (SurfaceView) findViewById(R.id.sView_r);

        package1 = (Seekbar_package) findViewById(R.id.package1);
        package2 = (Seekbar_package) findViewById(R.id.package2);
        package3 = (Seekbar_package) findViewById(R.id.package3);
        package4 = (Seekbar_package) findViewById(R.id.package4);
    }

    /**
     * Builds FrameLayout params with left and top margins (doubles are truncated, so 12.9 becomes
     * 12). A width or height of 0 keeps WRAP_CONTENT. Passing WRAP_CONTENT itself (-2) is not 0,
     * so it is assigned and gives the same result.
     */
    private FrameLayout.LayoutParams setlayout(double marginleft, double margintop, double width, double height) {
        FrameLayout.LayoutParams paramsz = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsz.setMargins((int) marginleft, (int) margintop, 0, 0);
        if (width != 0) paramsz.width = (int) width;
        if (height != 0) paramsz.height = (int) height;
        return paramsz;
    }

    /**
     * Same as setlayout but builds RelativeLayout params, so the key images can use
     * addRule(CENTER_IN_PARENT) inside their touch containers.
     */
    private RelativeLayout.LayoutParams setlayoutPress(double marginleft, double margintop, double width, double height) {
        RelativeLayout.LayoutParams paramszpress = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramszpress.setMargins((int) marginleft, (int) margintop, 0, 0);
        if (width != 0) paramszpress.width = (int) width;
        if (height != 0) paramszpress.height = (int) height;
        return paramszpress;
    }

    RelativeLayout.LayoutParams paramsRation_left;
    RelativeLayout.LayoutParams paramsRation_right;
    RelativeLayout.LayoutParams paramsTurnRigthL;

    /**
     * view size & location
     */
    public void viewLocation() {
        aircraftlayout.getLayoutParams().height = (int) (Y * 0.1);
        d3.getLayoutParams().width = (int) (Y * 0.1 * 1.6);
        photo.getLayoutParams().width = (int) (Y * 0.1 * 1.6);
        record.getLayoutParams().width = (int) (Y * 0.1 * 1.6);
        turnup.getLayoutParams().width = (int) (Y * 0.1 * 1.6);
        speed.getLayoutParams().width = (int) (Y * 0.1 * 1.6);
        back.getLayoutParams().width = (int) (Y * 0.1 * 1.6);
        vga.getLayoutParams().width = (int) (Y * 0.1 * 1.6);

        float scale = getResources().getDisplayMetrics().density;

        // Side buttons have a 1.6:1 aspect ratio: width 12% of the height and height that width
        // divided by 1.6.
        double bntW = Y * 0.12;
        double bntH = Y * 0.12 / 1.6;

        FrameLayout.LayoutParams params = setlayout((int) (X * 0.01), (int) (Y - 30 - Y * 0.05), FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        record_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textSize);
        record_time.setLayoutParams(params);

        // Takeoff background band spans 2/5 of the width, centred: on 1920 px it is 768 wide with
        // 576 px on each side.
        int mTakeOffBgWidth = (X * 2) / 5;
        int mTakeoffBgLeft = (X - mTakeOffBgWidth) / 2;
        double mHeadMarginTop = (Y - bntH);

        setlayout(mTakeoffBgLeft, (int) (Y - 15 - Y * 0.05 - Y * 0.35 / 1.5), mTakeOffBgWidth, (int) (Y * 0.15));

        //landing
        FrameLayout.LayoutParams paramsonekey = new FrameLayout.LayoutParams((int) (X * 0.07), (int) (Y * 0.14));
        // Landing and takeoff share a width of 7% of the screen, centred horizontally: on 1920 px
        // the left margin is 960 - 67.2, truncated to 892.
        paramsonekey.setMargins((int) (X / 2 - (X * 0.07) / 2), (int) (Y - Y * 0.15 - Y * 0.18), 0, 0);
        landing.setLayoutParams(paramsonekey);
        FrameLayout.LayoutParams paramsonekeytakeoff = new FrameLayout.LayoutParams((int) (X * 0.07), (int) (Y * 0.14));
        paramsonekeytakeoff.setMargins((int) (X / 2 - (X * 0.07) / 2), Y / 2, 0, 0);
        takeoff.setLayoutParams(paramsonekeytakeoff);

        FrameLayout.LayoutParams paramsg = setlayout(X * 0.01, (Y - 30 - Y * 0.05 - Y * 0.12 / 1.6), bntW, bntH);
        gravity.setLayoutParams(paramsg);

        //校准
        FrameLayout.LayoutParams paramres = setlayout((int) (X * 0.01), (int) (Y - 30 - Y * 0.05 - Y * 0.12 / 1.6 * 2 - Y * 0.01), bntW, bntH);
        resettune.setLayoutParams(paramres);

        //添加wifi files
        FrameLayout.LayoutParams paramfil = setlayout(X - X * 0.01 - Y * 0.12, mHeadMarginTop - bntH - Y * 0.01, bntW, bntH);
        files.setLayoutParams(paramfil);

        FrameLayout.LayoutParams paramswif = setlayout(X - X * 0.01 - Y * 0.12, mHeadMarginTop, bntW, bntH);
        wifi.setLayoutParams(paramswif);

        // Converts 40 dp to pixels with the display density; at density 2.0 this is 80 px, and the
        // +0.5 rounds to the nearest pixel.
        int seekbarheight = (int) (40 * scale + 0.5f);

        //add headless
        FrameLayout.LayoutParams paramshea = setlayout(0.38 * X, mHeadMarginTop, bntW * 0.95, bntH);
        head.setLayoutParams(paramshea);

        //changlemode
        FrameLayout.LayoutParams paramsmod = setlayout(0.46 * X, mHeadMarginTop, bntW * 0.95, bntH);
        mode.setLayoutParams(paramsmod);

        track.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams paramsTrack = setlayout(0.54 * X, mHeadMarginTop, bntW * 0.95, bntH);
        track.setLayoutParams(paramsTrack);

        //set video
        video_view.getLayoutParams().width = X;
        // The main video surface starts full screen; D3Listener shrinks it for 3D mode and
        // restores these sizes afterwards.
        video_view.getLayoutParams().height = Y;
        FrameLayout.LayoutParams paramsviewr = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The right surface is 36% of the width by 63.9% of the height. It starts at 52.3% of the
        // width and 19.5% of the height, mirroring the left placement (11.7%) that D3Listener
        // gives the main surface, so both end 11.7% from their screen edge.
        paramsviewr.setMargins((int) (X - 0.117 * X - 0.36 * X), (int) (0.195 * Y), (int) (0.117 * X), (int) (Y - 0.639 * Y - 0.195 * Y));
        paramsviewr.width = (int) (0.36 * X);
        paramsviewr.height = (int) (0.639 * Y);
        video_view_r.setLayoutParams(paramsviewr);


        //add seekbar
        int seekbarwidth = (int) (190 * scale + 0.5f);
        // The seekbar width is 190 dp converted the same way as seekbarheight.
        FrameLayout.LayoutParams paramsbar1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // package1 sits near the right edge, its left margin set back by half the seekbar width
        // and half its height plus 10 px, with a negative right margin of the full width.
        paramsbar1.setMargins((X - seekbarwidth / 2 - seekbarheight / 2 - 10), (int) (Y * 2.8 / 6 - seekbarheight / 4), -X, 0);
        package1.setLayoutParams(paramsbar1);

        FrameLayout.LayoutParams paramsbar2 = setlayout(X * 0.1, (Y - 15 - seekbarheight), FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        package2.setLayoutParams(paramsbar2);

        FrameLayout.LayoutParams paramsbar3 = setlayout((0.5 * X + 0.02 * X * 2 + Y * 0.14), (Y - 15 - seekbarheight), FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        package3.setLayoutParams(paramsbar3);

        FrameLayout.LayoutParams paramsbar4 = setlayout(-seekbarheight, (int) (Y * 2.8 / 6 - seekbarheight / 4), FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // package4 sits at the left edge, shifted left by one seekbar height, at the same height
        // as package1.
        package4.setLayoutParams(paramsbar4);

        //----------------------------------------

        //左右位置
        double width = (int) (Y * 0.09);
        // Up/down key images are 9% by 4.5% of the height; side key images are 8% of the height
        // tall and 0.54 of that wide. On 1080 px: 97x48 and 46.7x86.4.
        double height = (int) (Y * 0.045);
        double heightLeft = Y * 0.08;
        double widthLeft = heightLeft * 0.54;

        // Y / 2 is integer division before the float store, so an odd height such as 1081 still
        // gives 540.
        size = Y / 2;

        double pressTopMarginTop = margintop * 0.8;

        // Touch containers are larger than the images (1.5x the key width and 1.8x the side
        // height), and each image is centred inside its container by CENTER_IN_PARENT.
        double pressLayoutW = width * 1.5;
        double pressLayoutH = heightLeft * 1.8;

        // Side key containers are centred on the screen's vertical middle. Top containers are
        // shifted up by half the extra height, so the image centre stays at margintop plus half a
        // key height.
        double pressKeyLeftMarginTop = Y / 2 - pressLayoutH / 2;
        double pressKeyTopMarginTop = margintop - (pressLayoutH - height) / 2;

        // The bottom container is centred half a key height above the slider's bottom edge, and
        // both vertical keys are centred horizontally on the left slider.
        double pressKeyButtomMargintop = margintop + size - pressLayoutH / 2 - height / 2;
        double pressKeyMarginLeft = X * 0.11 + size / 2 - pressLayoutW / 2;


        //stop
        FrameLayout.LayoutParams stopParams = setlayout((X / 2 - (X * 0.07) / 2), margintop, (X * 0.07), (Y * 0.14));
        // The stop key sits at the top centre, with the same size as landing and takeoff.
        stop.setLayoutParams(stopParams);


        //left
        FrameLayout.LayoutParams paramsl = setlayout(0.11 * X, margintop, size, Y / 2);
        // The left slider is size wide by half the screen height tall, starting at 11% of the
        // width and margintop.
        show1.setLayoutParams(paramsl);

        // The label above the left slider spans its middle half, starting a quarter of size in.
        FrameLayout.LayoutParams params2 = setlayout(0.11 * X + size / 4, pressTopMarginTop, size / 2, FrameLayout.LayoutParams.WRAP_CONTENT);
        upl.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (Y * 0.035));
        upl.setGravity(Gravity.CENTER);
        upl.setLayoutParams(params2);

        // The left slider's side label is placed at 41% of the width and vertically centred on the
        // slider.
        FrameLayout.LayoutParams params3 = setlayout(0.41 * X, (int) (margintop + (size - Y * 7 / 200) / 2), FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        leftl.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (Y * 0.035));
        leftl.setGravity(Gravity.CENTER);
        leftl.setLayoutParams(params3);

        //上下左右
        RelativeLayout.LayoutParams upLeftParams = setlayoutPress(0, 0, width, height);
        upLeftParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        up_left.setLayoutParams(upLeftParams);
        FrameLayout.LayoutParams up_left_ll_params = setlayout(pressKeyMarginLeft, pressKeyTopMarginTop, pressLayoutW, pressLayoutH);
        up_left_ll.setLayoutParams(up_left_ll_params);

        paramsRation_left = setlayoutPress(0, 0, widthLeft, heightLeft);
        paramsRation_left.addRule(RelativeLayout.CENTER_IN_PARENT);
        rotation_left.setLayoutParams(paramsRation_left);

        // The container is centred on the image's centre, just inside the slider's left edge; the
        // right side key below is placed the same way inside the right edge.
        FrameLayout.LayoutParams paramsRation_left_ll = setlayout(marginleft - (pressLayoutW - widthLeft) / 2, pressKeyLeftMarginTop, pressLayoutW, pressLayoutH);
        rotation_left_ll.setLayoutParams(paramsRation_left_ll);

        paramsRation_right = setlayoutPress(0, 0, widthLeft, heightLeft);
        paramsRation_right.addRule(RelativeLayout.CENTER_IN_PARENT);
        rotation_rigth.setLayoutParams(paramsRation_right);
        FrameLayout.LayoutParams paramsRation_right_ll = setlayout(marginleft + size - pressLayoutW / 2 - widthLeft / 2, pressKeyLeftMarginTop, pressLayoutW, pressLayoutH);
        rotation_rigth_ll.setLayoutParams(paramsRation_right_ll);

        RelativeLayout.LayoutParams paramsTurndown = setlayoutPress(0, 0, width, height);
        paramsTurndown.addRule(RelativeLayout.CENTER_IN_PARENT);
        down_left.setLayoutParams(paramsTurndown);
        FrameLayout.LayoutParams paramsTurndown_ll = setlayout(pressKeyMarginLeft, pressKeyButtomMargintop, pressLayoutW, pressLayoutH);
        down_left_ll.setLayoutParams(paramsTurndown_ll);


        //right

        double show2MarginLeft = X * 0.6;

        // The right-hand block mirrors the left with its slider starting at 60% of the width;
        // rightUpDoW centres the up/down containers on that slider.
        double rightUpDoW = show2MarginLeft + size / 2 - pressLayoutW / 2;

        RelativeLayout.LayoutParams params5 = setlayoutPress(0, 0, width, height);
        params5.addRule(RelativeLayout.CENTER_IN_PARENT);
        up_right.setLayoutParams(params5);
        FrameLayout.LayoutParams paramsup_right_ll = setlayout(rightUpDoW, pressKeyTopMarginTop, pressLayoutW, pressLayoutH);
        up_right_ll.setLayoutParams(paramsup_right_ll);

        paramsTurnRigthL = setlayoutPress(0, 0, widthLeft, heightLeft);
        paramsTurnRigthL.addRule(RelativeLayout.CENTER_IN_PARENT);
        turnleft_rigth.setLayoutParams(paramsTurnRigthL);
        double pressKeyMarginLeft1 = show2MarginLeft - (pressLayoutW - widthLeft) / 2;
        FrameLayout.LayoutParams paramsTurnRigthL_ll = setlayout(pressKeyMarginLeft1, pressKeyLeftMarginTop, pressLayoutW, pressLayoutH);
        turnleft_rigth_ll.setLayoutParams(paramsTurnRigthL_ll);

        RelativeLayout.LayoutParams paramsTurnRightR = setlayoutPress(0, 0, widthLeft, heightLeft);
        paramsTurnRightR.addRule(RelativeLayout.CENTER_IN_PARENT);
        turnright_rigth.setLayoutParams(paramsTurnRightR);
        double magrinLeftTurnRigth = size + show2MarginLeft - pressLayoutW / 2 - widthLeft / 2;
        FrameLayout.LayoutParams paramsTurnRightR_ll = setlayout(magrinLeftTurnRigth, pressKeyLeftMarginTop, pressLayoutW, pressLayoutH);
        turnright_rigth_ll.setLayoutParams(paramsTurnRightR_ll);

        RelativeLayout.LayoutParams paramsDownR = setlayoutPress(0, 0, width, height);
        paramsDownR.addRule(RelativeLayout.CENTER_IN_PARENT);
        down_rigth.setLayoutParams(paramsDownR);
        FrameLayout.LayoutParams paramsDownR_ll = setlayout(rightUpDoW, pressKeyButtomMargintop, pressLayoutW, pressLayoutH);
        down_rigth_ll.setLayoutParams(paramsDownR_ll);

        FrameLayout.LayoutParams paramsr = setlayout(show2MarginLeft, margintop, size, size);
        show2.setLayoutParams(paramsr);

        FrameLayout.LayoutParams uprparams = setlayout(rightUpDoW, pressTopMarginTop, size / 3, FrameLayout.LayoutParams.WRAP_CONTENT);
        upr.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (Y * 0.035));
        upr.setGravity(Gravity.CENTER);
        upr.setLayoutParams(uprparams);

        // The right slider's side label starts 29% of size to the left of that slider and is a
        // third of size wide.
        FrameLayout.LayoutParams params6 = setlayout(show2MarginLeft - size * 0.29, (int) (margintop + (size - Y * 7 / 200) / 2), size / 3, FrameLayout.LayoutParams.WRAP_CONTENT);
        leftr.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (Y * 0.035));
        leftr.setGravity(Gravity.CENTER);
        leftr.setLayoutParams(params6);

        // The track speed bar sits near the bottom left: 1.5 times size wide and 15% of that tall.
        FrameLayout.LayoutParams paramstramid = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramstramid.setMargins((int) (0.05 * X), (int) (Y - Y * 0.15), 0, 0);
        paramstramid.width = (int) (1.5 * size);
        paramstramid.height = (int) (1.5 * size * 0.15);
        trackrate_layout.setLayoutParams(paramstramid);

        rate = 0;

    }

    /**
     * Steps the track speed level within 0..2, showing it as the image level and setting the path
     * time to 2.3 × (rate + 2): 4.6, 6.9 or 9.2.
     */
    public void onTrackClick(View view) {
        switch (view.getId()) {
            case R.id.newtra_add:
                rate++;
                if (rate >= 2) rate = 2;
                tra_mid.setImageLevel(rate);
                DrawingWithBezier.Translate_Time = (2.3 * (rate + 2));
                break;
            case R.id.newtra_sub:
                rate--;
                if (rate <= 0) rate = 0;
                tra_mid.setImageLevel(rate);
                DrawingWithBezier.Translate_Time = (2.3 * (rate + 2));
                break;
        }
    }


    /**
     * Handles the headless, reset-trim, speed, track and turnup buttons; the toggles change Data*
     * fields that the sender adds into the next frame.
     */
    public void onClickFunc(View view) {
        switch (view.getId()) {

            case R.id.head:
                // Headless toggle: 128 is the top bit of frame byte 7.
                if (headbool == false) {
                    headbool = true;
                    Data7_7head = 128;
                    head.setImageResource(R.drawable.head_press);
                } else {
                    headbool = false;
                    Data7_7head = 0;
                    head.setImageResource(R.drawable.head_off);
                }
                break;
            case R.id.resettune:
                // The button stays disabled for the 3 s the reset flag is sent, so a second tap
                // cannot restart the cycle early.
                resettune.setEnabled(false);
                resettune.setImageResource(R.drawable.resettune_press);
                // The three trim values are stored as 32 and the four trim seekbars are
                // re-initialised; 32 is above 31, so getSeekbarValue passes it through unchanged
                // into the frame.
                userInfocount.edit().putInt("elev", 32).apply();
                userInfocount.edit().putInt("rudd", 32).apply();
                userInfocount.edit().putInt("aile", 32).apply();
                package1.initView();
                package2.initView();
                package3.initView();
                package4.initView();

                // The reset flag (32 in byte 8) stays set for 3000 ms, about 75 frames at one per
                // 40 ms, and is then cleared on the main thread.
                Data8_5tinyreset = 32;
                final Runnable resetRunnable = new Runnable() {
                    @Override
                    public void run() {
                        resettune.setEnabled(true);
                        resettune.setImageResource(R.drawable.resettune_off);
                        Data8_5tinyreset = 0;
                    }
                };
                Handler resetHandler = new Handler();
                resetHandler.postDelayed(resetRunnable, 3000);

                break;
            case R.id.speed2:
                // Speed toggle: 128 is the top bit of frame byte 5.
                if (speedbool == false) {
                    speedbool = true;
                    Data5_7speed = 128;
                    speed.setImageResource(R.drawable.highspeed);
                } else {
                    speedbool = false;
                    Data5_7speed = 0;
                    speed.setImageResource(R.drawable.lowspeed);
                }
                break;
            case R.id.track:
                // Enters track mode: most controls are hidden, while the left slider, record,
                // photo, back and stop stay. The track view and rate bar appear, and the stop key
                // moves to a smaller spot at the top.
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
                    FrameLayout.LayoutParams stopParams = setlayout((int) (X * (0.259 + 0.11)), (int) (Y * (0.03)), (int) (Y * 0.1 * 1.6), (int) (Y * 0.1));
                    stop.setLayoutParams(stopParams);
                    stop.setImageResource(R.drawable.stop_nor);
                    if (gravitybool == true) {
                        mMiddleThro_Grivity.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.turnup:
                // Turnup only works with throttle above 0. Switching on sets 64 in byte 4 and
                // starts a 3 s timer whose TIME_TURNUP message switches it off again.
                if (AirSld.thro > 0) {
                    turnupbool = turnupbool ? false : true;
                    if (turnupbool) {
                        Data4_6rollover = 64;
                        turnup.setImageResource(R.drawable.turnup_press);
                        StartTurnupTimer();
                    } else {
                        // turnupbool is already false here, so StopTurnupTimer would not cancel.
                        turnuptimer.cancel();
                        Data4_6rollover = 0;
                        turnup.setImageResource(R.drawable.turnup_off);
                    }
                }
                break;
        }
    }

    /**
     * Hides the four right key images and their touch containers, leaving the left keys as they
     * are.
     */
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
     * Mirrors trim values 0..31 and passes larger ones unchanged: 31 becomes 1, 5 becomes 27, 1
     * becomes 31, and 0 gives 32, which is capped to 31. Any input of 31 or less gives 1..31, and
     * 32 stays 32.
     */
    public int getSeekbarValue(int value) {
        int tmpvalue = value;
        if (tmpvalue <= 31) {
            tmpvalue = 31 - tmpvalue + 1;
            if (tmpvalue > 31)
                tmpvalue = 31;
        }
        return tmpvalue;
    }

    /**
     * Starts a new Timer that builds and writes one frame immediately and then every 40 ms, with
     * fixed delay between runs. Callers check timersend for null first so only one sender runs.
     */
    public void sendMessage() {
        timersend = new Timer();
        timersend.schedule(mTimerTask = new TimerTask() {
            @Override
            public void run() {
                targets[0] = (byte) AirSld.thro;
                // Elevation byte: values above 128 become elev - 128 (200 → 72), values below
                // become 255 - elev (36 → 219, 0 → 255), and exactly 128 is sent as 128.
                if (AirSld.elev > 128)
                    targets[1] = (byte) (AirSld.elev - 128);
                else if (AirSld.elev < 128)
                    targets[1] = (byte) (255 - AirSld.elev);
                else
                    targets[1] = (byte) AirSld.elev;

                // Rudder byte: 128 and above pass unchanged, lower values become 127 - rudd (36 →
                // 91, 0 → 127); the aileron byte below uses the same rule.
                if (AirSld.rudd >= 128)
                    targets[2] = (byte) AirSld.rudd;
                else
                    targets[2] = (byte) (127 - AirSld.rudd);

                if (AirSld.aile >= 128)
                    targets[3] = (byte) AirSld.aile;
                else
                    targets[3] = (byte) (127 - AirSld.aile);

                // Addition binds tighter than &, so this is (rollover + 32) & 0xFF: 32 at rest and
                // 96 while turnup is active.
                targets[4] = (byte) (Data4_6rollover + 32 & 0xFF);
                // Trim plus mode plus speed, e.g. trim 32 with high speed gives 160. The photo and
                // record fields in byte 6 are only set to 0 in this class.
                targets[5] = (byte) ((getSeekbarValue(Seekbar_package.elev)) + Data5_6mode + Data5_7speed & 0xFF);
                targets[6] = (byte) ((getSeekbarValue(Seekbar_package.rudd)) + Data6_6photo + Data6_7record & 0xFF);
                // Aileron trim plus the takeoff bit (64) and the headless bit (128).
                targets[7] = (byte) ((getSeekbarValue(Seekbar_package.aile)) + Data7_6takeoff + Data7_7head & 0xFF);
                // Reset (32), stop (16) and landing (8) are separate bits, so they add without
                // overlapping.
                targets[8] = (byte) (Data8_5tinyreset + Data8_4onestop + Data8_3landing);
                // XOR of bytes 0 to 8 plus 0x55, keeping the low 8 bits: an XOR of 0xC0 gives
                // 0x115, sent as 0x15. Sign extension of the bytes does not change those low 8
                // bits.
                targets[9] = (byte) ((targets[0] ^ targets[1] ^ targets[2] ^ targets[3] ^ targets[4] ^ targets[5] ^ targets[6] ^ targets[7] ^ targets[8]) + 0x55);
                camera_mgr.serialWrite(targets, targets.length);
            }
        }, 0, 40);
    }


    /**
     * Called by several key presses: while turnup is active, the 3 s timer is cancelled (while
     * turnupbool is still true) and turnup is cleared 200 ms later. isTimeout keeps repeated
     * presses from queuing more resets.
     */
    public void keyPressturnup(){
        if (turnupbool) {
            final Runnable turnupRunnable = new Runnable() {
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
                Handler turnupHandler = new Handler();
                turnupHandler.postDelayed(turnupRunnable, 200);
            }
        }
    }

    /**
     * Hides the sliders, labels, three of the seekbars and the function buttons; package4, vga and
     * the hide button keep their current visibility.
     */
    public void allViewHide() {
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
        turnup.setVisibility(View.GONE);
        takeoff.setVisibility(View.GONE);
        stop.setVisibility(View.GONE);
        track.setVisibility(View.GONE);
        landing.setVisibility(View.GONE);
    }

    /**
     * Shows the controls allViewHide hides, plus vga; package4's visibility is left to
     * ModeListener.
     */
    public void allViewVisible() {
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
        landing.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles all controls for a clear view. Restoring reapplies the tilt layout for the current
     * mode: the overlay returns with only the keys and slider on the uncovered side.
     */
    class HideListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (hideswitch == false) {
                allViewHide();
                pressViewHide();
                hide.setImageResource(R.drawable.hide_press);
                if (gravitybool == true) {
                    mMiddleThro_Grivity.setVisibility(View.GONE);
                }
                hideswitch = true;
            } else {
                allViewVisible();
                hide.setImageResource(R.drawable.hide_off);
                if (selectmode == 2) {
                    if (gravitybool == true) {
                        gravityPressKeyState();
                        mMiddleThro_Grivity.setVisibility(View.VISIBLE);
                        gravityHideSilder();
                    }else pressViewVisible();
                }else {
                    if (gravitybool == true) {
                        gravityPressKeyState1();
                        mMiddleThro_Grivity.setVisibility(View.VISIBLE);
                        gravityHideSilder();
                    }else pressViewVisible();
                }
                hideswitch = false;
            }
        }
    }

    /**
     * Switches between mode 1 and mode 2 by writing the other value to "values" and reloading
     * through slidercurrent; package4 is shown in mode 1 and package1 in mode 2. While tilt
     * control is on, switching is refused with a notice.
     */
    class ModeListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Log.e("view clic", "mode:" + selectmode);
            if ((gravitybool == false)) {
                if (selectmode == 1) {
                    Log.e("view clic", "---1-");
                    userInfo.edit().putInt("values", 2).apply();
                    package4.setVisibility(View.GONE);
                    package1.setVisibility(View.VISIBLE);
                    slidercurrent();
                    othercurrent2();
                    mode.setImageResource(R.drawable.mode2);
                } else if (selectmode == 2) {
                    userInfo.edit().putInt("values", 1).apply();
                    Log.e("view clic", "---2-");
                    package4.setVisibility(View.VISIBLE);
                    package1.setVisibility(View.GONE);
                    slidercurrent();
                    othercurrent2();
                    mode.setImageResource(R.drawable.mode1);
                }
            }else {
                Toast.makeText(StartActivity.this, "Please turn off the gravity and try again!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Puts all four sticks at the neutral 128 and moves both slider knobs to the centre, (size -
     * radius) / 2: size 540 with radius 60 gives 240.
     */
    private void initcurrent2() {
        AirSld.elev = 128;
        AirSld.rudd = 128;
        AirSld.thro = 128;
        AirSld.aile = 128;
        show1.currentY = (size - show1.radius) / 2;
        show1.currentX = (size - show1.radius) / 2;
        show1.postInvalidate();
        show2.currentY = (size - show1.radius) / 2;
        show2.currentX = (size - show1.radius) / 2;
        show2.postInvalidate();
        if (show1.mode == 2 || show1.mode == 3) {
            show1.currentY = (size - show1.radius) / 2;
            show1.currentX = (size - show1.radius) / 2;
            show1.postInvalidate();
        }
        if (show2.mode == 1 || show1.mode == 4) {
            show2.currentY = (size - show1.radius) / 2;
            show2.currentX = (size - show1.radius) / 2;
            show2.postInvalidate();
        }
    }

    /**
     * Loads the control mode (default 2) and applies it. Mode 1 gives the sliders modes 3 and 4
     * and puts forward/back on the left, throttle on the right. Mode 2 uses modes 2 and 1 and
     * swaps the two labels. Any other stored value leaves everything unchanged.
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
            // Each seekbar gets its channel number before initView, so initView runs with the new
            // setting.
            package2.setmode = 2;
            package3.setmode = 3;
            package4.setmode = 4;
            package2.initView();
            package3.initView();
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
     * Re-centres one slider after a mode change. After slidercurrent show1.mode is 2 or 3, so the
     * first branch is the one taken and show1 is the slider centred.
     */
    private void othercurrent2() {
        if (show1.mode == 2 || show1.mode == 3) {
            show1.currentY = (size - show2.radius) / 2;
            show1.currentX = (size - show1.radius) / 2;
            show1.postInvalidate();
        } else if (show2.mode == 1 || show2.mode == 4) {
            show2.currentY = (size - show1.radius) / 2;
            show2.currentX = (size - show1.radius) / 2;
            show2.postInvalidate();
        }
    }

    /**
     * Toggles tilt control. Switching on places a transparent overlay over the right half in mode
     * 2 or the left half in mode 1 and hides the slider there. Touches on the overlay then start
     * and stop the accelerometer input. Switching off restores both sliders, their labels and all
     * keys.
     */
    class GravityListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            acc = new Accelerate(StartActivity.this);
            if (gravitybool == false) {
                mMiddleThro_Grivity.setVisibility(View.VISIBLE);
                // The overlay is half the screen wide and reaches down to just above the bottom
                // row of buttons (height minus 30 px minus one button height).
                FrameLayout.LayoutParams mMiddlep = new FrameLayout.LayoutParams(X / 2, (int) (Y - 30 - Y * 0.12 / 1.6));
                if (selectmode == 2) {
                    mMiddlep.setMargins((X / 2), 0, 0, 0);
                    gravityPressKeyState();
                } else if (selectmode == 1) {
                    mMiddlep.setMargins(0, 0, 0, 0);
                    gravityPressKeyState1();
                }
                gravityHideSilder();
                mMiddleThro_Grivity.setLayoutParams(mMiddlep);
                // The overlay's hint image depends on MainActivity.lagselect (1 or 2) and on the
                // mode; any other language value leaves the background unchanged.
                if (MainActivity.lagselect == 1) {
                    if (selectmode == 2) {
                        mMiddleThro_Grivity.setBackgroundResource(R.drawable.gravity_press_use);
                    } else {
                        mMiddleThro_Grivity.setBackgroundResource(R.drawable.gravity_press_use1);
                    }
                } else if (MainActivity.lagselect == 2) {
                    if (selectmode == 2) {
                        mMiddleThro_Grivity.setBackgroundResource(R.drawable.gravity_press_use_en);
                    } else {
                        mMiddleThro_Grivity.setBackgroundResource(R.drawable.gravity_press_use_en1);
                    }
                }
                mMiddleThro_Grivity.setOnTouchListener(new mMiddleThroOnTouchListener());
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
     * Tilt input lasts only while the overlay is touched: ACTION_DOWN starts the accelerometer
     * (creating it if tilt was off) and ACTION_UP ends it. Returning false leaves the event to the
     * view's own handling.
     */
    class mMiddleThroOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (gravitybool == false) {
                    acc = new Accelerate(StartActivity.this);
                }
                acc.startGravity();
                gravity.setImageResource(R.drawable.gravity_press);
                gravitybool = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (gravitybool == true) {
                    acc.endGravity();
                }
                gravity.setImageResource(R.drawable.gravity_off);
            }
            return false;
        }
    }

    /**
     * Only acts while connected. Turning 3D on shrinks the main surface to the left panel, shows
     * the right surface and sets a black background. Turning it off restores the full-screen
     * surface and the background image. Both paths pass the main surface to set_3dview.
     */
    class D3Listener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (camera_mgr.connect_status) {
                if (!selectd3) {
                    wholelayout.setBackgroundColor(getResources().getColor(R.color.black));
                    video_view.getLayoutParams().width = (int) (0.36 * X);
                    video_view.getLayoutParams().height = (int) (0.639 * Y);
                    FrameLayout.LayoutParams paramsview = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    // The margins place the panel at 11.7% of the width and 19.5% of the height,
                    // mirroring the right surface set in viewLocation.
                    paramsview.setMargins((int) (0.117 * X), (int) (0.195 * Y), (int) (X - 0.117 * X - 0.36 * X), (int) (Y - 0.639 * Y - 0.195 * Y));
                    video_view.setLayoutParams(paramsview);
                    camera_mgr.set_3dview(video_view);
                    video_view_r.setVisibility(View.VISIBLE);
                    d3.setImageResource(R.drawable.d3_press);
                    selectd3 = true;
                } else {
                    wholelayout.setBackgroundResource(R.drawable.loginbg);
                    video_view.getLayoutParams().width = X;
                    video_view.getLayoutParams().height = Y;
                    FrameLayout.LayoutParams paramsview = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    video_view.setLayoutParams(paramsview);
                    camera_mgr.set_3dview(video_view);
                    video_view_r.setVisibility(View.GONE);
                    d3.setImageResource(R.drawable.d3_off);
                    selectd3 = false;
                }
            }
        }
    }

    /**
     * Top key of the left pad: elev in mode 1, thro in mode 2. A press sets 219 at once and 255
     * after 1 s held, and release returns to 128. Every left and right key except the right top
     * one also shows the key images when tilt is off and stops the sliders from taking focus or
     * clicks.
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
                        // A forward press ends an active turnup, through keyPressturnup.
                        keyPressturnup();
                    }else if(selectmode == 2){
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
     * Bottom key of the left pad: like the top key but toward 36 and then 0 after 1 s held; in
     * mode 1 it also ends an active turnup.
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
                    if (null != mPressLeftBTimer)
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
     * Left key of the left pad: rudder goes to 36 at once and 0 after 1 s held, and back to 128 on
     * release; it does not touch turnup.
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
                    if (null != mPressLeftLTimer)
                        mPressLeftLTimer.cancel();
                    AirSld.rudd = Middle;
                    break;
            }
            return false;
        }
    }

    /**
     * Right key of the left pad: rudder goes to 219 at once and 255 after 1 s held, and back to
     * 128 on release.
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
                    if (null != mPressLeftRTimer)
                        mPressLeftRTimer.cancel();
                    AirSld.rudd = Middle;
                    break;
            }
            return false;
        }
    }

    /**
     * Top key of the right pad: thro in mode 1, elev in mode 2; only the mode-2 elevation press
     * ends turnup. Unlike the other keys, it does not change key visibility or slider focus.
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
                            if (selectmode == 1)
                                AirSld.thro = Max;
                            else if (selectmode == 2)
                                AirSld.elev = Max;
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
                    if (selectmode == 1)
                        AirSld.thro = Middle;
                    else if (selectmode == 2)
                        AirSld.elev = Middle;
                    break;
            }
            return false;
        }
    }

    /**
     * Bottom key of the right pad: thro in mode 1 or elev in mode 2 goes to 36 and then 0 after 1
     * s held; the mode-2 press also ends turnup.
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
                            if (selectmode == 1){
                                AirSld.thro = Min;
                                System.out.println("StartActivity thro 0-32");
                            }
                            else if (selectmode == 2)
                                AirSld.elev = Min;
                        }
                    }, MPRESSTIME);
                    if (selectmode == 1) {
                        AirSld.thro = mShortPressmin;
                    } else if (selectmode == 2) {
                        AirSld.elev = mShortPressmin;
                        keyPressturnup();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mPressRigthBTimer.cancel();
                    if (selectmode == 1)
                        AirSld.thro = Middle;
                    else if (selectmode == 2)
                        AirSld.elev = Middle;
                    break;
            }
            return false;
        }
    }

    /**
     * Right key of the right pad: aileron goes to 219 and then 255 after 1 s held; every press
     * ends an active turnup.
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
     * Left key of the right pad: aileron goes to 36 and then 0 after 1 s held; every press ends an
     * active turnup.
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
     * Creates a new one-shot timer that sends TIME_TURNUP to UI_Handler after 3000 ms, where the
     * turnup flag is cleared.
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
     * Cancels only while turnupbool is true, so callers must call it before clearing the flag, as
     * the TIME_TURNUP handler and keyPressturnup do.
     */
    public static void StopTurnupTimer() {
        if (turnupbool) {
            turnuptimer.cancel();
        }
    }

    /**
     * Starts the recording clock from 00:00: the first tick comes after 1 s and then one each
     * second, each sending TIME_UPDATE. For example, 65 ticks give min 1 and sec 5, shown as
     * "01:05". On reaching 60 minutes (3600 ticks) the recording is stopped.
     */
    public void StartTimerTask() {
        sec = 0;
        min = 0;
        s = null;
        m = null;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sec++;
                if (sec == 60) {
                    sec = 0;
                    min++;
                    if (min == 60) {
                        camera_mgr.stopRecord();
                    }
                }
                m = "" + min;
                s = "" + sec;
                if (sec < 10) {
                    s = "0" + sec;
                }
                if (min < 10) {
                    m = "0" + min;
                }
                Message message = new Message();
                message.what = TIME_UPDATE;
                UI_Handler.sendMessage(message);
            }
        }, 1000, 1000);
    }

    /**
     * Timer.cancel can be called more than once, so calling this when the clock is already stopped
     * has no effect.
     */
    public static void StopTimerTask() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Sets the takeoff bit (64 in byte 7) and clears landing, then clears takeoff again after 1000
     * ms, so roughly 25 frames carry it.
     */
    class TakeOffListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Data7_6takeoff = Data7_6takeoff | 64;
            Data8_3landing = Data8_3landing & 0;
            takeoff.setImageResource(R.drawable.takeoff_sel);
            Runnable takeoffRunnable = new Runnable() {
                @Override
                public void run() {
                    takeoff.setImageResource(R.drawable.takeoff_nor);
                    Data7_6takeoff = Data7_6takeoff & 0;
                }
            };
            Handler takeoffHandler = new Handler();
            takeoffHandler.postDelayed(takeoffRunnable, 1000);
        }
    }

    /**
     * Sets the landing bit (8 in byte 8) and clears takeoff, then clears landing after 1000 ms.
     */
    class OneLandingKeyListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Data8_3landing = Data8_3landing | 8;
            Data7_6takeoff = Data7_6takeoff & 0;
            landing.setImageResource(R.drawable.landing_sel);
            final Runnable landingRunnable = new Runnable() {
                @Override
                public void run() {
                    landing.setImageResource(R.drawable.landing_nor);
                    Data8_3landing = Data8_3landing & 0;
                }
            };
            Handler landingHandler = new Handler();
            landingHandler.postDelayed(landingRunnable, 1000);
        }
    }

    /**
     * A long press on stop sets the stop bit (16 in byte 8) for 1000 ms and clears takeoff. The
     * icon set depends on track mode because the stop key has a different image there. Returning
     * true consumes the long press.
     */
    class LandingLister implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            if (StartActivity.isTrack == true){
                stop.setImageResource(R.drawable.stop_sel);
            }else {
                stop.setImageResource(R.drawable.btnstop_sel);
            }
            Data7_6takeoff = 0;
            Data8_4onestop = 16;
            final Runnable stopRunnable = new Runnable() {
                @Override
                public void run() {
                    if (StartActivity.isTrack == true){
                        stop.setImageResource(R.drawable.stop_nor);
                    }else {
                        stop.setImageResource(R.drawable.btnstop_nor);
                    }
                    Data8_4onestop = 0;
                }
            };
            Handler stopHandler = new Handler();
            stopHandler.postDelayed(stopRunnable, 1000);
            return true;
        }
    }

    /**
     * Hides the slider and labels on the side the tilt overlay covers: right (show2) in mode 2,
     * left (show1) in mode 1.
     */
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
}
