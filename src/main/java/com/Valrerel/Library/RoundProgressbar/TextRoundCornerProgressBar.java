/*
 * Draws a grey pill across the padded area, then an orange pill from the left edge whose length is
 * progress taken as a percentage of the width, then the progress text right-aligned near the
 * orange pill's end. Both setters store the value and call invalidate, so the next onDraw repaints
 * with it. The test reads the private progressText by reflection.
 */
package com.Valrerel.Library.RoundProgressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆角进度条,进度条末端显示文字. 进度范围0~100.
 */
public class TextRoundCornerProgressBar extends View {

    private float progress = 0;
    private String progressText = "";

    private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public TextRoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(Color.parseColor("#DDDDDD"));
        progressPaint.setColor(Color.parseColor("#FF8800"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.RIGHT);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressText(String text) {
        this.progressText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Half the height turns both ends into full semicircles.
        float radius = h / 2;
        float left = getPaddingLeft(), top = getPaddingTop();
        rect.set(left, top, left + w, top + h);
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        // 进度至少画出一个圆的宽度,保证文字有位置
        float pw = Math.max(h, w * progress / 100);
        // For example, with w 300 and h 20, progress 2 gives 6, so pw stays 20; progress 50 gives
        // 150.
        rect.set(left, top, left + pw, top + h);
        canvas.drawRoundRect(rect, radius, radius, progressPaint);
        // The text height is 70% of the bar height, so it fits inside the pill.
        textPaint.setTextSize(h * 0.7f);
        // Moving the baseline by half the sum of descent and ascent (ascent is negative) centres
        // the glyphs vertically in the bar.
        float baseline = top + h / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
        // With right alignment, the text ends half a radius before the bar's end, inside the
        // rounded tip.
        canvas.drawText(progressText, left + pw - radius / 2, baseline, textPaint);
    }
}
