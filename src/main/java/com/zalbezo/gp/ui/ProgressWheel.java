/*
 * Draws nothing until show(). While spinning, each onDraw paints a 270-degree arc, moves the start
 * angle and asks for another frame, so the loop stops by itself after hide().
 */
package com.zalbezo.gp.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Busy indicator: a turning arc while shown.
 */
public class ProgressWheel extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean spinning;
    private int angle;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // Four density-independent pixels, for example 12 px at density 3.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF1976D2);
    }

    public void show() {
        spinning = true;
        invalidate();
    }

    public void hide() {
        spinning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!spinning) {
            return;
        }
        float inset = paint.getStrokeWidth();
        // Inset by the stroke width so the thick stroke is not clipped at the view edges.
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle, 270, false, paint);
        // Ten degrees a frame, wrapping at 360, so a full turn takes 36 frames.
        angle = (angle + 10) % 360;
        // 转动：下一帧再画
        postInvalidateOnAnimation();
    }
}
