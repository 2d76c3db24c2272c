/*
 * Lists the test banks of one topic in a grid and walks the user from a chosen bank to a test. It
 * reads the topic id from its intent, fetches the topic detail, and builds the grid once that
 * arrives. Clicking a bank fetches that bank and shows an info dialog; confirming it opens
 * DifficultySelectActivity for a result. The returned time limit and difficulty, together with the
 * bank kept in mTestBankBean, go into the intent that starts TestCardActivity. Pending requests
 * are cancelled when the activity is destroyed.
 */
package tv.fun.math.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.List;

import tv.fun.math.FunConstants;
import tv.fun.math.R;
import tv.fun.math.adapter.CategoryAdapter;
import tv.fun.math.http.CBHandler;
import tv.fun.math.http.Http;
import tv.fun.math.http.HttpParams;
import tv.fun.math.http.HttpReqUrl;
import tv.fun.math.http.bean.TestBankBean;
import tv.fun.math.http.bean.TopicDetailBean;
import tv.fun.math.memory.TVImageLoader;
import tv.fun.math.utils.CategoryItem;
import tv.fun.math.utils.Utils;
import tv.fun.math.widgets.FunGridLayoutManager;
import tv.fun.math.widgets.FunToast;
import tv.fun.math.widgets.LoadingBar;
import tv.fun.math.widgets.TestBankInfoDialog;

