/*
 * Shows the comments for the id passed to newInstance as a plain list, requested through the
 * loader with the base class's page number. Its own onCreateView replaces the base version: it
 * uses a list layout and TrackListAdapter, attaches no long-press handler and no page bar, and
 * keeps the endless-scroll listener when scrolling is enabled.
 */
package com.renvevik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvevik.R;
import com.renvevik.adapter.TrackListAdapter;
import com.renvevik.api.VimeoClient;
import com.renvevik.model.Track;

import java.util.List;

public class ArtistFragment extends TrackListFragment {

	private VimeoClient repository;

	public static ArtistFragment newInstance(String sourceId) {
		Bundle args = new Bundle();
		args.putString("EXTRA_ID", sourceId);
		ArtistFragment fragment = new ArtistFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected List<Track> loadTracks() {
		return repository.loadComments(sourceId, page);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The client must exist before onCreateView starts the loader, whose background thread
		// calls loadTracks.
		repository = new VimeoClient(getActivity(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_list, container, false);

		// errorView and progressBar are built once in onCreate and reused when the view is
		// recreated. A view may have only one parent, so the old parent is emptied before they are
		// added again.
		ViewGroup parent = (ViewGroup) errorView.getParent();
		if (parent != null) {
			parent.removeAllViews();
		}

		((ViewGroup) rootView).addView(errorView);
		((ViewGroup) rootView).addView(progressBar);
		gridView = (ListView) rootView.findViewById(R.id.grid);
		gridView.setOnItemClickListener(this);

		if (scrollEnabled) {
			gridView.setOnScrollListener(createScrollListener());
		}

		adapter = new TrackListAdapter(getActivity());
		gridView.setAdapter(adapter);
		getLoaderManager()
				.restartLoader(loaderId, null, loaderCallbacks)
				.forceLoad();

		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
}
