/*
 * An OpenGL ES 2.0 view that draws video frames through a native processing library. The renderer
 * creates the native handle on the GL thread in onSurfaceCreated, and every other native call
 * takes that handle, so AVProcessInit, AVProcessNextFrame and AVProcessFree pass 0 until the
 * surface exists. Frames come either from DrawYUV, which stores a YUV buffer under the view's lock
 * and asks for a redraw, or from the native side. Horizontal drags change the roll passed with YUV
 * frames. Callbacks post state, RGBA and YUV results to a main-looper handler that forwards them
 * to the lgAVProcessInterface listener.
 */
package com.zenvevan.lgwifilib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class lgAVProcess extends GLSurfaceView{

	public lgAVProcess(Context context,AttributeSet attrs) {
		super(context, attrs);  
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();    
		// reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means ES 2.0;
		// below that no renderer or render mode is set.
		if (info.reqGlEsVersion >= 0x20000) {
			 // Request an OpenGL ES 2.0 compatible context.
			setEGLContextClientVersion(2);
			Log.w("lgAVProcess 1", " setEGLContextClientVersion(2)");
			setRenderer(new AVpSceneRenderer());
			// Frames are drawn only on request, which DrawYUV, drags and state 2 trigger through
			// lgRequestRander.
			setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		}
	}
	
	public boolean bYuvCallback;
	public byte aPCallbackType;
	
	public lgAVProcessInterface Interface = null;
	
	/**
	 * Holds one state report; the same object is handed to the listener.
	 */
	public class lgAVProcessInFo{
		public int State;
		public int Width;
		public int Height;
		public long CurTimeMs;
		public long DurTimeMs;
		public byte[] YuvData;
		public float Roll;
	};
	
	public interface lgAVProcessInterface{
		public void CallbacklgAVProcessaPRgba(int[] iData,int iWidth, int iHeight);
		public void CallbacklgAVProcessaPYuv(byte[] bData,int iWidth, int iHeight);
		public void CallbacklgAVProcessState(lgAVProcessInFo tInfo);
	};
	
    private static final int lgAVProcessITF_State = 0;
    private static final int lgAVProcessITF_aPRgba = 1;
    private static final int lgAVProcessITF_aPYuv = 2;
    
    static {
    	System.loadLibrary("lgAVProcess");
    }
    
    /**
     * Native handle from lgAVProcessGlInit; it stays 0 until the GL surface is created.
     */
    private long AVProcessHandle = 0;
    /**
     * wh, hh, mRoll and mYUVBuf keep the last DrawYUV frame, which onDrawFrame reads under the
     * view's lock.
     */
    private int wh = 0;
    private int hh = 0;
    private float mRoll = 0.0f;
    private byte[] mYUVBuf = null;
    
    public int AVProcessInit(String AVpath,String GyoPath){
    	// Locked on the view so init and free cannot overlap each other or a frame being drawn in
    	// onDrawFrame.
    	synchronized (this){
    		return lgAVProcessInit(AVProcessHandle,AVpath,GyoPath);
    	}
    }
    
    public void AVProcessFree(){
    	synchronized (this){
    		lgAVProcessFree(AVProcessHandle);
    	}
    }
    
    public void AVProcessNextFrame(){
    	lgAVProcessNextFrame(AVProcessHandle);
    }
    
    private void lgAVCallbackState(lgAVProcessInFo tInfo){
		if(tInfo != null){
			// Logs the report, then posts the same object to the main thread, so the listener sees
			// it after this method returns.
			Log.e("lgAVCbSt","AVProcessHandle:"+AVProcessHandle+
					"    Ct:"+tInfo.CurTimeMs+
					"   Dt:"+tInfo.DurTimeMs+
					"   W:"+tInfo.Width+
					"   H:"+tInfo.Height+
					"   St:"+tInfo.State);
			// State 2 is the one value that also triggers a redraw here.
			if(tInfo.State == 2){
				lgRequestRander();
			}
			lgHandlerSendMessage(lgAVProcessITF_State, 0, 0, tInfo, null);
		}
	}
	
	private void lgAVCallbackRgba(int[] iData, int iWidth, int iHeight) {//当前返回的是一张 rgb 格式的图像
		if(iData != null){
			lgHandlerSendMessage(lgAVProcessITF_aPRgba, iWidth, iHeight, iData, null);
		}
	}
	
	private void lgAVCallbackYuv(byte[] bData, int iWidth, int iHeight) {//当前返回的是一张 YUV 图像
		if(bData != null){
			lgHandlerSendMessage(lgAVProcessITF_aPYuv, iWidth, iHeight, bData, null);
		}
	}
	
	/**
	 * The ints travel in arg1 and arg2 (width and height for images) and the array in obj; b
	 * becomes a Bundle only when non-empty.
	 */
	private void lgHandlerSendMessage(int what,int arg1,int arg2,Object obj,byte[] b){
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
		
		lgHandler.sendMessage(tMsg);	
	}
	
    public void DrawYUV(byte[] bData,int iWidth, int iHeight,float mRoll){
		// A null buffer or a non-positive size is dropped and leaves the stored frame unchanged.
		if (bData == null || iWidth <= 0|| iHeight <= 0){
		   return;
		}
		// The array is kept by reference, not copied, so later writes by the caller show up in the
		// next draw.
		synchronized (this){
			mYUVBuf = bData;
			wh = iWidth;
			hh = iHeight;
			this.mRoll = mRoll;
		}
		lgRequestRander();
	}
    
    private void lgRequestRander(){
    	// requestRender has effect only in RENDERMODE_WHEN_DIRTY; in continuous mode frames are
    	// drawn anyway.
    	if(getRenderMode() == GLSurfaceView.RENDERMODE_WHEN_DIRTY){
    		requestRender();
    	}
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        e.getPointerCount();
        float x = e.getX();
        // Dragging right raises the roll by a quarter of the pixels moved: going from x 100 to 140
        // adds 10.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:{
            	// Down only records the start, so the first move is measured from the touch point.
            	olx = x;
            	break;
            }
            case MotionEvent.ACTION_POINTER_UP:break;
            case MotionEvent.ACTION_POINTER_DOWN:break;
            case MotionEvent.ACTION_MOVE:{
            	mRoll += ((x-olx)*0.25f);
            	olx = x;
            	lgRequestRander();
            	break;
            }
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
    
    private float olx = 0;
    private native int lgAVProcessInit(long AvProcessH,String AVpath,String GyoPath);
    private native void lgAVProcessFree(long AvProcessH);
    private native void lgAVProcessNextFrame(long AvProcessH);
    private native int lgAVProcessChanged(long AvProcessH,int x,int y, int width, int height);
    private native long lgAVProcessGlInit();
    private native long lgAVProcessGlFree();
    private native void lgAVProcessUpTexture(long AvProcessH);
    private native void lgAVProcessUpTextureYuv(long AvProcessH,byte[] bYuv, int iWidth, int iHeight,float mRoll);
    
	private class AVpSceneRenderer implements GLSurfaceView.Renderer{
		@Override
	    public void onSurfaceCreated(GL10 gl, EGLConfig config){
			// Runs on the GL thread, and a newly created surface replaces the handle.
			AVProcessHandle = lgAVProcessGlInit();
		}
	    @Override
	    public void onSurfaceChanged(GL10 gl, int width, int height){
	    	// Sets the viewport at origin 0,0 with the full surface size.
	    	lgAVProcessChanged(AVProcessHandle,0, 0, width, height);
	    }
	    @Override
	    public void onDrawFrame(GL10 gl){
	    	// Under the view's lock, as DrawYUV sets the frame: a stored YUV frame is drawn with its
	    	// size and roll, otherwise the decoder's own frame.
	    	synchronized (lgAVProcess.this){
	    		if (mYUVBuf != null){
	    			lgAVProcessUpTextureYuv(AVProcessHandle, mYUVBuf, wh, hh, mRoll);
	    		} else {
	    			lgAVProcessUpTexture(AVProcessHandle);
	    		}
	    	}
	    }
	}
    
	/**
	 * Runs on the main thread and reads the listener when each message is handled, not when it was
	 * posted.
	 */
	private Handler lgHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			@SuppressWarnings("unused")
			Bundle tBundle = msg.getData();
			
			switch(msg.what){
			case lgAVProcessITF_State:{
				if(Interface != null){
					Interface.CallbacklgAVProcessState((lgAVProcessInFo)msg.obj);
				}
				break;
			}
			
			case lgAVProcessITF_aPRgba:{
				if(Interface != null){
					Interface.CallbacklgAVProcessaPRgba((int[])msg.obj, msg.arg1, msg.arg2);
				}
				break;
			}
			
			case lgAVProcessITF_aPYuv:{
				if(Interface != null){
					Interface.CallbacklgAVProcessaPYuv((byte[])msg.obj, msg.arg1, msg.arg2);
				}
				break;
			}
			}
		}
	};
}
