package com.samsung.heartwiseVcr.standin;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the app's backend (base path /cardiacrehab-v2/r1/: devices/activation,
 * dropbox/{trialId}, analytics, activity/sensor, pedometer) on 127.0.0.1. It checks the bearer
 * token, assigns watch ids, keeps and prints every body it accepts and answers from it.
 * layTenantFiles writes the S3 objects (tenants_list.json, tenant_base_config.json) that lead the
 * app here.
 */
public class StandInBackend {

    /*****  STATIC MEMBERS *****/

    private static final String BASE_PATH = "/cardiacrehab-v2/r1/";

    /**
     * Adds the tenant to <folder>/<bucket>/tenants_list.json and writes
     * <folder>/<bucket>/<tenantId>/tenant_base_config.json pointing at baseUrl (a baseUrl() value).
     * The tenant's environment is the one whose bucket this is in EnvironmentRequestHandler.
     * Returns folder, the value for the "aws.s3.folder" system property.
     */
    public static File layTenantFiles(File folder, String bucket, String tenantId, String baseUrl) throws IOException {
        String environment;
        switch (bucket) {
            case "heartwise-tenants-preprod-ue1":
                environment = "PRE";
                break;
            case "heartwise-tenants-uat":
                environment = "UAT";
                break;
            case "heartwise-tenants-spre":
                environment = "LABQA";
                break;
            default:
                environment = "PROD";
                break;
        }

        JsonObject tenant = new JsonObject();
        tenant.addProperty("tenantId", tenantId);
        tenant.addProperty("tenantName", tenantId);
        tenant.addProperty("tenantEnvironment", environment);
        // A bucket's list keeps the tenants laid before.
        File listFile = new File(folder, bucket + File.separator + "tenants_list.json");
        JsonArray tenants = listFile.exists() ? JsonParser.parseString(new String(Files.readAllBytes(listFile.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("tenants") : new JsonArray();
        tenants.add(tenant);
        JsonObject tenantsList = new JsonObject();
        tenantsList.add("tenants", tenants);

        JsonObject config = new JsonObject();
        config.addProperty("environment", environment.toLowerCase());
        config.addProperty("auth_url", baseUrl + "/login");
        config.addProperty("base_url", baseUrl);
        config.addProperty("client_id", tenantId);

        File tenantFolder = new File(folder, bucket + File.separator + tenantId);
        tenantFolder.mkdirs();
        Files.write(listFile.toPath(),
                tenantsList.toString().getBytes(StandardCharsets.UTF_8));
        Files.write(new File(tenantFolder, "tenant_base_config.json").toPath(),
                config.toString().getBytes(StandardCharsets.UTF_8));
        return folder;
    }

    /*****  INSTANCE MEMBERS *****/

    private final HttpServer mServer;
    private volatile String mToken;
    private final Map<String, List<String>> mReceived = new HashMap<>();
    private final Map<String, String> mUuids = new HashMap<>();

    public StandInBackend(String token) throws IOException {
        mToken = token;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext(BASE_PATH, this::handle);
        mServer.start();
    }

    /**
     * The access token accepted from now on, as "Bearer <token>".
     */
    public void setToken(String token) {
        mToken = token;
    }

    /**
     * "http://127.0.0.1:<port>", without a trailing slash: the app appends "/cardiacrehab-v2/r1/"
     * to the base_url of remote_config.json.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /**
     * Bodies accepted so far for an endpoint: "devices/activation", "dropbox", "analytics",
     * "activity/sensor" or "pedometer".
     */
    public synchronized List<String> received(String endpoint) {
        return new ArrayList<>(mReceived.getOrDefault(endpoint, new ArrayList<>()));
    }

    /**
     * Waits until the endpoint has accepted count bodies; on the main looper's thread it keeps
     * idling that looper meanwhile. Returns whether they arrived in time.
     */
    public boolean waitFor(String endpoint, int count, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (received(endpoint).size() < count) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            if (Looper.getMainLooper() != null && Looper.getMainLooper().isCurrentThread()) {
                ShadowLooper.idleMainLooper();
            }
            Thread.sleep(20);
        }
        return true;
    }

    /**
     * The id given to a watch serial number, or null if it was never activated here.
     */
    public synchronized String uuidOf(String serialNumber) {
        return mUuids.get(serialNumber);
    }

    public void stop() {
        mServer.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("[server] " + method + " " + path + (query == null ? "" : "?" + query) + " " + body);

        if (!("Bearer " + mToken).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, error(401));
            return;
        }

        String endpoint = path.substring(BASE_PATH.length());
        String trialId = getQueryParameter(query, "trialId");
        if (endpoint.startsWith("dropbox/")) {
            trialId = endpoint.substring("dropbox/".length());
            endpoint = "dropbox";
        }

        JsonObject answer;
        try {
            JsonElement request = JsonParser.parseString(body);
            switch (method + " " + endpoint) {
                case "POST devices/activation":
                    answer = activate(request.getAsJsonObject());
                    break;
                case "PUT dropbox":
                    answer = new JsonObject();
                    answer.addProperty("trialId", trialId);
                    answer.addProperty("contentSize", request.getAsJsonObject().getAsJsonObject("content").size());
                    break;
                case "POST analytics":
                    answer = analytics(request.getAsJsonObject());
                    break;
                case "PUT activity/sensor":
                    answer = activity(request.getAsJsonObject());
                    break;
                case "PUT pedometer":
                    answer = new JsonObject();
                    answer.addProperty("trialId", trialId);
                    answer.addProperty("stepsData", request.getAsJsonObject().getAsJsonArray("stepsData").size());
                    break;
                default:
                    send(exchange, 404, error(404));
                    return;
            }
        } catch (RuntimeException e) {
            send(exchange, 400, error(400));
            return;
        }

        mReceived.computeIfAbsent(endpoint, key -> new ArrayList<>()).add(body);
        send(exchange, 200, answer);
    }

    /**
     * One id per serial number: a watch activated again gets the id it got before.
     */
    private JsonObject activate(JsonObject request) {
        String serialNumber = request.get("serialNumber").getAsString();
        JsonObject answer = new JsonObject();
        answer.addProperty("uuid", mUuids.computeIfAbsent(serialNumber, key -> UUID.randomUUID().toString()));
        return answer;
    }

    /**
     * {"status":"success","message":{"empty": no events in the request}}, with the event count.
     */
    private JsonObject analytics(JsonObject request) {
        int events = 0;
        for (JsonElement element : request.getAsJsonObject("data").getAsJsonObject("app").getAsJsonArray("elements")) {
            events += element.getAsJsonObject().getAsJsonArray("events").size();
        }
        JsonObject message = new JsonObject();
        message.addProperty("empty", events == 0);
        message.addProperty("events", events);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.add("message", message);
        return answer;
    }

    /**
     * activityId echoes the exercise's clientLocalId; peakHeartRate is the highest heartrate of
     * its hrmData ("0" without samples).
     */
    private JsonObject activity(JsonObject request) {
        int peak = 0;
        if (request.has("hrmData")) {
            for (JsonElement sample : request.getAsJsonArray("hrmData")) {
                peak = Math.max(peak, sample.getAsJsonObject().get("heartrate").getAsInt());
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("activityId", request.get("clientLocalId"));
        answer.addProperty("peakHeartRate", String.valueOf(peak));
        return answer;
    }

    private static JsonObject error(int code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("statusCode", String.valueOf(code));
        return answer;
    }

    private static String getQueryParameter(String rawQuery, String name) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int code, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
