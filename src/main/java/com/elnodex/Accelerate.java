/*
 * Turns accelerometer tilt into 0–255 control values and moves the on-screen stick bubble to
 * match. From boardKind, the constructor picks which start activity's two AirSld views, pad size
 * and mode to use. startGravity registers for sensor events, and endGravity unregisters and
 * recentres. Each event maps the device Y axis to the horizontal value and the X axis to elev,
 * then writes them into AirSld's channels. When either value leaves 64–128 in modes 1 or 2,
 * turnroll cancels any armed flip. gravitytof, elev, aile and rudd are static in AirSld, so show1
 * and show2 share them.
 */
package com.elnodex;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.widget.Toast;

public class Accelerate implements SensorEventListener {

	private int boardKind = MainActivity.boardKind;

	private SensorManager mSensorManager;
	private Sensor asensor;

	//本程序中设置的 重力感应器 的操作灵敏度，MAX_ANGLE值越大,操作灵敏度越小
	private int MAX_ANGLE = 5 ;

	AirSld show1;
	AirSld show2;

	boolean outOfRange;

	private float size;

	/**
	 * Copied from selectmode once, here, while show2.mode and show1.mode are read live on every
	 * event.
	 */
	private int mode;
	private int elev;
	private int aile;

	@SuppressWarnings("deprecation")
	public Accelerate(Context context) {

		//得到SensorManager对象
		mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		//获取加速度感应器

		asensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		if (asensor == null) {
			Toast.makeText(context,"No sensor, can not control!", Toast.LENGTH_LONG).show();
		}

		MAX_ANGLE=5;
		aile = 128;elev =128;

		if (boardKind == 1) {
			show1 = NewStartActivity.show1;
			show2 = NewStartActivity.show2;
			size = NewStartActivity.size;
			mode = NewStartActivity.selectmode;
		} else if(boardKind == 2) {
			show1 = IjkStartActivity.show1;
			show2 = IjkStartActivity.show2;
			size = IjkStartActivity.size;
			mode = IjkStartActivity.selectmode;
		} else {
			show1 = StartActivity.show1;
			show2 = StartActivity.show2;
			size = StartActivity.size;
			mode = StartActivity.selectmode;
		}
	}
	public void startGravity() {
		// Setting the static flag through either view sets it for every AirSld, whose touch
		// handling then drops input in modes 1 and 3.
		show1.gravitytof = true;
		show2.gravitytof = true;
		mSensorManager.registerListener(this, asensor, SensorManager.SENSOR_DELAY_GAME);
	}
	public void endGravity() {
		// Both branches read the same static gravitytof, so this unregisters whenever tilt control
		// is on.
		if(show2.gravitytof) {
			mSensorManager.unregisterListener(this);
		} else if(show1.gravitytof) {
			mSensorManager.unregisterListener(this);
		}
		AirSld.elev =128;AirSld.aile =128;AirSld.rudd =128;
		// Only a view in mode 1 follows the tilt, so only that one is recentred, with show2
		// checked first.
		if (show2.mode == 1){
			show2.currentY = (size-show2.radius)/2;
			show2.currentX = (size-show2.radius)/2;
			show2.postInvalidate();
		} else if(show1.mode == 1) {
			show1.currentY = (size-show1.radius)/2;
			show1.currentX = (size-show1.radius)/2;
			show1.postInvalidate();
		}
		show2.gravitytof = false; 
		show1.gravitytof = false;
	}
	/** Called when the accuracy of the registered sensor has changed. */

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	/** Called when sensor values have changed. */

