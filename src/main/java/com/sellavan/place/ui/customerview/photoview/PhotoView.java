/*
 * Draws the image through one matrix built from three values: a base fit from the chosen scale
 * type, a zoom mScale about the view's centre, and a pan mTransX/mTransY. Gestures from the two
 * detectors and the ValueAnimator in animate change only these three values and then call
 * applyMatrix to rebuild the drawn matrix. animaFrom and animaTo use toTarget to find the scale
 * and pan that lay the image over another view's image rect, then animate from or to that state.
 * notifyStart tells the Callback once per gesture that the user began moving the image.
 */
package com.sellavan.place.ui.customerview.photoview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms and pans its image once enable() is called: pinch to zoom, drag to pan,
 * double tap to zoom in or back; a single tap is its click, a long press its long click. In a
 * ViewPager it only keeps a horizontal drag while the zoomed image can still pan that way.
 * <p>
 * animaFrom / animaTo move the image between the place an Info describes (another view on the
 * screen, see getInfoForUsercenter) and its own place in this view.
 */
public class PhotoView extends ImageView {

	/**
	 * Upper bound in zoom. The lower bound of 0.5 is fixed there, and any scale under 1 springs
	 * back on release.
	 */
	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2.5f;
	/**
	 * Length in ms of every animate call.
	 */
	private static final int ANIMA_DURATION = 300;

