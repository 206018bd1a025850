/*
 * A single helper per process, reached through getInstance, holds one songs table. insertSong
 * appends rows, so the AUTOINCREMENT id records the download order. getSongBySearch reads rows
 * back in that order, filtered by a substring of name_search. clearAllData and getCountSongs empty
 * and count the table. The schema is created at version 1, and onUpgrade has no steps.
 */
package vn.fenvenix.skaraoke.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The song catalogue, stored in the songs table in the order it was downloaded.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "skaraoke.db";
    private static final String TABLE_SONGS = "songs";
    /**
     * Shared by every caller; the tests null it by reflection so that each test builds a fresh
     * helper.
     */
    private static DatabaseHandler instance;

    public static synchronized DatabaseHandler getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the process-wide helper from holding on to an
            // Activity.
            instance = new DatabaseHandler(context.getApplicationContext());
        }
        return instance;
    }

    private DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_SONGS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " vol_id INTEGER, name_search TEXT, youtube_id TEXT, num TEXT)");
    }

    /**
     * Upgrades run only when the version passed to super rises above the stored one, and it stays
     * 1 here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertSong(Song song) {
        ContentValues values = new ContentValues();
        values.put("name", song.name);
        values.put("vol_id", song.vol_id);
        values.put("name_search", song.name_search);
        values.put("youtube_id", song.youtube_id);
        values.put("num", song.num);
        getWritableDatabase().insert(TABLE_SONGS, null, values);
    }

    /** The songs whose name_search contains text; all of them for "". */
    public ArrayList<Song> getSongBySearch(String text) {
        ArrayList<Song> songs = new ArrayList<Song>();
        // instr is case-sensitive and gives 0 when text is absent. For example, "mot" matches "bai
        // mot" at position 5, but "Mot" does not. A row whose name_search is NULL gives NULL,
        // which never passes the > 0 test.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT name, vol_id, name_search, youtube_id, num FROM "
                + TABLE_SONGS + " WHERE instr(name_search, ?) > 0 ORDER BY id", new String[]{text});
        while (cursor.moveToNext()) {
            Song song = new Song();
            song.name = cursor.getString(0);
            song.vol_id = cursor.getInt(1);
            song.name_search = cursor.getString(2);
            song.youtube_id = cursor.getString(3);
            song.num = cursor.getString(4);
            songs.add(song);
        }
        cursor.close();
        return songs;
    }

    public void clearAllData() {
        // A null where clause deletes every row. AUTOINCREMENT keeps new ids above the deleted
        // ones, so ORDER BY id still follows insertion order.
        getWritableDatabase().delete(TABLE_SONGS, null, null);
    }

    public long getCountSongs() {
        // Runs a COUNT(*) over the whole table, with no search filter.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_SONGS);
    }
}
