/*
 * Groups an id string with one AnalyticsContext and a list of AnalyticsEvent objects. All three
 * fields start null.
 */
package com.samsung.heartwiseVcr.data.model.analytics;

import java.util.List;

public class AnalyticsElement
{
    // region Fields

    private String mId;

    private AnalyticsContext mAnalyticsContext;

    /**
     * The setter keeps the caller's list reference and the getter hands the same reference back,
     * so a change made to the list through either side is seen by the other.
     */
    private List<AnalyticsEvent> mAnalyticsEvents;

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

    public AnalyticsContext getAnalyticsContext()
    {
        return mAnalyticsContext;
    }

    public void setAnalyticsContext(AnalyticsContext analyticsContext)
    {
        mAnalyticsContext = analyticsContext;
    }

    public List<AnalyticsEvent> getAnalyticsEvents()
    {
        return mAnalyticsEvents;
    }

    public void setAnalyticsEvents(List<AnalyticsEvent> analyticsEvents)
    {
        mAnalyticsEvents = analyticsEvents;
    }

    // endregion - Getters and Setters
}
