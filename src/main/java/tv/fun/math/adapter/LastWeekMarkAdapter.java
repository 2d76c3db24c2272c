/*
 * Shows last week's ranking in a ListView, padded to whole pages with alternating row colours.
 * getCount rounds the data size up to a multiple of PAGE_SIZE, and getView renders rows past the
 * data as blank cells. Views are reused through a ViewHolder kept in the view's tag.
 */
package tv.fun.math.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import tv.fun.math.R;
import tv.fun.math.http.bean.LastWeekRankBean;
import tv.fun.math.utils.Utils;

import static tv.fun.math.ui.LastWeekRankActivity.PAGE_SIZE;

public class LastWeekMarkAdapter extends BaseAdapter {

    private Context mContext;
    private List<LastWeekRankBean.LastWeekItem> mDataList;

    public LastWeekMarkAdapter(Context context, List<LastWeekRankBean.LastWeekItem> list){
        mContext = context;
        mDataList = list;
    }

    @Override
    public int getCount() {
        int size = 0;
        if(mDataList != null){
            size = mDataList.size();
            // Pads to a full page: with a PAGE_SIZE of 10, 23 items give a count of 30, while 20
            // items stay 20. A null list gives 0.
            if(size % PAGE_SIZE != 0) {
                size += (PAGE_SIZE - size % PAGE_SIZE);
            }
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        // No row data is exposed through getItem or getItemId, so callers must not depend on them.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_last_week_rank, null);
            viewHolder = new ViewHolder();
            viewHolder.tvRanking = convertView.findViewById(R.id.tv_ranking);
            viewHolder.tvFlowerCount = convertView.findViewById(R.id.tv_flowers);
            viewHolder.tvAvgCorrectRate = convertView.findViewById(R.id.tv_avg_correct_Rate);
            viewHolder.tvAvgCostTime = convertView.findViewById(R.id.tv_avg_time);
            viewHolder.tvTestBank = convertView.findViewById(R.id.tv_test_bank);
            convertView.setTag(viewHolder);
        }else{
            // Recycled views still hold old text, which is why every branch below sets all five
            // fields.
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // The striping parity flips on every other page. With a PAGE_SIZE of 5, page 0 tints
        // positions 1 and 3, and page 1 tints positions 6 and 8.
        if((position/PAGE_SIZE)%2==0){
            convertView.setBackgroundColor(position % 2 == 0 ? Color.TRANSPARENT : 0x712936A4);
        }else{
            convertView.setBackgroundColor(position % 2 == 1 ? Color.TRANSPARENT : 0x712936A4);
        }
        if(position < mDataList.size()) {
            LastWeekRankBean.LastWeekItem item = mDataList.get(position);
            viewHolder.tvTestBank.setText(item.getRankName());
            viewHolder.tvRanking.setText(item.getRanking() + "");
            viewHolder.tvFlowerCount.setText(item.getFlowerCount() + "");
            viewHolder.tvAvgCorrectRate.setText(item.getAvgCorrectRate());
            viewHolder.tvAvgCostTime.setText(Utils.secToMinuteFormat(item.getAvgCostTime()));
        }else{
            viewHolder.tvTestBank.setText("");
            viewHolder.tvRanking.setText("");
            viewHolder.tvFlowerCount.setText("");
            viewHolder.tvAvgCorrectRate.setText("");
            viewHolder.tvAvgCostTime.setText("");
        }
        return convertView;
    }

    private class ViewHolder{

        private TextView tvTestBank;
        private TextView tvRanking;
        private TextView tvFlowerCount;
        private TextView tvAvgCorrectRate;
        private TextView tvAvgCostTime;
    }
}
