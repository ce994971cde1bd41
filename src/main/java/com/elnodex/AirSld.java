/*
 * Draws a stick pad whose bubble is clamped to a circle and turns the touch point into 0–255
 * channel values kept in static fields shared by every instance. Touch events store x and y and
 * post numbered messages to a private HandlerThread, which places the bubble (1), recomputes
 * channels (2), recentres on release (3) or quits (4). mode chooses which two of elev, aile, thro
 * and rudd this view drives. Pressing the bubble starts a one-second timer that can switch head
 * off, and touches stop or restart the active start activity's flip timer.
 */
package com.elnodex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ClickableViewAccessibility") public class AirSld extends View{

	public static Timer mTimer = null;

	private int boardKind = MainActivity.boardKind;

	private float x,y;
	int holdCount;

	/**
	 * Set by Accelerate while tilt control is on; while true, touches are ignored in modes 1 and
	 * 3.
	 */
	public static boolean gravitytof = false;
	/**
	 * Channel values run 0–255 with 128 as centre; each new view resets all four.
	 */
	public static int elev = 128;
	public static int aile = 128;
	public static int thro = 128;
	public static int rudd = 128;

	public float currentX;
	public float currentY;

	public float airsize;

	public int mode;
	public int radius;

	private Bitmap circleBitmap;

	private Bitmap bubble;

	private Handler SldLoop = null;

	Handler RefreshUi;

	private boolean isPressPoint = false;

	private float leftBound;
	private float stopLowBound;
	private float stopHighBound;
	private float rightBound;
	private float throTopBound;
	private float throBottomBound;
	private float throBottomEdge;

	private boolean stopX,stopY;
	private boolean bottom,top,strightY;
	private boolean leftmax,rightmax,strightX;
	private boolean throtop,thromidle,throbottom;

	private int screenHeight = MyApplication.height;

	public AirSld(Context context, AttributeSet attrs) {

		super(context,attrs);

		setBackgroundResource(R.drawable.sliderbg);

		// Integer division: a height of 800 gives radius 100 and airsize 400, so the bubble starts
		// at (150, 150), leftBound is 50, the stop band is 150–250, rightBound is 350 and
		// throBottomEdge is 300.
		radius = screenHeight/8;
		airsize = screenHeight/2;

		currentX = (airsize-radius)/2;
		currentY = (airsize-radius)/2;

		leftBound = radius/2;stopLowBound = airsize/2 - radius/2;stopHighBound = airsize/2 + radius/2;rightBound = airsize - radius/2;
		throTopBound = radius/2; throBottomBound = airsize - radius/2;throBottomEdge = airsize - radius;
		bubble = BitmapFactory.decodeResource(getResources(),R.drawable.bubble);
		circleBitmap = ThumbnailUtils.extractThumbnail(bubble, radius, radius);

		// The thread is named after the current time and ends only when message 4 quits its
		// looper.
		HandlerThread handlerThread = new HandlerThread(System.currentTimeMillis()+"");
		handlerThread.start();
		Looper looper = handlerThread.getLooper();
		SldLoop = new Handler(looper) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// x and y are read when the message is handled, not when it is sent, so they
					// may already hold a later touch.
					firstmode(x,y);
					break;
				case 2:
					move();
					break;
				case 3:
					up();
					break;
				case 4:
					looper.quit();
					break;
				}
			}
		};
		elev = 128;
		aile = 128;
		thro = 128;
		rudd = 128;

		// Bound to the thread that ran the constructor, so the head icon is changed there rather
		// than on the Timer thread.
		RefreshUi = new Handler(){
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case 10:
					if (boardKind == 1) {
						NewStartActivity.head.setImageResource(R.drawable.head_off);
					} else if(boardKind == 2) {
						IjkStartActivity.head.setImageResource(R.drawable.head_off);
					} else {
						StartActivity.head.setImageResource(R.drawable.head_off);
					}
				}
			}
		};

		mTimer = new Timer();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(circleBitmap,currentX,currentY,null);//circleBitmap是触屏的原点
	}
	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouchEvent(MotionEvent event){
		super.onTouchEvent(event);
		y = event.getY();
		x = event.getX();
		boolean outOfRange = false;
		// In modes 1 and 3 the tilt sensor drives these axes, so touches are consumed but do
		// nothing.
		if(!((mode == 1 || mode == 3) && gravitytof)) {
			try{switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:				
				// A press counts only if it starts inside the bubble's square; otherwise
				// isPressPoint stays false and ACTION_MOVE skips the flip checks.
				if(y >= currentY && y <= currentY+radius && x >= currentX && x <= currentX+radius){
					isPressPoint = true;
					SldLoop.sendEmptyMessage(1);
					mTimer.cancel();
					mTimer = new Timer();
					// Ticks every 1000 ms from now. holdCount counts consecutive ticks with thro
					// at 0 while head is on, and any other tick resets it. On the sixth such tick,
					// head is switched off and the count restarts.
					mTimer.schedule(new TimerTask(){
						public void run()
						{
							if(boardKind == 1){
								if(thro == 0 && NewStartActivity.headbool){
									holdCount++;
									if(holdCount == 6){
										NewStartActivity.headbool = false;
										NewStartActivity.Data7_7head = 128;
										RefreshUi.sendEmptyMessage(10);
										holdCount=0;
									}
								}else{holdCount=0;}	
							}else if(boardKind == 2){
								if(thro == 0 && IjkStartActivity.headbool){
									holdCount++;
									if(holdCount == 6){
										IjkStartActivity.headbool = false;
										IjkStartActivity.Data7_7head = 128;
										RefreshUi.sendEmptyMessage(10);
										holdCount=0;
									}
								}else{holdCount=0;}	
							} else{
								if(thro == 0 && StartActivity.headbool){
									holdCount++;
									if(holdCount == 6){
										StartActivity.headbool = false;
										StartActivity.Data7_7head = 128;
										RefreshUi.sendEmptyMessage(10);
										holdCount=0;
									}
								}else{holdCount=0;}
							}
						}  
					}, 0,1000);				

					// Grabbing the bubble stops an armed flip timer; ACTION_UP restarts it if
					// turnupbool is still set.
					if(boardKind == 1){
						if(NewStartActivity.turnupbool == true){NewStartActivity.StopTurnupTimer();}
					} else if(boardKind == 2) {
						if(IjkStartActivity.turnupbool == true){IjkStartActivity.StopTurnupTimer();}
					} else {
						if(StartActivity.turnupbool == true){StartActivity.StopTurnupTimer();}
					}
				}else{
					isPressPoint = false;
				}
				SldLoop.sendEmptyMessage(1);
				break;
			case MotionEvent.ACTION_MOVE:
				if(isPressPoint){
					SldLoop.sendEmptyMessage(2);		
					if (boardKind == 1) {
						if(elev >128 || elev<64 || aile >128 || aile<64){
							outOfRange = true;
						}else{
							outOfRange = false;
						}
						// An armed flip with no pending timeout is disarmed once elev or aile
						// leaves 64–128. After 200 ms, isTimeout clears, rollover is zeroed and
						// the icon is reset.
						if( (NewStartActivity.turnupbool == true)&&(outOfRange == true)&&(NewStartActivity.isTimeout == false)){
							if(NewStartActivity.turnupbool == true){NewStartActivity.StopTurnupTimer();}
							NewStartActivity.turnupbool = false;
							NewStartActivity.isTimeout = true;
							Runnable r1 = new Runnable() {  
								@Override
								public void run() {
									NewStartActivity.isTimeout = false;
									NewStartActivity.Data4_6rollover=0;
									NewStartActivity.turnup.setImageResource(R.drawable.turnup_off);
								}	
							};
							new Handler().postDelayed(r1,200);
						}
					} else if (boardKind == 2){
						if(elev >128 || elev<64 || aile >128 || aile<64){
							outOfRange = true;
						}else{
							outOfRange = false;
						}
						if( (IjkStartActivity.turnupbool == true)&&(outOfRange == true)&&(IjkStartActivity.isTimeout == false)){
							if(IjkStartActivity.turnupbool == true){IjkStartActivity.StopTurnupTimer();}
							IjkStartActivity.turnupbool = false;
							IjkStartActivity.isTimeout = true;
							Runnable r1 = new Runnable() {  
								@Override
								public void run() {
									IjkStartActivity.isTimeout = false;
									IjkStartActivity.Data4_6rollover=0;
									IjkStartActivity.turnup.setImageResource(R.drawable.turnup_off);
								}	
							};
							new Handler().postDelayed(r1,200);
						}
					} else{
						if(elev >128 || elev<64 || aile >128 || aile<64){
							outOfRange = true;
						}else{
							outOfRange = false;
						}
						if( (StartActivity.turnupbool == true)&&(outOfRange == true)&&(StartActivity.isTimeout == false)){
							if(StartActivity.turnupbool == true){StartActivity.StopTurnupTimer();}
							StartActivity.turnupbool = false;
							StartActivity.isTimeout = true;
							Runnable r1 = new Runnable() {  
								@Override
								public void run() {
									StartActivity.isTimeout = false;
									StartActivity.Data4_6rollover=0;
									StartActivity.turnup.setImageResource(R.drawable.turnup_off);
								}	
							};
							new Handler().postDelayed(r1,200);
						}
					} 
				}
				SldLoop.sendEmptyMessage(2);
				break;
			case MotionEvent.ACTION_UP:
				if (boardKind == 1) {
					if(NewStartActivity.turnupbool == true){NewStartActivity.StartTurnupTimer();}
				} else if (boardKind == 2) {
					if(IjkStartActivity.turnupbool == true){IjkStartActivity.StartTurnupTimer();}
				} else {
					if(StartActivity.turnupbool == true){StartActivity.StartTurnupTimer();}
				}
				SldLoop.sendEmptyMessage(3);
				System.out.println("up");
				break;
			}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * r is the largest centre offset that keeps the bubble inside the pad. With airsize 400 and
	 * radius 100, r is 150, and a touch at (400, 200) lies 200 from the centre. It is scaled to
	 * offset (150, 0), so the corner lands at (300, 150). A centre touch has distance 0, takes the
	 * first branch and never divides.
	 */
	public void firstmode(float x, float y){
		float bubbleCx = x, bubbleCy = y;
		float backCx = airsize/2, backCy = airsize/2;
		float r = (airsize - radius)/2;
		double distance = Math.sqrt((bubbleCx - backCx)*(bubbleCx - backCx) + (bubbleCy - backCy)*(bubbleCy - backCy));
		if(distance < r){
			currentX = x - radius/2;
			currentY = y - radius/2;
		} else{
			float cx = (float) (r * (bubbleCx - backCx) / distance);
			// cy is measured upward and then subtracted below, so the two sign flips cancel.
			float cy = (float) (r * (backCy - bubbleCy) / distance);
			currentX = cx + backCx - radius/2;
			currentY = backCy - cy - radius/2;
		}
		postInvalidate();
	}

	private void  move() {
		firstmode(x, y);
		// Flags use the raw touch point, not the clamped bubble, and the y flags reuse the x
		// bounds.
		top = y <= leftBound; strightY = y >= leftBound && y <= rightBound; bottom = y >= rightBound; stopY = y >= stopLowBound && y <= stopHighBound;
		leftmax = x <= leftBound; strightX = x>=leftBound && x<=rightBound; rightmax = x >= rightBound; stopX = x >= stopLowBound && x <= stopHighBound;
		throtop = y <= throTopBound; thromidle = y >= throTopBound && y <= throBottomBound; throbottom = y >= throBottomEdge;
		// Modes pair 1 elev+aile, 2 thro+rudd, 3 elev+rudd and 4 thro+aile; up() resets the same
		// pairs.
		if(mode == 1) {
			ELEV();
			AILE();
		} else if (mode == 2) {
			THRO();
			RUDD();
		} else if (mode == 3) {
			ELEV();
			RUDD();
		} else if (mode == 4) {
			THRO();
			AILE();
		}
	}
	private void up() {
		if(mode == 1){elev = 128;aile = 128;}
		else if(mode == 2){rudd = 128;thro = 128;}
		else if(mode == 3){elev = 128;rudd = 128;}
		else if(mode == 4){thro = 128;aile = 128;}
		currentX = (airsize - radius)/2;
		currentY = (airsize - radius)/2;
		postInvalidate();
	}
	public void ELEV(){
		if(top) {elev = 255;}
		// Later checks override earlier ones, so the stop band wins over the linear value. For
		// example, y = 100 with bounds 50 and 350 gives round(255*250/300) = round(212.5) = 213.
		if(strightY) {elev = Math.round(255*(y - rightBound)/(leftBound - rightBound));}
		if(stopY){elev = 128;}
		if(bottom){elev = 0;}
	}
	public void AILE(){
		if(leftmax) {aile = 0;}
		if(strightX) {aile = Math.round(255*(x - leftBound)/(rightBound - leftBound));}
		if(stopX) {aile = 128;}
		if(rightmax){aile = 255;}
	}
	public void THRO(){
		if(throtop) {thro = 255;}
		if(thromidle) {thro = Math.round(255*(throBottomBound - y)/(throBottomBound - throTopBound));}
		// throBottomEdge lies radius/2 above throBottomBound, so from 300 to 350 in the example
		// this 0 overrides the linear value.
		if(throbottom) {thro = 0;}
	}
	public void RUDD(){
		if(leftmax) {rudd = 0;}
		if(strightX) {rudd = Math.round(255*(x - leftBound)/(rightBound - leftBound));}
		// Any value from 65 to 191 snaps to 128.
		if(rudd>64&&rudd<192) {rudd=128;}					
		if(rightmax){rudd = 255;}
	}
	public void exitSld(){
		// The quit is queued, so messages posted before it still run first.
		SldLoop.sendEmptyMessage(4);
	}
}