	public void onSensorChanged(SensorEvent event) {

		float x = 0;
		float y = 0;
		//当方向发生变化的时候，取得相关数据

		float[] values = event.values;
		int sensorType = event.sensor.getType();

		switch (sensorType) {
		case Sensor.TYPE_ACCELEROMETER:

			float ACCELERATE_X = values[0];
			float ACCELERATE_Y = values[1];

			// Start at the centred bubble position; the device's Y acceleration then sets screen x
			// and aile, and its X acceleration sets screen y and elev.
			x = (size-show1.radius)/2;
			y = (size-show1.radius)/2;
			if(ACCELERATE_Y < -MAX_ANGLE) {
				x = 0;
				aile = 0;
			} else if(ACCELERATE_Y <= (-1) && ACCELERATE_Y >= -MAX_ANGLE) {
				// With MAX_ANGLE 5, Y = -3 gives aile = (int)(128*2/4) = 64, and x sits a quarter
				// of the way across; readings between -1 and 1 are a dead zone held at 128.
				x = (MAX_ANGLE +ACCELERATE_Y)*(size-show1.radius)/2/(MAX_ANGLE-1);
				aile = (int)(128*(MAX_ANGLE + ACCELERATE_Y)/(MAX_ANGLE-1));	//1 ~ 128
			} else if((-1)<ACCELERATE_Y && ACCELERATE_Y<1) {
				x = (size-show1.radius)/2;
				aile = 128;
			} else if(ACCELERATE_Y >= 1 && ACCELERATE_Y <= MAX_ANGLE) {
				x = (size-show1.radius)/2 + (ACCELERATE_Y-1)*(size-show1.radius)/2/(MAX_ANGLE-1);
				// Y = 3 gives aile = (int)(127*2/4 + 128) = 191.
				aile = (int) (127*(ACCELERATE_Y - 1)/(MAX_ANGLE-1)+128);	//128 ~ 255
			} else if(ACCELERATE_Y > MAX_ANGLE) {
				x = size-show1.radius;
				aile = 255;
			}
			if(ACCELERATE_X < -MAX_ANGLE) {
				y = 0;
				elev = 255;
			} else if(ACCELERATE_X <= (-1) && ACCELERATE_X >= -MAX_ANGLE) {
				y = (MAX_ANGLE +ACCELERATE_X)*(size-show1.radius)/2 /(MAX_ANGLE - 1);
				// elev runs opposite to the screen y. X = -3 gives (int)(127*(-2)/(-4) + 128) =
				// 191, and X = 3 below gives (int)(128*(-2)/4 + 128) = 64.
				elev = (int) (127*(ACCELERATE_X + 1)/(1 - MAX_ANGLE)+128);
			} else if((-1)<ACCELERATE_X && ACCELERATE_X<1) {
				y = (size-show1.radius)/2;
				elev = 128;
			} else if(ACCELERATE_X >= 1 && ACCELERATE_X <= MAX_ANGLE) {
				y = (size-show1.radius)/2 + (ACCELERATE_X-1)*(size-show1.radius)/2/(MAX_ANGLE-1);
				elev = (int) (128*(1 - ACCELERATE_X)/(MAX_ANGLE-1)+128);
			} else if(ACCELERATE_X > MAX_ANGLE) {
				y = size - show1.radius;
				elev = 0;
			}
			show2.elev = elev;

			// The tilt's horizontal value goes to aile in mode 2 and to rudd in mode 1. In any
			// other mode, outOfRange keeps its previous value.
			if (mode == 2) {
				show2.aile = aile;
				// The window 64–128 is not symmetric about 128, so Y = 3 (aile 191) already counts
				// as out of range.
				if(show2.elev >128 || show2.elev<64 || show2.aile >128 || show2.aile<64) {
					outOfRange = true;
				} else {
					outOfRange = false;
				}
			} else if (mode == 1){
				show2.rudd = aile;
				if(show2.elev >128 || show2.elev<64 || show2.rudd >128 || show2.rudd<64) {
					outOfRange = true;
				} else {
					outOfRange = false;
				}
			}

			if (outOfRange == true)
			{
				// Runs on every out-of-range event, so each one posts another delayed reset.
				turnroll();
			}

			if(show2.mode == 1) {
				show2.currentX = x;
				show2.currentY = y;
				show2.postInvalidate();
			} else if (show1.mode == 1) {
				show1.currentX = x;
				show1.currentY= y;
				show1.postInvalidate();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Cancels a flip for the active board: it stops the flip timer if armed, disarms turnupbool
	 * and sets isTimeout. After 500 ms it clears isTimeout, zeroes Data4_6rollover and sets the
	 * turnup icon to off. The delay runs on the Looper of the calling thread through new
	 * Handler().
	 */
	private void turnroll() {
		//若翻滚定时器正在运行，先结束它
		if (boardKind == 1) {
			if(NewStartActivity.turnupbool == true) {
				NewStartActivity.StopTurnupTimer();
			}
			if(NewStartActivity.isTimeout == false) {
				NewStartActivity.isTimeout = true;
			}
			NewStartActivity.turnupbool = false;
			Runnable r1 = new Runnable() {  
				@Override
				public void run() {
					NewStartActivity.isTimeout = false;
					NewStartActivity.Data4_6rollover=0;
					NewStartActivity.turnup.setImageResource(R.drawable.turnup_off);
				}	
			};
			new Handler().postDelayed(r1,500);
		} else if (boardKind == 2) {
			if(IjkStartActivity.turnupbool ==true) {
				IjkStartActivity.StopTurnupTimer();
			}
			IjkStartActivity.turnupbool=false;
			if(IjkStartActivity.isTimeout == false) {
				IjkStartActivity.isTimeout = true;
			}
			Runnable r1 = new Runnable() {  
				@Override
				public void run() {
					IjkStartActivity.isTimeout = false;
					IjkStartActivity.Data4_6rollover=0;
					IjkStartActivity.turnup.setImageResource(R.drawable.turnup_off);
				}	
			};
			new Handler().postDelayed(r1,500);
		} else {
			if(StartActivity.turnupbool == true) {
				StartActivity.StopTurnupTimer();
			}
			if(StartActivity.isTimeout == false) {
				StartActivity.isTimeout = true;
			}
			StartActivity.turnupbool = false;
			Runnable r1 = new Runnable() {  
				@Override
				public void run() {
					StartActivity.isTimeout = false;
					StartActivity.Data4_6rollover=0;
					StartActivity.turnup.setImageResource(R.drawable.turnup_off);
				}	
			};
			new Handler().postDelayed(r1,500);
		}
	}

}
