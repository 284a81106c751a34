// Stand-in for com.telmera.mavi.network.MaviAPIClient of the maker's Mavi version library (not served);
// written from its callers: asks the version service
// GET https://version.mavi-service.example/v1/version?appId=&version=&platform=&environment=
// off the main thread, stores the answer, broadcasts it ("MAVI_RESPONSE" with extra "MAVI_RESPONSE_EXTRA",
// limited to the app's own package) and answers the listener on the main thread.
package com.telmera.mavi.network;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.telmera.mavi.client.MaviInitializer;
import com.telmera.mavi.client.MaviRequestListener;
import com.telmera.mavi.storage.MaviDataStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class MaviAPIClient {

    public static final String ACTION_MAVI_RESPONSE = "MAVI_RESPONSE";
    public static final String EXTRA_MAVI_RESPONSE = "MAVI_RESPONSE_EXTRA";

    private static final String TAG = "MaviAPIClient";
    private static final String VERSION_URL = "https://version.mavi-service.example/v1/version";
    private static final int TIMEOUT_MS = 15000;

    private MaviInitializer initializer;

    public MaviAPIClient initialise(MaviInitializer maviInitializer) {
        this.initializer = maviInitializer;
        return this;
    }

    public void makeRequest() {
        if (initializer == null) {
            throw new IllegalStateException("initialise must be called before makeRequest");
        }
        final MaviInitializer init = initializer;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                MaviResponse response = null;
                try {
                    response = fetch(init);
                } catch (IOException | JSONException e) {
                    Log.w(TAG, "Version request failed", e);
                }
                final MaviResponse result = response;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(init, result);
                    }
                });
            }
        }, "mavi-request").start();
    }

    private static MaviResponse fetch(MaviInitializer init) throws IOException, JSONException {
        String url = Uri.parse(VERSION_URL).buildUpon()
                .appendQueryParameter("appId", nonNull(init.getAppIdentifier()))
                .appendQueryParameter("version", nonNull(init.getAppVersion()))
                .appendQueryParameter("platform", nonNull(init.getPlatform()))
                .appendQueryParameter("environment", nonNull(init.getEnvironment()))
                .build().toString();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Version service answered HTTP " + code);
            }
            return MaviResponse.fromJson(new JSONObject(readAll(connection.getInputStream())));
        } finally {
            connection.disconnect();
        }
    }

    private static void deliver(MaviInitializer init, MaviResponse response) {
        MaviRequestListener listener = init.getClient();
        if (response == null) {
            if (listener != null) {
                listener.onCallFail();
            }
            return;
        }
        Context context = init.getContext();
        MaviDataStore.setVersionInfo(response, context);
        Intent intent = new Intent(ACTION_MAVI_RESPONSE);
        // The app's receivers are registered as not exported; the package keeps the broadcast inside the app.
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MAVI_RESPONSE, response);
        context.sendBroadcast(intent);
        if (listener != null) {
            listener.onCallSuccess(response);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
