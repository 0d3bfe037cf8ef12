/*
 * Exposes six SQLite tables through a content provider, mapping each table URI, and each table URI
 * plus a numeric segment, onto a table name. A static UriMatcher turns every incoming URI into one
 * of twelve codes. Query, getType, insert, delete and update each switch on that code and throw
 * IllegalArgumentException for any URI that matches none. The nested helper creates the tables the
 * first time a readable or writable database is requested, which happens inside the data methods
 * rather than in onCreate. Delete and update always call notifyChange on the request URI and
 * insert does so only on success, while query registers that same URI on its cursor so open
 * cursors hear of those changes.
 */
package com.renvevik.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

public class MyProvider extends ContentProvider {

    /**
     * Starts with NO_MATCH (-1) as the root code, so a URI with an unknown authority or path falls
     * to each switch's default branch and throws.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Authority root shared by the six table URIs below. It is not registered in the matcher
     * itself, so passing it to any data method or getType throws.
     */
    public static final Uri BASE_URI = Uri.parse("content://com.vimeo_downloader.sql.my_provider/");
    private static final int ALL_FAVORITE = 1;
    private static final int SINGLE_FAVORITE = 2;
    private static final int ALL_PLAYLIST = 3;
    private static final int SINGLE_PLAYLIST = 4;
    /**
     * Match codes must stay distinct because every switch relies on them. The codes from here on
     * are offsets from ALL_PLAYLIST, e.g. ALL_SEARCH = 3 + 2 = 5 and SINGLE_DOWNLOAD = 3 + 9 = 12,
     * so the codes run from 1 to 12 without gaps.
     */
    private static final int ALL_SEARCH = ALL_PLAYLIST + 2;
    private static final int SINGLE_SEARCH = ALL_PLAYLIST + 3;
    private static final int ALL_LAST_VIEW = ALL_PLAYLIST + 4;
    private static final int SINGLE_LAST_VIEW = ALL_PLAYLIST + 5;
    private static final int ALL_BOOKMARK = ALL_PLAYLIST + 6;
    private static final int SINGLE_BOOKMARK = ALL_PLAYLIST + 7;
    private static final int ALL_DOWNLOAD = ALL_PLAYLIST + 8;
    private static final int SINGLE_DOWNLOAD = ALL_PLAYLIST + 9;



    /**
     * Table URIs for callers. Their last path segment equals both the matcher path and the SQL
     * table name used below.
     */
    public static final Uri FAVORITE_URI = Uri.parse("content://com.vimeo_downloader.sql.my_provider/table_favorite");
    public static final Uri PLAYLIST_URI = Uri.parse("content://com.vimeo_downloader.sql.my_provider/table_playlist");
    public static final Uri SEARCH_URI = Uri.parse("content://com.vimeo_downloader.sql.my_provider/table_search");
    public static final Uri LAST_VIEW_URI = Uri.parse("content://com.vimeo_downloader.sql.my_provider/table_last_view");
    public static final Uri BOOKMARK_URI = Uri.parse("content://com.vimeo_downloader.sql.my_provider/table_bookmark");
    public static final Uri DOWNLOAD_URI = Uri.parse("content://com.vimeo_downloader.sql.my_provider/table_download");

