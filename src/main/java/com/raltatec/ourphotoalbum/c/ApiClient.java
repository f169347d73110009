package com.raltatec.ourphotoalbum.c;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.DebugToggle;
import com.raltatec.ourphotoalbum.android.utils.b.ResultCallback;
import com.raltatec.ourphotoalbum.request.SimpleTemplate;

import java.util.HashMap;
import java.util.Map;

public final class ApiClient {

    /**
     * Eager singleton built when the class loads, so the base URL stays fixed for the whole
     * process.
     */
    private static final ApiClient INSTANCE = new ApiClient();

    public SimpleTemplate client;

    /**
     * Static map shared by every caller.
     */
    public static final Map<String, String> cache = new HashMap<>();

    private ApiClient() {
        DebugToggle.isEnabled();
        String baseURL = "https://api.photoalbum.example/";
        client = new SimpleTemplate(baseURL);
    }

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    /**
     * The response is the short token as a JSON string. It is cached for the long token and then
     * handed on; an empty answer throws, so the request's error listener falls back.
     */
    public static void onShortTokenResponse(String token, ResultCallback<String> onSuccess, String response) {
        String shortToken = AppConfig.gson.fromJson(response, String.class);
        if (shortToken == null || shortToken.trim().isEmpty()) {
            throw new IllegalStateException("No short token in response: " + response);
        }
        cache.put(token, shortToken.trim());
        onSuccess.onResult(shortToken.trim());
    }
}
