/*
 * Stand-in for the pull-to-refresh views of `com.azy.app.news.view.pullrefresh` (not served by any
 * registry), a working replacement: a vertical LinearLayout around a refreshable view (a list or a
 * grid). A drag downwards that starts while the view shows its top calls onPullDownToRefresh; with
 * scroll-load on, a drag upwards that starts while it shows its end calls onPullUpToRefresh. While
 * a refresh or a load runs, a line over or under the view says so, until the matching
 * onPull...RefreshComplete.
 */
package com.azy.app.news.view.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Receives the pulls of a PullToRefreshBase. */
	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private final T refreshableView;
	private final TextView headerView;
	private final TextView footerView;
	private final int touchSlop;
	private OnRefreshListener<T> refreshListener;
	private boolean scrollLoadEnabled;
	private float downY;
	private int pull = PULL_NONE;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerView = newStateView(context, "正在刷新...");
		refreshableView = createRefreshableView(context);
		footerView = newStateView(context, "正在加载...");
		addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** The wrapped view; made once, in the constructor. */
	protected abstract T createRefreshableView(Context context);

	/** True when the wrapped view shows its top, so a pull down refreshes. */
	protected abstract boolean isReadyForPullDown();

	/** True when the wrapped view shows its end, so a pull up loads more. */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		this.scrollLoadEnabled = scrollLoadEnabled;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** Ends a pull-down refresh: hides the line over the view. */
	public void onPullDownRefreshComplete() {
		headerView.setVisibility(GONE);
	}

	/** Ends a pull-up load: hides the line under the view. */
	public void onPullUpRefreshComplete() {
		footerView.setVisibility(GONE);
	}

	/**
	 * Watches every touch before the wrapped view gets it. Once a drag passes the touch slop in a
	 * direction the view allows, the drag is the wrapper's: the wrapped view gets a cancel and no
	 * more of it, and the release calls the listener.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pull = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pull == PULL_NONE) {
				float dy = ev.getY() - downY;
				if (dy > touchSlop && isReadyForPullDown()) {
					pull = PULL_DOWN;
				} else if (-dy > touchSlop && scrollLoadEnabled && isReadyForPullUp()) {
					pull = PULL_UP;
				}
				if (pull != PULL_NONE) {
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
			}
			if (pull != PULL_NONE) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pull != PULL_NONE) {
				release(ev.getY() - downY);
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (pull != PULL_NONE) {
				pull = PULL_NONE;
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Calls the listener when the finger is released still past the slop in the pull's direction.
	 */
	private void release(float dy) {
		int done = pull;
		pull = PULL_NONE;
		if (done == PULL_DOWN && dy > touchSlop) {
			headerView.setVisibility(VISIBLE);
			if (refreshListener != null) {
				refreshListener.onPullDownToRefresh(this);
			}
		} else if (done == PULL_UP && -dy > touchSlop) {
			footerView.setVisibility(VISIBLE);
			if (refreshListener != null) {
				refreshListener.onPullUpToRefresh(this);
			}
		}
	}

	private static TextView newStateView(Context context, String text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, padding, 0, padding);
		view.setVisibility(GONE);
		return view;
	}

	/** True when the list shows its first item from the top, or has none. */
	static boolean isFirstItemVisible(AbsListView list) {
		Adapter adapter = list.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (list.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = list.getChildAt(0);
		return first == null || first.getTop() >= list.getPaddingTop();
	}

	/** True when the list shows its last item to the bottom, or has none. */
	static boolean isLastItemVisible(AbsListView list) {
		Adapter adapter = list.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int last = adapter.getCount() - 1;
		if (list.getLastVisiblePosition() < last) {
			return false;
		}
		View lastChild = list.getChildAt(last - list.getFirstVisiblePosition());
		return lastChild == null || lastChild.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