    static {
        // Each table gets two entries: the bare path and the path with '#', which matches only a
        // numeric segment. So table_playlist/7 yields SINGLE_PLAYLIST, while table_playlist/abc
        // yields no match.
        URI_MATCHER.addURI("com.vimeo_downloader.sql.my_provider", "table_favorite", ALL_FAVORITE);
        URI_MATCHER.addURI("com.vimeo_downloader.sql.my_provider", "table_favorite/#", SINGLE_FAVORITE);
        URI_MATCHER.addURI("com.vimeo_downloader.sql.my_provider", "table_playlist", ALL_PLAYLIST);
        URI_MATCHER.addURI("com.vimeo_downloader.sql.my_provider", "table_playlist/#", SINGLE_PLAYLIST);
        URI_MATCHER.addURI("com.vimeo_downloader.sql.my_provider", "table_search", ALL_SEARCH);
        URI_MATCHER.addURI("com.vimeo_downloader.sql.my_provider", "table_search/#", SINGLE_SEARCH);
        URI_MATCHER.addURI("com.vimeo_downloader.sql.my_provider", "table_last_view", ALL_LAST_VIEW);
        URI_MATCHER.addURI("com.vimeo_downloader.sql.my_provider", "table_last_view/#", SINGLE_LAST_VIEW);
        URI_MATCHER.addURI("com.vimeo_downloader.sql.my_provider", "table_bookmark", ALL_BOOKMARK);
        URI_MATCHER.addURI("com.vimeo_downloader.sql.my_provider", "table_bookmark/#", SINGLE_BOOKMARK);
        URI_MATCHER.addURI("com.vimeo_downloader.sql.my_provider", "table_download", ALL_DOWNLOAD);
        URI_MATCHER.addURI("com.vimeo_downloader.sql.my_provider", "table_download/#", SINGLE_DOWNLOAD);

    };


