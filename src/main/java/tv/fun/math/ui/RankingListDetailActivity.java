/*
 * Shows one weekly or monthly ranking for a chosen topic and grade. initParam reads the ranking
 * type, number, grade, topic id and grade list from the launching intent. initViews builds the
 * title, podium, list and topic row, and refreshData then fetches the ranking. The first three
 * entries fill the champion, second and third podium views, and the rest go to the RecyclerView
 * adapter. Focusing another topic or picking a grade in the menu dialog changes mTopicId or mGrade
 * and calls refreshData again. That method cancels the activity's earlier requests before it sends
 * a new one.
 */
package tv.fun.math.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import tv.fun.math.FunApplication;
import tv.fun.math.FunConstants;
import tv.fun.math.R;
import tv.fun.math.adapter.RankingListAdapter;
import tv.fun.math.http.CBHandler;
import tv.fun.math.http.Http;
import tv.fun.math.http.HttpParamValue;
import tv.fun.math.http.HttpParams;
import tv.fun.math.http.HttpReqUrl;
import tv.fun.math.http.bean.RankingListBean;
import tv.fun.math.http.bean.TopicBean;
import tv.fun.math.utils.Utils;
import tv.fun.math.widgets.FunLinearLayoutManager;
import tv.fun.math.widgets.FunToast;
import tv.fun.math.widgets.GradeSelectDialog;
import tv.fun.math.widgets.LoadingBar;

public class RankingListDetailActivity extends BaseActivity implements View.OnFocusChangeListener {
    private RecyclerView mRcvRankingList;
    private GradeSelectDialog mDialog;

    /**
     * Compared with FunConstants.MONTHLY only; any other value is shown with the weekly title
     * image.
     */
    private String mType;
    /**
     * The week or month number shown as digit images in the title.
     */
    private int mNumber;
    /**
     * Grade number from 1 to 6 used for the grade image; it is sent as the grade request parameter
     * and is replaced by the grade dialog's choice.
     */
    private int mGrade;
    /**
     * Topic whose ranking is shown; changed when another topic view gains focus.
     */
    private int mTopicId;
    private List<Integer> mGradeList;

    private ImageView mIvGrade;
    private View mIvMyRank;
    private View mViewChampion;
    private View mViewSecPlace;
    private View mViewThirdPlace;
    /**
     * The topic view that last gained focus; it is deselected when a different topic gains focus.
     */
    private View mFocusTopic;

