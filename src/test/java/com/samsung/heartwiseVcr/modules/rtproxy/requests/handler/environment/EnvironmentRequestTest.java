/*
 * Exercises the environment request handler through JsSide.request(), with each request built by
 * environment(). Tenant files are laid by StandInBackend in a temporary S3 folder, whose path the
 * app reads from the aws.s3.folder property. A providerList read lists a bucket's tenants and
 * stores them in the providers table. A patientProvider write saves a remote config file, which
 * HttpDataManager uses for its endpoints now and after a simulated restart. The answers are
 * checked by outcome, by code as a decimal string, and by message text, and failed writes must
 * leave no config file behind.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.requests.handler.environment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.samsung.heartwiseVcr.JsSide;
import com.samsung.heartwiseVcr.MainActivity;
import com.samsung.heartwiseVcr.MainApplication;
import com.samsung.heartwiseVcr.data.db.HWDatabase;
import com.samsung.heartwiseVcr.data.network.HttpConstants;
import com.samsung.heartwiseVcr.data.network.HttpDataManager;
import com.samsung.heartwiseVcr.data.network.request.steps.StepSyncRequest;
import com.samsung.heartwiseVcr.data.model.Authentication;
import com.samsung.heartwiseVcr.standin.StandInBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * M1 providerList read and M2 patientProvider write: tenant files from the S3 folder, answers
 * through the promise.
 */
@RunWith(RobolectricTestRunner.class)
public class EnvironmentRequestTest {

    private StandInBackend mBackend;
    /**
     * A fresh temporary folder for each test, so tenant files from one test are never seen by
     * another.
     */
    private File mS3Folder;
    private JsSide mJs;

    @Before
    public void setUp() throws Exception {
        mBackend = new StandInBackend("token-1");
        mS3Folder = Files.createTempDirectory("s3").toFile();
        System.setProperty("aws.s3.folder", mS3Folder.getPath());
        // Built with a set-up MainActivity, unlike the message tests that pass null.
        mJs = new JsSide((MainApplication) RuntimeEnvironment.getApplication(),
                Robolectric.buildActivity(MainActivity.class).setup().get(), null);
    }

    @After
    public void tearDown() {
        // Stopped after every test, even after a failed assertion.
        mBackend.stop();
    }