    /**
     * Created in onCreate and used by every data method. The helper opens the database file only
     * on the first getReadableDatabase or getWritableDatabase call.
     */
    private DatabaseHelper dbHelper;
    /**
     * Owns the database file at schema version 1. Raising that number is what makes onUpgrade run
     * on devices that already hold the file.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, "db_vimeo_download", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String sql;
            // Table order does not matter since no table references another. IF NOT EXISTS lets
            // onUpgrade rerun this method without failing on tables that already exist.
            sql = "CREATE TABLE IF NOT EXISTS table_bookmark ( _id INTEGER PRIMARY KEY AUTOINCREMENT,id VARCHAR, name VARCHAR, other VARCHAR, type VARCHAR, video_type VARCHAR);";
            db.execSQL(sql);

            // UNIQUE on name means a second insert of the same search text fails, and insert below
            // then returns null instead of a row Uri. date_added is filled by SQLite with the
            // current UTC time when omitted.
            sql = "CREATE TABLE IF NOT EXISTS table_search ( _id INTEGER PRIMARY KEY AUTOINCREMENT, date_added DATETIME DEFAULT CURRENT_TIMESTAMP,name VARCHAR UNIQUE);";
            db.execSQL(sql);

            // A second playlist with the same playlist_name is refused the same way, so insert
            // returns null for it.
            sql = "CREATE TABLE IF NOT EXISTS table_playlist ( _id INTEGER PRIMARY KEY AUTOINCREMENT,playlist_name VARCHAR UNIQUE);";
            db.execSQL(sql);

            // position_video and position_playlist default to 0, and date_added defaults to the
            // insert time, when the ContentValues leave them out.
            sql = "CREATE TABLE IF NOT EXISTS table_favorite ( _id INTEGER PRIMARY KEY AUTOINCREMENT, position_video INTEGER DEFAULT 0, position_playlist INTEGER DEFAULT 0, other VARCHAR, playlist_name VARCHAR, type VARCHAR, channel_id VARCHAR, channel_title VARCHAR, track_id VARCHAR, track_name VARCHAR, track_duration VARCHAR, stream VARCHAR, artwork VARCHAR, publishedAt VARCHAR, date_added DATETIME DEFAULT CURRENT_TIMESTAMP);";
            db.execSQL(sql);

            sql = "CREATE TABLE IF NOT EXISTS table_last_view ( _id INTEGER PRIMARY KEY AUTOINCREMENT, other VARCHAR, type VARCHAR, channel_id VARCHAR, channel_title VARCHAR, track_id VARCHAR, track_name VARCHAR, track_duration VARCHAR, stream VARCHAR, artwork VARCHAR, publishedAt VARCHAR, date_added DATETIME DEFAULT CURRENT_TIMESTAMP);";
            db.execSQL(sql);


            sql = "CREATE TABLE IF NOT EXISTS table_download ( _id INTEGER PRIMARY KEY AUTOINCREMENT, other VARCHAR, type VARCHAR, channel_id VARCHAR, channel_title VARCHAR, track_id VARCHAR, track_name VARCHAR, track_duration VARCHAR, stream VARCHAR, artwork VARCHAR, publishedAt VARCHAR, date_added DATETIME DEFAULT CURRENT_TIMESTAMP);";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("AppProvider", "on upgrade table");
            // Rerunning onCreate only adds tables that are absent; tables already present keep
            // their old columns and rows.
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        Log.d("AppProvider", "on create DB");
        // Returning true reports that the provider loaded. No database work happens here, so a
        // schema error surfaces on the first query or write instead.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {
        // SQLiteQueryBuilder wraps the per-row condition from appendWhere and the caller's
        // selection in parentheses and joins them with AND.
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        String tableName;
        switch (URI_MATCHER.match(uri)) {
            case ALL_FAVORITE:
                tableName = "table_favorite";
                break;
            case SINGLE_FAVORITE:
                tableName = "table_favorite";
                // For .../table_favorite/7 this adds "_id =7". The segment is digits only because
                // the matcher accepts nothing else for '#'.
                queryBuilder.appendWhere("_id =" + uri.getLastPathSegment());
                break;
            case ALL_PLAYLIST:
                tableName = "table_playlist";
                break;
            case SINGLE_PLAYLIST:
                tableName = "table_playlist";
                queryBuilder.appendWhere("_id =" + uri.getLastPathSegment());
                break;
            case ALL_SEARCH:
                tableName = "table_search";
                break;
            case SINGLE_SEARCH:
                tableName = "table_search";
                queryBuilder.appendWhere("_id =" + uri.getLastPathSegment());
                break;
            case ALL_LAST_VIEW:
                tableName = "table_last_view";
                break;
            case SINGLE_LAST_VIEW:
                tableName = "table_last_view";
                queryBuilder.appendWhere("_id =" + uri.getLastPathSegment());
                break;
            case ALL_BOOKMARK:
                tableName = "table_bookmark";
                break;
            case SINGLE_BOOKMARK:
                tableName = "table_bookmark";
                // Bookmark and download single-row queries filter on the column named id rather
                // than the _id row key.
                queryBuilder.appendWhere("id =" + uri.getLastPathSegment());
                break;
            case ALL_DOWNLOAD:
                tableName = "table_download";
                break;
            case SINGLE_DOWNLOAD:
                tableName = "table_download";
                queryBuilder.appendWhere("id =" + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Invalid Uri: " + uri);
        }
        Log.i("query", tableName);
        // Selection and its arguments are logged only when both are non-null.
        if (selection != null && selectionArgs != null) {
            Log.i("query", selection);
            Log.i("query", Arrays.toString(selectionArgs));
        }

        queryBuilder.setTables(tableName);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // groupBy and having are always null. A null projection returns every column, and a null
        // sortOrder leaves the row order to SQLite.
        Cursor cursor = queryBuilder.query(db, projection, selection,
                selectionArgs, null, null, sortOrder);
        // Registering the request URI means a later notifyChange on it from insert, delete or
        // update tells this cursor's observers to reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String contentType;
        switch (URI_MATCHER.match(uri)) {
            case ALL_FAVORITE:
                contentType = "vnd.android.cursor.dir/vnd.endcodedev.all_favorite";
                break;
            case SINGLE_FAVORITE:
                contentType = "vnd.android.cursor.item/vnd.endcodedev.single_favorite";
                break;
            case ALL_PLAYLIST:
                contentType = "vnd.android.cursor.dir/vnd.endcodedev.all_playlist";
                break;
            case SINGLE_PLAYLIST:
                contentType = "vnd.android.cursor.item/vnd.endcodedev.single_playlist";
                break;
            case ALL_SEARCH:
                contentType = "vnd.android.cursor.dir/vnd.endcodedev.all_search";
                break;
            case SINGLE_SEARCH:
                contentType = "vnd.android.cursor.item/vnd.endcodedev.single_search";
                break;
            case ALL_LAST_VIEW:
                contentType = "vnd.android.cursor.dir/vnd.endcodedev.all_last_view";
                break;
            case SINGLE_LAST_VIEW:
                contentType = "vnd.android.cursor.item/vnd.endcodedev.single_last_view";
                break;
            case ALL_BOOKMARK:
                contentType = "vnd.android.cursor.dir/vnd.endcodedev.all_bookmark";
                break;
            case SINGLE_BOOKMARK:
                contentType = "vnd.android.cursor.item/vnd.endcodedev.single_bookmark";
                break;
            case ALL_DOWNLOAD:
                contentType = "vnd.android.cursor.dir/vnd.endcodedev.all_download";
                break;
            case SINGLE_DOWNLOAD:
                contentType = "vnd.android.cursor.item/vnd.endcodedev.single_download";
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return contentType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A null values argument is rejected before the database is opened or the URI is matched.
        if (values == null) {
            throw new NullPointerException();
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String tableName;
        // Single-row URIs map to the same table as their table URI. The number in the path is
        // ignored and does not set the new row's _id.
        switch (URI_MATCHER.match(uri)) {
            case ALL_FAVORITE:
                tableName = "table_favorite";
                break;
            case SINGLE_FAVORITE:
                tableName = "table_favorite";
                break;
            case ALL_PLAYLIST:
                tableName = "table_playlist";
                break;
            case SINGLE_PLAYLIST:
                tableName = "table_playlist";
                break;
            case ALL_SEARCH:
                tableName = "table_search";
                break;
            case SINGLE_SEARCH:
                tableName = "table_search";
                break;
            case ALL_LAST_VIEW:
                tableName = "table_last_view";
                break;
            case SINGLE_LAST_VIEW:
                tableName = "table_last_view";
                break;
            case ALL_BOOKMARK:
                tableName = "table_bookmark";
                break;
            case SINGLE_BOOKMARK:
                tableName = "table_bookmark";
                break;
            case ALL_DOWNLOAD:
                tableName = "table_download";
                break;
            case SINGLE_DOWNLOAD:
                tableName = "table_download";
                break;
            default:
                throw new IllegalArgumentException("Invalid Uri: " + uri);
        }
        // SQLiteDatabase.insert returns -1 when the row cannot be written, such as on a UNIQUE
        // conflict in table_search or table_playlist. AUTOINCREMENT ids start at 1, so the check
        // id > 0 separates success from failure.
        long id = db.insert(tableName, null, values);
        Uri result;
        if (id > 0) {
            // The returned Uri appends the new row id to the table Uri that was passed in.
            result = ContentUris.withAppendedId(uri, id);
            // Observers are told only after a successful insert. A failed insert sends no
            // notification.
            getContext().getContentResolver().notifyChange(uri, null);
            Log.i("AppProvider", "INSERTED");
        } else {
            result = null;
            Log.i("AppProvider", "NOT INSERTED");
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName;
        switch (URI_MATCHER.match(uri)) {
            case ALL_FAVORITE:
                tableName = "table_favorite";
                break;
            case SINGLE_FAVORITE:
                tableName = "table_favorite";
                // For favorites the path number is matched against track_id, not the _id row key.
                String id = uri.getLastPathSegment();
                // The path number is ANDed onto any caller selection. For example, selection "type
                // = ?" with .../table_favorite/42 becomes "(type = ?) AND track_id = 42".
                // selectionArgs pass through unchanged, so placeholders may appear only in the
                // caller's part.
                if (TextUtils.isEmpty(selection)) {
                    selection = "track_id = " + id;
                } else {
                    selection = "(" + selection + ") AND track_id = " + id;
                }
                break;
            case ALL_PLAYLIST:
                tableName = "table_playlist";
                break;
            case SINGLE_PLAYLIST:
                tableName = "table_playlist";
                // Playlist and search rows are matched by their _id row key.
                String id1 = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + id1;
                } else {
                    selection = "(" + selection + ") AND _id = " + id1;
                }
                break;
            case ALL_SEARCH:
                tableName = "table_search";
                break;
            case SINGLE_SEARCH:
                tableName = "table_search";
                String id5 = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + id5;
                } else {
                    selection = "(" + selection + ") AND _id = " + id5;
                }
                break;
            case ALL_LAST_VIEW:
                tableName = "table_last_view";
                break;
            case SINGLE_LAST_VIEW:
                tableName = "table_last_view";
                // Deleting a last-view row matches track_id, while update below matches _id for
                // the same URI shape.
                String id2 = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selection = "track_id = " + id2;
                } else {
                    selection = "(" + selection + ") AND track_id = " + id2;
                }
                break;
            case ALL_BOOKMARK:
                tableName = "table_bookmark";
                break;
            case SINGLE_BOOKMARK:
                tableName = "table_bookmark";
                // Bookmark and download deletes match the column named id.
                String id3 = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selection = "id = " + id3;
                } else {
                    selection = "(" + selection + ") AND id = " + id3;
                }
                break;
            case ALL_DOWNLOAD:
                tableName = "table_download";
                break;
            case SINGLE_DOWNLOAD:
                tableName = "table_download";
                String id4 = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selection = "id = " + id4;
                } else {
                    selection = "(" + selection + ") AND id = " + id4;
                }
                break;
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }

        // With a null or empty selection on a table URI, the delete removes every row in that
        // table.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deleted = db.delete(tableName, selection, selectionArgs);
        // Notification is sent even when no row matched the selection.
        getContext().getContentResolver().notifyChange(uri, null);
        return deleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableName;
        switch (URI_MATCHER.match(uri)) {
            case ALL_FAVORITE:
                tableName = "table_favorite";
                break;
            case SINGLE_FAVORITE:
                tableName = "table_favorite";
                // As in delete, favorites are matched by track_id, and a caller selection is
                // wrapped in parentheses before the AND.
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selection = "track_id = " + id;
                } else {
                    selection = "(" + selection + ") AND track_id = " + id;
                }
                break;
            case ALL_PLAYLIST:
                tableName = "table_playlist";
                break;
            case SINGLE_PLAYLIST:
                tableName = "table_playlist";
                String id1 = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + id1;
                } else {
                    selection = "(" + selection + ") AND _id = " + id1;
                }
                break;
            case ALL_SEARCH:
                tableName = "table_search";
                break;
            case SINGLE_SEARCH:
                tableName = "table_search";
                String id2 = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + id2;
                } else {
                    selection = "(" + selection + ") AND _id = " + id2;
                }
                break;
            case ALL_LAST_VIEW:
                tableName = "table_last_view";
                break;
            // For last-view rows, update matches _id, unlike delete, which matches track_id.
            case SINGLE_LAST_VIEW:
                tableName = "table_last_view";
                String id3 = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    // The leading space does not change the SQL; for segment 42 this gives " _id =
                    // 42".
                    selection = " _id = " + id3;
                } else {
                    selection = "(" + selection + ") AND _id = " + id3;
                }
                break;
            case ALL_BOOKMARK:
                tableName = "table_bookmark";
                break;
            case SINGLE_BOOKMARK:
                tableName = "table_bookmark";
                // Bookmark and download updates match the column named id, as delete does.
                String id4 = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selection = " id = " + id4;
                } else {
                    selection = "(" + selection + ") AND id = " + id4;
                }
                break;
            case ALL_DOWNLOAD:
                tableName = "table_download";
                break;
            case SINGLE_DOWNLOAD:
                tableName = "table_download";
                String id5 = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selection = " id = " + id5;
                } else {
                    selection = "(" + selection + ") AND id = " + id5;
                }
                break;

            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Returns the number of rows changed. With a null selection on a table URI, every row in
        // that table receives the new values.
        int updated = db.update(tableName, values, selection, selectionArgs);
        // Like delete, observers are notified whether or not any row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return updated;
    }
}
