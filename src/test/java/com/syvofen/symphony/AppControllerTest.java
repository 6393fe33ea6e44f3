/*
 * Checks that starting the app under Robolectric, whose Application must be AppController, has
 * already written mp3.db to the databases folder. The file must hold the expected tables and
 * schema version.
 */
package com.syvofen.symphony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvofen.symphony.utils.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {

    @Test
    public void startUpPreparesTheLocalDatabaseFromTheAsset() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AppController);
        File file = app.getDatabasePath("mp3.db");
        assertTrue(file.exists());
        // Opened read-only so the check leaves the file as startup left it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            Set<String> tables = new HashSet<>();
            Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
            cursor.close();
            // containsAll lets other tables, such as Android's own android_metadata, be present
            // too.
            assertTrue(tables.containsAll(Arrays.asList("playlist", "playlistsong", "about", "downloads")));
            // getVersion reads the file's user_version, which must be 4.
            assertEquals(4, db.getVersion());
        } finally {
            db.close();
        }
    }
}
