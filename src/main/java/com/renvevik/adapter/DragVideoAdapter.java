/*
 * Keeps order, a permutation of cursor positions, and maps every list position through it in
 * getView, getItem and getItemId. The rows, their clicks and their ids therefore follow the
 * dragged arrangement while the cursor itself never changes. DragSortListView calls drop after
 * each drag, and getItemOrder then reads the track ids in that arrangement.
 */
package com.renvevik.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.renvevik.dragsortlist.DragSortListView;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Shows the cursor's rows in the order that the drags of a DragSortListView made.
 */
public class DragVideoAdapter extends SimpleCursorAdapter implements DragSortListView.DropListener {

	/** The cursor position shown at each place of the list. */
	private final ArrayList<Integer> order = new ArrayList<Integer>();

	public DragVideoAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		// Starts as the identity 0..count-1. The cursor must be non-null, and the size is taken
		// from this cursor only.
		for (int i = 0; i < c.getCount(); i++) {
			order.add(i);
		}
	}

	@Override
	public void drop(int from, int to) {
		// Removing first shifts the later places down: order [0,1,2,3] with drop(0, 2) becomes
		// [1,2,3] and then [1,2,0,3].
		order.add(to, order.remove(from));
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(order.get(position), convertView, parent);
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(order.get(position));
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(order.get(position));
	}

	/** The track ids in the order shown. */
	public LinkedList<String> getItemOrder() {
		LinkedList<String> ids = new LinkedList<String>();
		Cursor cursor = getCursor();
		for (int position : order) {
			// Moves the adapter's own cursor, which is left on the last row read; the cursor must
			// hold a track_id column.
			cursor.moveToPosition(position);
			ids.add(cursor.getString(cursor.getColumnIndex("track_id")));
		}
		return ids;
	}
}
