/*
 * Draws a ring whose arc shows mProgress out of mMax, starting at the top and running clockwise
 * over a faint full circle. The setters only store a value and invalidate. onDraw recomputes all
 * geometry from the current size, with the stroke a tenth of the smaller side and the oval inset
 * by half a stroke so the ring stays inside the padding.
 */
package tv.fun.math.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Countdown ring: a faint full circle with an arc of progress/max drawn clockwise from the top.
 */
public class RoundProgressView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mMax = 100;
    private int mProgress;

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        float inset = stroke / 2;
        mPaint.setStrokeWidth(stroke);
        mOval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        mPaint.setColor(0x33FFFFFF);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        if (mMax > 0) {
            mPaint.setColor(0xFFFFC107);
            // The sweep is 360 * progress / max, with no clamping: progress 25 of max 100 sweeps
            // 90 degrees, ending at three o'clock. When max is 0 or below, only the faint circle
            // is drawn.
            canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mPaint);
        }
    }
}
