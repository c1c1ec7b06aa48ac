/*
 * Creates the database, wires each resource singleton to its DAO, then passes app-wide events on
 * to all of them. create must run first. It creates HWDatabase, pairs each resource with a DAO
 * from getListOfResources, calls setDao so the resource builds its store, and records the resource
 * for unpairFromWearable. reset clears persisted data, not the resource list.
 */
package com.samsung.heartwiseVcr.data.resource;

import android.content.Context;
import android.util.Pair;

import com.samsung.heartwiseVcr.MainApplication;
import com.samsung.heartwiseVcr.data.db.HWDao;
import com.samsung.heartwiseVcr.data.db.HWDatabase;
import com.samsung.heartwiseVcr.data.db.SettingsStorage;
import com.samsung.heartwiseVcr.data.network.HttpConstants;
import com.samsung.heartwiseVcr.utils.FileUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Provides an interface to access this portal's resources, which are:
 * Models + Database
 * Publishers
 * And anything else we may require
 */
public class HWResourceManager {

    /************************************************************************
     *                           STATIC MEMBERS                             *
     ************************************************************************/
    private static HWResourceManager sInstance;

    /************************************************************************
     *                       NON STATIC MEMBERS                             *
     ************************************************************************/
    private List<HWResource> mResources;

    /************************************************************************
     *                           CONSTRUCTORS METHODS                       *
     ************************************************************************/
    private HWResourceManager() {
    }

    /************************************************************************
     *                        STATIC METHODS                                *
     ************************************************************************/
    public static HWResourceManager getInstance() {
        if (sInstance == null) {
            sInstance = new HWResourceManager();
        }
        return sInstance;
    }

    /************************************************************************
     *                          PUBLIC METHODS                              *
     ************************************************************************/
    public void create(Context context) {
        // The database is created before getInstance is read on the next lines, because
        // getListOfResources pulls every DAO from that instance.
        HWDatabase.create(context);
        // A fresh list is made on each call, so running create again replaces the registered
        // resources instead of appending duplicates.
        mResources = new ArrayList<>();
        List<Pair<HWResource, HWDao>> listOfResources = getListOfResources(HWDatabase.getInstance());
        for (Pair<HWResource, HWDao> pair : listOfResources) {
            HWResource resource = pair.first;
            HWDao dao = pair.second;
            // Each resource casts the DAO and builds its store in setDao. A resource whose setDao
            // never calls setStore keeps no store, and its getStore throws.
            resource.setDao(dao);
            mResources.add(resource);
        }
    }

    public void unpairFromWearable() {
        // mResources is assigned only in create, so this must run after create. Each resource
        // decides what unpairing means: exercises and reminders reset sync statuses, while
        // InternetAccess, KeyValue and Provider do nothing.
        for (HWResource resource : mResources) {
            resource.unpairFromWearable();
        }
    }

    public void reset() {
        // Clears the database plus the disenrollment code, two settings keys and the remote config
        // file. The registered resources and their stores are kept.
        HWDatabase.getInstance().reset();
        DisenrollmentResource.getInstance().deleteDisenrollmentCode();
        SettingsStorage.delete(MainApplication.getAppContext(), SettingsStorage.Keys.LAST_STEP_RECORD_DAY);
        SettingsStorage.delete(MainApplication.getAppContext(), SettingsStorage.Keys.INTERNET_ACCESS_STATUS);
        FileUtil.removeFile(HttpConstants.getRemoteConfigFilePath());
    }

    /************************************************************************
     *                          PRIVATE METHODS                            *
     ************************************************************************/
    private List<Pair<HWResource, HWDao>> getListOfResources(HWDatabase database) {
        // The order of this list is the order in which create runs setDao and unpairFromWearable
        // visits resources. InternetAccessResource gets a null DAO because its setDao ignores the
        // argument. Arrays.asList returns a fixed-size list, which is only iterated here.
        return Arrays.asList(
                new Pair<>(InternetAccessResource.getInstance(), null),
                new Pair<>(AuthenticationResource.getInstance(), database.authenticationDao()),
                new Pair<>(WearableResource.getInstance(), database.wearableDao()),
                new Pair<>(CareplanResource.getInstance(), database.careplanDao()),
                new Pair<>(ClientConfigResource.getInstance(), database.clientConfigDao()),
                new Pair<>(ReminderResource.getInstance(), database.reminderDao()),
                new Pair<>(AnalyticsResource.getInstance(), database.analyticsDao()),
                new Pair<>(StepsResource.getInstance(), database.stepsDao()),
                new Pair<>(ExerciseResource.getInstance(), database.exerciseDao()),
                new Pair<>(DropboxResource.getInstance(), database.dropboxDao()),
                new Pair<>(ProviderResource.getInstance(), database.providerDao()),
                new Pair<>(KeyValueResource.getInstance(), database.keyValueDao()));
    }

}
