/*
 * Declares VIMEO as the only origin a track can have.
 */
package com.renvevik.model;

/**
 * Where a track comes from; stored as its name in the "type" column.
 */
public enum VideoSource {
	VIMEO
}
