/*
 * Lists the tracks for the id passed to newInstance a page at a time. onCreate reads the id back,
 * and the base class's loader calls loadTracks with the page chosen on the pagination bar. Tapping
 * a row hands the adapter and position to DurationFormatter.openTrack.
 */
package com.renvevik.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.renvevik.api.VimeoClient;
import com.renvevik.model.Track;
import com.renvevik.util.DurationFormatter;

import java.util.List;

public class AlbumFragment extends TrackListFragment {

	private String ownerLink;

	private VimeoClient repository;

	{
		// Runs after the base class's field initializers, so it overrides their default of false
		// and makes onCreateView build the page bar instead of an endless-scroll listener.
		usePagination = true;
	}

	public static AlbumFragment newInstance(String sourceId) {
		Bundle args = new Bundle();
		args.putString("EXTRA_ID", sourceId);
		AlbumFragment fragment = new AlbumFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected List<Track> loadTracks() {
		return repository.loadAccountTracks(ownerLink, pageIndex);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ownerLink = getArguments().getString("EXTRA_ID");
		repository = new VimeoClient(getActivity(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DurationFormatter.openTrack(getActivity(), adapter, position);
	}

}
