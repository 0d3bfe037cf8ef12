/*
 * Lists the tracks of the category whose id is passed to newInstance, loading with the base
 * class's page number. A tap opens the track through DurationFormatter.openTrack.
 */
package com.renvevik.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.renvevik.api.VimeoClient;
import com.renvevik.model.Track;
import com.renvevik.util.DurationFormatter;

import java.util.List;

public class FeedFragment extends TrackListFragment {

	private VimeoClient repository;

	public static FeedFragment newInstance(String sourceId) {
		Bundle args = new Bundle();
		args.putString("EXTRA_ID", sourceId);

		FeedFragment fragment = new FeedFragment();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	protected List<Track> loadTracks() {
		return repository.loadCategoryTracks(sourceId, page);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Here super.onCreate runs first, which is enough, because the loader starts only in
		// onCreateView, after the client exists.
		super.onCreate(savedInstanceState);
		repository = new VimeoClient(getActivity(), this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DurationFormatter.openTrack(getActivity(), adapter, position);
	}
}