    @Test
    public void providerListIsReadFromTheEnvironmentsBucketAndStored() throws Exception {
        StandInBackend.layTenantFiles(mS3Folder, "heartwise-tenants-uat", "clinic-uat", mBackend.baseUrl());

        // The payload is a JSON string inside the body, not a nested object.
        JsSide.Answer answer = environment("providerList", "read", "{\"name\":\"UAT\"}");

        assertEquals("resolve", answer.outcome);
        JsonObject tenant = JsonParser.parseString((String) answer.value).getAsJsonObject()
                .getAsJsonArray("body").get(0).getAsJsonObject();
        assertEquals("clinic-uat", tenant.get("tenantId").getAsString());
        try (Cursor cursor = HWDatabase.getInstance().getOpenHelper().getReadableDatabase()
                .query("SELECT tenant_id, tenant_environment FROM providers")) {
            assertTrue(cursor.moveToFirst());
            assertEquals("clinic-uat", cursor.getString(0));
            assertEquals("UAT", cursor.getString(1));
            // Exactly one tenant row: the UAT one laid above.
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void unknownEnvironmentReadsProdAndMissingTenantFilesAreErrors() throws Exception {
        StandInBackend.layTenantFiles(mS3Folder, "heartwise-tenants-prod-uw2", "clinic-prod", mBackend.baseUrl());

        // No bucket exists for MOON, yet the read resolves with the prod tenant: an unknown name
        // is read as PROD.
        JsSide.Answer unknown = environment("providerList", "read", "{\"name\":\"MOON\"}");
        assertEquals("resolve", unknown.outcome);
        assertTrue(unknown.value.toString().contains("clinic-prod"));

        // PRE names a known environment whose bucket holds nothing here, so the read fails with
        // 500 instead of falling back.
        JsSide.Answer missing = environment("providerList", "read", "{\"name\":\"PRE\"}");
        assertEquals("reject", missing.outcome);
        assertEquals("500.0", missing.code);

        // The UAT bucket has no object for tenant nowhere, so the write is rejected with 500 and
        // the bucket and key named in the message.
        JsSide.Answer noTenant = environment("patientProvider", "write",
                "{\"tenantEnvironment\":\"UAT\",\"tenantId\":\"nowhere\"}");
        assertEquals("reject", noTenant.outcome);
        assertEquals("500.0", noTenant.code);
        assertTrue(noTenant.value.toString(), noTenant.value.toString().contains("heartwise-tenants-uat holds no object with the key nowhere"));
        // A failed write leaves no remote config file behind.
        assertFalse(new File(HttpConstants.getRemoteConfigFilePath()).exists());
    }

    @Test
    public void patientProviderWritesTheRemoteConfigAndPointsTheEndpointsAtTheTenantsServer() throws Exception {
        StandInBackend.layTenantFiles(mS3Folder, "heartwise-tenants-spre", "clinic-qa", mBackend.baseUrl());

        // LABQA is answered from the spre bucket, since the tenant files were laid there.
        JsSide.Answer answer = environment("patientProvider", "write",
                "{\"tenantEnvironment\":\"LABQA\",\"tenantId\":\"clinic-qa\"}");

        assertEquals("resolve", answer.outcome);
        JsonObject config = JsonParser.parseString(new String(Files.readAllBytes(
                new File(HttpConstants.getRemoteConfigFilePath()).toPath()))).getAsJsonObject();
        assertEquals(mBackend.baseUrl(), config.get("base_url").getAsString());
        assertEquals("clinic-qa", config.get("client_id").getAsString());

        Authentication authentication = new Authentication();
        authentication.setAccessToken("token-1");
        authentication.setTrialId("trial-1");
        StepSyncRequest steps = new StepSyncRequest();
        steps.setStepIntervalList(new ArrayList<>());
        // A steps upload with an empty interval list proves the endpoints now reach the backend:
        // it answers 200 and records one pedometer body.
        assertEquals(200, (int) HttpDataManager.getInstance().putSteps(authentication, "watch-uuid", steps).blockingGet());
        assertEquals(1, mBackend.received("pedometer").size());

        // The next start reads the saved file: its endpoints, and the user stays signed in.
        assertEquals(200, (int) restartedHttpDataManager().putSteps(authentication, "watch-uuid", steps).blockingGet());
        // The restarted manager reached the same backend from the saved file alone.
        assertEquals(2, mBackend.received("pedometer").size());
        JsSide.idleFor(200);
        // A zero timeout checks only events already delivered after a short idle, so no unauth may
        // have been raised.
        assertNull(mJs.waitForEvent("unauth", 0));
        // An empty saved file gives no endpoints, and the user is asked to sign in again.
        Files.write(new File(HttpConstants.getRemoteConfigFilePath()).toPath(), new byte[0]);
        // An empty file leaves the new manager uninitialized, and the app then raises unauth.
        assertFalse(restartedHttpDataManager().isInitialized());
        assertNotNull(mJs.waitForEvent("unauth", 5000));
    }

    @Test
    public void badActionsPayloadsAndEndpointsAreRejectedWith400() {
        // Each row holds endpoint, action, payload, and a text the rejection message must contain.
        // The cases cover wrong actions, an empty or missing field, a payload that is not JSON,
        // and an unknown endpoint.
        String[][] requests = {
                {"providerList", "write", "{\"name\":\"UAT\"}", "cannot handle action write"},
                {"providerList", "read", "{\"name\":\"\"}", "bad payload"},
                {"patientProvider", "read", "{\"tenantEnvironment\":\"UAT\",\"tenantId\":\"x\"}", "cannot handle action read"},
                {"patientProvider", "delete", "{\"tenantEnvironment\":\"UAT\",\"tenantId\":\"x\"}", "cannot handle action delete"},
                {"patientProvider", "write", "{\"tenantEnvironment\":\"UAT\"}", "bad payload"},
                {"patientProvider", "write", "{\"tenantId\":\"x\"}", "bad payload"},
                {"patientProvider", "write", "not json", "bad payload"},
                {"tenants", "read", "{}", "Endpoint tenants does not exist"}};
        for (String[] request : requests) {
            JsSide.Answer answer = environment(request[0], request[1], request[2]);
            // The endpoint and action are used as the assertion message, so a failure names the
            // row that failed.
            assertEquals(request[0] + " " + request[1], "reject", answer.outcome);
            assertEquals("400.0", answer.code);
            assertTrue(answer.value.toString(), answer.value.toString().contains(request[3]));
        }
        // None of the rejected writes may create a config file.
        assertFalse(new File(HttpConstants.getRemoteConfigFilePath()).exists());
    }

    /**
     * HttpDataManager as the next start of the app creates it.
     */
    private static HttpDataManager restartedHttpDataManager() throws Exception {
        Field instance = HttpDataManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // Clears the static instance so that getInstance() builds a new manager from the saved
        // config file, as a new app start would.
        instance.set(null, null);
        return HttpDataManager.getInstance();
    }

    private JsSide.Answer environment(String endpoint, String action, String payload) {
        JsonObject body = new JsonObject();
        body.addProperty("endpoint", endpoint);
        body.addProperty("action", action);
        // Gson escapes the payload as a string value, so malformed payloads such as not json reach
        // the handler unchanged.
        body.addProperty("payload", payload);
        JsonObject request = new JsonObject();
        request.addProperty("type", "environment");
        request.add("body", body);
        return mJs.request(request.toString());
    }
}
