/*
 * Shows favorite videos grouped by playlist. A spinner lists an "all videos" entry followed by
 * each playlist name from the provider, and picking an entry queries that playlist's favorites
 * into a fresh adapter on the list. The rename and delete dialogs change the database on worker
 * threads, then send ACTION_UPDATE_MAIN_FAVORITE; the receiver registered in onCreate turns that
 * into a delayed reload once the fragment is visible. The reorder dialog saves the new order and
 * then replaces the fragment. Each dialog acts on currentPlaylist, which is set by the spinner
 * selection, and the spinner position is stored so a reload restores it.
 */
package com.renvevik.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.renvevik.R;
import com.renvevik.activity.BaseActivity;
import com.renvevik.adapter.DragVideoAdapter;
import com.renvevik.adapter.PlaylistVideoAdapter;
import com.renvevik.db.MyProvider;
import com.renvevik.db.TrackDatabase;
import com.renvevik.dragsortlist.DragSortListView;
import com.renvevik.util.DurationFormatter;

import java.util.ArrayList;
import java.util.LinkedList;

public class FavoriteFragment extends BaseFragment {
	
	protected static int FAVORITE_ALL_VIDEO_KEY = "FavoriteAll".hashCode();
	
	/**
	 * listView is looked up in onCreateView rather than initViews, because initViews attaches its
	 * click listener.
	 */
	private Spinner playlistSpinner;	private AbsListView listView;
	private ImageView dragButton;		private ImageView renameButton;			private ImageView deleteButton;
	
	private ArrayAdapter<String> playlistAdapter;
	private PlaylistVideoAdapter videoAdapter;
	
	/**
	 * Null until the first spinner selection, then either the selected playlist name or the marker
	 * "---video---" for the all-videos entry. Dialog callbacks read it when they run, not when
	 * they were opened.
	 */
	private String currentPlaylist;
	
