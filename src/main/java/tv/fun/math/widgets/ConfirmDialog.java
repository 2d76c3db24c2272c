/*
 * A two-button confirmation dialog built from either strings or resource ids; the private
 * constructor applies the style, removes the title and inflates the layout before init looks up
 * views. Clicks on include_ok go to the bottom listener and clicks on include_cancel to the top
 * listener, after which the dialog always closes; the back key runs the top listener as if
 * include_cancel were clicked.
 */
package tv.fun.math.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import tv.fun.math.R;

/**
 * Describe: 确认提示框
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private View.OnClickListener mTopBtnListener;
    private View.OnClickListener mBottomBtnListener;

    private ConfirmDialog(Context context) {
        super(context, R.style.TestResultdialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_dialog);
    }

    public ConfirmDialog(Context context, String desc, String bottomBtnTitle, String topBtnTitle) {
        this(context);
        init(desc, bottomBtnTitle, topBtnTitle);
    }

    public ConfirmDialog(Context context, int descRes, int bottomBtnTitleRes, int topBtnTitleRes) {
        this(context);
        init(descRes, bottomBtnTitleRes, topBtnTitleRes);
    }

    /**
     * Null or empty strings leave the layout's own text in place, while the resource-id variant
     * below sets all three texts unconditionally.
     */
    private void init(String desc, String bottomBtnTitle, String topBtnTitle) {
        if (desc != null && !"".equals(desc)) {
            TextView tvDesc = findViewById(R.id.tv_desc);
            tvDesc.setText(desc);
        }

        View topView = findViewById(R.id.include_ok);
        // include_ok is labelled with bottomBtnTitle and include_cancel with topBtnTitle, matching
        // the listeners onClick picks for each view.
        if (bottomBtnTitle != null && !"".equals(bottomBtnTitle)) {
            TextView tvTitle = topView.findViewById(R.id.tv_title);
            tvTitle.setText(bottomBtnTitle);
        }
        topView.setOnClickListener(this);

        View bottomView = findViewById(R.id.include_cancel);
        if (topBtnTitle != null && !"".equals(topBtnTitle)) {
            TextView tvTitle = bottomView.findViewById(R.id.tv_title);
            tvTitle.setText(topBtnTitle);
        }
        bottomView.setOnClickListener(this);
    }

    private void init(int descRes, int bottomBtnTitleRes, int topBtnTitleRes) {
        TextView tvDesc = findViewById(R.id.tv_desc);
        tvDesc.setText(descRes);

        View topView = findViewById(R.id.include_ok);
        TextView tvTitle = topView.findViewById(R.id.tv_title);
        tvTitle.setText(bottomBtnTitleRes);
        topView.setOnClickListener(this);

        View bottomView = findViewById(R.id.include_cancel);
        TextView tvTopTitle = bottomView.findViewById(R.id.tv_title);
        tvTopTitle.setText(topBtnTitleRes);
        bottomView.setOnClickListener(this);
    }

    /**
     * Either listener may be null; its button then only dismisses the dialog.
     */
    public void setOnClickListener(View.OnClickListener topBtnListener, View.OnClickListener bottomBtnListener) {
        this.mTopBtnListener = topBtnListener;
        this.mBottomBtnListener = bottomBtnListener;
    }

    @Override
    public void onClick(View v) {
        View.OnClickListener listener = null;
        // Ids other than the two buttons leave listener null, so only dismiss runs.
        switch (v.getId()) {
            case R.id.include_ok:
                listener = mBottomBtnListener;
                break;
            case R.id.include_cancel:
                listener = mTopBtnListener;
                break;
        }

        if (null != listener) {
            listener.onClick(v);
        }
        dismiss();
    }

    @Override
    public void onBackPressed() {
        // Without a top listener the default back handling applies, which cancels the dialog if it
        // is cancelable.
        if (mTopBtnListener != null) {
            View topView = findViewById(R.id.include_cancel);
            mTopBtnListener.onClick(topView);
            dismiss();
        } else {
            super.onBackPressed();
        }
    }

}
