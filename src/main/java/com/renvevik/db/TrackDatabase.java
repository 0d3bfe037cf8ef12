/*
 * Turns search, playlist and favorite changes into ContentResolver calls on MyProvider's SEARCH,
 * PLAYLIST and FAVORITE URIs. Favorites are tied to a playlist only by their playlist_name text.
 * Each method issues its calls one after another with no transaction, so a failure midway leaves
 * the earlier calls done. All methods except insertNameInBackground run on the calling thread.
 */
package com.renvevik.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import java.util.LinkedList;

/**
 * Writes of the search history, the playlists and the favorites, all through MyProvider.
 */
public class TrackDatabase {

	/** Stores a searched query off the main thread; a query searched before stays one row. */
	public static void insertNameInBackground(final Context context, final String name) {
		// A new thread per call; it holds the context until the insert ends, and its outcome is
		// not reported back.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ContentValues values = new ContentValues();
				values.put("name", name);
				context.getContentResolver().insert(MyProvider.SEARCH_URI, values);
			}
		}).start();
	}

	/** Renames the playlist and the playlist_name of its favorites. */
	public static void renamePlaylist(Context context, String oldName, String newName) {
		ContentValues values = new ContentValues();
		values.put("playlist_name", newName);
		String[] args = {oldName};
		ContentResolver resolver = context.getContentResolver();
		// Names match exactly, and when no row has oldName both updates change nothing.
		resolver.update(MyProvider.PLAYLIST_URI, values, "playlist_name = ?", args);
		resolver.update(MyProvider.FAVORITE_URI, values, "playlist_name = ?", args);
	}

	/** Deletes the playlist and its favorites; true when the playlist was deleted. */
	public static boolean deletePlaylist(Context context, String name) {
		String[] args = {name};
		ContentResolver resolver = context.getContentResolver();
		// Favorites go first. The result reflects only the playlist delete, so favorites of a name
		// with no playlist row are still removed while false is returned.
		resolver.delete(MyProvider.FAVORITE_URI, "playlist_name = ?", args);
		return resolver.delete(MyProvider.PLAYLIST_URI, "playlist_name = ?", args) > 0;
	}

	/**
	 * Deletes the playlist and clears the playlist_name of its favorites, which stay under all
	 * videos; true when the playlist was deleted.
	 */
	public static boolean deletePlaylistAndDetach(Context context, String name) {
		String[] args = {name};
		ContentValues values = new ContentValues();
		// Sets playlist_name to SQL NULL rather than to an empty string, so these rows match no
		// playlist name afterwards.
		values.putNull("playlist_name");
		ContentResolver resolver = context.getContentResolver();
		resolver.update(MyProvider.FAVORITE_URI, values, "playlist_name = ?", args);
		return resolver.delete(MyProvider.PLAYLIST_URI, "playlist_name = ?", args) > 0;
	}

	/**
	 * Writes each track's place in order: to position_video for all videos ("---video---"),
	 * else to position_playlist of the playlist's rows.
	 */
	public static void setNewPositions(Context context, LinkedList<String> order, String playlist) {
		// "---video---" marks the all-videos list, so a playlist of that exact name is written as
		// all videos.
		boolean allVideos = "---video---".equals(playlist);
		String where = allVideos ? "track_id = ?" : "track_id = ? AND playlist_name = ?";
		ContentResolver resolver = context.getContentResolver();
		// Positions run from 0 in list order: [a, b, c] for playlist x gives a 0, b 1 and c 2,
		// each written where track_id and playlist_name match.
		int position = 0;
		for (String trackId : order) {
			ContentValues values = new ContentValues();
			values.put(allVideos ? "position_video" : "position_playlist", position++);
			// For all videos only track_id is matched, so every favorite row of that track, in any
			// playlist, gets the same position_video.
			String[] args = allVideos ? new String[] {trackId} : new String[] {trackId, playlist};
			resolver.update(MyProvider.FAVORITE_URI, values, where, args);
		}
	}
}
