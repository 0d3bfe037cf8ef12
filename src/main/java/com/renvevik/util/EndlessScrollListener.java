/*
 * Turns scroll callbacks into page requests and remembers in lastTotal the item count at the last
 * request.
 */
package com.renvevik.util;

import android.widget.AbsListView;

/**
 * Calls onLoadMore once each time the end of the list comes into view holding more items than at
 * the last call.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

	private int lastTotal = 0;

	public abstract void onLoadMore(int firstVisibleItem, int visibleItemCount);

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// With 25 items and rows 20 to 24 visible, 20 + 5 >= 25 fires once and sets lastTotal to
		// 25; no further call comes until more items arrive. An empty list never fires.
		if (totalItemCount > lastTotal && firstVisibleItem + visibleItemCount >= totalItemCount) {
			lastTotal = totalItemCount;
			onLoadMore(firstVisibleItem, visibleItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
