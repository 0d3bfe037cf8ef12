/*
 * Shows each track in row_track with getOwnerTitle as its details line, so the author sits under
 * the text.
 */
package com.renvevik.adapter;

import android.content.Context;

import com.renvevik.R;
import com.renvevik.model.Track;

/**
 * Comments: the text, its author and date.
 */
public class TrackListAdapter extends TrackAdapter {

	public TrackListAdapter(Context context) {
		super(context, R.layout.row_track);
	}

	@Override
	protected String describe(Track track) {
		return track.getOwnerTitle();
	}
}
