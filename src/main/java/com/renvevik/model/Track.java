/*
 * Carries one API item's fields as strings, exactly as parsed, with playable true unless set
 * otherwise. The id is the API uri, and getNumber and buildLink derive the stored track id and the
 * web link from it. The adapters read the other fields, and DurationFormatter.openTrack copies
 * them into a Last viewed row.
 */
package com.renvevik.model;

/**
 * One item of an API listing: a video, a channel, a category or a comment.
 */
public class Track {

	private String id;
	private String title;
	private String link;
	private String thumbnail;
	/**
	 * Counts stay strings and are shown as given.
	 */
	private String views;
	private String likes;
	private String comments;
	/**
	 * Passed to AlbumFragment when the owner's videos are opened.
	 */
	private String ownerLink;
	private String ownerTitle;
	private String duration;
	private String publishedAt;
	/**
	 * Stored in the type column of Last viewed.
	 */
	private String source;
	/**
	 * Defaults to true; TrackGridAdapter shows the counts line only while it is true.
	 */
	private boolean playable = true;

	/**
	 * The video's page link from its id, the API's uri "/videos/<number>".
	 */
	public String buildLink() {
		return "https://vimeo.com/" + getNumber();
	}

	/** The last segment of the id, "123" for "/videos/123". */
	public String getNumber() {
		// With no slash, lastIndexOf gives -1 and the whole id is returned; id must be non-null.
		return id.substring(id.lastIndexOf('/') + 1);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public String getLikes() {
		return likes;
	}

	public void setLikes(String likes) {
		this.likes = likes;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getOwnerLink() {
		return ownerLink;
	}

	public void setOwnerLink(String ownerLink) {
		this.ownerLink = ownerLink;
	}

	public String getOwnerTitle() {
		return ownerTitle;
	}

	public void setOwnerTitle(String ownerTitle) {
		this.ownerTitle = ownerTitle;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getPublishedAt() {
		return publishedAt;
	}

	public void setPublishedAt(String publishedAt) {
		this.publishedAt = publishedAt;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public boolean isPlayable() {
		return playable;
	}

	public void setPlayable(boolean playable) {
		this.playable = playable;
	}
}
