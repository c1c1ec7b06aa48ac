package com.samsung.heartwiseVcr.data.model.analytics;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.samsung.heartwiseVcr.data.sync.SyncStatus;

import java.lang.reflect.Type;
import java.util.List;

/**
 * One analytics event. It refers to its context by an int id, the same type as AnalyticsContext's
 * id.
 */
public class AnalyticsEvent
{
    // region Fields

    private String mId;

    private int mContextId;

    private String mCategory;

    private String mTimestamp;

    private String mSessionId;

    private List<AnalyticsField> mFields;

    /**
     * New events start as UNSYNCED_TO_WATCH, and their server code starts at 0.
     */
    private SyncStatus mSyncStatus = SyncStatus.UNSYNCED_TO_WATCH;

    private int mServerCode = 0;

    // endregion - Fields


    // region Getters and Setters

    public String getId()
    {
        return mId;
    }

    public void setId(String id)
    {
        mId = id;
    }

    public int getContextId()
    {
        return mContextId;
    }

    public void setContextId(int contextId)
    {
        mContextId = contextId;
    }

    public String getSessionId()
    {
        return mSessionId;
    }

    public void setSessionId(String sessionId)
    {
        mSessionId = sessionId;
    }

    public SyncStatus getSyncStatus()
    {
        return mSyncStatus;
    }

    public void setSyncStatus(SyncStatus syncStatus)
    {
        mSyncStatus = syncStatus;
    }

    public int getServerCode()
    {
        return mServerCode;
    }

    public void setServerCode(int serverCode)
    {
        mServerCode = serverCode;
    }

    public String getCategory()
    {
        return mCategory;
    }

    /**
     * The parameter has the same name as the field, so "this." is needed to assign the field.
     */
    public void setCategory(String mCategory)
    {
        this.mCategory = mCategory;
    }

    public String getTimestamp()
    {
        return mTimestamp;
    }

    public void setTimestamp(String timestamp)
    {
        mTimestamp = timestamp;
    }

    public List<AnalyticsField> getFields()
    {
        return mFields;
    }

    public void setFields(List<AnalyticsField> fields)
    {
        mFields = fields;
    }

    // endregion - Getters and Setters


    // region Nested classes

    public static class AnalyticsFieldTypeConverter
    {
        /**
         * One Gson instance is shared by both converters. Gson instances can be used from several
         * threads.
         */
        private static Gson sGson = new Gson();

        /**
         * Parses a Json string into a list of AnalyticsFields
         *
         * @param analyticsField - A Json string
         * @return the parsed list of AnalyticsFields
         */
        public static List<AnalyticsField> fromString(String analyticsField)
        {
            // The anonymous TypeToken keeps the element type at runtime. Without it Gson would
            // build generic maps instead of AnalyticsField objects.
            Type type = new TypeToken<List<AnalyticsField>>(){}.getType();
            // Gson returns null for null or empty input, so callers must handle a null list.
            return sGson.fromJson(analyticsField, type);
        }

        /**
         * Store a AnalyticsFields as a String
         *
         * @param arrayList - A AnalyticsFields object to be saved
         * @return A string represent AnalyticsFields object
         */
        public static String fromArrayList(List<AnalyticsField> arrayList)
        {
            // A null list becomes the text "null", which fromString turns back into null.
            return sGson.toJson(arrayList);
        }
    }

    // endregion - Nested classes
}