public class CategoryActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private CategoryAdapter mAdapter;
    /**
     * Flat list from Utils.topicBeanToList. Both the adapter and the layout manager are handed
     * this same list.
     */
    private List<CategoryItem> mCategoryList;
    /**
     * Defaults to 0 when the intent carries no topic id, and that 0 is still sent as the query
     * value.
     */
    private int mTopicId;
    private TestBankBean mTestBankBean;

    /**
     * Request code that lets onActivityResult recognise the difficulty screen's reply.
     */
    private static final int DIFFICULTY_SELECT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        initParam();
        initData();
    }

    private void initParam() {
        Intent intent = getIntent();
        if (intent != null) {
            mTopicId = intent.getIntExtra(PARAM_TOPIC_ID, 0);
        }
    }

    /**
     * An overload, not an override of BaseActivity.initViews. It runs only after the topic detail
     * arrives, because the title image URL comes from that response.
     */
    protected void initViews(String titleUrl) {
        mRecyclerView = findViewById(R.id.rlv_category);

        ImageView ivTitle = findViewById(R.id.iv_title);
        TVImageLoader.getInstance().loadGlideImage(ivTitle, titleUrl);
    }

    private void refreshUi() {

        // Six spans per row: with the lookup below, a view type 0 row takes all six and each type
        // 1 item takes one, so up to six banks sit on a row under a heading.
        FunGridLayoutManager gridLayoutManager = new FunGridLayoutManager(this, mRecyclerView, 6);
        gridLayoutManager.offsetChildrenHorizontal(50);
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // mAdapter is read when the layout asks for span sizes, not when the lookup is
                // built. It therefore only has to be assigned before the first layout pass, as it
                // is below.
                int type = mAdapter.getItemViewType(position);
                int result = 1;
                // title rows span the full width, test bank items take one cell
                switch (type) {

                    case 0:
                        result = 6;
                        break;
                    case 1:
                        result = 1;
                        break;
                    default:
                        break;
                }
                return result;
            }
        };
        // Caches each position's span index so the grid does not recompute it on every layout
        // pass.
        spanSizeLookup.setSpanIndexCacheEnabled(true);

        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // Keeps up to 20 off-screen item views ready before they are sent to the recycled pool.
        mRecyclerView.setItemViewCacheSize(20);
        mAdapter = new CategoryAdapter(this);
        mAdapter.setDatas(mCategoryList);
        gridLayoutManager.setRelateData(mCategoryList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        mAdapter.setListener(new CategoryAdapter.OnCategoryItemClickListener() {
            @Override
            public void onItemClick(CategoryItem data) {
                showInstructionDialog(data);
            }
        });

    }

    /**
     * Success with a body builds the screen, and a null body inflates the no-data stub. A failure
     * shows a toast and closes the activity. The loading bar is hidden in every case.
     */
    private void initData() {
        HttpParams params = new HttpParams();
        params.add("topicId", mTopicId);
        Http.getInstance().get(HttpReqUrl.URL_TOPIC_DETAIL, params,
                new CBHandler<TopicDetailBean>() {

            @Override
            public void onSuccess(TopicDetailBean obj) {
                if (obj != null) {
                    mCategoryList = Utils.topicBeanToList(obj);
                    initViews(obj.getTitleIcon());
                    refreshUi();
                } else {
                    ViewStub stub = findViewById(R.id.stub_no_data);
                    stub.inflate();
                }
                hideLoadingBar();
            }

            @Override
            public void onFailure(int errCode, String eResp) {
                FunToast.makeText(CategoryActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                hideLoadingBar();
                CategoryActivity.this.finish();
            }
        }, this);

        // Cancelling this loading bar closes the whole activity, since the screen has nothing to
        // show without the topic detail.
        showLoadingBar();
    }

    private void showLoadingBar() {
        LoadingBar.getInstance().show(CategoryActivity.this, new LoadingBar.LoadingDataObserver() {

            @Override
            public void onCancelListener() {
                CategoryActivity.this.finish();
            }
        });
    }

    private void hideLoadingBar() {
        LoadingBar.getInstance().hide();
    }

    /**
     * Unlike the first load, cancelling this loading bar only cancels the requests tied to this
     * activity and keeps the grid open, so another bank can be picked.
     */
    private void showInstructionDialog(CategoryItem data) {
         HttpParams params = new HttpParams();
         // The bank is fetched by the clicked item's object id. A null body only shows a toast and
         // leaves mTestBankBean unchanged.
         params.add("itemBankId", data.getObjectId());
         Http.getInstance().get(HttpReqUrl.URL_TEST_BANK, params,
                 new CBHandler<TestBankBean>() {

             @Override
             public void onSuccess(TestBankBean obj) {
                Log.w("CategoryActivity","onSuccess");
                 hideLoadingBar();
                 if (obj == null) {
                     FunToast.makeText(CategoryActivity.this, R.string.no_data, Toast.LENGTH_SHORT).show();
                     return;
                 }
                 // Kept in a field because onActivityResult builds the test intent from it; each
                 // click that brings a bank overwrites it.
                 mTestBankBean = obj;
                 TestBankInfoDialog dialog = new TestBankInfoDialog(CategoryActivity.this, mTestBankBean,
                         mTopicId);

                 dialog.setOnClickListener(new View.OnClickListener() {

                      @Override
                    public void onClick(View v) {
                        // The bank's time rule goes along so the difficulty screen can show its
                        // three times and return one.
                        Intent intent = new Intent(CategoryActivity.this,DifficultySelectActivity.class);
                        intent.putExtra(BaseActivity.PARAM_TEST_SPEED,mTestBankBean.getTimeRule());
                        startActivityForResult(intent,DIFFICULTY_SELECT);
                    }
                 });
                 dialog.show();
             }

             @Override
             public void onFailure(int errCode, String eResp) {
                 hideLoadingBar();
                 FunToast.makeText(CategoryActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
             }
         }, this);
         LoadingBar.getInstance().show(this, new LoadingBar.LoadingDataObserver() {

             @Override
             public void onCancelListener() {
                 Http.getInstance().cancel(CategoryActivity.this);
                 Log.w("CategoryActivity","cancel");
             }
         });
     }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         // Only a reply that carries data with a positive time starts a test. A back press on the
         // difficulty screen returns no data, so nothing happens.
         if (requestCode == DIFFICULTY_SELECT){
            if (data != null) {
                int time = data.getIntExtra(PARAM_TEST_TIME_LIMIT,0);
                int difficulty = data.getIntExtra(PARAM_TEST_DIFFICULTY,0);
                if (time > 0){
                    Intent intent = new Intent(CategoryActivity.this, TestCardActivity.class);
                    intent.putExtra(BaseActivity.PARAM_TEST_TIME_LIMIT,time);
                    intent.putExtra(BaseActivity.PARAM_TEST_DIFFICULTY,difficulty);
                    intent.putExtra(BaseActivity.PARAM_TEST_BANK_ID,mTestBankBean.getId());
                    intent.putExtra(BaseActivity.PARAM_TEST_TITLE_ICON,mTestBankBean.getTitleIcon());
                    // A non-empty item list is passed as it is; otherwise the item rule and count
                    // are passed instead. Type "random2" adds the reverse type and "random3" the
                    // compare type, while any other type adds no type extra. With neither items
                    // nor a rule, only time, difficulty, id and title icon are sent.
                    if (mTestBankBean.getItems() != null && mTestBankBean.getItems().size() > 0){
                        intent.putExtra(BaseActivity.PARAM_TEST_DATA_LIST, (Serializable) mTestBankBean.getItems());
                    }else if (mTestBankBean.getItemRule() != null){
                        intent.putExtra(BaseActivity.PARAM_TEST_DATA_RULE, mTestBankBean.getItemRule());
                        intent.putExtra(BaseActivity.PARAM_TEST_DATA_COUNT, mTestBankBean.getItemCount());
                        if ("random2".equals(mTestBankBean.getType())){
                            intent.putExtra(BaseActivity.PARAM_TEST_DATA_TYPE, FunConstants.RANDOM_TYPE_REVERSE);
                        }else if ("random3".equals(mTestBankBean.getType())){
                            intent.putExtra(BaseActivity.PARAM_TEST_DATA_TYPE, FunConstants.RANDOM_TYPE_CMP);
                        }

                    }
                    startActivity(intent);

                }
            }
         }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Cancels the requests made with this activity as their last argument before the activity
        // goes away.
        Http.getInstance().cancel(this);
        super.onDestroy();

    }
}
