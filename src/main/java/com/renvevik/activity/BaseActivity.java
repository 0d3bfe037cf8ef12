/*
 * Hosts every screen in android.R.id.content. onCreate puts the search screen there once, and each
 * options-menu pick builds a new screen that replaceFragment stacks on top. Menu items use their
 * title's string resource id as their item id, so onCreateOptionsMenu and onOptionsItemSelected
 * agree through MENU_TITLES alone. Screens reach replaceFragment through BaseFragment, which also
 * reads defaultSortOrder to choose list or grid layouts.
 */
package com.renvevik.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import com.renvevik.R;
import com.renvevik.fragment.CategoryFragment;
import com.renvevik.fragment.FavoriteFragment;
import com.renvevik.fragment.SearchFragment;
import com.renvevik.fragment.VideoListFragment;

/**
 * The start: shows the search screen; the options menu opens the four top screens.
 */
public class BaseActivity extends FragmentActivity {

	/** 0 shows the lists as lists; 1, 2 or 3 as grids. */
	public static int defaultSortOrder = 0;

	/**
	 * Menu order follows this array: index i becomes the item's order, and each value serves as
	 * both the item's id and its title.
	 */
	private static final int[] MENU_TITLES = {R.string.menu_search, R.string.menu_categories,
			R.string.menu_last_viewed, R.string.menu_favorites};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a recreation the fragment manager restores the screens it held, so adding
		// SearchFragment again would put a second one under the restored stack.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new SearchFragment()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (int i = 0; i < MENU_TITLES.length; i++) {
			menu.add(Menu.NONE, MENU_TITLES[i], i, MENU_TITLES[i]);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each pick creates a new screen even when one of the same kind is already shown, so
		// repeated picks deepen the back stack.
		switch (item.getItemId()) {
		case R.string.menu_search:
			replaceFragment(new SearchFragment());
			return true;
		case R.string.menu_categories:
			replaceFragment(new CategoryFragment());
			return true;
		case R.string.menu_last_viewed:
			replaceFragment(new VideoListFragment());
			return true;
		case R.string.menu_favorites:
			replaceFragment(new FavoriteFragment());
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Hides the current screen and shows fragment in its place, with a back-stack entry: Back
	 * shows the hidden screen just as it was left, with no reload.
	 */
	public void replaceFragment(Fragment fragment) {
		FragmentManager manager = getSupportFragmentManager();
		// The hidden screen is the one findFragmentById returns for the container, the last one
		// added. One must exist, which onCreate ensures.
		manager.beginTransaction().hide(manager.findFragmentById(android.R.id.content))
				.add(android.R.id.content, fragment).addToBackStack(null).commit();
	}
}
