/*
 * A no-title dialog that shows a test bank's description, item count, difficulty and reference,
 * with a start button and a cancel button. The constructor that takes the bean sets the layout,
 * stores the context, bean and topic id, and then runs init. init needs those fields to fill the
 * rows. A click on either button sends a report with the topic id and the bean's id. Only the
 * start button forwards the click to the listener given through setOnClickListener, and the dialog
 * dismisses itself after either button.
 */
package tv.fun.math.widgets;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import tv.fun.math.R;
import tv.fun.math.http.bean.TestBankBean;
import tv.fun.math.utils.ReportHelper;

public class TestBankInfoDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private View.OnClickListener mOkListener;
    private TestBankBean mBean;
    private int mTopicId;

    public TestBankInfoDialog(@NonNull Context context, TestBankBean bean, int topicId) {
        super(context, R.style.TestResultdialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 加载对话框UI布局文件
        setContentView(R.layout.dialog_test_bank_info);
        mContext = context;
        mBean = bean;
        mTopicId = topicId;
        // init runs last because it reads mBean and mContext and looks up views in the content set
        // above.
        init();
    }

    /**
     * This constructor sets no layout, bean or topic id, and it does not run init.
     */
    public TestBankInfoDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The listener receives the start-button click before the dialog dismisses. Cancel clicks
     * never reach it.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        mOkListener = listener;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any view other than the start layout is reported as a cancel, and in init only the
        // cancel layout gets this listener.
        if (R.id.include_ok == id) {
            ReportHelper.report(mContext,ReportHelper.TEST_BANK_DLG_START,mTopicId,mBean.getId());
            if (mOkListener != null) {
                mOkListener.onClick(v);
            }
        } else {
            ReportHelper.report(mContext,ReportHelper.TEST_BANK_DLG_CANCEL,mTopicId,mBean.getId());
        }
        // Dismissal comes after the report and the forwarded click, for both buttons.
        this.dismiss();
    }

    private void init() {
        // Both buttons and the three info rows reuse included layouts. Each child is therefore
        // looked up inside its own include to reach the right tv_title, iv_icon or tv_intruction.
        View layChallenge = findViewById(R.id.include_ok);
        TextView title = layChallenge.findViewById(R.id.tv_title);
        title.setText(R.string.start_challenge);
        layChallenge.setOnClickListener(this);

        View layCancel = findViewById(R.id.include_cancel);
        title = layCancel.findViewById(R.id.tv_title);
        title.setText(R.string.think_again);
        layCancel.setOnClickListener(this);

        TextView tvDesc = findViewById(R.id.tv_desc);
        // Leading spaces indent the first line of the description.
        tvDesc.setText("        " + mBean.getDescription());

        View layTotal = findViewById(R.id.include_total);
        ImageView iv = layTotal.findViewById(R.id.iv_icon);
        iv.setImageResource(R.drawable.test_bank_total);
        TextView tv = layTotal.findViewById(R.id.tv_intruction);
        // Each row fills its format string with one bean value. The difficulty value passes
        // through getDifficulty first.
        tv.setText(String.format(mContext.getString(R.string.test_bank_total_s), mBean.getItemCount()));

        View layDifficulty = findViewById(R.id.include_difficulty);
        iv = layDifficulty.findViewById(R.id.iv_icon);
        iv.setImageResource(R.drawable.test_bank_difficulty);
        tv = layDifficulty.findViewById(R.id.tv_intruction);
        tv.setText(String.format(mContext.getString(R.string.test_bank_difficult_s), getDifficulty(mBean.getDifficulty())));

        View layReference = findViewById(R.id.include_reference);
        iv = layReference.findViewById(R.id.iv_icon);
        iv.setImageResource(R.drawable.test_bank_reference);
        tv = layReference.findViewById(R.id.tv_intruction);
        tv.setText(String.format(mContext.getString(R.string.test_bank_refrence_s), mBean.getInstruction()));
    }

    /**
     * Maps 1, 2 and 3 to the primary, mid-grade and high-grade strings. Any other value, such as
     * 0, gives an empty string, which leaves that slot of the difficulty row blank.
     */
    private String getDifficulty(int difficulty) {
        return 1 == difficulty ? mContext.getString(R.string.primary)
                : 2 == difficulty ? mContext.getString(R.string.mid_grade)
                : 3 == difficulty ? mContext.getString(R.string.high_grade)
                : "";
    }
}
