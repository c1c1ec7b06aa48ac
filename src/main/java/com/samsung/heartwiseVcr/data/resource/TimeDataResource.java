/*
 * Broadcasts a signal, a fresh TimeData, to tell subscribers that time zone or locale data should
 * be read again. publishTimeData logs the current locale and emits; getTimeDataStream gives out a
 * read-only view. A PublishSubject does not replay, so subscribers only get signals emitted after
 * they subscribe.
 */
package com.samsung.heartwiseVcr.data.resource;

import com.samsung.heartwiseVcr.MainApplication;
import com.samsung.heartwiseVcr.data.model.TimeData;
import com.samsung.heartwiseVcr.utils.logger.Logger;
import com.samsung.heartwiseVcr.utils.time.TimeUtil;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class TimeDataResource {

    private static TimeDataResource sInstance;

    private PublishSubject<TimeData> mTimeDataPublisher;

    private TimeDataResource() {
        mTimeDataPublisher = PublishSubject.create();
    }

    public static TimeDataResource getInstance() {
        if (sInstance == null) {
            sInstance = new TimeDataResource();
        }
        return sInstance;
    }

    public Observable<TimeData> getTimeDataStream() {
        return mTimeDataPublisher.hide();
    }

    public void publishTimeData() {
        Logger.info("TimeZone Updated " + "locale: " + TimeUtil.getLocale(MainApplication.getAppContext()));
        TimeData timeData = new TimeData();
        mTimeDataPublisher.onNext(timeData);
    }
}
