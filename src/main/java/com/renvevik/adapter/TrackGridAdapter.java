/*
 * Fills the details line of playable tracks from the video_details string, and gives every other
 * track an empty line.
 */
package com.renvevik.adapter;

import android.content.Context;

import com.renvevik.R;
import com.renvevik.model.Track;

/**
 * Videos with their duration, counts and owner; channels with their name and date.
 */
public class TrackGridAdapter extends TrackAdapter {

	public TrackGridAdapter(Context context) {
		super(context, R.layout.row_track);
	}

	@Override
	protected String describe(Track track) {
		if (!track.isPlayable()) {
			return "";
		}
		// The five values fill video_details in this order, for example "1:35 · 120 views · 3
		// likes · 3 comments · " followed by the owner's title.
		return getContext().getString(R.string.video_details, track.getDuration(), track.getViews(),
				track.getLikes(), track.getComments(), track.getOwnerTitle());
	}
}
