package app.network;

import androidx.lifecycle.y0_2;

import ad.schedule.cache.k_2;

import e6.f0_2;
import e6.s_2;
import e6.t_2;
import e6.u_2;

import java.util.ArrayList;

import t5.n_2;

/**
 * Adds the bearer token and the device id to requests aimed at the API host.
 * Mode 0 covers every such request; any other mode only paths where a "device"
 * segment is followed by "media".
 */
public final class AuthInterceptor implements u_2 {

    public final int mode;
    public final l5.a_2 tokenProvider;
    public final l5.a_2 deviceIdProvider;
    public final t_2 baseUrl;

    public AuthInterceptor(l5.a_2 tokenProvider, l5.a_2 deviceIdProvider, String apiBaseUrl, int mode) {
        this.mode = mode;
        this.tokenProvider = tokenProvider;
        this.deviceIdProvider = deviceIdProvider;
        t_2 parsedBaseUrl = null;
        try {
            s_2 urlBuilder = new s_2();
            urlBuilder.c(null, apiBaseUrl);
            parsedBaseUrl = urlBuilder.a();
        } catch (IllegalArgumentException e) {
            // invalid base URL: headers are never added
        }
        this.baseUrl = parsedBaseUrl;
    }

    @Override
    public final f0_2 a(j6.g_2 chain) {
        switch (mode) {
            case 0: {
                k_2 originalRequest = chain.e;
                String token = (String) this.tokenProvider.b();
                String deviceId = (String) this.deviceIdProvider.b();

                // Sprawdź czy token istnieje i czy URL pasuje
                if (token != null && !t5.f_2.Z(token)) {
                    t_2 requestUrl = (t_2) originalRequest.b;
                    t_2 baseUrlLocal = this.baseUrl;
                    if (baseUrlLocal != null
                            && m5.h_2.a(requestUrl.a, baseUrlLocal.a)
                            && n_2.N(requestUrl.d, baseUrlLocal.d)
                            && requestUrl.e == baseUrlLocal.e) {
                        y0_2 builder = originalRequest.i();

                        // Dodaj nagłówek Authorization
                        builder.n("Authorization", "Bearer ".concat(token));

                        // Dodaj nagłówek x-device-id jeśli istnieje i nie jest puste
                        if (deviceId != null && !t5.f_2.Z(deviceId)) {
                            builder.n("x-device-id", deviceId);
                        }
                        return chain.b(builder.b());
                    }
                }
                return chain.b(originalRequest);
            }
            default: {
                k_2 originalRequest = chain.e;
                String token = (String) this.tokenProvider.b();

                if (token != null && !t5.f_2.Z(token)) {
                    t_2 requestUrl = (t_2) originalRequest.b;
                    t_2 baseUrlLocal = this.baseUrl;
                    if (baseUrlLocal != null
                            && m5.h_2.a(requestUrl.a, baseUrlLocal.a)
                            && n_2.N(requestUrl.d, baseUrlLocal.d)
                            && requestUrl.e == baseUrlLocal.e) {
                        ArrayList pathSegments = requestUrl.f;
                        int deviceIndex = pathSegments.indexOf("device");
                        if (deviceIndex >= 0) {
                            int nextIndex = deviceIndex + 1;
                            if (nextIndex < pathSegments.size() && m5.h_2.a(pathSegments.get(nextIndex), "media")) {
                                String deviceId = (String) this.deviceIdProvider.b();
                                y0_2 builder = originalRequest.i();

                                // Dodaj nagłówek Authorization
                                builder.n("Authorization", "Bearer ".concat(token));

                                // Dodaj nagłówek x-device-id jeśli istnieje i nie jest puste
                                if (deviceId != null && !t5.f_2.Z(deviceId)) {
                                    builder.n("x-device-id", deviceId);
                                }
                                return chain.b(builder.b());
                            }
                        }
                    }
                }
                return chain.b(originalRequest);
            }
        }
    }
}
