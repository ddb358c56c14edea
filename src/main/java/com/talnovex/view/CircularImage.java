package com.talnovex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image clipped to a circle, for round avatars. The circle is the
 * largest one centered in the view; everything outside it is cleared, with a smooth edge. Any
 * image source works, including images set by Universal Image Loader.
 */
public class CircularImage extends ImageView {

    private final Path outsideCircle = new Path();
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inverse fill makes the path cover everything outside the circle, which is exactly the
        // area to clear.
        outsideCircle.setFillType(Path.FillType.INVERSE_WINDING);
        // DST_OUT erases what lies under this paint, leaving only the circle of the image.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // addCircle adds to the path, so without reset the circles of earlier sizes would stay.
        outsideCircle.reset();
        // The radius is half the shorter side: a 200x100 view gets radius 50 at (100, 50).
        outsideCircle.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn into a layer so the clearing below affects only the image, not
        // whatever the parent has already drawn behind this view.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        canvas.drawPath(outsideCircle, clearPaint);
        // Composites the clipped image onto the canvas.
        canvas.restoreToCount(layer);
    }
}
