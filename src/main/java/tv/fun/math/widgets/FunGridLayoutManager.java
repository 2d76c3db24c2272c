/*
 * Replaces the grid's default D-pad up and down focus moves with a search over adapter positions.
 * It first looks in the row next to the focused item, and if that row has nothing it looks two
 * rows away. Only items whose matching CategoryItem is non-null and has a non-zero type can take
 * focus, and the one whose column is nearest the focused column wins. setRelateData must be called
 * before any focus search, because the list's size is read on every call. The RecyclerView, taken
 * from a constructor or from onAttachedToWindow, is scrolled 100 px when the target row is not
 * completely visible. Left, right and failed searches use GridLayoutManager's default behaviour.
 */
package tv.fun.math.widgets;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import tv.fun.math.utils.CategoryItem;

public class FunGridLayoutManager extends GridLayoutManager {
    /**
     * Indexed by adapter position, in parallel with the adapter's items. An entry that is null or
     * has type 0 is never chosen as a focus target by the up/down search.
     */
    private List<CategoryItem> mCategoryList;
    private RecyclerView mRecyclerView;

    /**
     * attrs and defStyleAttr are ignored; only spanCount reaches the superclass, with the default
     * orientation.
     */
    public FunGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int spanCount) {
        super(context, spanCount);
    }

    public FunGridLayoutManager(Context context, RecyclerView recyclerView, int spanCount) {
        super(context, spanCount);
        this.mRecyclerView = recyclerView;
    }

    public FunGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mRecyclerView = view;
    }

    /**
     * Stores the list reference as given. Later changes to the list are seen by the next focus
     * search, so its positions must keep matching the adapter.
     */
    public void setRelateData(List<CategoryItem> categoryList) {
        this.mCategoryList = categoryList;
    }

    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        // A row is the span group index and a column is the span index, both taken from the
        // SpanSizeLookup. Items wider than one span are measured from their starting span.
        int currentSpanCount = getSpanCount();
        int itemNum = mCategoryList.size();
        int currentChildPos = getPosition(focused);
        int startSearchPos;
        int currentRow = getSpanSizeLookup().getSpanGroupIndex(currentChildPos, currentSpanCount);
        int searchRow = 0;
        int currentColumn = getSpanSizeLookup().getSpanIndex(currentChildPos, currentSpanCount);
        boolean isFind = false;
        switch (direction) {
            case View.FOCUS_UP:
                // The search begins just before the focused item. If focus is already on position
                // 0, the guard below skips the up search entirely and the default search runs.
                startSearchPos = currentChildPos - 1;
                // The upward loops stop at position 0, so no position below it is read.
                if (startSearchPos >= 0) {
                    searchRow = getSpanSizeLookup().getSpanGroupIndex(startSearchPos, currentSpanCount);
                    // Walks back to the last position of the row above. If position 0 is reached
                    // while still in the current row, searchRow equals currentRow, so both row
                    // loops below are skipped and nothing is found.
                    while (searchRow == currentRow && startSearchPos > 0) {
                        startSearchPos--;
                        searchRow = getSpanSizeLookup().getSpanGroupIndex(startSearchPos, currentSpanCount);
                    }
                    // spanCount is larger than any column gap (0 to spanCount-1), so the first
                    // eligible item is always taken as the first candidate.
                    int closestDistance = currentSpanCount;
                    // Positions are scanned in descending order, so columns in the row above run
                    // right to left and the gap to currentColumn shrinks and then grows. Example
                    // with 4 spans and focus in column 1: the scan finds column 3 (gap 2), then
                    // column 2 (gap 1), then column 1 (gap 0) and stops. If a gap stops shrinking,
                    // the loop breaks, so on a tie the right-hand item, found first, is kept.
                    // Ineligible items are passed over without ending the scan.
                    while (1 == Math.abs(currentRow - searchRow) && startSearchPos >= 0) {
                        CategoryItem categoryItem = mCategoryList.get(startSearchPos);
                        if (categoryItem != null && categoryItem.getType() != 0) {
                            int column = getSpanSizeLookup().getSpanIndex(startSearchPos, currentSpanCount);
                            int columnDistance = Math.abs(column - currentColumn);
                            isFind = true;
                            if (columnDistance == 0) {
                                currentChildPos = startSearchPos;
                                break;
                            } else if (columnDistance < closestDistance) {
                                currentChildPos = startSearchPos;
                                closestDistance = columnDistance;
                            } else {
                                break;
                            }

                        }
                        // Stops at position 0 so the next step never reads index -1. When this
                        // break ends the scan, searchRow is still the row above, so the two-row
                        // loop cannot run.
                        if (startSearchPos <= 0) {
                            break;
                        }
                        startSearchPos--;
                        searchRow = getSpanSizeLookup().getSpanGroupIndex(startSearchPos, currentSpanCount);
                    }
                    if (!isFind) {//跨两行寻找符合的子元素
                        // Runs only when the row above had no candidate. startSearchPos is already
                        // in the row two above, and closestDistance is still spanCount.
                        while (2 == Math.abs(currentRow - searchRow) && startSearchPos >= 0) {
                            CategoryItem categoryItem = mCategoryList.get(startSearchPos);
                            if (categoryItem != null && categoryItem.getType() != 0) {
                                int column = getSpanSizeLookup().getSpanIndex(startSearchPos, currentSpanCount);
                                int columnDistance = Math.abs(column - currentColumn);
                                isFind = true;
                                if (columnDistance == 0) {
                                    currentChildPos = startSearchPos;
                                    break;
                                } else if (columnDistance < closestDistance) {
                                    currentChildPos = startSearchPos;
                                    closestDistance = columnDistance;
                                } else {
                                    break;
                                }

                            }
                            if (startSearchPos <= 0) {
                                break;
                            }
                            startSearchPos--;
                            searchRow = getSpanSizeLookup().getSpanGroupIndex(startSearchPos, currentSpanCount);
                        }
                    }
                }
                break;
            case View.FOCUS_DOWN:
                // Mirrors the upward search. Moving down from the last item skips the search, and
                // the default behaviour then applies.
                startSearchPos = currentChildPos + 1;
                if (startSearchPos < itemNum) {
                    searchRow = getSpanSizeLookup().getSpanGroupIndex(startSearchPos, currentSpanCount);
                    // Advances to the first position of the row below, stopping at itemNum-1. If
                    // the list ends inside the current row, searchRow stays equal to currentRow
                    // and nothing is found.
                    while (searchRow == currentRow && startSearchPos < itemNum - 1) {
                        startSearchPos++;
                        searchRow = getSpanSizeLookup().getSpanGroupIndex(startSearchPos, currentSpanCount);
                    }
                    int closestDistance = currentSpanCount;
                    // Positions are scanned in ascending order, so columns run left to right. On a
                    // tie the left-hand item, found first, is kept. Example with 4 spans and focus
                    // in column 2, where only columns 0 and 3 are eligible: column 0 (gap 2) is
                    // taken, then column 3 (gap 1) replaces it.
                    while (1 == Math.abs(searchRow - currentRow) && startSearchPos < itemNum) {
                        CategoryItem categoryItem = mCategoryList.get(startSearchPos);
                        if (categoryItem != null && categoryItem.getType() != 0) {
                            int column = getSpanSizeLookup().getSpanIndex(startSearchPos, currentSpanCount);
                            int columnDistance = Math.abs(column - currentColumn);
                            isFind = true;
                            if (columnDistance == 0) {
                                currentChildPos = startSearchPos;
                                break;
                            } else if (columnDistance < closestDistance) {
                                currentChildPos = startSearchPos;
                                closestDistance = columnDistance;
                            } else {
                                break;
                            }

                        }
                        // Stops at the last position so index itemNum is never read.
                        if (startSearchPos >= itemNum - 1) {
                            break;
                        }
                        startSearchPos++;
                        searchRow = getSpanSizeLookup().getSpanGroupIndex(startSearchPos, currentSpanCount);
                    }
                    // Runs only when the first loop walked on into the row two below. If that loop
                    // stopped at the end of the list instead, searchRow is still the row below and
                    // this loop does not run.
                    if (!isFind) {//跨两行寻找符合的子元素
                        while (2 == Math.abs(searchRow - currentRow) && startSearchPos < itemNum) {
                            CategoryItem categoryItem = mCategoryList.get(startSearchPos);
                            if (categoryItem != null && categoryItem.getType() != 0) {
                                int column = getSpanSizeLookup().getSpanIndex(startSearchPos, currentSpanCount);
                                int columnDistance = Math.abs(column - currentColumn);
                                isFind = true;
                                if (columnDistance == 0) {
                                    currentChildPos = startSearchPos;
                                    break;
                                } else if (columnDistance < closestDistance) {
                                    currentChildPos = startSearchPos;
                                    closestDistance = columnDistance;
                                } else {
                                    break;
                                }

                            }
                            if (startSearchPos >= itemNum - 1) {
                                break;
                            }
                            startSearchPos++;
                            searchRow = getSpanSizeLookup().getSpanGroupIndex(startSearchPos, currentSpanCount);
                        }
                    }
                }
                break;
            default:
                break;
        }

        // If the target's row lies outside the completely visible rows, the list scrolls a fixed
        // 100 px that way before the target view is looked up.
        if (isFind) {
            // Only one 100 px step is taken, whatever the gap to the target. If the target's view
            // is not laid out after the scroll, focused is returned unchanged and focus stays
            // where it is.
            searchRow = getSpanSizeLookup().getSpanGroupIndex(currentChildPos, currentSpanCount);
            int firstVisiblePos = findFirstCompletelyVisibleItemPosition();
            int lastVisiblePos = findLastCompletelyVisibleItemPosition();
            if (searchRow > getSpanSizeLookup().getSpanGroupIndex(lastVisiblePos, currentSpanCount)) {
                mRecyclerView.scrollBy(0, 100);
            } else if (searchRow < getSpanSizeLookup().getSpanGroupIndex(firstVisiblePos, currentSpanCount)) {
                mRecyclerView.scrollBy(0, -100);
            }
            View v = findViewByPosition(currentChildPos);
            if (v != null) {
                focused = findViewByPosition(currentChildPos);
            }
        } else {
            // Reached for left and right moves and whenever neither row search found an eligible
            // item.
            focused = super.onInterceptFocusSearch(focused, direction);
        }
        return focused;
    }

    @Override
    public View onFocusSearchFailed(View focused, int focusDirection, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return super.onFocusSearchFailed(focused, focusDirection, recycler, state);
    }
}
