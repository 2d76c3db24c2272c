/*
 * A dialog that announces a ranking from a RankItem. It shows weekly or monthly hint text, the
 * rank name, and the ranking as one or two digit images. Both buttons come from the same included
 * layout and dismiss the dialog. "View detail" first calls the optional listener and then starts
 * LastWeekRankActivity. For any type other than "weekly", the view-detail button is hidden.
 */
package tv.fun.math.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import tv.fun.math.R;
import tv.fun.math.http.bean.RankBestResultBean;
import tv.fun.math.ui.LastWeekRankActivity;
import tv.fun.math.utils.Utils;

public class HonorsTipDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private RankBestResultBean.RankItem mRankItem;
    private View.OnClickListener mViewDetailListener;

    public HonorsTipDialog(@NonNull Context context, RankBestResultBean.RankItem rankItem) {
        super(context, R.style.TestResultdialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_honors_tip);
        mContext = context;
        mRankItem = rankItem;
        init();
    }

    /**
     * This constructor neither sets a content view nor calls init, and mRankItem stays null.
     */
    public HonorsTipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.mViewDetailListener = listener;
    }

    private void init() {
        // Both buttons include one shared layout, so each tv_title lookup is limited to its own
        // include.
        View vFlViewDetail = findViewById(R.id.include_view_detail);
        TextView tvTitle = vFlViewDetail.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.view_detail);
        vFlViewDetail.setOnClickListener(this);
        View vFlGoBack = findViewById(R.id.include_go_back);
        TextView tvGoBackTitle = vFlGoBack.findViewById(R.id.tv_title);
        tvGoBackTitle.setText(R.string.go_back);
        vFlGoBack.setOnClickListener(this);
        TextView tvResultDesc = findViewById(R.id.tv_result_desc);
        // Comparing from the literal keeps a null type out of trouble: it goes to the monthly
        // branch.
        if ("weekly".equals(mRankItem.getType())) {
            tvResultDesc.setText(String.format(mContext.getString(R.string.honors_hint_week_d), mRankItem.getWeek()));
        } else {
            tvResultDesc.setText(String.format(mContext.getString(R.string.honors_hint_month_d), mRankItem.getMonth()));
            vFlViewDetail.setVisibility(View.INVISIBLE);
        }
        TextView tvRankType = findViewById(R.id.tv_rank_type);
        tvRankType.setText(mRankItem.getRankName());
        ImageView imgTens = findViewById(R.id.iv_ranking_0);
        int ranking = mRankItem.getRanking();
        // The ranking 23 shows digit 2 in iv_ranking_0 and digit 3 in iv_ranking_1. The ranking 7
        // sets only iv_ranking_0, and iv_ranking_1 keeps whatever the layout gives it.
        if (ranking >= 10) {
            imgTens.setImageResource(Utils.getResId(ranking / 10));
            ImageView imgUnitDigit = findViewById(R.id.iv_ranking_1);
            imgUnitDigit.setImageResource(Utils.getResId(ranking % 10));
        } else {
            imgTens.setImageResource(Utils.getResId(ranking % 10));
        }
    }

    @Override
    public void onClick(View view) {
        // The listener runs before the activity starts. Any other click, including "go back", just
        // dismisses.
        if (view.getId() == R.id.include_view_detail) {
            if (mViewDetailListener != null) {
                mViewDetailListener.onClick(view);
            }
            Intent intent = new Intent(mContext, LastWeekRankActivity.class);
            mContext.startActivity(intent);
        }
        dismiss();
    }
}
