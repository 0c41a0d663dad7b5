/*
 * Stand-in for the Genius Scan document-scanning SDK: the real one is a licensed vendor library that no
 * registry serves. Only the members the app code calls are written here.
 */
package com.thegrizzlylabs.geniusscan.sdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.thegrizzlylabs.geniusscan.sdk.core.Quadrangle;

/**
 * Shows an image with the detected document quadrangle drawn over it in the overlay colour.
 */
public class BorderDetectionImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MagnifierBorderDetectionListener listener;
    private Quadrangle quad;

    public BorderDetectionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setListener(MagnifierBorderDetectionListener listener) {
        this.listener = listener;
    }

    public void setQuad(Quadrangle quad) {
        this.quad = quad;
    }

    public void setOverlayColor(int overlayColor) {
        paint.setColor(overlayColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (quad == null || getDrawable() == null) {
            return;
        }
        // Corners are relative to the image; the image matrix places the image in the view.
        float[] points = new float[8];
        for (int i = 0; i < 4; i++) {
            points[2 * i] = quad.points[i].x * getDrawable().getIntrinsicWidth();
            points[2 * i + 1] = quad.points[i].y * getDrawable().getIntrinsicHeight();
        }
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        matrix.mapPoints(points);
        Path path = new Path();
        path.moveTo(points[0], points[1]);
        for (int i = 1; i < 4; i++) {
            path.lineTo(points[2 * i], points[2 * i + 1]);
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
