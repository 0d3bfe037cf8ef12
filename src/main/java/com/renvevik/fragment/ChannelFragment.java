/*
 * Searches channels for the query given to newInstance, which the base class stores as query. Each
 * load passes the query with the base class's page number, and tapping a result opens it as
 * channel content.
 */
package com.renvevik.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.renvevik.api.VimeoClient;
import com.renvevik.model.ContentType;
import com.renvevik.model.Track;

import java.util.List;

public class ChannelFragment extends TrackListFragment {

	private VimeoClient vmClient;

	public static ChannelFragment newInstance(String query) {
		Bundle args = new Bundle();
		args.putString("EXTRA_QUERY", query);
		ChannelFragment fragment = new ChannelFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected List<Track> loadTracks() {
		return vmClient.loadChannels(query, page);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// loadTracks needs this client once onCreateView starts the loader.
		vmClient = new VimeoClient(getActivity(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Track item = (Track) parent.getItemAtPosition(position);
		openContent(ContentType.CHANNEL, item);

	}
}
