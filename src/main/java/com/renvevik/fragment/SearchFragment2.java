/*
 * Searches tracks for the query given to newInstance. The base class reads the query from the
 * arguments, and each load passes it with the base class's page number. A tap opens the track at
 * that adapter position.
 */
package com.renvevik.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.renvevik.api.VimeoClient;
import com.renvevik.model.Track;
import com.renvevik.util.DurationFormatter;

import java.util.List;

public class SearchFragment2 extends TrackListFragment {

	private VimeoClient repository;

	public static SearchFragment2 newInstance(String query) {
		Bundle args = new Bundle();
		args.putString("EXTRA_QUERY", query);
		SearchFragment2 fragment = new SearchFragment2();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected List<Track> loadTracks() {
		return repository.searchTracks(query, page);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must be set before onCreateView starts the loader whose background thread calls
		// loadTracks.
		repository = new VimeoClient(getActivity(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DurationFormatter.openTrack(getActivity(), adapter, position);
	}

}
