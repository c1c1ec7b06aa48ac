/*
 * Drives the app's native modules from a Robolectric test. The constructor gives one
 * ReactApplicationContext an event listener that records every event into mEvents, then creates
 * and initializes each package's modules. call invokes a @ReactMethod by reflection and then idle,
 * which fires due alarms, runs the main looper and starts requested services. request and
 * waitForEvent poll through waitUntil, which keeps idling with short real sleeps. The static
 * services, shown notifications and output stream are shared by all instances.
 */
package com.samsung.heartwiseVcr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Plays the JavaScript side, as React Native would: creates the modules of HeartWiseHost's packages
 * with a ReactApplicationContext, initializes them, calls their methods, and keeps (and prints) every
 * event and every promise answer.
 */
public class JsSide {
    /** A promise's answer: "resolve" with the value, or "reject" with the code and the value. */
    public static class Answer {
        /**
         * Volatile because a promise may be settled on another thread while request polls outcome
         * from the test thread.
         */
        public volatile String outcome;
        public volatile String code;
        public volatile Object value;

        @Override
        public String toString() {
            return outcome + (code == null ? "" : " " + code) + " " + value;
        }
    }

    /**
     * Keyed by service class name, so the first start of a service builds and creates it and later
     * starts reuse the same instance.
     */
    private static final Map<String, ServiceController<? extends Service>> sServices = new HashMap<>();
    /**
     * Compared by identity, so a notification that stays active is printed once over many idles,
     * while a newly posted Notification object is printed again.
     */
    private static final Set<Notification> sShownNotifications = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Shared by all services and never reset, so start ids run 1, 2, 3 across every startCommand.
     */
    private static int sStartId;
    /**
     * Static so the static idle and print can use it; while it is null nothing is printed.
     */
    private static PrintStream sOut;

    /**
     * Keeps package order, so modules are initialized in the order they were created; a later
     * module with the same name replaces the earlier one, which is then never initialized.
     */
    private final Map<String, NativeModule> mModules = new LinkedHashMap<>();
    /**
     * Each entry is {name, data text}; guarded by its own lock because events may be emitted off
     * the test thread.
     */
    private final List<String[]> mEvents = new ArrayList<>();

