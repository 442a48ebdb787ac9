/*
 * Draws a horizontal time ruler that maps a fixed 30-second span onto the display width. It marks
 * a short tick each second and a taller labelled tick every five seconds. init derives the pixel
 * scale from the display, onDraw lays out ticks from it, and setBeginPix scrolls by shifting every
 * tick left and redrawing.
 */
package com.sellavan.place.ui.camera.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.sellavan.place.R;
import com.sellavan.place.util.CommonUtils;

public class VideoRulerView extends View {
    private Paint paint;


    private int drawWidth;//屏幕的宽度
    /**
     * 每毫秒对应的像素数
     */
    private float perPixel = 0.00f;
    /**
     * 录制的总时间（毫秒）
     */
    private float countRecorderTime = 30 * DateUtils.SECOND_IN_MILLIS;

    private int textRectWidth, textRectHeight;//文字所需矩形的的宽高

    private int beginPixel = 0;//起始位置

    public VideoRulerView(Context context) {
        super(context);
        init(context);
    }


    public VideoRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoRulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_small));
        paint.setColor(getResources().getColor(R.color.THEME_COLOR_FONT_GREY));
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        drawWidth = dm.widthPixels;
        // A 1080-pixel-wide display gives 1080 / 30000 = 0.036 pixels per millisecond.
        perPixel = dm.widthPixels / countRecorderTime;
        textRectWidth = getResources().getDimensionPixelSize(R.dimen.width_ruler_text);
        textRectHeight = getResources().getDimensionPixelSize(R.dimen.height_ruler_text);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int measuredHeight = getMeasuredHeight();
        int longScale = measuredHeight / 2;
        int shortScale = measuredHeight / 4;
        // Pixels per second, truncated to int: 0.036 * 1000 gives 36, so ticks fall at 0, 36, 72
        // and so on.
        int perSec = (int) (perPixel * 1000);
        // Iterates in ruler coordinates up to drawWidth + beginPixel so the visible width stays
        // filled after scrolling; positions left of beginPixel are skipped.
        for (int i = 0; i <= drawWidth + beginPixel; i = i + perSec) {
            if (i - beginPixel < 0)
                continue;
            // Every fifth step draws a 3-pixel-wide tick of half the height and a label. With
            // perSec 36, i = 180 is labelled 180 / 36 = 5 seconds.
            if (i % (perSec * 5) == 0) {
                canvas.drawRect(i - 1.5f - beginPixel, longScale, i + 1.5f - beginPixel, measuredHeight, paint);
                String text = CommonUtils.formatDateRule(i / perSec);
                Rect targetRect = new Rect(i - beginPixel - textRectWidth / 2, measuredHeight - longScale - textRectHeight, i - beginPixel + textRectWidth / 2, measuredHeight - longScale);
                Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
                // Centres the text vertically in targetRect, which sits directly above the long
                // tick.
                int baseline = (targetRect.bottom + targetRect.top - fontMetrics.bottom - fontMetrics.top) / 2;
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(text, targetRect.centerX(), baseline, paint);
            } else
                canvas.drawRect(i - 0.5f - beginPixel, measuredHeight - shortScale, i + 0.5f - beginPixel, measuredHeight, paint);
        }
    }

    /**
     * Scroll offset in pixels; a larger value moves the ruler left.
     */
    public void setBeginPix(int beginPixel) {
        this.beginPixel = beginPixel;
        invalidate();
    }

}
