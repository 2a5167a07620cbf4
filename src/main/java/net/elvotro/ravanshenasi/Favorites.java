/*
 * Stores the user's favourite posts as integer ids in a one-column SQLite table and turns them
 * back into Post objects. Every method gets the database from FavoritesDbHelper, which creates the
 * fav table the first time the file is opened. The ids are the same zero-based list indexes the
 * detail screen uses. The add, remove and check methods each act on one id, while loadFavorites
 * maps every stored id through ItemRepository.getPost.
 */
package net.elvotro.ravanshenasi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class Favorites {

    private Context context;
    private FavoritesDbHelper dbHelper;
    private ItemRepository repository;

    public Favorites(Context context) {
        this.context = context;
        dbHelper = new FavoritesDbHelper(context);
        repository = new ItemRepository();
    }

    /**
     * Returns the new row id, or -1 when the insert fails. Because postid is the primary key,
     * storing an id twice fails instead of duplicating it, and the caller treats -1 as not added.
     */
    public long addFavorite(int pos) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("postid", pos);
        return db.insert("fav", null, values);
    }

    /**
     * The query has no ORDER BY, so rows come back in the order SQLite returns them; an empty
     * table yields an empty list.
     */
    public List<Post> loadFavorites() {

        List<Post> items = new ArrayList<Post>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String[] columns = {"postid"};
        Cursor cursor = db.query("fav", columns, null, null, null, null, null);
        while (cursor.moveToNext()) {
            int position = cursor.getInt(cursor.getColumnIndex("postid"));
            Post post = repository.getPost(position);
            items.add(post);
        }
        cursor.close();
        Messages.logDebug("sizi skinarrayList :" + items.size());
        return items;
    }

    /**
     * Reports whether any row was deleted. Closing here does not break later calls, because the
     * helper opens the database again on the next getWritableDatabase.
     */
    public boolean removeFavorite(int position) {
        SQLiteDatabase favDatabase = dbHelper.getWritableDatabase();
        int count = favDatabase.delete("fav", "postid =? ", new String[]{Integer.toString(position)});

        if (count > 0) {
            favDatabase.close();
            return true;
        }
        favDatabase.close();
        return false;

    }

    public boolean isFavorite(int position) {
        SQLiteDatabase favDatabase = dbHelper.getWritableDatabase();

        String[] columns = {"postid"};
        Cursor cursor = favDatabase.query("fav", columns, "postid =? ", new String[]{String.valueOf(position)}, null, null, null);
        if (cursor.getCount() > 0) {

            cursor.close();
            favDatabase.close();
            return true;
        }

        cursor.close();
        favDatabase.close();
        return false;
    }

    /**
     * Opens "postdb" at version 1; onCreate runs only when the file does not exist yet, and an SQL
     * error there is only logged.
     */
    static class FavoritesDbHelper extends SQLiteOpenHelper {

        public FavoritesDbHelper(Context context) {
            super(context, "postdb", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE TABLE fav (postid INTEGER PRIMARY KEY );");
                Messages.logDebug("databasekaman ba drusti saz bu");
            } catch (SQLException e) {
                Messages.logDebug("khata la saz kerdni mysql khata: " + e);
            }

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                db.execSQL("DROP TABLE IF EXISTS fav");
            } catch (SQLException e) {
                Messages.logDebug("khata la drop kerdeni table khata : " + e);
            }
        }
    }

}
