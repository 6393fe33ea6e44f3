/*
 * Manages mp3.db, a prebuilt SQLite file shipped in the app assets. prepareDatabase copies it into
 * the app's database folder when it is absent, then opens it through SQLiteOpenHelper at schema
 * version 4, whose onCreate and onUpgrade touch only the downloads table. The other methods work
 * on a second handle opened directly from the file path, which queryDatabase and executeSql open
 * on first use and then reuse. On that handle it reads playlist songs into Song2 objects and saves
 * or restores the about row, which also holds the ad settings kept in AppConstants.
 */
package com.syvofen.symphony.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.syvofen.symphony.models.AboutInfo;
import com.syvofen.symphony.models.Song2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Database class
 */

public class DBHelper extends SQLiteOpenHelper {

    // The Android's default system path of your application database.
    private String databasePath;

    /**
     * One name serves as the asset to copy, the file on disk and the helper's database, so all
     * three refer to the same file.
     */
    private static String DATABASE_NAME = "mp3.db";

    private SQLiteDatabase database;
    private final Context context;
    private static boolean databaseChecked = false;
    private static boolean databaseOpened = false;

    private static String TABLE_PLAYLIST = "playlist";
    private static String TABLE_PLAYLIST_SONG = "playlistsong";
    private static String TABLE_DOWNLOADS = "downloads";
    private static String COLUMN_ID = "id";
    private static String COLUMN_SID = "sid";
    private static String COLUMN_PID = "pid";
    private static String COLUMN_TITLE = "title";
    private static String COLUMN_DESCR = "descr";
    private static String COLUMN_ARTIST = "artist";
    private static String COLUMN_DURATION = "duration";
    private static String COLUMN_URL = "url";
    private static String COLUMN_IMAGE = "image";
    private static String COLUMN_IMAGE_SMALL = "image_small";
    private static String COLUMN_CID = "cid";
    private static String COLUMN_CNAME = "cname";
    private static String COLUMN_TOTAL_RATE = "total_rate";
    private static String COLUMN_AVG_RATE = "avg_rate";
    private static String COLUMN_VIEWS = "views";
    private static String COLUMN_DOWNLOADS = "downloads";

    /**
     * Constructor Takes and keeps a reference of the passed context in order to
     * access to the application assets and resources in class
     *
     * @param context
     */
    public DBHelper(Context context) {

        // When the helper opens the file, it compares 4 with the file's stored schema version: a
        // stored 0 triggers onCreate, and a lower number triggers onUpgrade.
        super(context, DATABASE_NAME, null, 4);
        this.context = context;
        String packageName = context.getPackageName();
        // Takes the folder of the platform's path for mp3.db and adds a trailing slash; every
        // method joins DATABASE_NAME to it.
        this.databasePath = context.getDatabasePath(DATABASE_NAME).getParent() + "/";
    }

    /**
     * Query the database
     *
     * @param sql String
     * @param selectionArgs values bound to the ? placeholders, or null
     * @return Cursor, or null
     */

    private Cursor queryDatabase(final String sql, final String[] selectionArgs) {
        // Opens the handle once and keeps it. Any failure, including a missing file, is logged and
        // returned as null, so callers must check for null and close any cursor they receive.
        String path = databasePath + DATABASE_NAME;
        Cursor cursor;
        try {
            if (database == null) {
                database = SQLiteDatabase.openDatabase(path, null,
                        SQLiteDatabase.OPEN_READWRITE);
            }
            cursor = database.rawQuery(sql, selectionArgs);
            return cursor;
        } catch (Exception e) {
            Log.e("Err", e.toString());
            return null;
        }
    }

    /**
     * Queries the database but does not return a cursor.
     *
     * @param sql String
     * @param bindArgs values bound to the ? placeholders, or null
     */

    private void executeSql(final String sql, final Object[] bindArgs) {
        String path = databasePath + DATABASE_NAME;
        if (database == null) {
            database = SQLiteDatabase.openDatabase(path, null,
                    SQLiteDatabase.OPEN_READWRITE);
        }
        try {
            // execSQL with a bind array rejects a null array, so statements without placeholders
            // use the plain overload.
            if (bindArgs == null) {
                database.execSQL(sql);
            } else {
                database.execSQL(sql, bindArgs);
            }
        } catch (Exception e) {
            Log.e("Error", e.toString());
        }
    }

    /**
     * Check if the database file exists.
     *
     * @return true if it exists.
     */

