/*
 * Each endpoint method builds its path, with the 25-item paging suffix where it pages, and sends
 * it through get. get adds the bearer token, reads the whole body from the success or error
 * stream, and wraps it with the HTTP status in an ApiResponse. Network failures surface as an
 * IOException from get. A status of 400 or more is not an exception but a response carrying that
 * status.
 */
package com.renvevik.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The Vimeo API's GET requests. The API's address is the system property vimeo.api.url, read at
 * each request; without it the real API.
 */
public class BaseClient {

	/**
	 * Every paged call asks for 25 items, and page is inserted as given.
	 */
	private static final String PAGING = "page=%d&per_page=25";

	private final String token;

	public BaseClient(String token) {
		this.token = token;
	}

	/** Videos whose name holds the URL-encoded query. */
	protected ApiResponse searchVideos(Context context, String encodedQuery, int page) throws IOException {
		// The query is appended unchanged, so it must already be URL-encoded; a raw & would split
		// it into another parameter.
		return get("/videos?query=" + encodedQuery + "&" + String.format(PAGING, page));
	}

	protected ApiResponse fetchCategories() throws IOException {
		return get("/categories");
	}

	/** Channels whose name holds the URL-encoded query. */
	protected ApiResponse searchChannels(Context context, String encodedQuery, int page) throws IOException {
		return get("/channels?query=" + encodedQuery + "&" + String.format(PAGING, page));
	}

	/** The videos of a user, uri "/users/<id>". */
	protected ApiResponse fetchAccountVideos(Context context, String uri, int page) throws IOException {
		// uri is placed first unchanged, so "/users/7" gives "/users/7/videos?page=1&per_page=25".
		return get(uri + "/videos?" + String.format(PAGING, page));
	}

	/** The videos of a channel, uri "/channels/<id>". */
	protected ApiResponse fetchChannelVideos(int page, String uri) throws IOException {
		return get(uri + "/videos?" + String.format(PAGING, page));
	}

	/** The comments of a video, uri "/videos/<id>". */
	protected ApiResponse fetchComments(int page, String uri) throws IOException {
		return get(uri + "/comments?" + String.format(PAGING, page));
	}

	/** The videos of a category, uri "/categories/<id>". */
	protected ApiResponse fetchCategoryVideos(int page, String uri) throws IOException {
		return get(uri + "/videos?" + String.format(PAGING, page));
	}

	/** The body is null when it isn't JSON. */
	private ApiResponse get(String path) throws IOException {
		// Read on every call, so setting the property between requests redirects the next one.
		URL url = new URL(System.getProperty("vimeo.api.url", "https://api.vimeo.com") + path);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			connection.setRequestProperty("Authorization", "bearer " + token);
			int status = connection.getResponseCode();
			// Statuses of 400 and up carry their body on the error stream, which may be null; the
			// null check then leaves the body empty.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; in != null && (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			try {
				// An empty body, or one that is not a JSON object (an array, say), throws here and
				// gives a response with a null body but the real status.
				return new ApiResponse(new JSONObject(body.toString("UTF-8")), status);
			} catch (JSONException e) {
				return new ApiResponse(null, status);
			}
		} finally {
			// Runs on success, after a JSON failure and on an IOException alike, so no connection
			// is left open.
			connection.disconnect();
		}
	}
}
