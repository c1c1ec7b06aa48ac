/*
 * Runs a JDK HttpServer on an ephemeral loopback port from construction until stop, sending every
 * request through one synchronized handler that logs it, parses its query into a decoded,
 * insertion-ordered map and dispatches on the path. The two XML endpoints keep their latest
 * parameters and answer from the firmware with the highest version code, which is derived from the
 * dotted version string. The file path serves the stored bytes, with a single byte range giving
 * 206 or 416. A request for any other path, or for a file name not added, gets 404. The shared
 * maps are guarded by the instance lock, so test threads can read them while the server thread
 * writes.
 */
package com.samsung.heartwiseVcr.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for the watch firmware store (the stubUpdateCheck.as / stubDownload.as XML requests
 * and the firmware file download) on 127.0.0.1. The app is pointed at it by saving baseUrl() under
 * the setting "Keys_WEARABLE_UPGRADE_STORE_URL". It answers from the firmware files it is given.
 */
public class StandInStore {

    /*****  STATIC MEMBERS *****/

    private static final String UPDATE_CHECK_PATH = "/jupiter/stub/stubUpdateCheck.as";
    private static final String DOWNLOAD_URI_PATH = "/jupiter/stub/stubDownload.as";
    private static final String FILE_PATH = "/tpk/";

    /**
     * The app's version code: "2.4.90009" gives 2*100000000 + 4*100000 + 90009.
     */
    static long toVersionCode(String version) {
        String[] parts = version.split("\\.");
        return Long.parseLong(parts[0]) * 100000000 + Long.parseLong(parts[1]) * 100000 + Long.parseLong(parts[2]);
    }

    /*****  INSTANCE MEMBERS *****/

    private final HttpServer mServer;
    /**
     * Firmware versions by version code, with their names and contents.
     */
    private final TreeMap<Long, String> mVersions = new TreeMap<>();
    private final Map<String, byte[]> mFiles = new HashMap<>();
    private final Map<String, Map<String, String>> mLastQueries = new HashMap<>();
    private final List<String> mRequests = new ArrayList<>();

    public StandInStore() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /**
     * "http://127.0.0.1:<port>", the value for "Keys_WEARABLE_UPGRADE_STORE_URL".
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public synchronized void addFirmware(String version, byte[] content) {
        mVersions.put(toVersionCode(version), version);
        mFiles.put(version + ".tpk", content);
    }

    public void addFirmware(String version, File file) throws IOException {
        addFirmware(version, Files.readAllBytes(file.toPath()));
    }

    /**
     * Query parameters of the last update check (appId, versionCode, deviceId, gOSVersion, pd ...),
     * or null before the first.
     */
    public synchronized Map<String, String> lastCheckQuery() {
        return mLastQueries.get(UPDATE_CHECK_PATH);
    }

    /**
     * Query parameters of the last download-URI request (appId, stduk, deviceId, pd ...), or null
     * before the first.
     */
    public synchronized Map<String, String> lastDownloadQuery() {
        return mLastQueries.get(DOWNLOAD_URI_PATH);
    }

    /**
     * Every request received, as "GET <path>?<query>" with " Range: <value>" when one was sent.
     */
    public synchronized List<String> requests() {
        return new ArrayList<>(mRequests);
    }

    public void stop() {
        mServer.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String range = exchange.getRequestHeaders().getFirst("Range");
        String line = exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                + (range == null ? "" : " Range: " + range);
        mRequests.add(line);
        System.out.println("[store] " + line);

        Map<String, String> params = parseQuery(query);
        if (UPDATE_CHECK_PATH.equals(path)) {
            mLastQueries.put(path, params);
            sendXml(exchange, checkUpdate(params));
        } else if (DOWNLOAD_URI_PATH.equals(path)) {
            mLastQueries.put(path, params);
            sendXml(exchange, downloadUri(params));
        } else if (path.startsWith(FILE_PATH) && mFiles.containsKey(path.substring(FILE_PATH.length()))) {
            sendFile(exchange, mFiles.get(path.substring(FILE_PATH.length())), range);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    /**
     * resultCode 2 with the newest firmware when it is newer than the versionCode sent (an empty
     * one counts as 0), else 1.
     */
    private String checkUpdate(Map<String, String> params) {
        String versionCode = params.getOrDefault("versionCode", "");
        long current = versionCode.isEmpty() ? 0 : Long.parseLong(versionCode);
        if (mVersions.isEmpty() || mVersions.lastKey() <= current) {
            return "<appId>" + params.get("appId") + "</appId><resultCode>1</resultCode>"
                    + "<resultMsg>no update</resultMsg>";
        }
        String version = mVersions.lastEntry().getValue();
        return "<appId>" + params.get("appId") + "</appId><resultCode>2</resultCode>"
                + "<resultMsg>update available</resultMsg>"
                + "<versionCode>" + mVersions.lastKey() + "</versionCode>"
                + "<versionName>" + version + "</versionName>"
                + "<contentSize>" + mFiles.get(version + ".tpk").length + "</contentSize>";
    }

    /**
     * resultCode 1 with the newest firmware's URI, name and size; 0 when there is no firmware.
     */
    private String downloadUri(Map<String, String> params) {
        if (mVersions.isEmpty()) {
            return "<appId>" + params.get("appId") + "</appId><resultCode>0</resultCode>"
                    + "<resultMsg>no firmware</resultMsg>";
        }
        String version = mVersions.lastEntry().getValue();
        return "<appId>" + params.get("appId") + "</appId><resultCode>1</resultCode>"
                + "<resultMsg>download url generated</resultMsg>"
                + "<downloadURI>" + baseUrl() + FILE_PATH + version + ".tpk</downloadURI>"
                + "<versionCode>" + mVersions.lastKey() + "</versionCode>"
                + "<versionName>" + version + "</versionName>"
                + "<contentSize>" + mFiles.get(version + ".tpk").length + "</contentSize>";
    }

    private void sendXml(HttpExchange exchange, String elements) throws IOException {
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>" + elements + "</result>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * A Range "bytes=<from>-[<to>]" gets 206 with those bytes; without one the whole file is sent.
     */
    private void sendFile(HttpExchange exchange, byte[] content, String range) throws IOException {
        int from = 0;
        int to = content.length - 1;
        boolean partial = range != null && range.startsWith("bytes=");
        if (partial) {
            String[] bounds = range.substring("bytes=".length()).split("-", -1);
            from = Integer.parseInt(bounds[0].trim());
            if (!bounds[1].trim().isEmpty()) {
                to = Math.min(to, Integer.parseInt(bounds[1].trim()));
            }
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + content.length);
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.sendResponseHeaders(partial ? 206 : 200, to - from + 1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content, from, to - from + 1);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
