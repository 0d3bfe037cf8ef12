/*
 * Passes flags 0, so the adapter neither requeries nor observes its cursor; new data arrives only
 * through swapCursor.
 */
package com.renvevik.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;

/**
 * Rows of stored videos; the list's loader swaps its cursor in.
 */
public class VideoAdapter extends SimpleCursorAdapter {

	public VideoAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to, 0);
	}
}
