/*
 * Binds the cursor's from columns to the to views exactly as VideoAdapter does and adds no
 * behaviour beyond its constructor.
 */
package com.renvevik.adapter;

import android.content.Context;
import android.database.Cursor;

/**
 * Favorites of the playlist named playlist ("" for all videos); the rows are those of the cursor
 * that FavoriteFragment queried for it.
 */
public class PlaylistVideoAdapter extends VideoAdapter {

	public PlaylistVideoAdapter(Context context, int layout, Cursor c, String[] from, int[] to, String playlist) {
		super(context, layout, c, from, to);
	}
}
