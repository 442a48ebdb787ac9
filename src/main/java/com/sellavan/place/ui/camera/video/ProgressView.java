/*
 * A recording progress bar. The recorder pushes the elapsed time with refreshPastTime and segment
 * ends with putProgressList, and each call redraws. onDraw scales milliseconds to pixels by width
 * over totalTime, fills up to the elapsed time and draws a white mark at each segment end. reset
 * clears both for a new recording.
 */
package com.sellavan.place.ui.camera.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sellavan.place.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 录制进度条: the recorded time drawn as a bar across the total time, with a mark at the end of
 * each recorded segment (where recording was paused).
 */
public class ProgressView extends View {

	public enum State {
		START, PAUSE
	}

	private Paint paint;
	private Paint markPaint;
	/**
	 * The default total is 30 s in milliseconds, used until setTotalTime is called.
	 */
	private float totalTime = 30 * 1000;
	private long pastTime;// 已录制的时间
	private State currentState = State.PAUSE;
	private List<Integer> progressList = new ArrayList<Integer>();// 每段结束时的时间

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.THEME_COLOR));
		markPaint = new Paint();
		markPaint.setStyle(Paint.Style.FILL);
		markPaint.setColor(Color.WHITE);
	}

	/**
	 * 设定总时间(ms)
	 */
	public void setTotalTime(int time) {
		this.totalTime = time;
	}

	public void setCurrentState(State state) {
		this.currentState = state;
		invalidate();
	}

	/**
	 * Marks the end of a recorded segment at the given elapsed time.
	 */
	public void putProgressList(int time) {
		progressList.add(time);
		invalidate();
	}

	public void refreshPastTime(long time) {
		this.pastTime = time;
		invalidate();
	}

	public void reset() {
		pastTime = 0;
		progressList.clear();
		currentState = State.PAUSE;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// For example, a width of 600 px over 30000 ms gives 0.02 px per ms, so 15000 ms reaches x
		// = 300.
		float perPixel = getWidth() / totalTime;
		// The fill is clamped to the total time, so recording past it never draws beyond the view.
		canvas.drawRect(0, 0, Math.min(pastTime, totalTime) * perPixel, getHeight(), paint);
		for (int time : progressList) {
			float x = time * perPixel;
			// Each mark is 2 px wide, centred on the segment's end time.
			canvas.drawRect(x - 1, 0, x + 1, getHeight(), markPaint);
		}
	}
}