    private RankingListAdapter mAdapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charts_detail);
        initParam();
        initViews();
        refreshData();
    }

    private void initParam() {
        Intent intent = getIntent();
        if (intent != null) {
            mType = intent.getStringExtra(PARAM_RANKING_TYPE);
            // Missing extras leave the number, grade and topic id at 0.
            mNumber = intent.getIntExtra(PARAM_RANKING_NUMBER, 0);
            mGrade = intent.getIntExtra(PARAM_RANKING_GRADE, 0);
            mTopicId = intent.getIntExtra(PARAM_RANKING_LIST_TOPIC_ID, 0);
            mGradeList = intent.getIntegerArrayListExtra(PARAM_RANKING_GRADE_LIST);
        }
    }

    @Override
    protected void initViews() {
        mRcvRankingList = findViewById(R.id.rcv_rank_list);
        FunLinearLayoutManager layoutManager = new FunLinearLayoutManager(this, mRcvRankingList);
        mRcvRankingList.setLayoutManager(layoutManager);
        mAdapter = new RankingListAdapter(this);
        mRcvRankingList.setAdapter(mAdapter);
        mRcvRankingList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int top = getResources().getDimensionPixelSize(R.dimen.focus_top);
                int bottom = getResources().getDimensionPixelSize(R.dimen.focus_bottom);
                // Negative top and bottom offsets make neighbouring rows overlap by the focus_top
                // and focus_bottom dimensions.
                outRect.set(0, -top, 0, -bottom);
            }
        });
        mViewChampion = findViewById(R.id.include_rank_0);
        mViewChampion.setOnFocusChangeListener(this);

        mViewSecPlace = findViewById(R.id.include_rank_1);
        mViewSecPlace.setOnFocusChangeListener(this);

        mViewThirdPlace = findViewById(R.id.include_rank_2);
        mViewThirdPlace.setOnFocusChangeListener(this);

        mIvMyRank = findViewById(R.id.iv_my_rank);

        initTitle();
        initTopics();
    }

    /**
     * Hides the list, the my-rank marker and all three podium views when there is no ranking data.
     */
    private void clearUI() {
        mRcvRankingList.setVisibility(View.INVISIBLE);
        mIvMyRank.setVisibility(View.GONE);
        initPodium(mViewChampion, null);
        initPodium(mViewSecPlace, null);
        initPodium(mViewThirdPlace, null);
    }

    /**
     * Splits the ranking among the podium and the list. For a list of five items, items 0 to 2
     * fill the podium and subList(3, 5) puts two rows in the adapter. With two items the third
     * podium view is hidden and the list is made invisible. A null bean or an empty list clears
     * everything.
     */
    private void refreshViews(RankingListBean bean) {
        if (null == bean) {
            clearUI();
        } else {
            List<RankingListBean.Item> list = bean.getInfos();
            if (null == list || list.size() == 0) {
                clearUI();
            } else {
                initPodium(mViewChampion, list.get(0));
                if (list.size() > 1) {
                    initPodium(mViewSecPlace, list.get(1));
                } else {
                    initPodium(mViewSecPlace, null);
                }
                if (list.size() > 2) {
                    initPodium(mViewThirdPlace, list.get(2));
                } else {
                    initPodium(mViewThirdPlace, null);
                }
                if (list.size() > 3) {
                    mAdapter.setData(list.subList(3, list.size()));
                    mRcvRankingList.setVisibility(View.VISIBLE);
                    // After a topic or grade change the list starts again from its first row.
                    mRcvRankingList.smoothScrollToPosition(0);
                } else {
                    mRcvRankingList.setVisibility(View.INVISIBLE);
                }
                showMyRanking(list);
            }
        }
    }

    /**
     * Places the my-rank marker over the podium slot whose account id matches the current account.
     * Only the first three entries are checked. Every slot starts from the dimen_570px left
     * margin. The champion adds one dimen_468px step and uses the dimen_283px top margin. Second
     * place keeps the base margin, third adds two steps, and both use dimen_334px. With no match
     * the marker is made invisible.
     */
    private void showMyRanking(@NonNull List<RankingListBean.Item> list) {
        int size = 3;
        if (list.size() < size) size = list.size();
        for (int i = 0; i < size; i++) {
            if (HttpParamValue.getInstance().getAccountId()
                    .equals(list.get(i).getAccountId())) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mIvMyRank.getLayoutParams();
                layoutParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.dimen_570px);
                if (0 == i) {
                    layoutParams.leftMargin += getResources().getDimensionPixelOffset(R.dimen.dimen_468px);
                    layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.dimen_283px);
                } else {
                    if (i > 1) {
                        layoutParams.leftMargin += getResources().getDimensionPixelOffset(R.dimen.dimen_468px) * 2;
                    }
                    layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.dimen_334px);
                }
                mIvMyRank.setLayoutParams(layoutParams);
                mIvMyRank.setVisibility(View.VISIBLE);
                return;
            }
        }
        mIvMyRank.setVisibility(View.INVISIBLE);
    }

    /**
     * A null item hides the whole podium view; otherwise it shows the city, the account id and the
     * flower count.
     */
    private void initPodium(View view, RankingListBean.Item item) {
        TextView tvAddress = view.findViewById(R.id.tv_address);
        TextView tvAccount = view.findViewById(R.id.tv_account);
        TextView tvFlowers = view.findViewById(R.id.tv_flower_count);
        if (null != item) {
            tvAddress.setText(item.getCity());
            tvAccount.setText(item.getAccountId());
            tvFlowers.setText(String.valueOf(item.getFlowerCount()));
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean rst;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                showMenu();
                rst = true;
                break;
            default:
                rst = super.onKeyUp(keyCode, event);
                break;
        }
        return rst;
    }

    private void initTitle() {
        ImageView ivNumber0 = findViewById(R.id.iv_num0);
        ImageView ivNumber1 = findViewById(R.id.iv_num1);
        // Shows the number with two digit images. For 12 the first image gets digit 1 and the
        // second gets digit 2. For 7 the first image is removed and only 7 is shown.
        if (mNumber > 9) {
            ivNumber0.setImageResource(Utils.getResId(mNumber / 10));
            ivNumber0.setVisibility(View.VISIBLE);
        } else {
            ivNumber0.setVisibility(View.GONE);
        }
        ivNumber1.setImageResource(Utils.getResId(mNumber % 10));

        ImageView ivType = findViewById(R.id.iv_type);
        if (FunConstants.MONTHLY.equals(mType)) {
            ivType.setImageResource(R.drawable.monthly);
        } else {
            ivType.setImageResource(R.drawable.weekly);
        }
        mIvGrade = findViewById(R.id.iv_difficulty);
        refreshGrade();
    }

    private void refreshGrade() {
        int[] gradeRes = {R.drawable.grade_1, R.drawable.grade_2, R.drawable.grade_3,
                R.drawable.grade_4, R.drawable.grade_5, R.drawable.grade_6};
        // A grade outside 1..6 leaves the current image unchanged; grade 3, for example, shows
        // grade_3.
        if (0 < mGrade && gradeRes.length >= mGrade)
            mIvGrade.setImageResource(gradeRes[mGrade - 1]);
    }

    /**
     * Adds one view per topic from the application's topic list and tags each view with its
     * TopicBean, which onFocusChange reads back. The topic matching mTopicId is asked for focus
     * and recorded as mFocusTopic. Any exception while reading the list or inflating the views
     * logs and closes the screen.
     */
    private void initTopics() {
        LinearLayout llTopics = findViewById(R.id.ll_topics);
        try {
            List<TopicBean> topicList = FunApplication.getInstance().getTopicListBean().getTopics();
            for (TopicBean topicBean : topicList) {
                View view = LayoutInflater.from(this).inflate(R.layout.include_ranking_topic, null);
                TextView tvName = view.findViewById(R.id.tv_name);
                tvName.setText(topicBean.getTitle());
                view.setTag(topicBean);
                if (mTopicId == topicBean.getObjectId()) {
                    view.requestFocus();
                    mFocusTopic = view;
                }
                view.setOnFocusChangeListener(this);

                llTopics.addView(view);
            }
        } catch (Exception e) {
            Log.e("RankingListDetail", "init error");
            finish();
        }

    }

    private void refreshData() {

        // Cancelling first drops a pending response for the previous topic or grade, so it cannot
        // replace the data for the new one.
        Http.getInstance().cancel(this);
        HttpParams params = new HttpParams();
        params.add("type", mType);
        params.add("topicId", mTopicId);
        params.add("grade", mGrade);
        Http.getInstance().get(HttpReqUrl.URL_RANKING_LIST_DETAIL, params, new CBHandler<RankingListBean>() {
            @Override
            public void onSuccess(RankingListBean bean) {
                LoadingBar.getInstance().hide();
                refreshViews(bean);
            }

            @Override
            public void onFailure(int errCode, String eResp) {
                FunToast.makeText(RankingListDetailActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                LoadingBar.getInstance().hide();
                // A failed ranking request closes the screen, including one made after a topic or
                // grade change.
                finish();
            }
        }, this);
        LoadingBar.getInstance().show(this, new LoadingBar.LoadingDataObserver() {
            @Override
            public void onCancelListener() {
                Http.getInstance().cancel(RankingListDetailActivity.this);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the grade dialog once, with the grade list and the grade current at that moment. A
     * pick stores the new grade, updates its image and refetches the ranking.
     */
    void showMenu() {
        if (null == mDialog) {
            mDialog = new GradeSelectDialog(this, mGradeList, mGrade);
            mDialog.setOnClickListener(new GradeSelectDialog.OnViewClickListener() {
                @Override
                public void onViewClick(int grade) {
                    mGrade = grade;
                    refreshGrade();
                    refreshData();
                }
            });
        }
        mDialog.show();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the three podium views and the tagged topic views get this listener, so every other
        // id is treated as a topic view carrying a TopicBean tag.
        switch (v.getId()) {
            case R.id.include_rank_0:
            case R.id.include_rank_1:
            case R.id.include_rank_2:
                View address = v.findViewById(R.id.tv_address);
                // The city text of a podium view is selected only while that view has focus.
                address.setSelected(hasFocus);
                break;
            default:
                if (hasFocus) {
                    TopicBean topicBean = (TopicBean) v.getTag();
                    // Refocusing the topic already shown does not refetch.
                    if (topicBean.getObjectId() != mTopicId) {
                        mTopicId = topicBean.getObjectId();
                        refreshData();
                    }
                    if (mFocusTopic != null) {
                        mFocusTopic.setSelected(false);
                    }
                    mFocusTopic = v;
                } else {
                    // A topic losing focus stays selected, so the current topic remains marked
                    // while focus is on the podium or list; it is deselected when another topic
                    // gains focus.
                    v.setSelected(true);
                }
                break;
        }
    }
}
