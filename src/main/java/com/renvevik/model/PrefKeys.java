package com.renvevik.model;

/**
 * Keys of the values kept in SharedPreferences.
 */
public class PrefKeys {
	/** The id of the checked radio button of the search screen: video or channel search. */
	public static final String SEARCH_SOURCE = "SEARCH_SOURCE";
}
