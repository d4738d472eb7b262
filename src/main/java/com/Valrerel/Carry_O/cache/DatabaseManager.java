/*
 * Keeps one process-wide manager that opens SQLite databases by name, first copying a same-named
 * file from the app's assets onto the database path. init must run before getInstance returns
 * anything but null, and openDatabase returns null while the stored context is null. Each opened
 * handle is kept in a map, so later opens of the same name return that handle without copying
 * again.
 */
package com.Valrerel.Carry_O.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class DatabaseManager {
    private String logTag = this.getClass().getName();
    private static DatabaseManager instance = null;
    private Context context;
    /**
     * Handles are keyed by the database name with an "S_" prefix, and entries are never removed
     * here, so a handle stays cached for the life of the instance.
     */
    private Map<String, SQLiteDatabase> databaseCache = new HashMap<>();

    public static void init(Context context) {
        // Only the first call stores a context; later calls, even with another context, leave the
        // existing instance unchanged.
        if (instance == null)
            instance = new DatabaseManager(context);
    }

    public static DatabaseManager getInstance() {
        return instance;
    }

    private DatabaseManager(Context context) {
        this.context = context;
    }

    public SQLiteDatabase openDatabase(String dbName) {
        SQLiteDatabase sql = null;
        if (context != null) {
            if (databaseCache.get("S_" + dbName) != null) {
                sql = databaseCache.get("S_" + dbName);
            } else {
                File f = context.getDatabasePath(dbName);
                ensureParentDirectory(f);
                InputStream is = null;
                OutputStream os = null;
                // Copy the bundled database from assets to the database path
                try {
                    is = context.getAssets().open(dbName);
                    // The output file is opened only after the asset opens, so a missing asset
                    // leaves any existing file at the path untouched; otherwise that file is
                    // truncated and fully overwritten on the first open in each process.
                    os = new FileOutputStream(f);

                    byte[] buffer = new byte[1024 * 4];
                    int length;
                    // Copies in 4096-byte chunks until read reports no more data.
                    while ((length = is.read(buffer)) > 0) {
                        os.write(buffer, 0, length);
                    }
                    is.close();
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (os != null) {
                            os.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Reached even when the copy failed, so an I/O error yields whatever file is at
                // the path, or a new empty database, rather than null.
                sql = SQLiteDatabase.openOrCreateDatabase(f, null);
                databaseCache.put("S_" + dbName, sql);
            }
        }
        return sql;
    }

    private void ensureParentDirectory(File file) {
        File parentDirectory = new File(file.getParent());
        parentDirectory.mkdirs();
    }
}
