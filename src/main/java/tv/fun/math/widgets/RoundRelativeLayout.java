/*
 * A RelativeLayout whose background can be set from the first attribute of the roundRelativeLayout
 * styleable. When that attribute names a resource, a RoundImageDrawable built from it replaces the
 * background.
 */
package tv.fun.math.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import tv.fun.math.R;

public class RoundRelativeLayout extends RelativeLayout {

    public RoundRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundRelativeLayout);
        try {
            // Index 0 is the styleable's first attribute, and 0 means it was not set, so the
            // background is left as it is.
            int backId = a.getResourceId(0, 0);
            if (backId != 0) {
                RoundImageDrawable rid = new RoundImageDrawable(context, backId);
                setBackground(rid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        a.recycle();
    }

    /**
     * defStyleAttr is not passed on, so the default style attribute has no effect.
     */
    public RoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }
}
