/*
 * Shows categories with TrackAdapter's binding in the row_video layout and adds no details line of
 * its own.
 */
package com.renvevik.adapter;

import android.content.Context;

import com.renvevik.R;

/**
 * Categories: their name.
 */
public class CategoryGridAdapter extends TrackAdapter {

	public CategoryGridAdapter(Context context) {
		super(context, R.layout.row_video);
	}
}
