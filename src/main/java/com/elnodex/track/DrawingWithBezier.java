/*
 * A custom view records a finger stroke as smoothed quadratic curves in mPath and as a list of
 * sampled points, then replays the stroke by moving a trackball view along those points while
 * setting AirSld.aile and AirSld.elev from each segment's direction. Touch down, move and up
 * events build both records. On touch up, if at least three points exist, the ball is placed on
 * the first point and message 291 is posted. Each 291 message animates one segment, and the
 * animation-end listener advances i and posts 291 again until the last segment ends.
 * MainActivity.boardKind (1, 2 or any other value) selects which activity's static trackball is
 * moved.
 */
package com.elnodex.track;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elnodex.AirSld;
import com.elnodex.IjkStartActivity;
import com.elnodex.MainActivity;
import com.elnodex.MyApplication;
import com.elnodex.NewStartActivity;
import com.elnodex.StartActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "ClickableViewAccessibility", "HandlerLeak" })
public class DrawingWithBezier extends View {

	private static int X = MyApplication.width;
	private static int Y = MyApplication.height;

	// Seconds the ball needs to cover a distance equal to the screen width X; for a width of 1080
	// touchDown derives 1080 / 4600 ≈ 0.235 px per ms.
	public static double Translate_Time = 4.6;

	// Static so the static endAnimer can reset it; every instance draws and extends the same path.
	public static Path mPath = new Path();

	private float x, y;
	private float preX, preY;
	// Minimum movement in pixels on either axis before a move event adds a curve and a point.
	private static final float TOUCH_TOLERANCE = 20;

	private Point point;
	// Points the ball replays; its size always equals count.
	private List<Point> positionlist = new ArrayList<Point>();

	public int count;
	private final Paint mGesturePaint = new Paint();

	public static float ballsizepx;
	private int i = 0;
	static AnimatorSet animatorSet = new AnimatorSet();
	public static boolean animend;
	private int balldp = 16;
	private int ballsizedp = 30;
	private float ballpx;

	private float distancetime;
	private double Translate_Speed;

	public DrawingWithBezier(Context context) {
		super(context);
	}

	public DrawingWithBezier(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesturePaint.setAntiAlias(true);
		mGesturePaint.setDither(true);
		mGesturePaint.setStyle(Paint.Style.STROKE);
		mGesturePaint.setColor(Color.BLACK);
		mGesturePaint.setStrokeWidth(balldp);
		final float scale = getResources().getDisplayMetrics().density;
		// ballsizedp / 2 is integer division (15) before scaling; ballpx is half the ball,
		// subtracted so the ball centres on a point, while ballsizepx parks it in the bottom-right
		// corner.
		ballpx = ballsizedp / 2 * scale + 0.5f;
		ballsizepx = ballsizedp * scale + 0.5f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		x = event.getX();
		y = event.getY();

		try {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Stops any running replay and clears the old path before the new stroke starts.
				endAnimer();
				touchDown(event);
				break;
			case MotionEvent.ACTION_MOVE:
				touchMove(event);
				break;
			case MotionEvent.ACTION_UP:
				touchUp(event);
				break;
			}
			invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning true keeps move and up events coming for this gesture.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(mPath, mGesturePaint);
	}

	private void touchDown(MotionEvent event) {
		mPath.moveTo(x, y);
		preX = x;
		preY = y;

		count = 1;
		positionlist.clear();
		point = new Point();
		point.set((int) x, (int) y);

		positionlist.add(point);
		i = 0;
		Translate_Speed = X / (Translate_Time * 1000);
	}

	private void touchMove(MotionEvent event) {

		float dx = Math.abs(x - preX);
		float dy = Math.abs(y - preY);

		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {

			// Control point is the previous touch and the end is the midpoint, so consecutive
			// curves join smoothly.
			float cX = (x + preX) / 2;
			float cY = (y + preY) / 2;

			mPath.quadTo(preX, preY, cX, cY);
			// we will get the last point as the start point for next time movement
			preX = x;
			preY = y;

			point = new Point();
			point.x = (int) x;
			point.y = (int) y;
			positionlist.add(point);
			count++;
		}
	}

	public void touchUp(MotionEvent event) {
		// The last curve ends at the exact lift point, not at a midpoint.
		mPath.quadTo(preX, preY, x, y);

		point = new Point();
		point.set((int) x, (int) y);
		positionlist.add(point);
		count++;

		// Down and up add only two points, so at least one accepted move is needed to replay
		// anything.
		if (count >= 3) {
			if (MainActivity.boardKind == 1) {
				NewStartActivity.trackball.setVisibility(View.VISIBLE);
				NewStartActivity.trackball.setX(positionlist.get(0).x - ballpx);
				NewStartActivity.trackball.setY(positionlist.get(0).y - ballpx);
			} else if (MainActivity.boardKind == 2) {
				IjkStartActivity.trackball.setVisibility(View.VISIBLE);
				IjkStartActivity.trackball.setX(positionlist.get(0).x - ballpx);
				IjkStartActivity.trackball.setY(positionlist.get(0).y - ballpx);
			} else {
				StartActivity.trackball.setVisibility(View.VISIBLE);
				StartActivity.trackball.setX(positionlist.get(0).x - ballpx);
				StartActivity.trackball.setY(positionlist.get(0).y - ballpx);
			}
			// The end listener only chains segments while this is true.
			animend = true;
			handler.sendEmptyMessage(291);
		}

		System.out.println("count = " + count);
	}

