/*
 * A dialog that builds one focusable TextView per grade in the given list. Each label is made by
 * formatting the grade_s string with Utils.intToUppercase of the grade. The view whose grade
 * equals the current grade takes focus and is scaled to 1.16. Later focus changes scale views up
 * or back down. A click reports the tapped grade to the listener only if it differs from the
 * current one, and then always dismisses.
 */
package tv.fun.math.widgets;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import tv.fun.math.R;
import tv.fun.math.utils.AnimationUtil;
import tv.fun.math.utils.Utils;

public class GradeSelectDialog extends Dialog implements View.OnClickListener, View.OnFocusChangeListener {
    private Context mContext;
    private LinearLayout mLlGrade;
    private List<Integer> mGradeList;
    private OnViewClickListener mListener;
    /**
     * The grade currently chosen, compared with each view's tag on click. init has already run in
     * the constructor, so setGrade changes only that comparison, not which view took focus.
     */
    private int mGrade;

    public interface OnViewClickListener {
        void onViewClick(int grade);
    }

    public GradeSelectDialog(@NonNull Context context, List<Integer> dataList, int grade) {
        super(context, R.style.GradeSelectDialog);
        setContentView(R.layout.dialog_grade_select);
        mContext = context;
        mGradeList = dataList;
        mGrade = grade;
        // Must run after setContentView, because it looks up ll_grade in the inflated layout.
        init();
    }

    public void setOnClickListener(OnViewClickListener listener) {
        this.mListener = listener;
    }

    public void setGrade(int grade) {
        this.mGrade = grade;
    }

    private void init() {
        mLlGrade = findViewById(R.id.ll_grade);
        int textSize = mContext.getResources().getDimensionPixelSize(R.dimen.text_size_36);
        String gradeString = mContext.getString(R.string.grade_s);
        int viewWidth = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_200px);
        int viewHeight = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_54px);
        int topBottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_26px);
        // A single LayoutParams object is shared by every grade view. Each view gets the same size
        // and a top and bottom margin of dimen_26px.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(viewWidth, viewHeight);
        lp.setMargins(0, topBottomMargin, 0, topBottomMargin);
        for (Integer grade : mGradeList) {
            TextView tv = new TextView(mContext);
            tv.setLayoutParams(lp);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.setTextColor(0xFFFFFFFF);
            tv.setFocusable(true);
            tv.setBackgroundResource(R.drawable.selector_grade_select);
            tv.setText(String.format(gradeString, Utils.intToUppercase(grade)));
            tv.setGravity(Gravity.CENTER);
            // The tag holds the boxed grade so that onClick can read it back.
            tv.setTag(grade);
            // The Integer is unboxed here, so grades are compared by value.
            if (mGrade == grade) {
                // The focus listener is attached only after this call, so the scale-up for the
                // initial focus is started directly.
                tv.requestFocus();
                AnimationUtil.INSTANCE.runFocusScaleAnimation(tv, 1.16f, 1.16f, true);
            }
            tv.setOnClickListener(this);
            tv.setOnFocusChangeListener(this);
            mLlGrade.addView(tv);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        AnimationUtil.INSTANCE.runFocusScaleAnimation(view, 1.16f, 1.16f, hasFocus);
    }

    @Override
    public void onClick(View view) {
        // Unboxes the Integer tag set in init.
        int grade = (int) view.getTag();
        // Clicking the grade that is already selected only closes the dialog and notifies no one.
        if (mGrade != grade) {
            mGrade = grade;
            if (mListener != null) {
                mListener.onViewClick(mGrade);
            }
        }
        dismiss();
    }
}
