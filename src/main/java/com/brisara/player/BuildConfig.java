package com.brisara.player;

/**
 * Build settings. The server's base URL can be pointed elsewhere (e.g. at the stand-in server) with
 * the system property dooh.api.base, read once at start.
 */
public final class BuildConfig {
    public static final String API_BASE_URL = System.getProperty("dooh.api.base", "https://dooh-api.example/api/");
}
