/*
 * Gives each screen a way to open the next one. openContent picks a fragment class from the
 * ContentType and the item, and replaceFragment hands that fragment to BaseActivity, which hides
 * this screen and stacks the new one. getDefaultLayoutResId reads the activity's static
 * defaultSortOrder to choose the subclasses' layout.
 */
package com.renvevik.fragment;

import android.support.v4.app.Fragment;

import com.renvevik.R;
import com.renvevik.activity.BaseActivity;
import com.renvevik.model.ContentType;
import com.renvevik.model.PrefKeys;
import com.renvevik.model.Track;
import com.renvevik.util.DurationFormatter;

/**
 * Base of the app's screens: opens what an item leads to in this screen's place.
 */
public class BaseFragment extends Fragment {

	/**
	 * SEARCH takes the query; the others take the Track whose channel, category, owner's videos
	 * or comments they open.
	 */
	protected void openContent(ContentType type, Object item) {
		Fragment fragment;
		switch (type) {
		case SEARCH:
			String query = (String) item;
			// The saved radio-button id decides the kind of search. With nothing saved, or with
			// any id other than radioChannel, it is a video search.
			int source = DurationFormatter.getInt(getActivity(), PrefKeys.SEARCH_SOURCE, R.id.radioVideo);
			fragment = source == R.id.radioChannel ? ChannelFragment.newInstance(query)
					: SearchFragment2.newInstance(query);
			break;
		case CHANNEL:
			// Each Track case passes one value: the id for CHANNEL, CATEGORIES and the default
			// case, and the owner link for OWNER. The cast requires item to be a Track.
			fragment = PlaylistFragment.newInstance(((Track) item).getId());
			break;
		case CATEGORIES:
			fragment = FeedFragment.newInstance(((Track) item).getId());
			break;
		case OWNER:
			fragment = AlbumFragment.newInstance(((Track) item).getOwnerLink());
			break;
		// COMMENTS, and any type added later without its own case, ends up here.
		default:
			fragment = ArtistFragment.newInstance(((Track) item).getId());
			break;
		}
		replaceFragment(fragment);
	}

	/** Puts fragment in this screen's place; Back returns here. */
	protected void replaceFragment(Fragment fragment) {
		((BaseActivity) getActivity()).replaceFragment(fragment);
	}

	/** The list layout, or the grid one when BaseActivity.defaultSortOrder is not 0. */
	protected int getDefaultLayoutResId() {
		// Any non-zero value, 1, 2 or 3, picks the same grid layout.
		return BaseActivity.defaultSortOrder == 0 ? R.layout.fragment_list : R.layout.fragment_grid_2;
	}
}
