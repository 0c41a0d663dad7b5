/*
 * Stand-in for the Genius Scan document-scanning SDK: the real one is a licensed vendor library that no
 * registry serves. Only the members the app code calls are written here.
 */
package com.thegrizzlylabs.geniusscan.sdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round capture button: an outer arc around a filled inner circle.
 */
public class ShutterButton extends View {

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint innerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean searchAnimationEnabled;

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Whether the button shows that real-time detection is searching for a document.
     */
    public void setSearchAnimationEnabled(boolean searchAnimationEnabled) {
        this.searchAnimationEnabled = searchAnimationEnabled;
    }

    public void setButtonArcColor(int color) {
        arcPaint.setColor(color);
        invalidate();
    }

    public void setInnerCircleColor(int color) {
        innerCirclePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float arcRadius = radius - arcPaint.getStrokeWidth() / 2;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, arcRadius, arcPaint);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * 0.75f, innerCirclePaint);
    }
}
