/*
 * Tracks one drag per gesture. ACTION_DOWN records the row under the finger in dragFrom. ACTION_UP
 * finds the row under the release point and hands both places to the adapter's drop when the
 * adapter implements DropListener. UP and CANCEL both clear dragFrom. onTouchEvent returns true
 * for every event and never calls super, so the ListView's own touch handling does not run.
 */
package com.renvevik.dragsortlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows are dragged with a finger to a new place. On the drop the adapter, a
 * DropListener, is told the row's old and new place.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	/**
	 * INVALID_POSITION while no drag is under way, or when the drag began off any row.
	 */
	private int dragFrom = INVALID_POSITION;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragFrom = pointToPosition((int) event.getX(), (int) event.getY());
			break;
		case MotionEvent.ACTION_UP:
			int to = pointToPosition((int) event.getX(), (int) event.getY());
			if (to == INVALID_POSITION) {
				// Dropped below the last row or above the first one.
				to = event.getY() < 0 ? 0 : getCount() - 1;
			}
			ListAdapter adapter = getAdapter();
			// Nothing moves for a drag that began off a row, ended where it began, or whose
			// adapter is not a DropListener.
			if (dragFrom != INVALID_POSITION && dragFrom != to && adapter instanceof DropListener) {
				((DropListener) adapter).drop(dragFrom, to);
			}
			dragFrom = INVALID_POSITION;
			break;
		case MotionEvent.ACTION_CANCEL:
			dragFrom = INVALID_POSITION;
			break;
		}
		return true;
	}
}
