/*
 * Binds Track objects to recycled row views. Subclasses choose the layout and override describe to
 * fill the details view, which getView fills only when the layout has R.id.details.
 */
package com.renvevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvevik.R;
import com.renvevik.model.Track;

/**
 * Shows tracks in rows of the given layout: the title, the date and, where the layout has it, a
 * line of details.
 */
public class TrackAdapter extends ArrayAdapter<Track> {

	private final int rowLayout;

	public TrackAdapter(Context context, int rowLayout) {
		super(context, rowLayout);
		this.rowLayout = rowLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is given. Inflating with attachToRoot false takes the
		// parent's layout params without adding the row, since the list adds it itself. Every
		// layout must hold R.id.title and R.id.titlePublishedAt.
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
		Track track = getItem(position);
		((TextView) row.findViewById(R.id.title)).setText(track.getTitle());
		((TextView) row.findViewById(R.id.titlePublishedAt)).setText(track.getPublishedAt());
		TextView details = (TextView) row.findViewById(R.id.details);
		if (details != null) {
			details.setText(describe(track));
		}
		return row;
	}

	/** The details line of a track. */
	protected String describe(Track track) {
		return "";
	}
}
