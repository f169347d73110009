package com.raltatec.ourphotoalbum.c;

import com.raltatec.ourphotoalbum.DebugToggle;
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
}
