/*
 * Checks that reminder messages reach the reminder store while no watch is connected. send() wraps
 * the JSON built by reminder() in a message for JsSide. waitForReminder() then polls the store by
 * id on an io thread until a row matching the condition appears. Updates and deletes change the
 * same row, which is kept and marked deleted, and it always remains UNSYNCED_TO_WATCH.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.samsung.heartwiseVcr.JsSide;
import com.samsung.heartwiseVcr.MainApplication;
import com.samsung.heartwiseVcr.data.model.reminder.Reminder;
import com.samsung.heartwiseVcr.data.resource.ReminderResource;
import com.samsung.heartwiseVcr.data.sync.SyncStatus;

import io.reactivex.Maybe;
import io.reactivex.schedulers.Schedulers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Predicate;

/**
 * add_reminder, update_reminder and delete_reminder, with no watch connected: the reminder is
 * stored, updated and marked deleted, and stays unsynced to the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderMessagesTest {

    private JsSide mJs;

    @Before
    public void setUp() {
        // A new JsSide for each test; stored reminders persist, so each test uses its own id.
        mJs = new JsSide((MainApplication) RuntimeEnvironment.getApplication(), null, null);
    }

    @Test
    public void addAndUpdateReminderStoreIt() {
        send("add_reminder", reminder("r-1", "Walk", "08:30", true, "\"MONDAY\",\"FRIDAY\""));
        Reminder added = waitForReminder("r-1", r -> true);
        assertEquals("Walk", added.getName());
        assertEquals("08:30", added.getDueTime());
        assertEquals("Europe/Berlin", added.getDueTimezone());
        // 0x45 is the status the test expects for an enabled reminder recurring on Monday and
        // Friday.
        assertEquals(0x45, added.getStatus());
        assertFalse(added.isDeleted());
        assertEquals(SyncStatus.UNSYNCED_TO_WATCH, added.getSyncStatus());

        send("update_reminder", reminder("r-1", "Evening walk", "19:00", false, "\"SUNDAY\""));
        // The row from the add already matches id r-1, so waiting on the new name is what catches
        // the update.
        Reminder updated = waitForReminder("r-1", r -> "Evening walk".equals(r.getName()));
        assertEquals("19:00", updated.getDueTime());
        // Turning the reminder off and recurring only on Sunday is expected to give status 0x02.
        assertEquals(0x02, updated.getStatus());
        assertEquals(SyncStatus.UNSYNCED_TO_WATCH, updated.getSyncStatus());
    }

    @Test
    public void deleteReminderMarksOnlyAStoredOne() {
        // An empty days string gives an empty recurrence array.
        send("add_reminder", reminder("r-2", "Pills", "09:00", true, ""));
        waitForReminder("r-2", r -> true);

        mJs.sendMessage("{\"messageType\":\"reminder\",\"messageName\":\"delete_reminder\",\"reminderId\":\"r-2\"}");
        // Deletion keeps the row, so the test waits on the deleted flag and can still read the
        // name.
        Reminder deleted = waitForReminder("r-2", Reminder::isDeleted);
        assertEquals("Pills", deleted.getName());
        assertEquals(SyncStatus.UNSYNCED_TO_WATCH, deleted.getSyncStatus());

        // An unknown id is an error in the store: no row appears for it.
        mJs.sendMessage("{\"messageType\":\"reminder\",\"messageName\":\"delete_reminder\",\"reminderId\":\"r-none\"}");
        // There is no row to poll for, so the test idles a fixed 500 ms before checking that none
        // appeared.
        JsSide.idleFor(500);
        assertNull(read("r-none"));
    }

    private void send(String name, String reminderJson) {
        mJs.sendMessage("{\"messageType\":\"reminder\",\"messageName\":\"" + name + "\",\"reminderJson\":" + reminderJson + "}");
    }

    private static String reminder(String id, String name, String dueTime, boolean isOn, String days) {
        // The days string is placed inside the recurrence brackets as it stands, so it must
        // already be quoted, comma-separated JSON.
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"dueTime\":\"" + dueTime
                + "\",\"dueTimezone\":\"Europe/Berlin\",\"isOn\":" + isOn + ",\"recurrence\":[" + days + "]}";
    }

    /**
     * Read on an io thread, as Room refuses the main one; null when there is no such row.
     */
    private static Reminder read(String id) {
        // A null from the DAO completes the Maybe empty, and blockingGet() then returns null.
        return Maybe.fromCallable(() -> ReminderResource.getInstance().getStore().getDao().getById(id))
                .subscribeOn(Schedulers.io()).blockingGet();
    }

    private static Reminder waitForReminder(String id, Predicate<Reminder> condition) {
        // Fails the test if no matching row appears within 10000 ms.
        assertTrue(JsSide.waitUntil(() -> {
            Reminder reminder = read(id);
            return reminder != null && condition.test(reminder);
        }, 10000));
        // Reads again after the wait, so the returned row is the latest stored version.
        return read(id);
    }
}