    private boolean databaseExists() {
        File dbFile = new File(databasePath + DATABASE_NAME);
        return dbFile.exists();
    }

    /**
     * Copy the database from assets.
     *
     * @throws IOException If the database does not exist in applications assets.
     */
    private void copyDatabaseFromAssets() throws IOException {

        // Throws IOException when the asset is absent, before any output file is created.
        InputStream mInput = context.getAssets().open(DATABASE_NAME);
        // On a fresh install the databases directory may not exist yet.
        new File(databasePath).mkdirs();
        String outFileName = databasePath + DATABASE_NAME;
        OutputStream mOutput = new FileOutputStream(outFileName);
        byte[] mBuffer = new byte[1024];
        int mLength;
        // read returns -1 at end of stream, which ends the loop; each pass copies at most 1024
        // bytes.
        while ((mLength = mInput.read(mBuffer)) > 0) {
            mOutput.write(mBuffer, 0, mLength);
        }
        mOutput.flush();
        mOutput.close();
        mInput.close();

    }

    public ArrayList<Song2> getSongsByPlaylist(String playlistId) {
        ArrayList<Song2> songs = new ArrayList<>();

        Cursor cursor = queryDatabase("select * from " + TABLE_PLAYLIST_SONG + " where pid=?", new String[]{playlistId});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String id, category, catId, artist, url, title, descr, duration, image, image_small, total_rate, avg_rate, views, downloads;
            for (int i = 0; i < cursor.getCount(); i++) {
                id = cursor.getString(cursor.getColumnIndex(COLUMN_SID));
                catId = cursor.getString(cursor.getColumnIndex(COLUMN_CID));
                // Names store apostrophes as %27, so a title stored as It%27s Here comes back as
                // It's Here. The cname and title columns must be non-null in every row, because
                // replace is called on them.
                category = cursor.getString(cursor.getColumnIndex(COLUMN_CNAME)).replace("%27", "'");
                artist = cursor.getString(cursor.getColumnIndex(COLUMN_ARTIST));
                title = cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)).replace("%27", "'");
                url = cursor.getString(cursor.getColumnIndex(COLUMN_URL));
                descr = cursor.getString(cursor.getColumnIndex(COLUMN_DESCR));
                duration = cursor.getString(cursor.getColumnIndex(COLUMN_DURATION));
                image = cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE));
                image_small = cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE_SMALL));
                total_rate = cursor.getString(cursor.getColumnIndex(COLUMN_TOTAL_RATE));
                avg_rate = cursor.getString(cursor.getColumnIndex(COLUMN_AVG_RATE));
                views = cursor.getString(cursor.getColumnIndex(COLUMN_VIEWS));
                downloads = cursor.getString(cursor.getColumnIndex(COLUMN_DOWNLOADS));
                songs.add(new Song2(id, catId, category, artist, url, image, image_small, title, duration, descr, total_rate, avg_rate, views, downloads));
                cursor.moveToNext();
            }
            // Reversing puts the songs in the opposite of the cursor's row order. An empty or
            // failed query returns an empty list.
            Collections.reverse(songs);
        }
        if (cursor != null) {
            cursor.close();
        }
        return songs;
    }

    /**
     * Copies the bundled database from assets if it does not exist yet,
     * then opens it for writing.
     *
     * @throws IOException, if there is an error copying the database
     */

    public void prepareDatabase() throws IOException {

        // The copy happens only when no file exists, so a file already on the device is kept on
        // later starts. getWritableDatabase then lets the helper compare versions and run onCreate
        // or onUpgrade on that file.
        if (!databaseExists()) {
            copyDatabaseFromAssets();
        }
        getWritableDatabase();
    }

    /**
     * Opens a new handle and replaces the cached one, even if one is already open.
     */
    public void openDataBase() {
        String path = databasePath + DATABASE_NAME;
        database = SQLiteDatabase.openDatabase(path, null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    public void saveAboutInfo(){
        try{
            // Deleting first keeps the table at one row when both statements succeed.
            // String.valueOf stores a null field as the text null, booleans as true or false, and
            // clickCount as decimal digits, which are the forms loadAboutInfo parses back. If
            // AppConstants.aboutInfo is null, the NullPointerException is caught and printed after
            // the delete has already run.
            executeSql("delete from about", null);
            executeSql("insert into about (name,logo,version,author,contact,email,website,desc,developed,privacy, ad_pub, ad_banner, ad_inter, isbanner, isinter, click, isdownload) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{
                    String.valueOf(AppConstants.aboutInfo.getName()),
                    String.valueOf(AppConstants.aboutInfo.getLogo()),
                    String.valueOf(AppConstants.aboutInfo.getVersion()),
                    String.valueOf(AppConstants.aboutInfo.getAuthor()),
                    String.valueOf(AppConstants.aboutInfo.getContact()),
                    String.valueOf(AppConstants.aboutInfo.getEmail()),
                    String.valueOf(AppConstants.aboutInfo.getWebsite()),
                    String.valueOf(AppConstants.aboutInfo.getDesc()),
                    String.valueOf(AppConstants.aboutInfo.getDeveloped()),
                    String.valueOf(AppConstants.aboutInfo.getPrivacy()),
                    String.valueOf(AppConstants.ADMOB_PUBLISHER_ID),
                    String.valueOf(AppConstants.ADMOB_BANNER_ID),
                    String.valueOf(AppConstants.ADMOB_INTERSTITIAL_ID),
                    String.valueOf(AppConstants.showBannerAds),
                    String.valueOf(AppConstants.showInterstitialAds),
                    String.valueOf(AppConstants.clickCount),
                    String.valueOf(AppConstants.downloadEnabled)});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Boolean loadAboutInfo() {
        // Values come from the first row, which saveAboutInfo keeps as the only one. Returns false
        // when the table is empty or the query failed, leaving AppConstants unchanged.
        Cursor cursor = queryDatabase("SELECT * FROM about", null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String name,logo, desc, developed, version, author, contact, email, website, privacy;
            for (int i = 0; i < cursor.getCount(); i++) {
                name = cursor.getString(cursor.getColumnIndex("name"));
                logo = cursor.getString(cursor.getColumnIndex("logo"));
                desc = cursor.getString(cursor.getColumnIndex("desc"));
                version = cursor.getString(cursor.getColumnIndex("version"));
                author = cursor.getString(cursor.getColumnIndex("author"));
                contact = cursor.getString(cursor.getColumnIndex("contact"));
                email = cursor.getString(cursor.getColumnIndex("email"));
                website = cursor.getString(cursor.getColumnIndex("website"));
                privacy = cursor.getString(cursor.getColumnIndex("privacy"));
                developed = cursor.getString(cursor.getColumnIndex("developed"));

                AppConstants.ADMOB_BANNER_ID = cursor.getString(cursor.getColumnIndex("ad_banner"));
                AppConstants.ADMOB_INTERSTITIAL_ID = cursor.getString(cursor.getColumnIndex("ad_inter"));
                // Boolean.parseBoolean yields true only for the text true in any letter case, so
                // null or any other value turns a flag off. Integer.parseInt below throws
                // NumberFormatException, which is not caught here, if click is not a whole number.
                AppConstants.showBannerAds = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isbanner")));
                AppConstants.showInterstitialAds = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isinter")));
                AppConstants.ADMOB_PUBLISHER_ID = cursor.getString(cursor.getColumnIndex("ad_pub"));
                AppConstants.clickCount = Integer.parseInt(cursor.getString(cursor.getColumnIndex("click")));
                AppConstants.downloadEnabled = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isdownload")));
                AppConstants.aboutInfo = new AboutInfo(name,logo, desc, version, author, contact, email, website, privacy, developed);
            }
            cursor.close();
            return true;
        } return false;
    }
    /**
     * Runs only when the file's stored schema version is 0 and creates only the downloads table.
     * The playlistsong and about tables read elsewhere must therefore already exist in the copied
     * asset.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_DOWNLOADS + "(" + COLUMN_ID + " integer PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_SID + " TEXT,"
                + COLUMN_TITLE + " TEXT,"
                + COLUMN_DESCR + " TEXT,"
                + COLUMN_ARTIST + " TEXT,"
                + COLUMN_DURATION + " TEXT,"
                + COLUMN_URL + " TEXT,"
                + COLUMN_IMAGE + " TEXT,"
                + COLUMN_IMAGE_SMALL + " TEXT,"
                + COLUMN_CID + " TEXT,"
                + COLUMN_CNAME + " TEXT,"
                + COLUMN_PID + " TEXT,"
                + COLUMN_TOTAL_RATE + " TEXT,"
                + COLUMN_AVG_RATE + " TEXT,"
                + COLUMN_VIEWS + " TEXT,"
                + COLUMN_DOWNLOADS + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
        // Dropping and recreating the table discards every stored download row whenever the file's
        // version is below 4.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOADS);
        onCreate(db);
    }
}
