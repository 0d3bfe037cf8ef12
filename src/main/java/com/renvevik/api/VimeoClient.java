/*
 * Turns Vimeo API responses into lists of Track objects. Each public load method calls a request
 * method from BaseClient, records the status code, and hands a 200 body to one of four parsers,
 * for videos, categories, channels or comments. Every parser also reports the response's total and
 * the page after the current one to the TrackListFragment given at construction, so paging state
 * is updated as a side effect of parsing. A null result means the request failed. Most loaders
 * return an empty list when a 400 error says the page is out of bounds.
 */
package com.renvevik.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.renvevik.fragment.TrackListFragment;
import com.renvevik.model.Track;
import com.renvevik.model.VideoSource;
import com.renvevik.util.CountFormatter;
import com.renvevik.util.DurationFormatter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VimeoClient extends BaseClient {

	/**
	 * Overwritten by every load method with the status of its latest request, even when the body
	 * turns out to be null.
	 */
	private int lastStatusCode;
	/**
	 * Passed only to the request methods that take a Context: searchVideos, searchChannels and
	 * fetchAccountVideos.
	 */
	private Context context;
	/**
	 * Every parser calls this before reading any item, so it must be set before a load method
	 * reaches a 200 response.
	 */
	private TrackListFragment pageListener;
	
	public VimeoClient(Context context, TrackListFragment pageListener) {
		super("YOUR_VIMEO_ACCESS_TOKEN");
		this.pageListener = pageListener;
		this.context = context;
	}
	
	/**
	 * Builds a full Track for each entry of "data": the name as title, the uri as id, play, like
	 * and comment counts formatted by CountFormatter, owner, date, formatted duration, link and
	 * thumbnail. A failing entry is skipped, so the list can be shorter than "data".
	 */
	private List<Track> parseTracks(JSONObject jsonObject) {

		List<Track> tracks = new ArrayList<Track>();
		JSONArray jsonArray = jsonObject.optJSONArray("data");
		int total = jsonObject.optInt("total");
		int page = jsonObject.optInt("page");

        Log.i("jsonToTracks", "total: " + total);
        Log.i("jsonToTracks", "page: " + page);
        // Gives the listener the total and page + 1. A response with "page" 1 sets the listener's
        // page to 2.
        pageListener.setPageLimit(total);
        pageListener.setPage(page + 1);
        
		for (int i = 0; i < jsonArray.length(); i++) {
			
			Track track = new Track();
			try {
				JSONObject item = jsonArray.getJSONObject(i);
				String title = item.optString("name");
				String id = item.optString("uri");
				// getJSONObject throws JSONException when "stats", "metadata", its "connections"
				// with their "likes" and "comments", or "user" is missing, which drops only this
				// item.
				int viewsTotal = item.getJSONObject("stats").optInt("plays");
				JSONObject metadata = item.getJSONObject("metadata");
				JSONObject connections = metadata.getJSONObject("connections");
				JSONObject user = item.getJSONObject("user");
				String ownerLink = user.optString("uri");
				String ownerTitle = user.optString("name");
				int likesTotal = connections.getJSONObject("likes").optInt("total");
				int comments = connections.getJSONObject("comments").optInt("total");
				String date = item.optString("created_time");
				String publishedAt = "";
				
				// keep only the date part of the timestamp
				if (!TextUtils.isEmpty(date)) {
					try {
						// With no "T", indexOf returns -1 and substring throws. The empty catch
						// then leaves publishedAt as "".
						publishedAt = date.substring(0, date.indexOf("T"));
					} catch (Exception e) {
					}
				}
				int duration = item.optInt("duration");

				track.setPublishedAt(publishedAt);
				track.setTitle(title);
				track.setViews(CountFormatter.format(viewsTotal));
				track.setLikes(CountFormatter.format(likesTotal));
				track.setComments(CountFormatter.format(comments));
				track.setOwnerLink(ownerLink);
				track.setOwnerTitle(ownerTitle);
				track.setDuration(DurationFormatter.format(duration));
				track.setId(id);
				// Runs after the id and the other fields are set, so whatever buildLink reads from
				// the track is already in place.
				track.setLink(track.buildLink());
				track.setSource(VideoSource.VIMEO.name());
						
				JSONObject pictures = item.optJSONObject("pictures");
				if (pictures != null) {
					JSONArray sizes = pictures.optJSONArray("sizes");
					if (sizes != null) {
						int objectLength = sizes.length();
						// Picks the third entry from the end. With 5 sizes the index is 5 - 3 = 2.
						// Two or fewer entries leave the thumbnail unset.
						if (objectLength > 2) {
							int index = objectLength - 3;
							track.setThumbnail(sizes.getJSONObject(index).optString("link"));
						}
					}
				}
				// Added only after every step above succeeds, so an exception part way through
				// leaves no half-filled track in the list.
				tracks.add(track);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return tracks;
	}
	
	/**
	 * Builds minimal tracks for the category listing: title, id, source and thumbnail only, without
	 * counts or dates. Paging is reported the same way as in the other parsers.
	 */
	private List<Track> parseCategories(JSONObject jsonObject) {

		List<Track> tracks = new ArrayList<Track>();
		JSONArray jsonArray = jsonObject.optJSONArray("data");
		
		int total = jsonObject.optInt("total");
		int page = jsonObject.optInt("page");

        Log.i("jsonToTracks", "total: " + total);
        Log.i("jsonToTracks", "page: " + page);
        pageListener.setPageLimit(total);
        pageListener.setPage(page + 1);
        
		for (int i = 0; i < jsonArray.length(); i++) {
			
			Track track = new Track();
			try {
				JSONObject item = jsonArray.getJSONObject(i);
				String title = item.optString("name");
				String id = item.optString("uri");
						
				JSONObject pictures = item.getJSONObject("pictures");
				JSONArray sizes = pictures.getJSONArray("sizes");
				// Takes the fixed third entry of "sizes". It counts from the start, not from the
				// end as the other parsers do. Without "pictures", "sizes" or that entry,
				// JSONException drops only this item.
				track.setThumbnail(sizes.getJSONObject(2).optString("link"));
				track.setTitle(title);
				track.setId(id);
				track.setSource(VideoSource.VIMEO.name());

				tracks.add(track);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return tracks;
	}
	
	/**
	 * Builds one non-playable Track per channel. The channel's uri and name fill both id and title
	 * and the owner link and owner title. The thumbnail and date rules are the same as in
	 * parseTracks.
	 */
	private List<Track> parseChannels(JSONObject jsonObject) {

		List<Track> tracks = new ArrayList<Track>();
		JSONArray jsonArray = jsonObject.optJSONArray("data");
		
		int total = jsonObject.optInt("total");
		int page = jsonObject.optInt("page");

        Log.i("jsonToTracks", "total: " + total);
        Log.i("jsonToTracks", "page: " + page);
        pageListener.setPageLimit(total);
        pageListener.setPage(page + 1);
        
		for (int i = 0; i < jsonArray.length(); i++) {
			
			Track track = new Track();
			try {
				JSONObject item = jsonArray.getJSONObject(i);
				String title = item.optString("name");
				String id = item.optString("uri");
				track.setOwnerLink(id);
				track.setOwnerTitle(title);
				track.setTitle(title);
				track.setId(id);
				// Marks the entry as something other than a video.
				track.setPlayable(false);
				track.setSource(VideoSource.VIMEO.name());
						
				JSONObject pictures = item.optJSONObject("pictures");
				if (pictures != null) {
					JSONArray sizes = pictures.optJSONArray("sizes");
					if (sizes != null) {
						int objectLength = sizes.length();
						if (objectLength > 2) {
							int index = objectLength - 3;
							track.setThumbnail(sizes.getJSONObject(index).optString("link"));
						}
					}
				}
				String date = item.optString("created_time");
				String publishedAt = "";
				if (!TextUtils.isEmpty(date)) {
					try {
						// As in parseTracks, a date with no "T" makes substring throw, and
						// publishedAt stays "".
						publishedAt = date.substring(0, date.indexOf("T"));
					} catch (Exception e) {
					}
				}
				track.setPublishedAt(publishedAt);
				tracks.add(track);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return tracks;
	}
	
	/**
	 * Maps each comment to a Track. The comment text becomes the title, the commenting user
	 * becomes the owner, and the user's pictures, not the item's, supply the thumbnail.
	 */
	private List<Track> parseComments(JSONObject jsonObject) {

		List<Track> tracks = new ArrayList<Track>();
		JSONArray jsonArray = jsonObject.optJSONArray("data");
		int total = jsonObject.optInt("total");
		int page = jsonObject.optInt("page");

        Log.i("jsonToTracks", "total: " + total);
        Log.i("jsonToTracks", "page: " + page);
        pageListener.setPageLimit(total);
        pageListener.setPage(page + 1);
        
		for (int i = 0; i < jsonArray.length(); i++) {
			
			Track track = new Track();
			try {
				JSONObject item = jsonArray.getJSONObject(i);
				String link = item.optString("link");
				String id = item.optString("uri");
				// Without a "user" object, JSONException drops only this item.
				JSONObject user = item.getJSONObject("user");
				String ownerLink = user.optString("uri");
				String ownerTitle = user.optString("name");
		
				String text = item.optString("text");
				String date = item.optString("created_on");
				
				String publishedAt = "";
				// cut at the original "+" offset; the two extra characters from " | " drop the timezone
				if (!TextUtils.isEmpty(date)) {
					try {
						// Worked example: with "T" at 10 and "+" at 19, the replaced string is two
						// characters longer, so substring(0, 21) ends just before the shifted "+".
						publishedAt = date.replace("T", " | ").substring(0, date.indexOf("+") + 2);
					} catch (Exception e) {
					}
				}

				track.setPublishedAt(publishedAt);
				track.setTitle(text);
				track.setOwnerLink(ownerLink);
				track.setOwnerTitle(ownerTitle);
				track.setId(id);
				track.setLink(link);
				track.setSource(VideoSource.VIMEO.name());
			
				// Same third-from-the-end rule as the video parser, applied to the user's picture
				// sizes.
				JSONObject pictures = user.optJSONObject("pictures");
				if (pictures != null) {
					JSONArray sizes = pictures.optJSONArray("sizes");
					if (sizes != null) {
						int objectLength = sizes.length();
						if (objectLength > 2) {
							int index = objectLength - 3;
							track.setThumbnail(sizes.getJSONObject(index).optString("link"));
						}
					}
				}
				
				tracks.add(track);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return tracks;
	}
	
	/**
	 * Returns parsed tracks on 200 and an empty list on a 400 whose error starts with "Page is out
	 * of bounds". It returns null for a null body, any other status, or any exception, including
	 * one from encoding.
	 */
	public List<Track> searchTracks(String query, int page) {
		try {
			// URL-encodes the query as UTF-8, so spaces become "+", before it is passed to
			// searchVideos.
			String encodedQuery = URLEncoder.encode(query, "utf-8");

			ApiResponse response = searchVideos(context, encodedQuery, page);
			lastStatusCode = response.getStatusCode();
			JSONObject responseJson = response.body();

			if (responseJson == null) { 
				return null; 
			}

			if (lastStatusCode == 200) {
				return parseTracks(responseJson);
			} else if (lastStatusCode == 400) {
				String msg = responseJson.optString("error");
				// optString gives "" when "error" is absent, so the check fails and the method
				// falls through to return null.
				if (msg.startsWith("Page is out of bounds")) {
					return Collections.emptyList();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Any status other than 200 yields null. There is no out-of-bounds check as in the paged
	 * loaders. If an exception escapes, list stays null.
	 */
	public List<Track> loadCategories() {
		List<Track> list = null;
		try {			
			ApiResponse response = fetchCategories();
			lastStatusCode = response.getStatusCode();
			JSONObject responseJson = response.body();	
			if (lastStatusCode != 200 || responseJson == null) { 
				return list; 
			}
			list = parseCategories(responseJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Same status handling as searchTracks, but for channels, with the query encoded the same way
	 * and results from parseChannels.
	 */
	public List<Track> loadChannels(String query, int page) {
		try {
			String encodedQuery = URLEncoder.encode(query, "utf-8");
			ApiResponse response = searchChannels(context, encodedQuery, page);
			lastStatusCode = response.getStatusCode();
			JSONObject responseJson = response.body();

			if (responseJson == null) { 
				return null; 
			}
			
			if (lastStatusCode == 200) {
				return parseChannels(responseJson);
			} else if (lastStatusCode == 400) {
				String msg = responseJson.optString("error");
				if (msg.startsWith("Page is out of bounds")) {
					return Collections.emptyList();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Unlike searchTracks and loadChannels, this passes the query to fetchAccountVideos without
	 * URL-encoding it.
	 */
	public List<Track> loadAccountTracks(String query, int page) {
		try {
			ApiResponse response = fetchAccountVideos(context, query, page);
			lastStatusCode = response.getStatusCode();
			JSONObject responseJson = response.body();

			if (responseJson == null) { 
				return null; 
			}
			
			if (lastStatusCode == 200) {
				return parseTracks(responseJson);
			} else if (lastStatusCode == 400) {
				String msg = responseJson.optString("error");
				if (msg.startsWith("Page is out of bounds")) {
					return Collections.emptyList();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public List<Track> loadChannelTracks(String query, int page) {
		Log.i("getChannel()", "" + page);

		try {
			// The page comes before the query here, the reverse of the request methods that take a
			// Context.
			ApiResponse response = fetchChannelVideos(page, query);
			lastStatusCode = response.getStatusCode();
			JSONObject responseJson = response.body();

			if (responseJson == null) { 
				return null; 
			}
			
			if (lastStatusCode == 200) {
				return parseTracks(responseJson);
			} else if (lastStatusCode == 400) {
				String msg = responseJson.optString("error");
				if (msg.startsWith("Page is out of bounds")) {
					return Collections.emptyList();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same status handling as the other paged loaders. A 200 body goes to parseComments, so each
	 * Track holds one comment.
	 */
	public List<Track> loadComments(String query, int page) {
		try {
			ApiResponse response = fetchComments(page, query);
			lastStatusCode = response.getStatusCode();
			JSONObject responseJson = response.body();

			if (responseJson == null) { 
				return null; 
			}
			
			if (lastStatusCode == 200) {
				return parseComments(responseJson);
			} else if (lastStatusCode == 400) {
				String msg = responseJson.optString("error");
				if (msg.startsWith("Page is out of bounds")) {
					return Collections.emptyList();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Any status other than 200 yields null, as in loadCategories. The link is passed through
	 * unencoded, and a 200 body is parsed as full video tracks.
	 */
	public List<Track> loadCategoryTracks(String link, int page) {

		List<Track> list = null;
		try {
			ApiResponse response = fetchCategoryVideos(page, link);
			lastStatusCode = response.getStatusCode();
			JSONObject responseJson = response.body();

			if (lastStatusCode != 200 || responseJson == null) { 
				return list; 
			}
			list = parseTracks(responseJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
}
