package app.network;

import android.content.Context;
import android.util.Log;

import e6.s_2;
import e6.t_2;
import e6.y_2;
import e6.z_2;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import m6.l_2;

import t5.n_2;

import z4.j;

public final class RetrofitClientFactory {
    public static void applyCertificatePins(
            y_2 builder,
            String apiBaseUrl) {
        t_2 httpUrl = null;
        String domain = null;

        // Parsuj URL i wyciągnij domenę
        String trimmedUrl = t5.f_2.h0(apiBaseUrl).toString();
        try {
            s_2 urlBuilder = new s_2();
            urlBuilder.c(null, trimmedUrl);
            httpUrl = urlBuilder.a();
        } catch (IllegalArgumentException e) {
            // not a valid URL: no pins are applied
        }
        if (httpUrl != null && httpUrl.d != null) {
            domain = httpUrl.d.toLowerCase(Locale.ROOT);
        }

        // Buduj CertificatePinner tylko dla domeny API
        e6.h_2 pinnerToApply = null;

        if (domain != null) {
            String pins = "sha256/UuekqVwchXdnTw488SzhcjCMP82ACxo1dCpT9JSyCa0=";
            Iterable pinIterable = t5.f_2.c0(pins, new char[]{',', ';'});
            ArrayList<String> pinList = new ArrayList<>(j.O(pinIterable));

            for (String pin : (Iterable<String>) pinIterable) {
                pinList.add(t5.f_2.h0(pin).toString());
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
                ArrayList<e6.f_2> spkiList = new ArrayList<>();

                for (String pin : validPins) {
                    String dashedPin;
                    if (n_2.R(true, pin, "sha256/")) {
                        dashedPin = pin;
                    } else {
                        dashedPin = "sha256/".concat(pin);
                    }
                    spkiList.add(new e6.f_2(domain, dashedPin));
                }

                // Utwórz CertificatePinner bez wildcardów
                pinnerToApply = new e6.h_2(
                        z4.h_2.a0(spkiList),
                        null
                );
            }
        }

        if (pinnerToApply != null) {
            if (!pinnerToApply.equals(builder.t)) {
                builder.A = null;
            }
            builder.t = pinnerToApply;
        }
    }

    public static void applyServerClockTrust(y_2 builder) {
        try {
            ServerClockTrustManager serverClockManager = l_2.m();

            if (serverClockManager == null) {
                Log.w("RetrofitClient", "Could not create ServerClockTrustManager, using platform default");
                return;
            }

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(
                    null,
                    (TrustManager[]) new ServerClockTrustManager[]{serverClockManager},
                    new SecureRandom()
            );

            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            if (!sslSocketFactory.equals(builder.o) || !serverClockManager.equals(builder.p)) {
                builder.A = null;
            }
            builder.o = sslSocketFactory;

            builder.u = m6.n_2.a.b(serverClockManager);
            builder.p = serverClockManager;

            Log.d("RetrofitClient", "ServerClockTrustManager applied to OkHttp client");

        } catch (Exception e) {
            Log.e("RetrofitClient", "Failed to apply ServerClockTrustManager: " + e.getMessage(), e);
        }
    }

    public static z_2 create(
            String baseUrl,
            l5.a_2 tokenProvider,
            l5.a_2 deviceIdProvider,
            Context optionalContext) {
        y_2 builder = new y_2();

        TimeUnit timeoutUnitConnect = TimeUnit.SECONDS;
        builder.v = f6.b_2.b("timeout", 30L, timeoutUnitConnect);

        TimeUnit timeoutUnitRead = TimeUnit.SECONDS;
        builder.w = f6.b_2.b("timeout", 60L, timeoutUnitRead);

        TimeUnit timeoutUnitWrite = TimeUnit.SECONDS;
        builder.x = f6.b_2.b("timeout", 30L, timeoutUnitWrite);

        builder.c.add(new NoCacheInterceptor());
        builder.c.add(new AuthInterceptor(tokenProvider, deviceIdProvider, baseUrl, 0));

        if (optionalContext != null) {
            builder.c.add(new j6.a_2(optionalContext));
        }

        applyServerClockTrust(builder);
        applyCertificatePins(builder, baseUrl);

        return new z_2(builder);
    }
}
