package com.samsung.heartwiseVcr.services.wearableupgrade;

import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.samsung.heartwiseVcr.JsSide;
import com.samsung.heartwiseVcr.WatchSession;
import com.samsung.heartwiseVcr.data.db.SettingsStorage;
import com.samsung.heartwiseVcr.data.resource.WearableResource;
import com.samsung.heartwiseVcr.standin.StandInStore;
import com.samsung.heartwiseVcr.standin.StandInWatch;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A watch session with the firmware store stand-in, the app pointed at it.
 */
class UpgradeSession extends WatchSession {
    static final String EVENT = "wearable_update_status_query_result";

    final StandInStore store;

    UpgradeSession() throws Exception {
        store = new StandInStore();
        SettingsStorage.saveString(app, "Keys_WEARABLE_UPGRADE_STORE_URL", store.baseUrl());
    }

    /**
     * After pairing the app syncs with the watch and, 5 s after the watch's analytics, takes their
     * app version as the watch's: waits for that, so it does not race an upgrade.
     */
    void pairAndSettle() {
        pair();
        StandInWatch.Received sync;
        do {
            sync = watch.waitFor("SYNC", 30000);
            assertNotNull("no sync after pairing", sync);
        } while (!"SYNC_RESULT".equals(sync.get("dataType")));
        JsSide.idleFor(6000);
    }

    /**
     * Random firmware of that size, offered by the store.
     */
    byte[] addFirmware(String version, int size) {
        byte[] firmware = new byte[size];
        new Random(size).nextBytes(firmware);
        store.addFirmware(version, firmware);
        return firmware;
    }

    void upgradeMessage(String name, String fields) {
        send("wearable_update", name, fields);
    }

    /**
     * The next upgrade event as "responseCode taskStatus[ value][ error]".
     */
    String next() {
        String json = js.waitForEvent(EVENT, 30000);
        assertNotNull("no " + EVENT, json);
        JsonObject event = JsonParser.parseString(json).getAsJsonObject();
        StringBuilder text = new StringBuilder(event.get("responseCode").getAsString())
                .append(' ').append(event.get("taskStatus").getAsString());
        for (String field : new String[]{"value", "error"}) {
            if (event.has(field)) {
                text.append(' ').append(event.get(field).getAsString());
            }
        }
        return text.toString();
    }

    /**
     * The events up to one that starts with last, leaving out download progress.
     */
    List<String> eventsUntil(String last) {
        List<String> events = new ArrayList<>();
        String event;
        do {
            event = next();
            if (!event.startsWith("DOWNLOAD_RESPONSE ONGOING")) {
                events.add(event);
            }
        } while (!event.startsWith(last));
        return events;
    }

    /**
     * The watch app version stored in the app (read on io: Room refuses the main thread).
     */
    String storedWatchVersion() {
        return WearableResource.getInstance().getPairedWearable().subscribeOn(Schedulers.io())
                .blockingFirst().getAppVersion();
    }

    int storeRequests(String path) {
        int count = 0;
        for (String request : store.requests()) {
            count += request.contains(path) ? 1 : 0;
        }
        return count;
    }

    @Override
    public void stop() {
        store.stop();
        super.stop();
    }
}
