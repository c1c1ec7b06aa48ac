/*
 * Top-level analytics payload whose JSON nests as data, then app, then an elements array. Each
 * level is its own static class that holds only the next level, and AnalyticsConverter creates and
 * links all three.
 */
package com.samsung.heartwiseVcr.data.network.request.analytics;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AnalyticsRequest {
    @SerializedName("data")
    private AnalyticsData mAnalyticsData;

    public AnalyticsData getAnalyticsData() {
        return mAnalyticsData;
    }

    public void setAnalyticsData(AnalyticsData analyticsData) {
        mAnalyticsData = analyticsData;
    }

    public static class AnalyticsData {
        @SerializedName("app")
        private AnalyticsApp mAnalyticsApp;

        public AnalyticsApp getAnalyticsApp() {
            return mAnalyticsApp;
        }

        public void setAnalyticsApp(AnalyticsApp analyticsApp) {
            mAnalyticsApp = analyticsApp;
        }

        /**
         * The elements list is stored as given; the converter passes a list holding a single
         * element.
         */
        public static class AnalyticsApp {
            @SerializedName("elements")
            private List<AnalyticsElementRequest> mElements;

            public List<AnalyticsElementRequest> getElements() {
                return mElements;
            }

            public void setElements(List<AnalyticsElementRequest> analyticsElements) {
                mElements = analyticsElements;
            }
        }
    }
}
