/*
 * Shows a bitmap shrunk to fit the width it is offered while keeping its aspect ratio.
 * setBaseImage stores the source, and each onMeasure pass works out the size, installs a scaled
 * copy and reports that size as the view's measured dimensions.
 */
package campus.android.bildungscentrum.de.ocmobil.component.imageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MexScaledImageView extends ImageView {

    private Bitmap baseImage;

    public MexScaledImageView(Context context) {
        super(context);
        baseImage = null;
    }

    public MexScaledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseImage = null;
    }

    public MexScaledImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        baseImage = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newWidth = MeasureSpec.getSize(widthMeasureSpec);
        int newHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Width is capped at the source width, so the image is never enlarged. For example, an
        // 800x600 source offered 400 px becomes 400x300 (600*400/800), while offered 1000 px it
        // stays 800x600; the offered height is not used here.
        if (baseImage != null) {
            newWidth = Math.min(baseImage.getWidth(), newWidth);
            // KEEP ASPECT RATIO OF ORIGINAL IMAGE
            newHeight = (baseImage.getHeight() * newWidth) / baseImage.getWidth();
            // APPLY CHANGES
            if (newWidth > 0 && newHeight > 0) {
                setImageBitmap(Bitmap.createScaledBitmap(baseImage, newWidth, newHeight, true));
            }
        }

        setMeasuredDimension(newWidth, newHeight);
    }

    public Bitmap getBaseImage() {
        return baseImage;
    }

    /**
     * This only stores the source; the scaled copy appears at the next measure pass.
     */
    public void setBaseImage(final Bitmap baseImage) {
        this.baseImage = baseImage;
    }
}
