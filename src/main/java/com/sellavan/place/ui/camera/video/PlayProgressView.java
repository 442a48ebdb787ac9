/*
 * Draws a thin bar whose left edge sits at the elapsed playback time multiplied by a
 * pixels-per-millisecond scale, and only while the state is 1. The scale starts in init as screen
 * width over the 30-second default and is replaced by reset; setTotalTime only stores the new
 * total.
 */
package com.sellavan.place.ui.camera.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.sellavan.place.R;
import com.sellavan.place.util.Debug;

public class PlayProgressView extends View {
	private Paint paint;
	private float perPixel = 0f;// 每毫秒占多少像素
	private float countRecorderTime = 30 * 1000;
	private long pastTime;// 已过去的时间
	private long lastTime;// 上次已过去的时间
	private long lastPastTime;// 上次已过去的时间
	private volatile int currentState = 0;// 当前视频状态：1-播放
	private float drawWidth;// 需要绘制时的白色线宽度
	private float countWidth = 0;// 当前画笔位置的总指针
	private float perSecProgress = 0;
	private long drawFlashTime = 0;

	/**
	 * 设定总时间
	 */
	public void setTotalTime(float time) {
		this.countRecorderTime = time;
	}

	/**
	 * 初始化画笔颜色等,并且得到总宽度
	 */
	private void init(Context paramContext) {
		paint = new Paint();
		int color = Color.parseColor("#00000000");
		setBackgroundColor(color);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(this.getResources().getColor(R.color.THEME_COLOR_WHITE));
		// The context has to be an Activity, because its window manager supplies the screen width.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) paramContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// With a 1080-pixel screen and 30000 ms this gives 0.036 pixels per millisecond.
		perPixel = ((float) dm.widthPixels / countRecorderTime);
		perSecProgress = perPixel;
		drawWidth = getResources().getDimension(R.dimen.video_play_progress);
	}

	public PlayProgressView(Context context) {

		super(context);
		init(context);
	}

	public PlayProgressView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		init(paramContext);
	}

	public PlayProgressView(Context paramContext,
			AttributeSet paramAttributeSet, int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
		init(paramContext);
	}

	/**
	 * 播放状态下按已播放时间绘制进度块
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		if (currentState == 1) {
			// At 0.036 pixels per millisecond, 15000 ms puts the bar at 540; it is drawWidth wide
			// and inset one pixel at top and bottom.
			countWidth = perPixel * pastTime;
			canvas.drawRect(countWidth, 1, countWidth + drawWidth,
					getMeasuredHeight() - 1, paint);
		}

	}

	/**
	 * 根据已播放时间来调整位置
	 */
	public void refreshPastTime(long pastTime) {
		// invalidate has to run on the UI thread, so this is meant to be called from there.
		this.pastTime = pastTime;
		invalidate();
	}

	/**
	 * 设置当前视频状态并重绘
	 * 
	 * @param state
	 *            当前视频状态：1-播放
	 */
	public void setCurrentState(int state) {
		this.currentState = state;
		invalidate();
	}

	public int getCurrentState() {
		return currentState;
	}

	public void reset(int widthPixels, double during) {
		// Float division: reset(1080, 10000) gives 0.108, so 5000 ms draws at 540. Elapsed time
		// restarts at 0, but no redraw is requested here.
		perPixel = widthPixels / (float) during;
		Debug.i("widthPixels:" + widthPixels + "," + "during:" + during
				+ ",perPixel:" + perPixel);
		pastTime = 0;
		countWidth = 0;

	}

}
