/*
 * A compound view that inflates a layout with a title, a count label and a progress bar into this
 * LinearLayout and keeps references to the three children. Callers fill it through either setData
 * overload, and both set the bar's maximum before its progress.
 */
package tv.fun.math.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import tv.fun.math.R;
import tv.fun.math.http.bean.StudyRecordBean;

public class StudyProgressBar extends LinearLayout {
    private TextView mTvTitle;
    private ProgressBar mProBar;
    private TextView mTvCount;

    /**
     * Inflates the same layout as the attribute constructor but sets neither the title nor the
     * count text, so both keep the layout's values until setData runs.
     */
    public StudyProgressBar(Context context) {
        super(context);
        View contentView = inflate(getContext(), R.layout.layout_progress, this);
        mTvTitle = contentView.findViewById(R.id.tv_title);
        mTvCount = contentView.findViewById(R.id.tv_count);
        mProBar = contentView.findViewById(R.id.progress);
    }

    public StudyProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // The title comes from the first attribute of the styleable set, and recycle follows once
        // it is read. A missing attribute leaves title null, so the layout's own text stays.
        TypedArray attributes = context.obtainStyledAttributes(attrs,R.styleable.studyProgressBar);
        String title = attributes.getString(0);
        attributes.recycle();

        View contentView = inflate(getContext(), R.layout.layout_progress, this);
        mTvTitle = contentView.findViewById(R.id.tv_title);
        mTvCount = contentView.findViewById(R.id.tv_count);
        mProBar = contentView.findViewById(R.id.progress);

        if (title != null) {
            mTvTitle.setText(title);
        }

        mTvCount.setText("0");
    }

    /**
     * The style attribute is ignored, and construction goes through the two-argument constructor.
     */
    public StudyProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    /**
     * Max is set before progress because the bar clamps progress to its current max. For example,
     * with count 7 and total 10 on a bar whose max is 5, setting progress first would stick at 5.
     * The count label is not changed here.
     */
    public void setData(int resId, int count, int total) {
        mTvTitle.setText(resId);
        mProBar.setMax(total);
        mProBar.setProgress(count);
    }

    /**
     * Shows the flower count both as text and as progress against max. For 3 flowers and max 10,
     * the label reads 3 and the bar is three-tenths full.
     */
    public void setData(StudyRecordBean.DetailItem bean, int max) {
        mTvCount.setText(bean.getFlowerCount() + "");
        mProBar.setMax(max);
        mProBar.setProgress(bean.getFlowerCount());
    }
}
