/*
 * Keeps one shared DBHelper for the process and counts its users. init must run first with a
 * non-null Context. Each getDb then creates the helper lazily if needed and increments the count,
 * and each releaseDb decrements it. When the count reaches zero the helper is closed and
 * discarded, so the next getDb builds a new one.
 */
package com.briratro.reveal.driver.data.db;

import android.content.Context;

import com.briratro.reveal.driver.Logger;

/**
 * Manages DBHelper instance. It should be acquired and released each time before use.
 */
public final class DBManager {

    /**
     * Guards the static fields in init and getInstance; the instance methods synchronize on the
     * single instance instead.
     */
    private static final Object lock = new Object();

    private static Context context;
    private static DBHelper db;
    private static DBManager instance;

    private int instanceCount = 0;

    private DBManager() {
    }

    /**
     * Returns null until init has been called.
     */
    public static DBManager getInstance() {
        synchronized (lock) {
            return instance;
        }
    }

    public static void init(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new DBManager();
            }

            // The context is only stored while no helper exists; once one is open, the argument is
            // ignored and not null-checked.
            if (DBManager.db == null) {
                if (context != null) {
                    DBManager.context = context;
                } else {
                    throw new IllegalStateException("DBManager: context cannot be null");
                }
            }
        }
    }

    synchronized public DBHelper getDb() {

        if (db == null) {
            if (context == null) {
                throw new IllegalStateException("DBManager.getDb(): context cannot be null. call init() first");
            } else {
                try {
                    db = new DBHelper(context);
                } catch (Exception e) {
                    Logger.e("DriverAppDatabaseFactory.getDb(): failed to init DBHelper", e);
                    // The original exception is only logged, not attached as the cause.
                    throw new IllegalStateException();
                }
            }
        }

        instanceCount++;
        Logger.v("DBManager.getDb(): db instance count: %s", instanceCount);
        return db;
    }

    synchronized public void releaseDb() {
        instanceCount--;
        Logger.v("DBManager.releaseDb(): db instance count: %s", instanceCount);
        // Only an exact return to zero closes the helper, so every getDb must be paired with one
        // releaseDb.
        if (instanceCount == 0) {
            Logger.v("DBManager.releaseDb(): db instance count 0. Releasing db instance (%s):", db);
            if (db != null) {
                if (db.isOpen()) {
                    db.close();
                }
                db = null;
            }
        }
    }

    synchronized public int getDbInstanceCount() {
        return instanceCount;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
