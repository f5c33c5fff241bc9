package app.network;

import android.util.Log;

import java.security.KeyStore;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Custom X509TrustManager that validates certificates using server time
 * instead of device system time.
 *
 * It wraps the platform TrustManager and, when the device clock cannot be trusted,
 * validates the certificate chain against the key store with server time.
 */
public final class ServerClockTrustManager implements X509TrustManager {

    public final X509TrustManager platformTrustManager;
    public final KeyStore keyStore;

    /**
     * Wraps the platform trust manager; the key store holds the platform's trusted issuers as
     * anchors. Null when there is no platform trust manager.
     */
    public static ServerClockTrustManager create() {
        // The last X509TrustManager in the factory's list is used. The key store is in-memory and
        // filled with aliases anchor0, anchor1, and so on, from the platform's issuers at creation
        // time.
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509TrustManager platform = null;
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    platform = (X509TrustManager) manager;
                }
            }
            if (platform == null) {
                return null;
            }
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null);
            int index = 0;
            for (X509Certificate anchor : platform.getAcceptedIssuers()) {
                keyStore.setCertificateEntry("anchor" + index++, anchor);
            }
            return new ServerClockTrustManager(platform, keyStore);
        } catch (Exception e) {
            Log.e("ServerClockTrust", "Could not build the platform trust manager: " + e.getMessage());
            return null;
        }
    }

    public ServerClockTrustManager(X509TrustManager platformTrustManager,
                                   KeyStore keyStore) {
        this.platformTrustManager = platformTrustManager;
        this.keyStore = keyStore;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        // Client certificates are checked by the platform unchanged.
        this.platformTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {

        // Rejected before chain[0] is read below.
        if (chain.length == 0) {
            throw new CertificateException("Empty certificate chain");
        }

        // Sprawdz czy mamy serverTime z ServerClock
        long serverTimeMs = ServerClock.serverTimeMs.get();
        // With a recorded server time, the chain is checked by PKIX at device time plus offset.
        // With none recorded and a device clock past the threshold, the platform check runs
        // unchanged.
        boolean hasValidServerTime = serverTimeMs > 0 && serverTimeMs >= 1577836800000L; // >= 2020-01-01

        Date validationTime;
        if (hasValidServerTime) {
            long deviceTimeMs = System.currentTimeMillis();
            // Example: a device clock 1,000 s behind the server has an offset of +1,000,000 ms,
            // which moves the check time forward by that amount.
            validationTime = new Date(ServerClock.serverOffsetMs.get() + deviceTimeMs);
            Log.d("ServerClockTrust", "Using ServerClock time: " + validationTime);
        } else if (System.currentTimeMillis() >= 1704067200000L) {
            // Fallback: jesli device clock jest prawidlowy (>= 2024-01-01), uzyj platformy
            Log.d("ServerClockTrust", "ServerClock not available, device clock OK, using platform TrustManager");
            this.platformTrustManager.checkServerTrusted(chain, authType);
            return;
        } else {
            // Device clock jest uszkodzony, nie mamy serverTime - uzyj certificate validity time
            // Czas ustawiony na +1 dzien po notBefore certyfikatu
            validationTime = new Date(chain[0].getNotBefore().getTime() + 86400000L); // +1 day
            Log.w("ServerClockTrust", "Device clock wrong, no ServerClock yet. Using bootstrap time: " + validationTime);
        }

        Log.d("ServerClockTrust", "Validating certificate with time: " + validationTime);

        try {
            // Waliduj certyfikat z wybranym czasem
            PKIXParameters params = new PKIXParameters(this.keyStore);
            params.setDate(validationTime);
            params.setRevocationEnabled(false);

            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            CertPath certPath = certificateFactory.generateCertPath(java.util.Arrays.asList(chain));

            CertPathValidator validator = CertPathValidator.getInstance("PKIX");
            validator.validate(certPath, params);

            // Validacja sukces
            Log.d("ServerClockTrust", "Certificate validation succeeded with ServerClock time");

        } catch (Exception e) {
            // Validacja failed - rzuc CertificateException
            Log.e("ServerClockTrust", "Certificate validation failed: " + e.getMessage());
            // Every failure, including setup errors, becomes a CertificateException, so the TLS
            // handshake fails.
            throw new CertificateException("Certificate validation failed with ServerClock time", e);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Issuers are reported from the platform, not from the key store snapshot.
        return this.platformTrustManager.getAcceptedIssuers();
    }
}
