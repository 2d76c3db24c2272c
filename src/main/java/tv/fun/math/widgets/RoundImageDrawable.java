/*
 * Draws a bitmap resource as a rounded rectangle that fills the drawable's bounds. The constructor
 * decodes the bitmap once and puts a clamped BitmapShader on an anti-aliased paint. onBoundsChange
 * rescales that shader so the whole bitmap covers the new bounds, and draw only fills a round rect
 * with the paint. Alpha and colour filter changes go to the same paint. The drawable always
 * reports itself translucent, since its rounded corners are left unpainted.
 */
package tv.fun.math.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import tv.fun.math.R;

/**
 * A bitmap resource stretched over the bounds with corners rounded by common_focus_radius.
 */
public class RoundImageDrawable extends Drawable {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Bitmap mBitmap;
    private final BitmapShader mShader;
    private final float mRadius;
    private final RectF mRect = new RectF();
    private final Matrix mMatrix = new Matrix();

    public RoundImageDrawable(Context context, int resId) {
        mBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        mShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPaint.setShader(mShader);
        mRadius = context.getResources().getDimension(R.dimen.common_focus_radius);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mRect.set(bounds);
        // FILL scales each axis on its own, ignoring aspect ratio: a 200x100 bitmap in 300x300
        // bounds is stretched 1.5 times wide and 3 times tall. Before any bounds are set, mRect is
        // empty and draw paints nothing.
        mMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), mRect,
                Matrix.ScaleToFit.FILL);
        mShader.setLocalMatrix(mMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
