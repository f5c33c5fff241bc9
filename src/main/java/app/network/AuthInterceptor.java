/*
 * OkHttp interceptor that adds an Authorization bearer header, plus x-device-id when the device id
 * is non-blank. It acts only on requests whose scheme, host (ignoring case) and port match the
 * configured base URL. Requests made while the token is null or blank, and requests to other
 * hosts, pass through unchanged. Both values are fetched from the supplied functions on every
 * request. A token change therefore applies to the next call without rebuilding the client.
 */
package app.network;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the bearer token and the device id to requests aimed at the API host.
 * Mode 0 covers every such request; any other mode only paths where a "device"
 * segment is followed by "media".
 */
public final class AuthInterceptor implements Interceptor {

    public final int mode;
    /**
     * Invoked on every intercept and cast to String, so it must return a String or null.
     */
    public final Function0 tokenProvider;
    public final Function0 deviceIdProvider;
    public final HttpUrl baseUrl;

    public AuthInterceptor(Function0 tokenProvider, Function0 deviceIdProvider, String apiBaseUrl, int mode) {
        this.mode = mode;
        this.tokenProvider = tokenProvider;
        this.deviceIdProvider = deviceIdProvider;
        HttpUrl parsedBaseUrl = null;
        try {
            parsedBaseUrl = HttpUrl.get(apiBaseUrl);
        } catch (IllegalArgumentException e) {
            // invalid base URL: headers are never added
        }
        // Only scheme, host and port of this URL are compared later; its path is ignored, so any
        // path on that host matches.
        this.baseUrl = parsedBaseUrl;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws java.io.IOException {
        switch (mode) {
            case 0: {
                Request originalRequest = chain.request();
                String token = (String) this.tokenProvider.invoke();
                String deviceId = (String) this.deviceIdProvider.invoke();

                // Sprawdź czy token istnieje i czy URL pasuje
                if (token != null && !StringsKt.isBlank(token)) {
                    HttpUrl requestUrl = originalRequest.url();
                    HttpUrl baseUrlLocal = this.baseUrl;
                    if (baseUrlLocal != null
                            && Intrinsics.areEqual(requestUrl.scheme(), baseUrlLocal.scheme())
                            && StringsKt.equals(requestUrl.host(), baseUrlLocal.host(), true)
                            && requestUrl.port() == baseUrlLocal.port()) {
                        Request.Builder builder = originalRequest.newBuilder();

                        // Dodaj nagłówek Authorization
                        builder.header("Authorization", "Bearer ".concat(token));

                        // Dodaj nagłówek x-device-id jeśli istnieje i nie jest puste
                        if (deviceId != null && !StringsKt.isBlank(deviceId)) {
                            builder.header("x-device-id", deviceId);
                        }
                        return chain.proceed(builder.build());
                    }
                }
                // Reached when the token is missing or blank, or the URL is not on the base host;
                // the request goes on untouched.
                return chain.proceed(originalRequest);
            }
            default: {
                Request originalRequest = chain.request();
                String token = (String) this.tokenProvider.invoke();

                if (token != null && !StringsKt.isBlank(token)) {
                    HttpUrl requestUrl = originalRequest.url();
                    HttpUrl baseUrlLocal = this.baseUrl;
                    if (baseUrlLocal != null
                            && Intrinsics.areEqual(requestUrl.scheme(), baseUrlLocal.scheme())
                            && StringsKt.equals(requestUrl.host(), baseUrlLocal.host(), true)
                            && requestUrl.port() == baseUrlLocal.port()) {
                        List<String> pathSegments = requestUrl.pathSegments();
                        // indexOf checks only the first "device" segment. For example,
                        // /v1/device/media/42 matches, /v1/device/config does not, and
                        // /device/x/device/media does not.
                        int deviceIndex = pathSegments.indexOf("device");
                        if (deviceIndex >= 0) {
                            int nextIndex = deviceIndex + 1;
                            if (nextIndex < pathSegments.size() && Intrinsics.areEqual(pathSegments.get(nextIndex), "media")) {
                                // In this mode the device id is fetched only after the path has
                                // matched, so the provider is not called for other requests.
                                String deviceId = (String) this.deviceIdProvider.invoke();
                                Request.Builder builder = originalRequest.newBuilder();

                                // Dodaj nagłówek Authorization
                                builder.header("Authorization", "Bearer ".concat(token));

                                // Dodaj nagłówek x-device-id jeśli istnieje i nie jest puste
                                if (deviceId != null && !StringsKt.isBlank(deviceId)) {
                                    builder.header("x-device-id", deviceId);
                                }
                                return chain.proceed(builder.build());
                            }
                        }
                    }
                }
                // Any request that fails a check above proceeds without added headers.
                return chain.proceed(originalRequest);
            }
        }
    }
}
