/*
 * Loads the whole category list in one request, with no page number, and shows it in a grid
 * through CategoryGridAdapter. Its onCreateView sets neither a scroll listener nor a page bar, so
 * nothing more is requested after that load. Tapping a cell opens that category through
 * openContent.
 */
package com.renvevik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.renvevik.R;
import com.renvevik.adapter.CategoryGridAdapter;
import com.renvevik.api.VimeoClient;
import com.renvevik.model.ContentType;
import com.renvevik.model.Track;

import java.util.List;

public class CategoryFragment extends TrackListFragment {

	private VimeoClient repository;

	{
		// These run after the base class's field initializers and replace their defaults of true
		// and false.
		autoLoad = false;
		usePagination = false;
	}

	@Override
	protected List<Track> loadTracks() {
		return repository.loadCategories();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, and in any case before onCreateView starts the loader that
		// calls loadTracks.
		repository = new VimeoClient(getActivity(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_grid_2, container, false);

		ViewGroup parent = (ViewGroup) errorView.getParent();
		if (parent != null) {
			parent.removeAllViews();
		}

		((ViewGroup) rootView).addView(errorView);
		((ViewGroup) rootView).addView(progressBar);
		gridView = (AbsListView) rootView.findViewById(R.id.grid);
		gridView.setOnItemClickListener(this);

		adapter = new CategoryGridAdapter(getActivity());
		gridView.setAdapter(adapter);

		getLoaderManager()
				.restartLoader(loaderId, null, loaderCallbacks)
				.forceLoad();

		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item comes from the grid's own adapter, so it is the Track shown at that position.
		Track item = (Track) parent.getItemAtPosition(position);
		openContent(ContentType.CATEGORIES, item);
	}
}
