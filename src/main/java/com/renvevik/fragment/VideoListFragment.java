/*
 * Shows recently viewed videos, newest first by date_added, using a CursorLoader on the last-view
 * provider URI. onCreateView inflates the base class layout and hands the grid to setupList.
 * setupList attaches a VideoAdapter with no cursor and restarts a loader under a new id, with this
 * fragment as the callbacks. onDestroyView destroys that loader by the same id. Tapping a row
 * opens the video.
 */
package com.renvevik.fragment;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.renvevik.R;
import com.renvevik.adapter.VideoAdapter;
import com.renvevik.db.MyProvider;
import com.renvevik.util.DurationFormatter;

public class VideoListFragment extends BaseListFragment {
	
	/**
	 * A static counter shared by every instance, starting from the string's hash code.
	 */
	protected static int mainLastViewKey = "MainLastView".hashCode(); // последние просмотренные
	protected AbsListView gridView;
	protected int loaderId;

	@Override
	protected Loader<Cursor> createLoader(int id, Bundle args) {// инициализируем курсор с последними просмотренными видео
		return new CursorLoader(getActivity(), MyProvider.LAST_VIEW_URI, null, null, null, "date_added DESC");
	}
	
	protected void setupList() {
		String[] columns = {"track_name"};
		int[] fields = {R.id.title};
		adapter = new VideoAdapter(getActivity(), R.layout.row_video, null, columns, fields);
		gridView.setAdapter(adapter);
		loaderId = nextLoaderId();
		// Each view gets a loader id that has not been used before, so it never picks up a
		// previous view's loader.
		getActivity().getLoaderManager().restartLoader(loaderId, null, this); // перезапускаем загрузку курсора
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				DurationFormatter.openVideo(getActivity(), av, position, true);
			}
		});
	}
	
	protected int nextLoaderId() {
		// Post-increment returns the current key, then advances it; the first call yields the
		// starting hash, the next call yields that value plus one.
		return mainLastViewKey++;// при каждом вызове - новый ключ загрузчика
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), container, false);// идентификатор лэйаута берем из базового класса
		gridView = (AbsListView) view.findViewById(R.id.grid);// находим сам список для последних видео
		setupList();
		return view;
	}

	@Override
	public void onDestroyView() {
		// The view's loader goes with it, and closes its cursor.
		getActivity().getLoaderManager().destroyLoader(loaderId);
		super.onDestroyView();
	}
}
