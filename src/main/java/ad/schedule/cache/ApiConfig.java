package ad.schedule.cache;

import java.util.Set;

public final class ApiConfig {
    /**
     * Hosts ending in these suffixes are routed through the API's media endpoint by the download
     * coroutine.
     */
    public static final Set DEFAULT_PROXY_HOST_SUFFIXES = m6.d_2.E(new String[]{".b-cdn.net", ".bunnycdn.com"});
    public final String baseUrl;
    public final Set proxyHostSuffixes;
    public final String proxyHost;

    public ApiConfig() {
        m5.h_2.e(DEFAULT_PROXY_HOST_SUFFIXES, "proxyHostSuffixes");
        this.baseUrl = "https://dooh-api.example/api/";
        this.proxyHostSuffixes = DEFAULT_PROXY_HOST_SUFFIXES;
        // The API host itself is kept so its own URLs are never proxied back through it.
        this.proxyHost = androidx.lifecycle.o0_2.f("https://dooh-api.example/api/");
    }
}
