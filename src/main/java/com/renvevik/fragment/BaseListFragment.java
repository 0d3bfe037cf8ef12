/*
 * Connects a framework loader to the VideoAdapter. onCreateLoader defers to the subclass's
 * createLoader, and each finished or reset load swaps the cursor in or out. Subclasses must set
 * adapter before the first load finishes.
 */
package com.renvevik.fragment;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.renvevik.adapter.VideoAdapter;

/**
 * A screen whose list shows the cursor of the loader that createLoader makes.
 */
public abstract class BaseListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	protected VideoAdapter adapter;

	protected abstract Loader<Cursor> createLoader(int id, Bundle args);

	protected int getLayoutId() {
		return getDefaultLayoutResId();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return createLoader(id, args);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the cursor the loader is about to close, so the list stops reading it.
		adapter.swapCursor(null);
	}
}
