package com.zenvevan.lgwifilib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the last picture handed to it, a bitmap or a YUV I420 frame of the LogicWiFi stream,
 * scaled to fill the view (or, with aspect fit, to fit it whole, centred).
 */
public class lgEyeView extends View {
	/** The view takes no touches of its own; the screen only clears this. */
	public boolean EnableTouches = true;

	private boolean mAspectFit = false;
	private Bitmap mPicture = null;
	private Bitmap mFrameBitmap = null;
	private byte[] mYuv = null;
	private int mYuvW, mYuvH;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final RectF mDst = new RectF();

	public lgEyeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEyeAspectFit(boolean fit) {
		mAspectFit = fit;
		invalidate();
	}

	/** Mode 0, the one whole picture, is the only mode this view draws. */
	public void setEyeModle(int mode) {
	}

	public void DrawBitmap(Bitmap bitmap) {
		mYuv = null;
		mPicture = bitmap;
		invalidate();
	}

	/** Keeps the frame; it is turned into pixels only when the view is drawn. */
	public void DrawYUV(LogicWiFi.lgFrameInFo InFo, byte[] FrameBuf) {
		mYuv = FrameBuf;
		mYuvW = InFo.Width;
		mYuvH = InFo.Height;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mYuv != null) {
			if (mFrameBitmap == null || mFrameBitmap.getWidth() != mYuvW || mFrameBitmap.getHeight() != mYuvH) {
				mFrameBitmap = Bitmap.createBitmap(mYuvW, mYuvH, Bitmap.Config.ARGB_8888);
			}
			mFrameBitmap.setPixels(LogicWiFi.I420ToArgb(mYuv, mYuvW, mYuvH), 0, mYuvW, 0, 0, mYuvW, mYuvH);
			mPicture = mFrameBitmap;
			mYuv = null;
		}
		if (mPicture == null) {
			return;
		}
		float w = getWidth(), h = getHeight();
		if (mAspectFit) {
			float s = Math.min(w / mPicture.getWidth(), h / mPicture.getHeight());
			float pw = mPicture.getWidth() * s, ph = mPicture.getHeight() * s;
			mDst.set((w - pw) / 2, (h - ph) / 2, (w + pw) / 2, (h + ph) / 2);
		} else {
			mDst.set(0, 0, w, h);
		}
		canvas.drawBitmap(mPicture, null, mDst, mPaint);
	}
}