	/**
	 * Fit of the drawable at zoom 1, rebuilt by updateBaseMatrix from mScaleType, the view size
	 * and the padding.
	 */
	private final Matrix mBaseMatrix = new Matrix();
	/**
	 * Base, then zoom, then pan. The view draws through this matrix, and getDisplayRect maps
	 * through it.
	 */
	private final Matrix mDrawMatrix = new Matrix();
	/**
	 * Scratch rect shared by applyMatrix, canScrollHorizontally and getInfoForUsercenter; its
	 * contents do not outlive a call.
	 */
	private final RectF mTempRect = new RectF();
	/**
	 * Scale type the caller asked for. The type set on ImageView is always MATRIX.
	 */
	private ScaleType mScaleType = ScaleType.FIT_CENTER;
	private boolean isEnable = false;
	/**
	 * Whether the Callback has been told about the current gesture; reset on every ACTION_DOWN.
	 */
	private boolean isStarted = false;
	private float mScale = 1f;
	/**
	 * Pan in view pixels, applied after the zoom.
	 */
	private float mTransX, mTransY;
	/**
	 * animaFrom request that came before layout or before an image; onLayout runs it.
	 */
	private Info mPendingFrom;
	private ValueAnimator mAnimator;
	private Callback mStartCallBack;
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Field initialisers run after ImageView's constructor, so the scale type it set from XML
		// is read back here; a MATRIX type keeps FIT_CENTER.
		if (super.getScaleType() != ScaleType.MATRIX) {
			mScaleType = super.getScaleType();
		}
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				notifyStart();
				// The factor is relative to the previous scale event, so zoom multiplies it onto
				// mScale.
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down lets the detector see the rest of the gesture for scrolls,
				// taps and long presses.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// At zoom 1 or less a drag does not pan, so the image stays at its base place.
				if (mScale > 1f) {
					notifyStart();
					// The distance is the previous position minus the current one, so subtracting
					// it moves the image with the finger.
					mTransX -= distanceX;
					mTransY -= distanceY;
					applyMatrix();
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				performClick();
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				performLongClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				notifyStart();
				if (mScale > 1f) {
					animate(1f, 0, 0, null);
				} else {
					float k = DOUBLE_TAP_SCALE;
					float cx = getWidth() / 2f, cy = getHeight() / 2f;
					// Pan that keeps the tapped point still: zoom by k about the centre c sends
					// point e to c + k(e - c), and the pan (e - c)(1 - k) brings it back. With
					// width 1000, a tap at x 800 and k 2.5, the pan is 300 * -1.5 = -450, and 500
					// + 750 - 450 = 800.
					animate(k, (e.getX() - cx) * (1 - k), (e.getY() - cy) * (1 - k), null);
				}
				return true;
			}
		});
	}

	/**
	 * Turns on zooming and panning by touch.
	 */
	public void enable() {
		// Until this is called, onTouchEvent is ImageView's own.
		isEnable = true;
	}

	public void setmStartCallBack(Callback mStartCallBack) {
		this.mStartCallBack = mStartCallBack;
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		if (mDrawMatrix == null) {
			// Called by ImageView's constructor, before the fields exist.
			super.setScaleType(scaleType);
			return;
		}
		// The image is always drawn through a matrix; the type given decides the matrix at scale 1.
		if (scaleType != ScaleType.MATRIX) {
			mScaleType = scaleType;
		}
		super.setScaleType(ScaleType.MATRIX);
		// The base fit depends on the type, so it is rebuilt at once.
		updateBaseMatrix();
	}

	@Override
	public ScaleType getScaleType() {
		// mScaleType is still null while ImageView's constructor runs, before the field
		// initialisers.
		return mScaleType == null ? super.getScaleType() : mScaleType;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor can set the XML image before this class's fields exist.
		if (mDrawMatrix == null) {
			return;
		}
		// A new image starts unzoomed and unpanned.
		mScale = 1f;
		mTransX = mTransY = 0;
		updateBaseMatrix();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The base fit depends on the view size, so it is rebuilt on every layout.
		updateBaseMatrix();
		if (mPendingFrom != null && getWidth() > 0) {
			Info from = mPendingFrom;
			// Cleared before the call so that animaFrom can store it again if there is still no
			// image.
			mPendingFrom = null;
			animaFrom(from);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnable) {
			return super.onTouchEvent(event);
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			isStarted = false;
		}
		// With two fingers down, the parent (for example a ViewPager) stops intercepting, so the
		// pinch stays here.
		if (event.getPointerCount() > 1 && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		mScaleDetector.onTouchEvent(event);
		// While a pinch runs, the gesture detector sees nothing, so a pinch does not also pan or
		// tap.
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		int action = event.getActionMasked();
		// A zoom below 1 (down to 0.5) lasts only while fingers are down; release animates it back
		// to the base fit.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScale < 1f) {
			animate(1f, 0, 0, null);
		}
		return true;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		// At base zoom the answer is false, so a ViewPager parent can swipe pages.
		if (!isEnable || mScale <= 1f || !getDisplayRect(mTempRect)) {
			return false;
		}
		// A negative direction asks about scrolling toward the left, which is possible while the
		// image's left edge is off the view's left side.
		return direction < 0 ? mTempRect.left < 0 : mTempRect.right > getWidth();
	}

	/**
	 * Where this view and its image are on the screen. Used as the start or end of animaFrom /
	 * animaTo of another PhotoView; a view without an image (the user centre's transparent
	 * placeholder over the avatar) gives its own bounds as the image's.
	 */
	public Info getInfoForUsercenter() {
		int[] location = new int[2];
		getLocationOnScreen(location);
		RectF rect = new RectF(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
		RectF imgRect = new RectF(rect);
		// The display rect is in view coordinates, so it is shifted by the view's screen position;
		// without an image the view bounds stand in.
		if (getDisplayRect(mTempRect)) {
			imgRect.set(mTempRect);
			imgRect.offset(location[0], location[1]);
		}
		return new Info(rect, imgRect, mScaleType);
	}

	/**
	 * Shows the image growing from the place of from to its own place in this view.
	 */
	public void animaFrom(Info from) {
		if (getWidth() == 0 || getDrawable() == null) {
			// Not laid out yet (it was just made visible): start after layout.
			mPendingFrom = from;
			return;
		}
		// Jumps to the state that lines the image up with from, then animates to zoom 1 and no
		// pan, which is its own place.
		float[] target = toTarget(from);
		mScale = target[0];
		mTransX = target[1];
		mTransY = target[2];
		applyMatrix();
		animate(1f, 0, 0, null);
	}

	/**
	 * Shows the image shrinking into the place of to, then runs completeCallBack.
	 */
	public void animaTo(Info to, Runnable completeCallBack) {
		if (getWidth() == 0 || getDrawable() == null) {
			// Without layout or an image, the callback runs at once with no animation.
			if (completeCallBack != null) {
				completeCallBack.run();
			}
			return;
		}
		float[] target = toTarget(to);
		animate(target[0], target[1], target[2], completeCallBack);
	}

	/**
	 * The scale and translation that put the image over info's image rect.
	 */
	private float[] toTarget(Info info) {
		// The zoom pivot in applyMatrix is the view's centre, which is own.mRect's centre on the
		// screen.
		Info own = getInfoForUsercenter();
		RectF base = new RectF();
		mapBase(base);
		int[] location = new int[2];
		getLocationOnScreen(location);
		base.offset(location[0], location[1]);
		// The larger ratio makes the image cover info's image rect. For a base of 1000 x 500 and a
		// target of 200 x 200, max(0.2, 0.4) = 0.4, giving 400 x 200.
		float scale = Math.max(info.mImgRect.width() / base.width(), info.mImgRect.height() / base.height());
		float cx = own.mRect.centerX(), cy = own.mRect.centerY();
		// The image at scale s is centred at c + s * (base centre - c) + t.
		float tx = info.mImgRect.centerX() - cx - scale * (base.centerX() - cx);
		float ty = info.mImgRect.centerY() - cy - scale * (base.centerY() - cy);
		return new float[]{scale, tx, ty};
	}

	private void notifyStart() {
		if (!isStarted) {
			isStarted = true;
			if (mStartCallBack != null) {
				mStartCallBack.onTouchViewStart();
			}
		}
	}

	/**
	 * Zooms by factor k around the point (fx, fy), which stays where it is.
	 */
	private void zoom(float k, float fx, float fy) {
		// Clamped to [0.5, MAX_SCALE], and k is recomputed so a clamped step keeps the focus
		// fixed. For example, from 3.5 with k 1.5 the scale becomes 4, and k becomes 4 / 3.5.
		float newScale = Math.max(0.5f, Math.min(MAX_SCALE, mScale * k));
		k = newScale / mScale;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// Solves the pan so the point under the focus before the zoom stays at the focus after it.
		mTransX = (fx - cx) - k * (fx - cx - mTransX);
		mTransY = (fy - cy) - k * (fy - cy - mTransY);
		mScale = newScale;
		applyMatrix();
	}

	private void animate(final float toScale, final float toX, final float toY, final Runnable end) {
		if (mAnimator != null) {
			// Cancelling an Animator also calls onAnimationEnd, so the interrupted animation's end
			// Runnable still runs.
			mAnimator.cancel();
		}
		// Starts from the current values, so an interrupted gesture or animation continues without
		// a jump.
		final float fromScale = mScale, fromX = mTransX, fromY = mTransY;
		mAnimator = ValueAnimator.ofFloat(0f, 1f);
		mAnimator.setDuration(ANIMA_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float p = (Float) animation.getAnimatedValue();
				mScale = fromScale + (toScale - fromScale) * p;
				mTransX = fromX + (toX - fromX) * p;
				mTransY = fromY + (toY - fromY) * p;
				applyMatrix();
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// One last apply after the final frame, so the pan bounds that applyMatrix skips
				// while the animator runs are applied.
				applyMatrix();
				if (end != null) {
					end.run();
				}
			}
		});
		mAnimator.start();
	}

	private void updateBaseMatrix() {
		Drawable d = getDrawable();
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		int vh = getHeight() - getPaddingTop() - getPaddingBottom();
		mBaseMatrix.reset();
		// With no image or no size the base stays the identity.
		if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			applyMatrix();
			return;
		}
		float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		float scale;
		// CENTER_CROP fills the view and crops, CENTER keeps the image's own size, and
		// CENTER_INSIDE fits but never enlarges. Every other type fits the whole image centred.
		// For a 1000 x 500 view and a 2000 x 2000 image, crop gives 0.5 and fit gives 0.25.
		if (mScaleType == ScaleType.CENTER_CROP) {
			scale = Math.max(vw / dw, vh / dh);
		} else if (mScaleType == ScaleType.CENTER) {
			scale = 1f;
		} else if (mScaleType == ScaleType.CENTER_INSIDE) {
			scale = Math.min(1f, Math.min(vw / dw, vh / dh));
		} else {
			scale = Math.min(vw / dw, vh / dh);
		}
		mBaseMatrix.setScale(scale, scale);
		mBaseMatrix.postTranslate(getPaddingLeft() + (vw - dw * scale) / 2f, getPaddingTop() + (vh - dh * scale) / 2f);
		applyMatrix();
	}

	private void mapBase(RectF rect) {
		Drawable d = getDrawable();
		// Needs a drawable; every caller shown checks getDrawable first.
		rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mBaseMatrix.mapRect(rect);
	}

	/**
	 * Draws the image through base, then the zoom mScale about the view's centre, then the pan.
	 * While zoomed in, the pan is kept so the image covers the view (or stays centred on an axis
	 * where it is smaller than the view).
	 */
	private void applyMatrix() {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// Bounds apply only while zoomed in and not animating, so animations such as animaTo can
		// pass through positions outside them.
		if (mScale > 1f && (mAnimator == null || !mAnimator.isRunning()) && getDrawable() != null) {
			mapBase(mTempRect);
			float w = mTempRect.width() * mScale, h = mTempRect.height() * mScale;
			// Edge of the zoomed image before the pan, scaled about the centre.
			float left = cx + mScale * (mTempRect.left - cx);
			float top = cy + mScale * (mTempRect.top - cy);
			// An image narrower than the view is centred. Otherwise the pan is clamped so no gap
			// shows. For a 1000-wide view and base 0..1000 at zoom 2, w = 2000 and left = -500, so
			// the pan is held in [-500, 500].
			mTransX = w <= getWidth() ? getWidth() / 2f - (left + w / 2f)
					: Math.max(getWidth() - (left + w), Math.min(-left, mTransX));
			mTransY = h <= getHeight() ? getHeight() / 2f - (top + h / 2f)
					: Math.max(getHeight() - (top + h), Math.min(-top, mTransY));
		}
		mDrawMatrix.set(mBaseMatrix);
		// The order matters: the zoom pivots on the view's centre after the base fit, and the pan
		// then moves in plain view pixels.
		mDrawMatrix.postScale(mScale, mScale, cx, cy);
		mDrawMatrix.postTranslate(mTransX, mTransY);
		setImageMatrix(mDrawMatrix);
	}

	private boolean getDisplayRect(RectF rect) {
		Drawable d = getDrawable();
		if (d == null) {
			return false;
		}
		rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDrawMatrix.mapRect(rect);
		return true;
	}

	/**
	 * Place of a view and of its image on the screen.
	 */
	public static class Info {
		/**
		 * Both rects are in screen coordinates, from getLocationOnScreen.
		 */
		final RectF mRect;
		final RectF mImgRect;
		final ScaleType mScaleType;

		Info(RectF rect, RectF imgRect, ScaleType scaleType) {
			mRect = rect;
			mImgRect = imgRect;
			mScaleType = scaleType;
		}
	}

	public interface Callback {
		void onTouchViewStart();
	}
}
