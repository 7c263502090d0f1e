/*
 * A ListView that calls a listener when the user scrolls to its last row, and shows the loading
 * state in a text footer. Turn the footer on with setPullLoadEnable(true), because loading is
 * never triggered without a footer. Once a load starts, further triggers are blocked until the
 * caller calls stopLoadMore. setPullLoadAll(true) stops loading for good, until it is reset to
 * false.
 */
package com.dorralia.ui.widget.ZhbListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 滚动到最后一行时加载更多的列表，底部显示加载状态
 */
public class ZhbLoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private TextView footer;
	private OnLoadMoreListener listener;
	private boolean loading;
	/**
	 * Set only by the caller through setPullLoadAll, and never reset by this class.
	 */
	private boolean loadAll;
	/**
	 * Defaults to 0, which makes the one-page check always pass.
	 */
	private int countPerPage;

	public ZhbLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, 24, 0, 24);
		setOnScrollListener(this);
		// Sets the footer text before the footer is ever added, so it is correct as soon as it
		// shows.
		updateFooter();
	}

	public void setPullLoadEnable(boolean enable) {
		// Adds the footer only when the list has no footer at all, so a repeat call never adds it
		// twice. The footer is added as not selectable.
		if (enable && getFooterViewsCount() == 0)
			addFooterView(footer, null, false);
		else if (!enable)
			removeFooterView(footer);
	}

	/**
	 * 每页条数：列表不满一页时不再加载更多
	 */
	public void setCountPerPage(int count) {
		countPerPage = count;
	}

	/**
	 * true 表示已全部加载
	 */
	public void setPullLoadAll(boolean all) {
		loadAll = all;
		updateFooter();
	}

	public void stopLoadMore() {
		loading = false;
		updateFooter();
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		this.listener = listener;
	}

	private void updateFooter() {
		footer.setText(loading ? "正在加载..." : loadAll ? "已全部加载" : "上拉加载更多");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Counts only the data rows. With 1 header, the footer and totalItemCount 22, rows is 20.
		int rows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
		// All of these must hold: a listener, a footer, no load running, not everything loaded,
		// and at least one full page. With countPerPage 20, 15 rows never trigger a load. The last
		// item must also be visible: for example, first 12 + visible 10 >= total 22.
		if (listener != null && getFooterViewsCount() > 0 && !loading && !loadAll && rows > 0
				&& rows >= countPerPage && firstVisibleItem + visibleItemCount >= totalItemCount) {
			// Set before the listener is called, so the scroll events that keep arriving during
			// the load do not fire it again.
			loading = true;
			updateFooter();
			listener.onLoadMore();
		}
	}
}
