package com.samsung.heartwiseVcr;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;

import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.samsung.heartwiseVcr.data.db.SettingsStorage;
import com.samsung.heartwiseVcr.standin.StandInBackend;
import com.samsung.heartwiseVcr.standin.StandInStore;
import com.samsung.heartwiseVcr.standin.StandInWatch;
import com.samsung.heartwiseVcr.standin.WatchInfo;
import com.samsung.heartwiseVcr.standin.WatchSyncData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.TimeZone;

/**
 * The start: plays React Native and its JavaScript for one script. Run it with
 * {@code mvn test -Dtest=JsRunner -Dscript=examples/start.script}. It starts the replacement backend,
 * the S3 folder, the firmware store and the stand-in watch, takes HeartWiseHost from the running
 * MainApplication, creates and initializes the packages' modules, then replays the script line by
 * line and prints every event and answer. Script lines:
 * send JSON | request JSON | call MODULE METHOD [ARG...] | constants MODULE | wait SECONDS |
 * timezone ZONE | tenant BUCKET TENANT_ID | firmware VERSION SIZE | watch sync | watch steps COUNT |
 * watch drop.
 */
@RunWith(RobolectricTestRunner.class)
public class JsRunner {

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script");
        assertNotNull("give the script: -Dscript=<file>", script);

        StandInBackend backend = new StandInBackend(System.getProperty("token", "token-1"));
        File s3Folder = Files.createTempDirectory("s3").toFile();
        System.setProperty("aws.s3.folder", s3Folder.getPath());

        MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
        StandInStore store = new StandInStore();
        SettingsStorage.saveString(application, "Keys_WEARABLE_UPGRADE_STORE_URL", store.baseUrl());
        // The user grants the location permission that scanning needs.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        StandInWatch watch = new StandInWatch(application,
                WatchInfo.fromFile(System.getProperty("watch", "examples/watch.json")));
        watch.setSyncData(WatchSyncData.fromFile(System.getProperty("watchData", "examples/watch-data.json")));
        watch.start();
        // Every Android device has an ANDROID_ID; Robolectric sets none.
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID,
                System.getProperty("androidId", "5e0c7a91d3f2b864"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        JsSide js = new JsSide(application, activity, System.out);

        for (String line : Files.readAllLines(new File(script).toPath())) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split("\\s+");
            String rest = line.substring(words[0].length()).trim();
            switch (words[0]) {
                case "send":
                    js.sendMessage(rest);
                    break;
                case "request":
                    js.request(rest);
                    break;
                case "call":
                    js.call(words[1], words[2], Arrays.copyOfRange(words, 3, words.length));
                    break;
                case "constants":
                    System.out.println("constants " + words[1] + " "
                            + ((ReactContextBaseJavaModule) js.module(words[1])).getConstants());
                    break;
                case "wait":
                    JsSide.idleFor((long) (Double.parseDouble(words[1]) * 1000));
                    break;
                case "timezone":
                    // As when the user changes the zone: it is set, then the system broadcasts it.
                    TimeZone.setDefault(TimeZone.getTimeZone(words[1]));
                    application.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra(Intent.EXTRA_TIMEZONE, words[1]));
                    JsSide.idle();
                    break;
                case "tenant":
                    StandInBackend.layTenantFiles(s3Folder, words[1], words[2], backend.baseUrl());
                    break;
                case "firmware":
                    byte[] firmware = new byte[Integer.parseInt(words[2])];
                    new Random().nextBytes(firmware);
                    store.addFirmware(words[1], firmware);
                    break;
                case "watch":
                    if (words[1].equals("sync")) {
                        watch.requestSync();
                    } else if (words[1].equals("steps")) {
                        watch.sendLiveSteps(Integer.parseInt(words[2]), (int) (System.currentTimeMillis() / 1000));
                    } else {
                        watch.dropLink();
                    }
                    break;
                default:
                    throw new IllegalArgumentException("unknown script line: " + line);
            }
        }
        watch.stop();
        store.stop();
        backend.stop();
    }
}
