/*
 * Lists a channel's tracks a page at a time. The id from newInstance is kept as channelId, and
 * loadTracks sends the page chosen on the base class's pagination bar. A tap opens the track.
 */
package com.renvevik.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.renvevik.api.VimeoClient;
import com.renvevik.model.Track;
import com.renvevik.util.DurationFormatter;

import java.util.List;

public class PlaylistFragment extends TrackListFragment {

	private String channelId;

	private VimeoClient repository;

	{
		// Set after the base class's field initializers, so usePagination makes onCreateView show
		// the page bar rather than endless scrolling.
		autoLoad = true;
		usePagination = true;
	}

	public static PlaylistFragment newInstance(String sourceId) {
		Bundle args = new Bundle();
		args.putString("EXTRA_ID", sourceId);
		PlaylistFragment fragment = new PlaylistFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected List<Track> loadTracks() {
		return repository.loadChannelTracks(channelId, pageIndex);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		channelId = getArguments().getString("EXTRA_ID");
		repository = new VimeoClient(getActivity(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DurationFormatter.openTrack(getActivity(), adapter, position);
	}
}
