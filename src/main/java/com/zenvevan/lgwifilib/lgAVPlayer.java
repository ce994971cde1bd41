/*
 * Wraps a native player library: Java starts, pauses, seeks and queries playback through the
 * native methods, and the library reports frames and state changes back through the two private
 * callbacks. Each callback packs its data into a Message and posts it to a handler bound to the
 * main looper, so the registered AVPlayerInterface is called on the main thread. The listener is
 * read only when a message is handled, so it can be set or cleared at any time.
 */
package com.zenvevan.lgwifilib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class lgAVPlayer {

	public lgAVPlayer() {
	}
	
	/**
	 * Message codes that handleMessage switches on: 0 for a frame, 1 for a state change.
	 */
	public final int LgWiFi_ITF_AVPlayerStream = 0;
	public final int LgWiFi_ITF_AVPlayerSate = 1;
	
	public interface AVPlayerInterface{
		void lgAVPlayerStreamCallback(byte[] FrameBuf,int wigth,int height);
		void lgAVPlayerSateCallbac(int State);
	}
	
	public AVPlayerInterface Interface = null;
	
	// 用来播放器接口
	public native int StartPlay(int mod,String tPath);
	public native void StopPlay();
	public native void PausePlay();
	public native void ContinuePlay();
	public native int GetWidth();
	public native int GetHeight();
	public native long GetCurTimeMs();
	public native int PlayState();
	public native void SeekTimeMs(double sPer);
	public native long GetDurTimeMs();
	
	
	/**
	 * Starts at 100 and, in the code here, is only read into the state log.
	 */
	public byte Volume = 100;
	
	static {
        // A failed load is only logged, so the class still initialises and each native call then
        // throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("lgAVPlayer");
        } catch (UnsatisfiedLinkError e) {
            Log.e("lgError", "Can not load lgAVPlayer.so");
        }
    }
	
	/**
	 * The ints travel in arg1 and arg2 and the object in obj; b is attached as a Bundle only when
	 * it is non-empty.
	 */
	private void lgAVplayerHandlerSendMessage(int what,int arg1,int arg2,Object obj,byte[] b){
		Message tMsg = new Message();
		tMsg.what = what;
		tMsg.arg1 = arg1;
		tMsg.arg2 = arg2;
		tMsg.obj = obj;
		
		if((b != null)&&(b.length > 0)){
			Bundle tBundle = new Bundle();
			tBundle.putByteArray("byte[]", b);
			tMsg.setData(tBundle);
		}
		
		AvpHandler.sendMessage(tMsg);	
	}
	
	private void lgCallbacAVPlayerStream(byte[] FrameBuf){//当前返回的是一张 YUV 图像
		if(FrameBuf != null){
			// Width and height are read from the player at the moment of this callback, and the
			// frame array is passed on without a copy.
			lgAVplayerHandlerSendMessage(LgWiFi_ITF_AVPlayerStream, GetWidth(), GetHeight(), FrameBuf, null);
		}
	}

	private void lgCallbacAVPlayerSate(int State) {// 播放状态回调函数
		lgAVplayerHandlerSendMessage(LgWiFi_ITF_AVPlayerSate, State, 0, null, null);
		String PS = "AVPlayerSate: "+
				State+
				"   W:"+
				GetWidth()+
				"   H:"+
				GetHeight()+
				"  Time:"+
				GetCurTimeMs()+
				"   dur:"+
				GetDurTimeMs()+
				"   Volume:"+
				Volume;
		
		Log.i("ddd", PS);
	}
	
	private Handler AvpHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			@SuppressWarnings("unused")
			Bundle tBundle = msg.getData();
			
			switch(msg.what){
			case LgWiFi_ITF_AVPlayerStream:{
				if(Interface != null){
					Interface.lgAVPlayerStreamCallback((byte[])msg.obj, msg.arg1, msg.arg2);
				}
				break;
			}
			
			case LgWiFi_ITF_AVPlayerSate:{
				if(Interface != null){
					Interface.lgAVPlayerSateCallbac(msg.arg1);
				}
				break;
			}
			}
		}
	};
	
};
