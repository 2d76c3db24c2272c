/*
 * Shows study records in a ListView as table rows, padding the row count up to whole pages so the
 * last page is filled with blank rows. Each row gets a striped background whose pattern flips on
 * alternate pages, and getView recycles rows through a ViewHolder kept in the view tag.
 */
package tv.fun.math.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import tv.fun.math.R;
import tv.fun.math.http.bean.StudyRecordBean;

import static tv.fun.math.ui.StudyRecordActivity.PAGE_SIZE;

/**
 * 学习记录的adapter
 */
public class StudyRecordAdapter extends BaseAdapter{

    private Context mContext;
    /**
     * Stays null after the one-argument constructor; getCount then reports zero rows, so getView
     * is never asked for one.
     */
    private List<StudyRecordBean.Record> mDataList;

    public StudyRecordAdapter(Context context){
        mContext = context;
    }

    public StudyRecordAdapter(Context context, List<StudyRecordBean.Record> dataList){
        mContext = context;
        mDataList = dataList;
    }

    public void setData(List<StudyRecordBean.Record> dataList){
        mDataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        //每页显示11行
        int count = mDataList!=null?mDataList.size():0;
        // Rounds up to the next multiple of PAGE_SIZE; with a PAGE_SIZE of 11, 15 records give 15
        // + (11 - 4) = 22 rows, and an empty list stays at 0.
        if (count%PAGE_SIZE!=0){
            count = count+(PAGE_SIZE-count%PAGE_SIZE);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_study_record, null);

            holder = new ViewHolder();
            holder.tvTestDataTime = convertView.findViewById(R.id.tv_time);
            holder.tvFlowerCount = convertView.findViewById(R.id.tv_flowers);
            holder.tvCorrectRate = convertView.findViewById(R.id.tv_correct_rate);
            holder.tvCostTime = convertView.findViewById(R.id.tv_cost_time);
            holder.tvScore = convertView.findViewById(R.id.tv_score);
            holder.tvTestBank = convertView.findViewById(R.id.tv_test_bank);
            holder.tvDifficulty = convertView.findViewById(R.id.tv_difficulty);
            holder.tvGrade = convertView.findViewById(R.id.tv_grade);

            // Storing the holder on the row lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        int color = 0x712936A4;
        // On even pages even positions are clear and odd ones tinted, and on odd pages the
        // reverse; with an odd PAGE_SIZE such as 11, the first row of each page (0, 11, 22) is
        // clear.
        if (position/PAGE_SIZE%2==0){
            convertView.setBackgroundColor(position%2==0? 0:color);
        }else{
            convertView.setBackgroundColor(position%2==1? 0:color);
        }

        // Positions at or past the list size are padding rows; each field is blanked because a
        // recycled row may still hold an earlier record's text.
        if (position < mDataList.size()){
            StudyRecordBean.Record data = mDataList.get(position);
            holder.tvTestDataTime.setText(data.getUpdateTime());
            holder.tvTestBank.setText(data.getItemBankName());
            holder.tvScore.setText(String.format(mContext.getString(R.string.float_s), data.getScore()));
            holder.tvFlowerCount.setText(data.getFlowerCount()+"");
            holder.tvCorrectRate.setText(data.getCorrectRate());
            holder.tvCostTime.setText(data.getCostTime());
            holder.tvDifficulty.setText(data.getDifficulty());
            holder.tvGrade.setText(data.getGrade());
        }else{
            holder.tvTestDataTime.setText("");
            holder.tvTestBank.setText("");
            holder.tvScore.setText( "");
            holder.tvFlowerCount.setText("");
            holder.tvCorrectRate.setText("");
            holder.tvCostTime.setText("");
            holder.tvDifficulty.setText("");
            holder.tvGrade.setText("");
        }

        return convertView;
    }

    /**
     * Caches the eight text cells of one row.
     */
    private class ViewHolder{
        //测试时间
        private TextView tvTestDataTime;
        //题库名称
        private TextView tvTestBank;
        //分数
        private TextView tvScore;
        //获取小红花数目
        private TextView tvFlowerCount;
        //正确率
        private TextView tvCorrectRate;
        //回答时间
        private TextView tvCostTime;
        //难度
        private TextView tvDifficulty;
        //年级
        private TextView tvGrade;
    }
}
