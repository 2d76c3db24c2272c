/*
 * Shows last week's ranking list, loaded once from the server behind a cancellable loading bar; a
 * failed or cancelled load closes the screen. The D-pad up and down keys are taken over to page
 * the list 11 rows at a time, and a hint shows whether a next page remains. After loading, the
 * title is filled with the year, week number and week start and end dates.
 */
package tv.fun.math.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import tv.fun.math.R;
import tv.fun.math.adapter.LastWeekMarkAdapter;
import tv.fun.math.http.CBHandler;
import tv.fun.math.http.Http;
import tv.fun.math.http.HttpReqUrl;
import tv.fun.math.http.bean.LastWeekRankBean;
import tv.fun.math.utils.Utils;
import tv.fun.math.widgets.FunToast;
import tv.fun.math.widgets.LoadingBar;

public class LastWeekRankActivity extends BaseActivity {

	private ListView mLvwMarkList;
	private LastWeekMarkAdapter mAdapter;
	private ImageView mIvHint;
	private TextView mTvHint;
	/**
	 * Index of the first row on the current page; always a multiple of PAGE_SIZE from 0 upwards.
	 */
	private int mCurrentSelect;
	/**
	 * Rows per page, used both for paging and for hiding the hint when everything fits on one
	 * page.
	 */
	public static final int PAGE_SIZE = 11;
	private LastWeekRankBean mBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_last_week_rank);
		initViews();

		initData();
	}

	private void initData() {
		String url = HttpReqUrl.URL_LAST_WEEK_MARK;
		Http.getInstance().get(url, null, new CBHandler<LastWeekRankBean>() {
			@Override
			public void onSuccess(LastWeekRankBean obj) {
				LoadingBar.getInstance().hide();
				if (obj != null) {
					mBean = obj;
					refreshUI();
				}
			}

			@Override
			public void onFailure(int errCode, String eResp) {
				FunToast.makeText(LastWeekRankActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				LoadingBar.getInstance().hide();
				LastWeekRankActivity.this.finish();
			}
		}, this);
		LoadingBar.getInstance().show(this, new LoadingBar.LoadingDataObserver() {
			@Override
			public void onCancelListener() {
				Http.getInstance().cancel(LastWeekRankActivity.this);
				LastWeekRankActivity.this.finish();
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both the down and up actions of D-pad up and down are consumed, so the list's own focus
		// movement never runs; only ACTION_DOWN turns a page.
		boolean handled = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				turnPage(false);
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				turnPage(true);
			}
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	/**
	 * With 30 rows: next goes 0, 11, 22 and stops, because 22 + 11 = 33 is not below 30; at 22 the
	 * hint changes to last page. Previous goes 22, 11, 0 and stops because 0 - 11 is negative.
	 */
	private void turnPage(boolean isToNext) {
		// no list loaded yet
		if (mAdapter == null) {
			return;
		}
		if (isToNext) {
			if ((mCurrentSelect + PAGE_SIZE) < mAdapter.getCount()) {
				mCurrentSelect += PAGE_SIZE;
				mLvwMarkList.setSelection(mCurrentSelect);
			}
		} else {
			if ((mCurrentSelect - PAGE_SIZE) >= 0) {
				mCurrentSelect -= PAGE_SIZE;
				mLvwMarkList.setSelection(mCurrentSelect);
			}
		}

		// The hint is refreshed even when the page didn't move, so it matches the current position
		// after every key press.
		if ((mCurrentSelect + PAGE_SIZE) >= mAdapter.getCount()) {
			mIvHint.setImageResource(R.drawable.last_page);
			mTvHint.setText(R.string.last_page);
		} else {
			mIvHint.setImageResource(R.drawable.next_page);
			mTvHint.setText(R.string.next_page);
		}
	}

	@Override
	protected void initViews() {
		mLvwMarkList = findViewById(R.id.lvw_mark_list);
		mTvHint = findViewById(R.id.tv_hint);
		mTvHint.setFocusable(true);
		// Focus is parked on the hint until data arrives, when setTitle moves it to the title.
		mTvHint.requestFocus();
		mIvHint = findViewById(R.id.iv_hint);
	}

	private void refreshUI() {
		// With null details no adapter is created, so turnPage stays a no-op while the title is
		// still set.
		if (mBean.getDetails() != null) {
			mAdapter = new LastWeekMarkAdapter(this, mBean.getDetails());
			mLvwMarkList.setAdapter(mAdapter);

			// Lists of up to PAGE_SIZE rows fit on one page, so the paging hint is hidden.
			if (mBean.getDetails().size() <= PAGE_SIZE) {
				mTvHint.setVisibility(View.GONE);
				mIvHint.setVisibility(View.GONE);
			}
		}
		setTitle();
	}

	private void setTitle() {
		TextView tvTitle = findViewById(R.id.tv_title);
		String strFormat = getString(R.string.title_last_week);
		// The format string gets four arguments in this order: year, week number, formatted week
		// start date and formatted week end date.
		tvTitle.setText(String.format(strFormat, mBean.getYear(), mBean.getWeek(),
				Utils.getDate(this, mBean.getWeekStartTime()), Utils.getDate(this, mBean.getWeekEndTime())));

		tvTitle.setFocusable(true);
		tvTitle.requestFocus();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private List<LastWeekRankBean.LastWeekItem> testData() {
		List<LastWeekRankBean.LastWeekItem> list = new ArrayList<>();
		LastWeekRankBean.LastWeekItem record;

		for (int i = 0; i < 30; i++) {
			record = new LastWeekRankBean.LastWeekItem();
			record.setAvgCorrectRate("90.9");
			record.setAvgCostTime(99);
			record.setFlowerCount(i);
			record.setRankName("二年级数学上");
			record.setRanking("2019-03-21 10-09");
			list.add(record);
		}

		return list;
	}
}
