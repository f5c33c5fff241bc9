/*
 * Builds the OkHttpClient used for the API, with fixed timeouts and interceptors added in order:
 * no-cache headers, auth headers, then ServerClockInterceptor when a Context is given. It then
 * installs a trust manager that validates certificates against server time, and pins a certificate
 * only for one fixed host. create is the entry point. Each apply method leaves the builder on
 * platform defaults when its setup cannot be done.
 */
package app.network;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import okhttp3.CertificatePinner;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public final class RetrofitClientFactory {
    /**
     * Pins are applied only when the base URL's host equals this name, ignoring case.
     */
    private static final String PINNED_HOST = "dooh-api.example";

    public static void applyCertificatePins(
            OkHttpClient.Builder builder,
            String apiBaseUrl) {
        HttpUrl httpUrl = null;
        String domain = null;

        // Parsuj URL i wyciągnij domenę
        String trimmedUrl = StringsKt.trim(apiBaseUrl).toString();
        try {
            // HttpUrl.parse returns null for text that is not a valid http or https URL, which
            // also leaves domain null and skips pinning.
            httpUrl = HttpUrl.parse(trimmedUrl);
        } catch (IllegalArgumentException e) {
            // not a valid URL: no pins are applied
        }
        // The pin belongs to the signage server's host; another base URL (a stand-in) gets none.
        if (httpUrl != null && httpUrl.host() != null && httpUrl.host().equalsIgnoreCase(PINNED_HOST)) {
            domain = httpUrl.host().toLowerCase(Locale.ROOT);
        }

        // Buduj CertificatePinner tylko dla domeny API
        CertificatePinner pinnerToApply = null;

        if (domain != null) {
            String pins = "sha256/UuekqVwchXdnTw488SzhcjCMP82ACxo1dCpT9JSyCa0=";
            // The pin text is split on commas and semicolons, trimmed, and empty entries dropped,
            // so text like "a, ;b" yields two pins.
            List<String> splitPins = StringsKt.split(pins, new char[]{',', ';'}, false, 0);
            ArrayList<String> pinList = new ArrayList<>(splitPins.size());

            for (String pin : splitPins) {
                pinList.add(StringsKt.trim(pin).toString());
            }

            // Filtrowanie pustych pinow
            ArrayList<String> validPins = new ArrayList<>();
            for (String pin : pinList) {
                if (pin.length() > 0) {
                    validPins.add(pin);
                }
            }

            if (!validPins.isEmpty()) {
                // Buduj liste SPKI
                CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();

                for (String pin : validPins) {
                    String dashedPin;
                    // A pin lacking the sha256/ prefix, checked ignoring case, gets one, because
                    // CertificatePinner requires the algorithm prefix.
                    if (StringsKt.startsWith(pin, "sha256/", true)) {
                        dashedPin = pin;
                    } else {
                        dashedPin = "sha256/".concat(pin);
                    }
                    // Pins the exact host only, with no wildcard pattern, so subdomains are not
                    // covered.
                    pinnerBuilder.add(domain, dashedPin);
                }

                // Utwórz CertificatePinner bez wildcardów
                pinnerToApply = pinnerBuilder.build();
            }
        }

        // With no valid pins, the builder is left without a pinner from this method.
        if (pinnerToApply != null) {
            builder.certificatePinner(pinnerToApply);
        }
    }

    public static void applyServerClockTrust(OkHttpClient.Builder builder) {
        try {
            ServerClockTrustManager serverClockManager = ServerClockTrustManager.create();

            // create returns null when the platform trust manager cannot be built; the client then
            // keeps OkHttp's default TLS setup.
            if (serverClockManager == null) {
                Log.w("RetrofitClient", "Could not create ServerClockTrustManager, using platform default");
                return;
            }

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(
                    null,
                    new ServerClockTrustManager[]{serverClockManager},
                    new SecureRandom()
            );

            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            // OkHttp needs the trust manager that backs the socket factory, so both are passed
            // together.
            builder.sslSocketFactory(sslSocketFactory, serverClockManager);

            Log.d("RetrofitClient", "ServerClockTrustManager applied to OkHttp client");

        } catch (Exception e) {
            // Any failure is logged and swallowed, so the client still builds with platform TLS
            // validation.
            Log.e("RetrofitClient", "Failed to apply ServerClockTrustManager: " + e.getMessage(), e);
        }
    }

    public static OkHttpClient create(
            String baseUrl,
            Function0 tokenProvider,
            Function0 deviceIdProvider,
            Context optionalContext) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.connectTimeout(30L, TimeUnit.SECONDS);

        builder.readTimeout(60L, TimeUnit.SECONDS);

        builder.writeTimeout(30L, TimeUnit.SECONDS);

        // Application interceptors run in the order added, so requests get the no-cache headers
        // first, then auth headers, then the ServerClockInterceptor.
        builder.addInterceptor(new NoCacheInterceptor());
        // Mode 0 adds auth headers to every request on the base host, not only device media paths.
        builder.addInterceptor(new AuthInterceptor(tokenProvider, deviceIdProvider, baseUrl, 0));

        if (optionalContext != null) {
            builder.addInterceptor(new ServerClockInterceptor(optionalContext));
        }

        // Trust setup comes before pinning; each writes a separate builder setting, so the order
        // only affects logging.
        applyServerClockTrust(builder);
        applyCertificatePins(builder, baseUrl);

        return builder.build();
    }
}