	/**
	 * The action string must match the one the dialogs broadcast, or their changes never trigger a
	 * reload.
	 */
	private IntentFilter updateFilter = new IntentFilter("ACTION_UPDATE_MAIN_FAVORITE");
	// обновляем список, как только фрагмент снова виден
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The reload is retried every 1000 ms until isVisible() is true. Each broadcast starts
			// its own chain, so two broadcasts in quick succession lead to two reloads.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(isVisible()){
						loadPlaylists();
					}else{
						handler.postDelayed(this, 1000);
					}
				}
			}, 1000);
		}
	};

	/**
	 * Carries the delayed reload runnables; onDestroy clears every pending one.
	 */
	private Handler handler = new Handler();

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		// Registered here rather than in onCreateView, so broadcasts sent from the dialogs' worker
		// threads are received for the fragment's whole life; onDestroy unregisters it.
		getActivity().registerReceiver(updateReceiver, updateFilter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getLayout picks between a list and grids of different widths, and every choice must
		// contain an AbsListView with id grid.
		int layoutId = getLayout();
		View view = inflater.inflate(layoutId, container, false);
		
		listView = (AbsListView) view.findViewById(R.id.grid);
		// initViews needs listView already assigned.
		initViews(view);
		return view;
	}
	
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(updateReceiver);
		// A reload still waiting for the fragment to be visible goes with it.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * Maps BaseActivity.defaultSortOrder 1, 2 and 3 to the grid_2, grid_3 and grid_4 layouts; for
	 * example, 2 yields fragment_favorite_grid_3. Any other value keeps the list layout.
	 */
	private int getLayout(){
		int layout = R.layout.fragment_favorite_list;
			switch (BaseActivity.defaultSortOrder) {
			case 1:
				layout = R.layout.fragment_favorite_grid_2;
				break;
			case 2:
				layout = R.layout.fragment_favorite_grid_3;
				break;
			case 3:
				layout = R.layout.fragment_favorite_grid_4;
				break;
			default:
				break;
			}
		return layout;
	}
	
	protected void initViews(View rootView) {
		playlistSpinner = (Spinner) rootView.findViewById(R.id.spinnerPlaylist);
		
		// One listener is shared by the three buttons and dispatches on the clicked view's id.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.favoriteDrag:
					showDragDialog();
					break;
				case R.id.favoriteDelete:
					showDeleteDialog();
					break;
				case R.id.favoriteRename:
					showRenameDialog();
					break;
				default:
					break;
				}
			}
		};

		dragButton = 	(ImageView) rootView.findViewById(R.id.favoriteDrag);
		renameButton = 	(ImageView) rootView.findViewById(R.id.favoriteRename);
		deleteButton = 	(ImageView) rootView.findViewById(R.id.favoriteDelete);
		dragButton.setOnClickListener(listener);
		renameButton.setOnClickListener(listener);
		deleteButton.setOnClickListener(listener);
		
		// играем видео из плейлиста
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DurationFormatter.openVideo(getActivity(), parent, position, false);
			}
		});
		// Runs last, so the rename and delete buttons exist before the first selection shows or
		// hides them.
		loadPlaylists();
	}

	/**
	 * Rebuilds the spinner from scratch on each call, both on first view creation and on every
	 * broadcast-driven reload. Index 0 is always the all-videos label, so playlist names start at
	 * index 1.
	 */
	private void loadPlaylists() {
		// грузим названия плейлистов в спиннер
		final ArrayList<String> playlists = new ArrayList<String>();// для спиннера названий плейлистов
		String[] projectionPlaylist = new String[] {"playlist_name"};
		playlists.add(getString(R.string.all_videos));// первый пункт в списке плейлистов - все видео
		
		ContentResolver cr = getActivity().getContentResolver();
		// There is no selection or sort order, so the spinner order is whatever the provider
		// returns.
		Cursor playlistCursor = cr.query(MyProvider.PLAYLIST_URI, projectionPlaylist, null, null, null);
		if (playlistCursor != null && playlistCursor.moveToFirst()) {
			do {
				String playlist = playlistCursor.getString(playlistCursor.getColumnIndex("playlist_name"));
				playlists.add(playlist);
			} while (playlistCursor.moveToNext());
		}
		// The cursor is closed even when it had no rows.
		if (playlistCursor != null) {
			playlistCursor.close();
		}
		playlistAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, playlists);
		playlistAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		playlistSpinner.setAdapter(playlistAdapter);
		
		// Each reload installs a new listener that replaces the previous one. It runs for the
		// selection made below and again whenever the user picks another entry.
		playlistSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String[] columns = new String[] {"track_name", "publishedAt"};
				// соответствующие поля в row_video, в которые выгружаем данные
				int[] fields = new int[] {R.id.title, R.id.titlePublishedAt};
				String [] whereArgs = null;
				String[] orderBy = null;
				String playlist = "";
				String where = null;
				
				String selected = (String) parent.getItemAtPosition(position);	// значение этого спинера - текущее название плейлиста
				
				// A playlist entry filters favorites by playlist_name and sorts by
				// position_playlist. Entry 0 has no filter and sorts all favorites by
				// position_video, and the adapter gets an empty playlist string.
				if (position != 0) {
					orderBy = new String[] {"position_playlist"}; 
					where = "playlist_name = ?";
					whereArgs = new String[] {selected};  
					currentPlaylist = selected;		//запоминаем название текущего плейлиста
					playlist = selected;
					
					renameButton.setVisibility(View.VISIBLE);
					deleteButton.setVisibility(View.VISIBLE);
				}else if (position == 0) {
					orderBy = new String[] {"position_video"}; 
					// The rename and delete dialogs are unreachable for this marker because their
					// buttons are hidden, but the reorder dialog still passes it on.
					currentPlaylist = "---video---";	// плейлист "все видео"
					
					renameButton.setVisibility(View.GONE);
					deleteButton.setVisibility(View.GONE);
				}

				// загружаем треки выбранного плейлиста
				Cursor playlistTracks = getActivity().getContentResolver().query(MyProvider.FAVORITE_URI, null, where, whereArgs, orderBy[0]);
				
				// A new adapter is built for every selection, so the list never keeps rows from
				// the previous playlist, whose cursor is closed.
				if (videoAdapter != null) {
					videoAdapter.changeCursor(null);
				}
				videoAdapter = new PlaylistVideoAdapter(getActivity(), R.layout.row_video, playlistTracks, columns, fields, playlist);
				listView.setAdapter(videoAdapter);
				videoAdapter.notifyDataSetChanged();
				
				// Stored so that the next reload, including one after a rename, reselects the same
				// index.
				DurationFormatter.putInt(getActivity(), "SPINNER_POSITION_FAVORITE", position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		int position = DurationFormatter.getInt(getActivity(), "SPINNER_POSITION_FAVORITE", 0);
		// A stored index that no longer exists falls back to 0. For example, with a saved index of
		// 5 and only three playlists, the adapter holds 4 entries, so the all-videos entry is
		// selected.
		if(position < playlistAdapter.getCount()){
			playlistSpinner.setSelection(position);
		}else{
			playlistSpinner.setSelection(0);
		}
	}
	
	/**
	 * Отображаем диалоговое окно для переименования плейлиста
	 */
	private void showRenameDialog() {
		final Activity activity = getActivity();
		//И рисуем диалоговое окно
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_edit_video, null); // диалоговое окно
		final EditText editText = (EditText) view.findViewById(R.id.titleEdit); // EditText из диалогового окна
		editText.setText(currentPlaylist);
		// Places the text cursor at the end of the prefilled name. currentPlaylist is non-null
		// here, because the rename button only becomes visible after a playlist is selected.
		editText.setSelection(currentPlaylist.length());
		
		//Строим диалоговое окно	
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(R.string.dialog_edit_playlist);// заголовок диалогового окна
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The input is trimmed before comparing, so " Rock " counts as unchanged for
				// playlist Rock. The unchanged check comes before the empty check.
				final String newPlaylistName = editText.getText().toString().trim(); // достаем откорректированное сообщение
				if (newPlaylistName.equals(currentPlaylist)){ // случай, когда пользователь не выходя из диалогового окна, ничего не поменял и нажал ok
					Toast.makeText(activity, R.string.msg_nothing_update, Toast.LENGTH_LONG).show();
				}else if (TextUtils.isEmpty(newPlaylistName)){ //пользователь не ввел новое название плейлиста (оставил пустым)
					Toast.makeText(activity, R.string.msg_cannot_edit_empty_filed, Toast.LENGTH_LONG).show();
				}else{
					// The rename runs off the UI thread. The broadcast afterwards makes the
					// receiver rebuild the spinner with the new name once the fragment is visible.
					new Thread(new Runnable() {
						@Override
						public void run() {
							// переименовываем этот плейлист у всех треков, которые находятся в этом плейлисте
							TrackDatabase.renamePlaylist(activity, currentPlaylist, newPlaylistName);
							activity.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
						}
					}).start(); //запускаем этот поток
				}
			}
		});
		dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		dialog.setView(view); // установка диалогового окна в Dialog
		dialog.show();
	}

	/**
	 * Отображаем диалоговое окно для удаления плейлиста
	 */
	private void showDeleteDialog() {
		// Does nothing while no spinner selection has been made yet.
		if (!TextUtils.isEmpty(currentPlaylist)) {
			
			final Activity activity = getActivity();
			View view = LayoutInflater.from(activity).inflate(R.layout.dialog_remove_playlist, null);
			final CheckBox removeItemsCheckbox = (CheckBox) view.findViewById(R.id.checkboxIsRemoveItems);

			AlertDialog.Builder deleteDialog = new AlertDialog.Builder(activity);
			deleteDialog.setTitle(getString(R.string.dialog_delete_playlist_body) + " " + currentPlaylist + " ?");
			deleteDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() { // дефолтная кнопка "Ok"
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.e("checkbox.isChecked()", removeItemsCheckbox.isChecked() + "");
					// этот случай удаление плейлиста И видео в нем. Удаляем плейлист и все строки, соответствующие ему
					if (removeItemsCheckbox.isChecked()) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Deletes the playlist together with its favorite rows. Like the
								// detach branch, it reads currentPlaylist on the worker thread
								// when the thread runs.
								boolean success = TrackDatabase.deletePlaylist(activity.getApplicationContext(), currentPlaylist);
								if(success) {
									// On success the saved position is reset to 0, because the
									// deleted playlist's index would otherwise select a different
									// playlist or fall past the end of the list.
									DurationFormatter.putInt(activity, "SPINNER_POSITION_FAVORITE", 0);
									activity.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
								}
							}
						}).start(); //запускаем этот поток
					} else {
						new Thread(new Runnable() {// просто отсоединяем видео в этом плейлисте
							@Override
							public void run() {
								// The unchecked box leaves the videos in place and only drops the
								// playlist.
								boolean success = TrackDatabase.deletePlaylistAndDetach(activity.getApplicationContext(), currentPlaylist);
								if(success) {
									DurationFormatter.putInt(activity, "SPINNER_POSITION_FAVORITE", 0);
									activity.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
								}
							}
						}).start(); //запускаем этот поток
					}
				}
			});
			deleteDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {// дефолтная кнопка "Отмена"
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss(); // закрываем диалоговое окно
				}
			});
			AlertDialog dialog = deleteDialog.create();
			// The checkbox view is attached to the built dialog, and the OK handler reads its
			// state when clicked.
			dialog.setView(view);
			dialog.show(); // отображаем диалоговое окно
		}
	}
	
	/**
	 * Reuses the list adapter's current cursor, so the drag list starts in the order currently
	 * shown. Nothing opens until a selection has created an adapter with a cursor.
	 */
	private void showDragDialog(){
		final Activity activity = getActivity();
		if(videoAdapter != null){
			Cursor cursor = videoAdapter.getCursor();
			if(cursor != null){
				
				View view = LayoutInflater.from(activity).inflate(R.layout.fragment_list_drag, null);
				
				String[] from = {"track_name"};
				int[] to = {R.id.title};
				
				final DragVideoAdapter dragVideoAdapter = new DragVideoAdapter(activity, R.layout.row_video_drag, cursor, from, to, 0);
				
				DragSortListView listView = (DragSortListView) view.findViewById(R.id.grid);
				
				listView.setAdapter(dragVideoAdapter);
				
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
				dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dragged order is written on the UI thread, keyed by currentPlaylist,
						// which may be the all-videos marker.
						LinkedList<String> list = dragVideoAdapter.getItemOrder();
						TrackDatabase.setNewPositions(activity, list, currentPlaylist);
						// A fresh fragment replaces this one so the list is queried again in the
						// new order.
						FavoriteFragment fragment = new FavoriteFragment();
						replaceFragment(fragment);
						dialog.dismiss();
					}
				});
				dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss(); // закрываем диалоговое окно
					}
				});
				
				AlertDialog alertDialog = dialog.create();
				alertDialog.setView(view);
				alertDialog.show(); // отображаем диалоговое окно
			}
		}
	}
}
