package cn.albevex.citylife.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that refreshes when pulled down at its top and loads more when scrolled to its end;
 * loadCompleted ends either.
 */
public class RefleshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private final TextView head;
	private final TextView foot;
	private final int headHeight;
	private boolean refreshable, loadMoreable, refreshing, loading;
	/** Where the pull started, or -1 when none runs. */
	private float startY = -1;
	private OnRefreshListener onRefreshListener;
	private OnLoadMoreListener onLoadMoreListener;

	public RefleshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		head = new TextView(context);
		head.setGravity(Gravity.CENTER);
		head.setText("下拉刷新");
		head.measure(0, 0);
		headHeight = head.getMeasuredHeight();
		head.setPadding(0, -headHeight, 0, 0);
		addHeaderView(head, null, false);
		foot = new TextView(context);
		foot.setGravity(Gravity.CENTER);
		foot.setText("加载更多");
		addFooterView(foot, null, false);
		setOnScrollListener(this);
	}

	public void setRefresh(boolean refreshable) {
		this.refreshable = refreshable;
	}

	public void setLoadMoreable(boolean loadMoreable) {
		this.loadMoreable = loadMoreable;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}

	/** Shows the header as refreshing, until loadCompleted. */
	public void setRefleshHeadVisibility() {
		refreshing = true;
		head.setText("正在刷新...");
		head.setPadding(0, 0, 0, 0);
	}

	/** Ends a refresh or a load-more. */
	public void loadCompleted() {
		refreshing = false;
		loading = false;
		head.setText("下拉刷新");
		head.setPadding(0, -headHeight, 0, 0);
		foot.setText("加载更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshable && !refreshing) {
			float pulled = (ev.getY() - startY) / 2;
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = atTop() ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (startY >= 0 && pulled > 0) {
					head.setText(pulled > headHeight ? "松开刷新" : "下拉刷新");
					head.setPadding(0, (int) pulled - headHeight, 0, 0);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (startY >= 0 && pulled > headHeight && ev.getAction() == MotionEvent.ACTION_UP) {
					setRefleshHeadVisibility();
					onRefreshListener.onRefresh();
				} else {
					head.setPadding(0, -headHeight, 0, 0);
				}
				startY = -1;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/** Whether the list shows its top: nothing but the hidden head above its first row. */
	private boolean atTop() {
		return getFirstVisiblePosition() == 0
				|| getFirstVisiblePosition() == 1 && getChildAt(0).getTop() >= getListPaddingTop();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && loadMoreable && !loading && !refreshing
				&& getLastVisiblePosition() == getCount() - 1) {
			loading = true;
			foot.setText("正在加载...");
			onLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
