/*
 * Runs the owning fragment's loadTracks on the AsyncTaskLoader worker thread and hands the list,
 * or null, to that fragment's loader callbacks.
 */
package com.renvevik.fragment;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.renvevik.model.Track;

import java.util.List;

public class TrackLoader extends AsyncTaskLoader<List<Track>> {

	private TrackListFragment owner;

	public TrackLoader(Context context, TrackListFragment owner) {
		super(context);
		this.owner = owner;
	}

	public List<Track> fetchTracks() {
		return owner.loadTracks();
	}

	@Override
	public List<Track> loadInBackground() {
		return fetchTracks();
	}
}
