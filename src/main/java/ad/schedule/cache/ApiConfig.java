/*
 * Holds the API base URL from the build config and the host parsed from it. It also holds the CDN
 * host suffixes whose media downloads are sent through that API instead of straight to the CDN.
 */
package ad.schedule.cache;

import com.brisara.player.BuildConfig;

import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.HttpUrl;

public final class ApiConfig {
    public static final Set DEFAULT_PROXY_HOST_SUFFIXES = SetsKt.setOf(new String[]{".b-cdn.net", ".bunnycdn.com"});
    public final String baseUrl;
    public final Set proxyHostSuffixes;
    public final String proxyHost;

    public ApiConfig() {
        Intrinsics.checkNotNullParameter(DEFAULT_PROXY_HOST_SUFFIXES, "proxyHostSuffixes");
        this.baseUrl = BuildConfig.API_BASE_URL;
        this.proxyHostSuffixes = DEFAULT_PROXY_HOST_SUFFIXES;
        // proxyHost is "" when the base URL cannot be parsed.
        this.proxyHost = hostOf(BuildConfig.API_BASE_URL);
    }

    /** Lower-case host of the URL, or "" when it cannot be parsed. */
    public static String hostOf(String url) {
        // `HttpUrl.parse` returns null for malformed or non-http(s) input.
        HttpUrl parsed = HttpUrl.parse(url);
        return parsed == null ? "" : parsed.host();
    }
}
