/*
 * Lists answered questions in a RecyclerView, one row per result with a right or wrong icon, the
 * question split around its "_" blank with the chosen answer in a boxed cell, and the correct
 * answer shown only for wrong items. Each holder stores the item type in its view tag so its focus
 * listener can swap the icon for a focused variant.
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
import tv.fun.math.utils.TestItemResult;

public class TestResultListAdapter extends RecyclerView.Adapter<TestResultListAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Null until a list is supplied; getItemCount then returns 0, so onBindViewHolder is never
     * called.
     */
    private List<TestItemResult> mDataList;

    public TestResultListAdapter(Context context){
        mContext = context;
    }

    public TestResultListAdapter(Context context, List<TestItemResult> dataList){
        mContext = context;
        mDataList = dataList;
    }

    public void setData(List<TestItemResult> dataList){
        mDataList  = dataList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_test_reuslt_list, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TestItemResult data = mDataList.get(position);
        holder.setData(data);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return mDataList!=null?mDataList.size():0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnFocusChangeListener{
        private ImageView ivTip;
        private TextView tvExpression0;
        private TextView tvExpression1;
        private TextView tvExpression2;
        private TextView tvAnswer;

        public ViewHolder(View itemView) {
            super(itemView);
            ivTip = itemView.findViewById(R.id.iv_tip);
            tvExpression0 = itemView.findViewById(R.id.tv_expression_0);
            tvExpression1 = itemView.findViewById(R.id.tv_expression_1);
            tvExpression2 = itemView.findViewById(R.id.tv_expression_2);
            tvAnswer = itemView.findViewById(R.id.tv_anwer);

            itemView.setOnFocusChangeListener(this);
        }

        /**
         * Splits the question at the first "_": "3+_=5" gives "3+", a boxed answer and "=5";
         * "_+2=5" puts the boxed answer first and "+2=5" after it; "3+2=_" gives "3+2=" then the
         * boxed answer; a question with no "_" goes whole into the first cell.
         */
        private void setExpression(TestItemResult data){
            String question = data.getExpression();
            int pos = question.indexOf("_");
            if (-1 == pos){
                // The first two cells get their background set in every branch because a recycled
                // holder may still carry the answer box from another row.
                tvExpression0.setBackgroundResource(0);
                tvExpression0.setText(question);
                tvExpression1.setBackgroundResource(0);
                tvExpression1.setText("");
                // Only the middle-blank branch sets tvExpression2 visible; the other branches
                // clear its text and leave its visibility as it was.
                tvExpression2.setText("");
            }else{
                if (pos == 0){
                    tvExpression0.setBackgroundResource(R.drawable.selector_test_result_square);
                    tvExpression0.setText(data.getSelectAnswer());
                    tvExpression1.setBackgroundResource(0);
                    // substring(1) drops the leading "_" so only the rest of the question follows
                    // the box.
                    tvExpression1.setText(question.substring(1));
                    tvExpression2.setText("");
                }else if (pos == question.length()-1){
                    tvExpression0.setBackgroundResource(0);
                    tvExpression0.setText(question.substring(0, question.length()-1));
                    tvExpression1.setBackgroundResource(R.drawable.selector_test_result_square);
                    tvExpression1.setText(data.getSelectAnswer());
                    tvExpression2.setText("");
                }else{
                    tvExpression0.setBackgroundResource(0);
                    tvExpression0.setText(question.substring(0, pos));
                    tvExpression1.setBackgroundResource(R.drawable.selector_test_result_square);
                    tvExpression1.setText(data.getSelectAnswer());
                    tvExpression2.setText(question.substring(pos+1));
                    tvExpression2.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Correct items clear the answer line; any other type fills it from the correct_answer_s
         * format with the expected answer.
         */
        public void setData(TestItemResult data){
            if (TestItemResult.CORRECT == data.getType()){
                ivTip.setImageResource(R.drawable.right_answer);
                tvAnswer.setText("");
            }else{
                ivTip.setImageResource(R.drawable.wrong_answer);
                String answer = String.format(mContext.getString(R.string.correct_answer_s), data.getAnswer());
                tvAnswer.setText(answer);
            }
            setExpression(data);
            // Tagging with the type lets onFocusChange pick the icon set later, so setData must
            // run on a holder before its view can take focus, or the unboxing cast there gets
            // null.
            itemView.setTag(data.getType());
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int type = (int) itemView.getTag();
            if (TestItemResult.CORRECT == type){
                ivTip.setImageResource(hasFocus ? R.drawable.right_answer_focus : R.drawable.right_answer);
            }else{
                ivTip.setImageResource(hasFocus?R.drawable.wrong_answer_focus:R.drawable.wrong_answer);
            }
        }
    }
}