	// Animates the ball along one segment of the drawn path and sets the stick values for it
	Handler handler = new Handler() {
		public void handleMessage(Message m) {
			if (m.what == 291) {
				animatorSet = new AnimatorSet();

				if (count >= 3) {

					Point startPoint = positionlist.get(i);
					Point endPoint = positionlist.get(i + 1);

					float dx, dy;
					dx = endPoint.x - startPoint.x;
					dy = endPoint.y - startPoint.y;

					float distanceXY = (float) Math.sqrt(dx * dx + dy * dy);
					// Duration in ms, truncated; 100 px at 0.235 px per ms gives 425 ms.
					distancetime = (int) (distanceXY / Translate_Speed);

					// Movement within 6 px of zero keeps the centre value 128; otherwise the
					// horizontal share of the segment is scaled by 0.8, e.g. dx 30 over 50 px
					// gives 128 + 127 × 0.6 × 0.8 = 188.
					if (dx > 6) {
						if (dx > distanceXY)
							dx = distanceXY;
						AirSld.aile = (int) (128 + 127 * (dx / distanceXY) * 0.8);
					} else if (dx < -6) {
						if (dx < (-distanceXY))
							dx = -distanceXY;
						AirSld.aile = (int) (128 + 128 * (dx / distanceXY) * 0.8);
					} else {
						AirSld.aile = 128;
					}
					// Downward screen movement lowers elev: dy 40 over 50 px gives 128 − 128 × 0.8
					// × 0.8 = 46.
					if (dy > 6) {
						if (dy > distanceXY)
							dy = distanceXY;
						AirSld.elev = (int) (128 - 128 * (dy / distanceXY) * 0.8);
					} else if (dy < -6) {
						if (dy < (-distanceXY))
							dy = -distanceXY;
						AirSld.elev = (int) (128 - 127 * (dy / distanceXY) * 0.8);

					} else {
						AirSld.elev = 128;
					}

					ObjectAnimator animatorx, animatory;
					if (MainActivity.boardKind == 1) {
						animatorx = ObjectAnimator.ofFloat(
								NewStartActivity.trackball, "translationX",
								startPoint.x - ballpx,
								endPoint.x - ballpx);
						animatory = ObjectAnimator.ofFloat(
								NewStartActivity.trackball, "translationY",
								startPoint.y - ballpx,
								endPoint.y - ballpx);
						animatorSet.playTogether(animatorx, animatory);
					} else if (MainActivity.boardKind == 2) {
						animatorx = ObjectAnimator.ofFloat(
								IjkStartActivity.trackball, "translationX",
								startPoint.x - ballpx,
								endPoint.x - ballpx);
						animatory = ObjectAnimator.ofFloat(
								IjkStartActivity.trackball, "translationY",
								startPoint.y - ballpx,
								endPoint.y - ballpx);
						animatorSet.playTogether(animatorx, animatory);
					} else {
						animatorx = ObjectAnimator.ofFloat(
								StartActivity.trackball, "translationX",
								startPoint.x - ballpx,
								endPoint.x - ballpx);
						animatory = ObjectAnimator.ofFloat(
								StartActivity.trackball, "translationY",
								startPoint.y - ballpx,
								endPoint.y - ballpx);
						animatorSet.playTogether(animatorx, animatory);
					}
					// One duration on the set keeps the x and y animators in step, so the ball
					// moves in a straight line.
					animatorSet.setDuration((long) Math.abs(distancetime));
					animatorSet.start();
					animatorSet
							.addListener(new Animator.AnimatorListener() {

								@Override
								public void onAnimationStart(Animator animator) {
								}

								@Override
								public void onAnimationEnd(Animator animator) {
									// animend is cleared by endAnimer, which stops the chain when
									// a new touch begins.
									if (animend) {
										// i == count − 2 means the segment that just ended reached
										// the last point.
										if (i == count - 2) {
											initballp();
										} else {
											i++;
											handler.sendEmptyMessage(291);
										}
									}
								}

								@Override
								public void onAnimationCancel(Animator animator) {
								}

								@Override
								public void onAnimationRepeat(Animator animator) {
								}
							});
				}
			}
		}
	};

	// animend is cleared before end() because ending the set calls onAnimationEnd, which would
	// otherwise post the next segment.
	public static void endAnimer() {
		animend = false;
		animatorSet.end();
		initballp();
		mPath.reset();

	}

	// Centres both stick values at 128 and hides the ball in the bottom-right corner, its position
	// between replays.
	public static void initballp() {
		AirSld.elev = 128;
		AirSld.aile = 128;
		if (MainActivity.boardKind == 1) {
			NewStartActivity.trackball.setX(X - ballsizepx);
			NewStartActivity.trackball.setY(Y - ballsizepx);
			NewStartActivity.trackball.setVisibility(View.GONE);
		} else if (MainActivity.boardKind == 2) {
			IjkStartActivity.trackball.setX(X - ballsizepx);
			IjkStartActivity.trackball.setY(Y - ballsizepx);
			IjkStartActivity.trackball.setVisibility(View.GONE);
		} else {
			StartActivity.trackball.setVisibility(View.GONE);
			StartActivity.trackball.setX(X - ballsizepx);
			StartActivity.trackball.setY(Y - ballsizepx);
		}
	}

}
