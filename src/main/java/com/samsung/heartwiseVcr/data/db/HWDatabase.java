package com.samsung.heartwiseVcr.data.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * The app's Room database. Room.databaseBuilder loads the implementation HWDatabase_Impl by
 * name. Main-thread queries stay refused: every store runs its dao calls on the io scheduler.
 */
public abstract class HWDatabase extends RoomDatabase {

    /************************************************************************
     *                           STATIC MEMBERS                             *
     ************************************************************************/
    private static final String DATABASE_NAME = "hw_database.db";

    private static HWDatabase sInstance;

    /************************************************************************
     *                        STATIC METHODS                                *
     ************************************************************************/
    /**
     * Opens the database file.
     */
    public static void create(Context context) {
        sInstance = Room.databaseBuilder(context, HWDatabase.class, DATABASE_NAME).build();
    }

    /**
     * Null until create has run.
     */
    public static HWDatabase getInstance() {
        return sInstance;
    }

    /************************************************************************
     *                          PUBLIC METHODS                              *
     ************************************************************************/
    /**
     * Deletes every row of every table and returns once that is done. app_reset calls this on the
     * main thread, which clearAllTables refuses, so the work runs on the io scheduler while the
     * caller waits.
     */
    public void reset() {
        Completable.fromAction(this::clearAllTables)
                .subscribeOn(Schedulers.io())
                .blockingAwait();
    }

    public abstract AuthenticationDao authenticationDao();

    public abstract WearableDao wearableDao();

    public abstract CareplanDao careplanDao();

    public abstract ClientConfigDao clientConfigDao();

    public abstract ReminderDao reminderDao();

    public abstract AnalyticsDao analyticsDao();

    public abstract StepsDao stepsDao();

    public abstract ExerciseDao exerciseDao();

    public abstract DropboxDao dropboxDao();

    public abstract ProviderDao providerDao();

    public abstract KeyValueDao keyValueDao();
}
