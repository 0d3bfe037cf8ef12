/*
 * Base class for screens that fetch a list of Track items and show them in an AbsListView.
 * onCreate reads the arguments and builds a progress bar and a tap-to-retry error label.
 * onCreateView inflates the layout, attaches both views and restarts a loader whose TrackLoader
 * calls the subclass's loadTracks off the main thread. onLoadFinished appends the results to the
 * adapter, counts them, and then adjusts the page bar or shows the error. Further loads come
 * either from ten page buttons, which clear the adapter and reload with pageIndex, or from an
 * endless-scroll listener bounded by pageLimit.
 */
package com.renvevik.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevik.R;
import com.renvevik.adapter.TrackAdapter;
import com.renvevik.adapter.TrackGridAdapter;
import com.renvevik.model.ContentType;
import com.renvevik.model.Track;
import com.renvevik.util.EndlessScrollListener;

import java.util.ArrayList;
import java.util.List;

public abstract class TrackListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	protected static int LOADER_ID_BASE = 4567;

	private View paginationView;

	protected RelativeLayout.LayoutParams layoutParams;

	protected boolean autoLoad = true;

	/**
	 * When this and scrollEnabled are true, onCreateView builds the ten-button page bar; otherwise
	 * it installs the endless-scroll listener.
	 */
	protected boolean usePagination = false;

	protected AbsListView gridView;

	protected TextView errorView;

	protected TrackAdapter adapter;

	protected View rootView;

	/**
	 * onLoadMore reloads only while the visible item count is below this.
	 */
	protected int scrollThreshold = 1000;

	protected String sourceId;

	protected String query;

	protected int order;

	/**
	 * Running total of items delivered by all loads, increased in onLoadFinished and compared with
	 * pageLimit to stop endless scrolling.
	 */
	protected volatile int loadedCount = 0;

	protected Class<?> fragmentClass = getClass();

	/**
	 * Derived from the concrete class's simple name, so each subclass has its own loader id. Every
	 * restartLoader call here uses this id, so a new load replaces the one already running.
	 */
	protected int loaderId = fragmentClass.getSimpleName().hashCode();

	/**
	 * Page number that several subclasses pass to their client; only setPage changes it.
	 */
	protected int page = 1;

	/**
	 * Upper bound for loadedCount. At 0, the endless-scroll listener never loads more.
	 */
	protected int pageLimit = 0;

	protected ProgressBar progressBar;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are optional. Without them, query and sourceId stay null and order stays 0,
		// and getInt also gives 0 when the key is absent.
		Bundle args = getArguments();
		if (args != null) {
			query = args.getString("EXTRA_QUERY");
			order = args.getInt("EXTRA_ORDER");
			sourceId = args.getString("EXTRA_ID");
		}

		// Both views are made once per fragment instance and reused by each onCreateView.
		progressBar = new ProgressBar(getActivity());
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The same centered params serve both progressBar and errorView.
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		progressBar.setLayoutParams(layoutParams);

		errorView = new TextView(getActivity());
		errorView.setText(R.string.dialog_fail_load);
		errorView.setTextColor(getResources().getColor(android.R.color.white));
		errorView.setPadding(20, 10, 20, 10);
		errorView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
		errorView.setBackgroundResource(R.color.blue);
		errorView.setLayoutParams(layoutParams);
		errorView.setVisibility(View.GONE);
		// Tapping the error message retries the load
		errorView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.GONE);
				// Uses the same loader id as the first load, so the failed loader is replaced
				// rather than a second one added.
				getLoaderManager()
						.restartLoader(loaderId, null, loaderCallbacks)
						.forceLoad();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(getLayoutResId(), container, false);

		// A view may have only one parent. errorView and progressBar survive view recreation, so
		// their old parent is emptied before they are added to the new root.
		ViewGroup parent = (ViewGroup) errorView.getParent();
		if (parent != null) {
			parent.removeAllViews();
		}

		((ViewGroup) rootView).addView(errorView);
		((ViewGroup) rootView).addView(progressBar);
		// The layout must contain a view with id grid that is an AbsListView.
		gridView = (AbsListView) rootView.findViewById(R.id.grid);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);

		if (scrollEnabled) {
			if (usePagination) {
				setupPagination(rootView);
			} else {
				gridView.setOnScrollListener(createScrollListener());
			}
		}

		// A fresh adapter for each view, so items from an earlier view are not kept; the loader
		// refills it.
		adapter = new TrackGridAdapter(getActivity());
		gridView.setAdapter(adapter);
		// Starts a fresh load every time the view is created, in the fragment's own loader
		// manager, which ends with the fragment.
		getLoaderManager()
				.restartLoader(loaderId, null, loaderCallbacks)
				.forceLoad();

		return rootView;
	}

	protected LoaderManager.LoaderCallbacks<List<Track>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<Track>>() {

		@Override
		public Loader<List<Track>> onCreateLoader(int id, Bundle args) {
			// restartLoader calls this for every new load, so the bar shows at each start.
			// onLoadFinished and onLoaderReset hide it, and the page buttons refuse clicks while
			// it is visible.
			progressBar.setVisibility(View.VISIBLE);
			// The loader keeps this fragment so its background thread can call loadTracks.
			return new TrackLoader(TrackListFragment.this.getActivity(),
					TrackListFragment.this);
		}

		@Override
		public void onLoaderReset(Loader<List<Track>> loader) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onLoadFinished(Loader<List<Track>> loader, List<Track> data) {

			if (data != null) {
				if (adapter != null) {
					// Appends, so endless scrolling grows the list. The page buttons clear the
					// adapter before reloading, so there a page replaces the last one.
					adapter.addAll(data);
					adapter.notifyDataSetChanged();
				}

				int size = data.size();
				addLoaded(size);
				Log.i("onLoadFinished()", "" + size);

				if (usePagination) {
					// An empty first page means no results, so all ten page buttons are hidden. An
					// empty later page changes nothing here, and neither does a full page of 25 or
					// more.
					if (size == 0 && pageIndex == 1) {
						Toast.makeText(getActivity(), R.string.nothing_found,
								Toast.LENGTH_SHORT).show();

						for (int i = 0; i < pageButtons.size(); i++) {
							pageButtons.get(i).setVisibility(View.GONE);
						}
					} else if (size > 0 && size < 25) {
						// A page shorter than 25 items is the last one
						if (pageIndex == 1) {
							// On the first page the whole bar goes away, and the grid loses the
							// 65-pixel top margin that setupPagination gave it.
							paginationView.setVisibility(View.GONE);
							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gridView
									.getLayoutParams();
							layoutParams.setMargins(0, 0, 0, 0);
							gridView.setLayoutParams(layoutParams);
						} else {
							// Button i is page i+1, so starting at index pageIndex hides only the
							// pages after this one. With pageIndex 3 and 10 items, indexes 3 to 9
							// (pages 4 to 10) are hidden.
							for (int i = pageIndex; i < pageButtons.size(); i++) {
								pageButtons.get(i).setVisibility(View.GONE);
							}
						}
					}
				}

			} else {
				// A null list is the failure case: the retry label is shown and the adapter is
				// left as it was.
				errorView.setVisibility(View.VISIBLE);
			}

			progressBar.setVisibility(View.GONE);
			// Called for both outcomes, so an override must accept null.
			onTracksLoaded(data);
		}
	};

	/**
	 * A long press on a video offers its owner's videos and its comments.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// A non-playable item gets no menu and returns false, so the long press is not consumed.
		final Track item = (Track) parent.getItemAtPosition(position);
		if (!item.isPlayable()) {
			return false;
		}
		new AlertDialog.Builder(getActivity()).setItems(R.array.video_choices,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The first choice opens the owner's videos; any other choice opens the
						// comments.
						openContent(which == 0 ? ContentType.OWNER : ContentType.COMMENTS, item);
					}
				}).show();
		return true;
	}

	/**
	 * Hook for subclasses, run after each load with the list or null.
	 */
	protected void onTracksLoaded(List<Track> result) {

	}

	/**
	 * TrackLoader calls this on a background thread, so implementations must not touch views. They
	 * read fields such as query, sourceId, page or pageIndex.
	 */
	protected abstract List<Track> loadTracks();


	/**
	 * Subclasses can override this to have the base onCreateView inflate another layout.
	 */
	protected int getLayoutResId() {
		return getDefaultLayoutResId();
	}

	protected AbsListView.OnScrollListener createScrollListener() {
		return new EndlessScrollListener() {
			@Override
			public void onLoadMore(int firstVisibleItem, int visibleItemCount) {

				// Both checks must pass. With the default pageLimit of 0 the second check never
				// does, so the listener only turns on over-scroll until setPageLimit raises the
				// limit.
				if (visibleItemCount < scrollThreshold
						&& getLoadedCount() < pageLimit) {
					getLoaderManager()
							.restartLoader(loaderId, null, loaderCallbacks)
							.forceLoad();
				} else {
					gridView.setOverScrollMode(AbsListView.OVER_SCROLL_ALWAYS);
				}
			}
		};
	}

	public void addLoaded(int count) {
		loadedCount += count;
	}

	public int getLoadedCount() {
		return loadedCount;
	}

	/**
	 * Start of the selected page in items, (pageIndex − 1) × 25; button four gives 75.
	 */
	protected int offset = 0;

	/**
	 * One-based page picked on the bar; subclasses that use pagination send it to their client.
	 */
	protected int pageIndex = 1;

	protected ArrayList<TextView> pageButtons = new ArrayList<TextView>();

	/**
	 * When false, onCreateView installs neither the page bar nor the scroll listener.
	 */
	protected boolean scrollEnabled = true;

	public void setPage(int page) {
		this.page = page;
	}

	public void setPageLimit(int pageLimit) {
		this.pageLimit = pageLimit;
	}

	protected void setupPagination(View parentView) {
		final Activity activity = getActivity();

		// Inflated without a parent; it is added to parentView at the end with full-width,
		// wrap-content params.
		paginationView = LayoutInflater.from(activity).inflate(
				R.layout.pagination, null);

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// A load is running while the progress bar shows, so the click is refused instead
				// of starting another load.
				if (progressBar.getVisibility() == View.VISIBLE) {
					Toast
							.makeText(activity, R.string.please_wait,
									Toast.LENGTH_SHORT).show();
				} else {
					errorView.setVisibility(View.GONE);
					TextView currentButton = (TextView) view;

					// Each page holds 25 items
					switch (view.getId()) {
					case R.id.one:
						offset = 0;
						pageIndex = 1;
						break;
					case R.id.two:
						offset = 25;
						pageIndex = 2;
						break;
					case R.id.three:
						offset = 50;
						pageIndex = 3;
						break;
					case R.id.four:
						offset = 75;
						pageIndex = 4;
						break;
					case R.id.five:
						offset = 100;
						pageIndex = 5;
						break;
					case R.id.six:
						offset = 125;
						pageIndex = 6;
						break;
					case R.id.seven:
						offset = 150;
						pageIndex = 7;
						break;
					case R.id.eight:
						offset = 175;
						pageIndex = 8;
						break;
					case R.id.nine:
						offset = 200;
						pageIndex = 9;
						break;
					case R.id.ten:
						offset = 225;
						pageIndex = 10;
						break;
					}

					for (TextView button : pageButtons) {
						button.setTextColor(Color.BLACK);
						button.setTypeface(null, Typeface.NORMAL);
					}

					currentButton.setTextColor(Color.RED);
					currentButton.setTypeface(null, Typeface.BOLD);

					// Emptied first, because onLoadFinished appends the new page.
					adapter.clear();

					// The same id, so the new page's loader replaces the previous one.
					getLoaderManager()
							.restartLoader(loaderId, null, loaderCallbacks)
							.forceLoad();
				}
			}
		};

		TextView one = (TextView) paginationView.findViewById(R.id.one);
		TextView two = (TextView) paginationView.findViewById(R.id.two);
		TextView three = (TextView) paginationView.findViewById(R.id.three);
		TextView four = (TextView) paginationView.findViewById(R.id.four);
		TextView five = (TextView) paginationView.findViewById(R.id.five);
		TextView six = (TextView) paginationView.findViewById(R.id.six);
		TextView seven = (TextView) paginationView.findViewById(R.id.seven);
		TextView eight = (TextView) paginationView.findViewById(R.id.eight);
		TextView nine = (TextView) paginationView.findViewById(R.id.nine);
		TextView ten = (TextView) paginationView.findViewById(R.id.ten);

		// A recreated view brings new buttons, which take the place of the old ones.
		pageButtons.clear();
		pageButtons.add(one);
		pageButtons.add(two);
		pageButtons.add(three);
		pageButtons.add(four);
		pageButtons.add(five);
		pageButtons.add(six);
		pageButtons.add(seven);
		pageButtons.add(eight);
		pageButtons.add(nine);
		pageButtons.add(ten);

		one.setOnClickListener(listener);
		two.setOnClickListener(listener);
		three.setOnClickListener(listener);
		four.setOnClickListener(listener);
		five.setOnClickListener(listener);
		six.setOnClickListener(listener);
		seven.setOnClickListener(listener);
		eight.setOnClickListener(listener);
		nine.setOnClickListener(listener);
		ten.setOnClickListener(listener);

		one.setTextColor(Color.RED);
		one.setTypeface(null, Typeface.BOLD);

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		RelativeLayout.LayoutParams listLayoutParams = (RelativeLayout.LayoutParams) gridView
				.getLayoutParams();
		// Pushes the grid down 65 pixels so the bar on top does not cover the first row.
		// onLoadFinished resets this when the first page is also the last.
		listLayoutParams.setMargins(0, 65, 0, 0);
		gridView.setLayoutParams(listLayoutParams);

		// Consume clicks so they do not reach the views below
		paginationView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});

		((ViewGroup) parentView).addView(paginationView, layoutParams);
	}
}
