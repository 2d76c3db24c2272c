/*
 * Adapter for a RecyclerView category list that mixes title rows and image cards. Each
 * CategoryItem's type picks the row layout: 0 is a text title and 1 is a rounded image card. Only
 * type-1 holders listen for clicks and focus. Clicks read the bound item from the view's tag and
 * pass it to the registered listener, and focus changes run a scale animation.
 */
package tv.fun.math.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tv.fun.math.FunConstants;
import tv.fun.math.R;
import tv.fun.math.memory.TVImageLoader;
import tv.fun.math.utils.AnimationUtil;
import tv.fun.math.utils.CategoryItem;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.PhotoHolder> {
    private static final String TAG = "CardCategoryAdapter";
    private List<CategoryItem> datas;
    private Context context;
    /**
     * Never assigned in this class, so it stays 0 and the row at position 0 requests focus
     * whenever it is bound.
     */
    private int mCurItem;
    private OnCategoryItemClickListener mListener;


    public CategoryAdapter(Context c) {
        context = c;

    }

    public boolean setDatas(List<CategoryItem> dataList) {
        // Does not notify the adapter, so the caller must refresh the RecyclerView. It always
        // returns true.
        datas = dataList;
        return true;
    }

    public void setListener(OnCategoryItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PhotoHolder ret = null;
        switch (viewType) {
            // Only types 0 and 1 get a holder, so every item must carry one of these types.
            case 0:
                View viewTitle = View.inflate(context, R.layout.item_category_title, null);
                ret = new PhotoHolder(context, viewTitle);
                break;
            case 1:
                View v = View.inflate(context, R.layout.item_category_content, null);
                ret = new PhotoHolder(context, v, viewType);
                break;
            default:
                break;
        }
        return ret;
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, int position) {
        CategoryItem data = datas.get(position);
        // The item is stored as the view's tag because onClick reads it back from there.
        holder.itemView.setTag(data);
        switch (holder.type) {
            case 0:
                holder.titleTV.setText(data.getName());
                break;
            case 1:
                // Image cards share the common focus corner radius from FunConstants.
                TVImageLoader.getInstance().loadRoundImage(holder.imgView, data.getImage(),FunConstants.COMMON_FOCUS_RADIUS);
                break;
            default:
                break;

        }
        if (mCurItem == position) {
            holder.itemView.requestFocus();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes straight from the data, so it must match a case in
        // onCreateViewHolder.
        return datas.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return (datas == null) ? 0 : datas.size();
    }

    public class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {
        ImageView imgView;
        ImageView cornerTag;
        TextView name;
        TextView titleTV;
        int type;
        View topView;
        private Context mContext;

        /**
         * Used for title rows, which get no click or focus listener and so cannot trigger the item
         * callback or animation.
         */
        public PhotoHolder(Context context, View itemView) {
            super(itemView);
            mContext = context;
            topView = itemView;
            titleTV = itemView.findViewById(R.id.title);
            type = 0;
        }

        /**
         * Used for content rows, which register this holder for both clicks and focus changes.
         */
        public PhotoHolder(Context context, View itemView, int type) {
            super(itemView);
            mContext = context;
            topView = itemView;
            itemView.setOnClickListener(this);
            itemView.setOnFocusChangeListener(this);
            this.type = type;
            cornerTag = itemView.findViewById(R.id.iv_corner_tag);
            imgView = itemView.findViewById(R.id.iv_image);
        }

        @Override
        public void onClick(View view) {
            switch (type) {
                case 1:
                    CategoryItem data = (CategoryItem) view.getTag();
                    // Clicks before setListener is called are ignored.
                    if (mListener != null) {
                        mListener.onItemClick(data);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            AnimationUtil.INSTANCE.runFocusScaleAnimation(v, hasFocus);
        }
    }

    public interface OnCategoryItemClickListener {

        public void onItemClick(CategoryItem data);

    }

}
