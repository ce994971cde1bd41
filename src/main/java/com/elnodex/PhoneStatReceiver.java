/*
 * Watches call broadcasts: going off-hook starts a one-second countdown, and if the call is still
 * active when it runs out, the start activity chosen by MainActivity.boardKind is told to stop
 * sending messages; going idle ends the countdown. The static flag links separate broadcasts
 * because the timer fields belong to one receiver instance: idle sets flag false, and the next
 * tick of any running task then cancels its own timer.
 */
package com.elnodex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneStatReceiver extends BroadcastReceiver {
    /**
     * Static so it survives between broadcasts: ringing sets it and an outgoing call clears it, so
     * the later off-hook and idle logs can tell an incoming call.
     */
    private static boolean incomingFlag = false;
    private static String incoming_number = null;
    private static final String TAG = PhoneStatReceiver.class.getSimpleName();
    private static boolean flag = false;
    private int mtimecount;
    private Timer mTimer=null;
    private TimerTask mtask=null;
    
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            incomingFlag = false;
            String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            Log.e(TAG, "call out:" + phoneNumber);

        } else {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            switch (tm.getCallState()) {
            case TelephonyManager.CALL_STATE_RINGING:
                incomingFlag = true;
                incoming_number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                Log.e(TAG, "call in ringing :" + incoming_number);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Starts on every off-hook, for incoming and outgoing calls alike.
                startOnpauseTimer();
                if (incomingFlag) {
                    Log.e(TAG, "call in offhook :" + incoming_number);
                }
                break;

            case TelephonyManager.CALL_STATE_IDLE:
              //通话结束
                if(flag){
                flag=false;
                }
                stopOnpauseTimer();
                if (incomingFlag) {
                    Log.e(TAG, "call in idle :" + incoming_number);
                }
                break;
            }
        }
    }

    private void startOnpauseTimer(){
    	Log.e(TAG, "startOnpauseTimer");
    	if(mTimer==null&&mtask==null){
    	// Delay 0 and period 1000 ms: the first run sees 20 and each run decrements, so the run
    	// that sees 0 comes about 20 seconds after off-hook and stops the sending.
    	mtimecount=20;
    	flag=true;
    	// The task cancels its own timer: mTimer may be nulled on the main thread meanwhile.
    	final Timer timer = mTimer = new Timer();
    	mTimer.schedule(mtask =new TimerTask(){

			@Override
			public void run() {
				Log.e(TAG, "Onpausecount:"+mtimecount);
				if(flag){
					if(mtimecount==0)
						{
						stopSendMsg();
						stopOnpauseTimer();
						}
					else mtimecount--;
				}else {
					timer.cancel();
				}
			}
    		
    	}, 0, 1000);
    	}
    }
    /**
     * Synchronized because both the timer thread and the main thread call it; nulling both fields
     * lets the guard in startOnpauseTimer allow a new countdown.
     */
    public synchronized void stopOnpauseTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if(mtask != null){
        	mtask.cancel();
        	mtask = null;
        }
    }
    
	private void stopSendMsg() {
		// boardKind 1 targets NewStartActivity.instance, 2 IjkStartActivity.instance, and any other
		// value StartActivity.Oldinstance. A null instance means nothing is sent.
		if (MainActivity.boardKind == 1) 
    	{
    		if(NewStartActivity.instance != null){
    			NewStartActivity.instance.stopSendMsg();
    		}
    	}
    	else if (MainActivity.boardKind == 2)
    	{
    		if(IjkStartActivity.instance != null){
    			IjkStartActivity.instance.stopSendMsg();
    		}
    	}
    	else 
    	{
    		if(StartActivity.Oldinstance != null){
    			StartActivity.Oldinstance.stopSendMsg();
    		}
    		
    	}
	}
    
}
