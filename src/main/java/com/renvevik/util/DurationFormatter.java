/*
 * Groups static helpers. format turns seconds into a clock string. openTrack and openVideo build
 * one Last viewed row, from a Track or a cursor row keyed by VIEW_COLUMNS, and hand it to play,
 * which opens the stream link and rewrites that row. putInt and getInt keep ints in the default
 * SharedPreferences, where BaseFragment reads the search source.
 */
package com.renvevik.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.AdapterView;
import android.widget.Button;

import com.renvevik.R;
import com.renvevik.adapter.TrackAdapter;
import com.renvevik.db.MyProvider;
import com.renvevik.model.Track;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats durations, opens videos and keeps small settings.
 */
public class DurationFormatter {

	/**
	 * Column order is shared with the values array in openTrack, so the two must stay the same
	 * length and in step.
	 */
	private static final String[] VIEW_COLUMNS = {"track_id", "track_name", "channel_id", "channel_title",
			"track_duration", "stream", "artwork", "publishedAt", "type"};

	/** m:ss, or h:mm:ss from an hour on. */
	public static String format(int seconds) {
		// 3725 gives hours 1, minutes 3725 / 60 = 62 and 62 % 60 = 2, and seconds 5, so "1:02:05";
		// 3599 stays "59:59".
		int hours = seconds / 3600;
		int minutes = seconds / 60 % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
		}
		return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
	}

	/** Plays the adapter's track at position and records it in Last viewed. */
	public static void openTrack(Activity activity, TrackAdapter adapter, int position) {
		Track track = adapter.getItem(position);
		// track_id takes getNumber, the id's last segment; stream takes the link; type takes the
		// source.
		String[] values = {track.getNumber(), track.getTitle(), track.getOwnerLink(), track.getOwnerTitle(),
				track.getDuration(), track.getLink(), track.getThumbnail(), track.getPublishedAt(), track.getSource()};
		ContentValues row = new ContentValues();
		for (int i = 0; i < VIEW_COLUMNS.length; i++) {
			row.put(VIEW_COLUMNS[i], values[i]);
		}
		play(activity, row);
	}

	/**
	 * Plays the row at position of a list of stored videos. A video opened from another list than
	 * Last viewed itself is recorded there.
	 */
	public static void openVideo(Activity activity, AdapterView<?> list, int position, boolean isLastView) {
		Cursor cursor = (Cursor) list.getItemAtPosition(position);
		ContentValues row = new ContentValues();
		for (String column : VIEW_COLUMNS) {
			// The cursor must hold every column in VIEW_COLUMNS; getString reads each one as text
			// whatever its stored type.
			row.put(column, cursor.getString(cursor.getColumnIndex(column)));
		}
		// Opened from Last viewed, the video is only played, so its row and date there stay as
		// they were.
		if (isLastView) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(row.getAsString("stream"))));
		} else {
			play(activity, row);
		}
	}

	/** Starts the video's link and puts it on top of Last viewed, once. */
	private static void play(Context context, ContentValues row) {
		// The link opens first; when no app can handle it, startActivity throws and nothing is
		// recorded.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(row.getAsString("stream"))));
		// A new formatter on each call, in UTC with milliseconds, so date_added strings sort by
		// time as text.
		SimpleDateFormat now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
		now.setTimeZone(TimeZone.getTimeZone("UTC"));
		row.put("date_added", now.format(new Date()));
		// Deleting the track's row by its id first keeps one Last viewed row per track, carrying
		// the new date.
		context.getContentResolver().delete(Uri.withAppendedPath(MyProvider.LAST_VIEW_URI, row.getAsString("track_id")), null, null);
		context.getContentResolver().insert(MyProvider.LAST_VIEW_URI, row);
	}

	/** Colours the button: color, or R.color.blue for -1, with white text. */
	public static void applyStyle(int color, Button button) {
		if (color == -1) {
			color = button.getResources().getColor(R.color.blue);
		}
		button.setBackgroundColor(color);
		button.setTextColor(Color.WHITE);
	}

	public static void putInt(Context context, String key, int value) {
		// apply writes to disk in the background, but getInt sees the new value at once.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
	}

	public static int getInt(Context context, String key, int defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
	}
}
