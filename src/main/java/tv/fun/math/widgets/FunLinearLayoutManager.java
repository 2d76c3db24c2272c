/*
 * A vertical list layout manager that moves D-pad focus up or down by exactly one adapter
 * position. When the target is at or past the last visible item it first scrolls the RecyclerView
 * 100 px down. An OnBoundaryListener hears when focus lands on the first or last item. Other
 * directions, and targets with no laid-out view, fall back to LinearLayoutManager's default
 * search.
 */
package tv.fun.math.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class FunLinearLayoutManager extends LinearLayoutManager {
    private OnBoundaryListener mListener;
    private RecyclerView mRecyclerView;

    /**
     * TOP and BOTTOM are the two values passed to onBoundary. They tell the listener which end of
     * the list the new focus target is.
     */
    public interface OnBoundaryListener {
        int TOP = 0x01;
        int BOTTOM = 0x02;

        void onBoundary(int type);
    }

    /**
     * mRecyclerView, which onInterceptFocusSearch scrolls, is set here or, for the other
     * constructors, when the manager is attached.
     */
    public FunLinearLayoutManager(Context context, RecyclerView recyclerView) {
        super(context);
        mRecyclerView = recyclerView;
    }

    public void setListener(OnBoundaryListener listener) {
        this.mListener = listener;
    }

    public FunLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public FunLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mRecyclerView = view;
    }

    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        View v = null;
        // Moving up from position 0 gives -1. That value passes the bound check below, but it
        // fires no boundary event.
        int targetPos = getPosition(focused);
        switch (direction) {
            case View.FOCUS_UP:
                targetPos -= 1;
                break;
            case View.FOCUS_DOWN:
                targetPos += 1;
                break;
            default:
                return super.onInterceptFocusSearch(focused, direction);
        }
        // Moving down from the last item gives getItemCount(), which fails this check. The focused
        // view is then returned, so focus stays put.
        if (targetPos < getItemCount()) {
            if (mListener != null) {
                // With 10 items, moving up from 1 to 0 reports TOP and moving down from 8 to 9
                // reports BOTTOM. The event fires before focus actually moves.
                if (targetPos == 0) {
                    mListener.onBoundary(OnBoundaryListener.TOP);
                } else if (getItemCount() - 1 == targetPos) {
                    mListener.onBoundary(OnBoundaryListener.BOTTOM);
                }
            }
            int lastVisiblePosition = findLastVisibleItemPosition();
            // The scroll is always downward, whatever the direction of the move.
            if (targetPos >= lastVisiblePosition) {
                mRecyclerView.scrollBy(0, 100);
            }
            // Right after the scroll the target may not be laid out yet. In that case the default
            // search picks the next view.
            v = findViewByPosition(targetPos);
            if (v != null) {
                return v;
            } else {
                return super.onInterceptFocusSearch(focused, direction);
            }
        }
        return focused;
    }
}