    public JsSide(MainApplication application, Activity currentActivity, PrintStream out) {
        sOut = out;
        sServices.clear();
        ReactApplicationContext context = new ReactApplicationContext(application);
        context.setCurrentActivity(currentActivity);
        context.setEventListener((name, data) -> {
            synchronized (mEvents) {
                mEvents.add(new String[]{name, String.valueOf(data)});
            }
            print("event " + name + " " + data);
        });
        for (ReactPackage reactPackage : application.getReactNativeHost().getReactPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                mModules.put(module.getName(), module);
            }
        }
        for (NativeModule module : mModules.values()) {
            module.initialize();
        }
    }

    public NativeModule module(String name) {
        return mModules.get(name);
    }

    public void sendMessage(String json) {
        call("RTProxy", "sendMessage", json);
    }

    public Answer request(String json) {
        // request must take a Promise; otherwise call returns the method's own result and this
        // cast fails.
        Answer answer = (Answer) call("RTProxy", "request", json);
        // After 30 seconds the answer is returned unsettled, with outcome still null.
        waitUntil(() -> answer.outcome != null, 30000);
        return answer;
    }

    /**
     * Calls a module's @ReactMethod with string arguments; a Promise parameter gets a promise whose
     * Answer is returned, otherwise the method's own return value is.
     */
    public Object call(String moduleName, String methodName, String... args) {
        NativeModule module = mModules.get(moduleName);
        // getMethods includes inherited public methods; the first with this name and @ReactMethod
        // is used, so overloads are not told apart.
        for (Method method : module.getClass().getMethods()) {
            if (!method.getName().equals(methodName) || !method.isAnnotationPresent(ReactMethod.class)) {
                continue;
            }
            Object[] params = new Object[method.getParameterCount()];
            Answer answer = null;
            for (int i = 0; i < params.length; i++) {
                if (method.getParameterTypes()[i] == Promise.class) {
                    answer = new Answer();
                    params[i] = promise(moduleName + "." + methodName, answer);
                } else {
                    // Each other parameter takes the string at its own position, so args must
                    // reach that index and the parameter must accept a String.
                    params[i] = args[i];
                }
            }
            try {
                Object result = method.invoke(module, params);
                // Runs what the method posted to the main looper, plus due alarms and started
                // services, before the result is looked at.
                idle();
                if (answer != null) {
                    return answer;
                }
                if (method.getReturnType() != void.class) {
                    print("return " + moduleName + "." + methodName + " " + result);
                }
                return result;
            } catch (ReflectiveOperationException e) {
                // For an exception thrown inside the method, the cause is that exception, so it is
                // what gets wrapped.
                throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
            }
        }
        throw new IllegalArgumentException("no method " + moduleName + "." + methodName);
    }

    /**
     * The JSON of the first kept event with this name, taken off the list; null after the timeout.
     */
    public String waitForEvent(String name, long timeoutMillis) {
        String[] found = new String[1];
        waitUntil(() -> {
            synchronized (mEvents) {
                for (String[] event : mEvents) {
                    if (event[0].equals(name)) {
                        // Removal is followed at once by return, so the loop never steps on after
                        // the list changed; only the earliest match is taken.
                        mEvents.remove(event);
                        found[0] = event[1];
                        return true;
                    }
                }
            }
            return false;
        }, timeoutMillis);
        return found[0];
    }

    public void clearEvents() {
        synchronized (mEvents) {
            mEvents.clear();
        }
    }

    /**
     * Real time passes while the main looper is idled, so posted work and timers run.
     */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            // The condition is checked before the deadline, so one already true returns true even
            // with a zero timeout.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    public static void idleFor(long millis) {
        // The condition never holds, so this idles about every 10 ms until the time is up;
        // idleFor(2000) runs for about two seconds.
        waitUntil(() -> false, millis);
    }

    /**
     * Android's part too: alarms fire when their time comes, and a service the app starts is
     * created once and given each start command. With an output, what the phone shows is printed.
     */
    public static void idle() {
        Application application = RuntimeEnvironment.getApplication();
        // Android fires an alarm once the wall-clock time it was set for has come.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.triggerAtTime <= System.currentTimeMillis()) {
                alarms.fireAlarm(alarm);
            }
        }
        // Runs after the alarms, so work the fired alarms post is handled in the same pass.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Drains every queued start; a service started from another one's startCommand is picked
        // up by the same loop.
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            try {
                String name = intent.getComponent().getClassName();
                if (!sServices.containsKey(name)) {
                    Class<? extends Service> type = Class.forName(name).asSubclass(Service.class);
                    sServices.put(name, Robolectric.buildService(type, intent).create());
                }
                sServices.get(name).withIntent(intent).startCommand(0, ++sStartId);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        if (sOut == null) {
            return;
        }
        // What the phone shows: each activity started and each notification posted.
        while ((intent = shadowOf(application).getNextStartedActivity()) != null) {
            // The action is printed when set, else the target class: OpenSystemSetting's intent
            // prints "[android] activity android.settings.SETTINGS".
            print("[android] activity " + (intent.getAction() != null ? intent.getAction() : intent.getComponent().getClassName()));
        }
        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : shadowOf(notifications).getActiveNotifications()) {
            if (sShownNotifications.add(posted.getNotification())) {
                print("[android] notification " + posted.getId() + " " + shadowOf(posted.getNotification()).getContentText());
            }
        }
    }

    private Promise promise(String name, Answer answer) {
        return new Promise() {
            @Override
            public void resolve(Object value) {
                settle("resolve", null, value);
            }

            @Override
            public void reject(String message) {
                // The message is kept as the code, so reject("E_X") reads as code E_X with a null
                // value.
                settle("reject", message, null);
            }

            @Override
            public void reject(String code, Throwable throwable) {
                settle("reject", code, throwable);
            }

            @Override
            public void reject(String code, WritableMap userInfo) {
                settle("reject", code, userInfo);
            }

            private void settle(String outcome, String code, Object value) {
                // outcome is written last, so a thread that sees it set also sees code and value
                // through the volatile writes.
                answer.code = code;
                answer.value = value;
                answer.outcome = outcome;
                print(outcome + " " + name + (code == null ? "" : " " + code) + " " + value);
            }
        };
    }

    private static void print(String line) {
        if (sOut != null) {
            sOut.println(line);
        }
    }
}
