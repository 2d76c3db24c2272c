/*
 * Adapter that shows ranking rows in a RecyclerView and marks the current user's row. Data comes
 * from the constructor or from setData, which also refreshes the list. Each ViewHolder binds one
 * Item, capping large ranks and comparing the account with the one held in HttpParamValue.
 */
package tv.fun.math.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tv.fun.math.R;
import tv.fun.math.http.HttpParamValue;
import tv.fun.math.http.bean.RankingListBean;

public class RankingListAdapter extends RecyclerView.Adapter<RankingListAdapter.ViewHolder> {

    private Context mContext;
    private List<RankingListBean.Item> mDataList;
    private static final int LIMIT = 999;

    /**
     * With this constructor the list stays empty until setData is called.
     */
    public RankingListAdapter(Context context) {
        mContext = context;
    }

    public RankingListAdapter(Context context, List<RankingListBean.Item> list) {
        mContext = context;
        mDataList = list;
    }

    public void setData(List<RankingListBean.Item> list) {
        mDataList = list;
        // Refreshes the whole list, because there is no information about which rows changed.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_ranking_list, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RankingListBean.Item item = mDataList.get(position);
        holder.setData(item);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivMyRank;
        private TextView tvRanking;
        private TextView tvAccount;
        private TextView tvArea;
        private TextView tvFlowerCount;

        public ViewHolder(View itemView) {
            super(itemView);
            ivMyRank = itemView.findViewById(R.id.iv_my_rank);
            tvRanking = itemView.findViewById(R.id.tv_ranking);
            tvAccount = itemView.findViewById(R.id.tv_account);
            tvArea = itemView.findViewById(R.id.tv_area);
            tvFlowerCount = itemView.findViewById(R.id.tv_flowers);
        }

        public void setData(RankingListBean.Item item) {
            // Ranks below 999 are shown as numbers, so 998 shows "998", while 999 and above show
            // "999+".
            if (item.getRanking() < LIMIT) {
                tvRanking.setText(String.valueOf(item.getRanking()));
            } else {
                tvRanking.setText(LIMIT + "+");
            }
            tvAccount.setText(item.getAccountId());
            tvArea.setText(item.getCity());
            tvFlowerCount.setText("x" + item.getFlowerCount());
            // The comparison calls equals on the stored account id, which must be non-null. The
            // badge is hidden again in the else branch because holders are recycled.
            if (HttpParamValue.getInstance().getAccountId().equals(item.getAccountId())) {
                ivMyRank.setImageResource(R.drawable.my_rank);
                ivMyRank.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the badge's space, so rows stay aligned whether or not the badge
                // is shown.
                ivMyRank.setVisibility(View.INVISIBLE);
            }
        }
    }
}
