/*
 * Lists the targets of openContent; COMMENTS is handled by its default case.
 */
package com.renvevik.model;

/**
 * What BaseFragment.openContent opens for an item.
 */
public enum ContentType {
	SEARCH, CHANNEL, CATEGORIES, OWNER, COMMENTS
}
