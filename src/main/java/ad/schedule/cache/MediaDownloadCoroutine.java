package ad.schedule.cache;

import androidx.lifecycle.y0_2;

import app.device.DeviceSettingsRepository;
import com.brisara.player.data.model.DeviceLoginResponse;
import com.brisara.player.player.AdMediaType;

import orientation.OrientationParser;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Set;

/**
 * One class serves two coroutine bodies chosen by state: 0 downloads or reuses a cached media
 * file, 1 stores the login response into preferences.
 */
public final class MediaDownloadCoroutine extends e5.i_2 implements l5.p_2 {
    public Object owner;
    public final int state;

    public final String input;

    public final Object payload;

    public MediaDownloadCoroutine(String url, MediaCache mediaCache, AdMediaType adMediaType, c5.c_2 continuation) {
        super(2, continuation);
        this.state = 0;
        this.input = url;
        this.owner = mediaCache;
        this.payload = adMediaType;
    }

    @Override
    public final c5.c_2 j(c5.c_2 continuation, Object value) {
        switch (this.state) {
            case 0:
                MediaCache mediaCache = (MediaCache) this.owner;
                AdMediaType adMediaType = (AdMediaType) this.payload;
                return new MediaDownloadCoroutine(this.input, mediaCache, adMediaType, continuation);
            default:
                // State 1 carries the login response in payload and the token in input; the scope
                // argument becomes the preferences owner.
                MediaDownloadCoroutine mediaDownloadCoroutine = new MediaDownloadCoroutine((DeviceLoginResponse) this.payload, this.input, continuation);
                mediaDownloadCoroutine.owner = value;
                return mediaDownloadCoroutine;
        }
    }

    @Override
    public final Object n(Object result) {
        try {
            d5.a_2 suspended = d5.a_2.COROUTINE_SUSPENDED;
            switch (this.state) {
                case 0: {
                    AdMediaType type = (AdMediaType) this.payload;
                    MediaCache cache = (MediaCache) this.owner;
                    h1.i_2.O(result);
                    // The URL is trimmed once here and this trimmed form is the cache and failure
                    // key used below.
                    String url = t5.f_2.h0(this.input).toString();
                    Object downloadResult;
                    if (t5.f_2.Z(url)) {
                        downloadResult = new DownloadFailure(this.input, "Empty image URL");
                    } else {
                        File cachedFile = cache.findCachedFile(url, type);
                        if (cachedFile != null) {
                            String absolutePath = cachedFile.getAbsolutePath();
                            m5.h_2.d(absolutePath, "getAbsolutePath(...)");
                            downloadResult = new DownloadSuccess(url, absolutePath);
                        } else {
                            // A URL that failed before is not retried here; the stored error is
                            // returned again.
                            String previousError = (String) cache.failedDownloads.get(url);
                            if (previousError != null) {
                                downloadResult = new DownloadFailure(url, previousError);
                            } else if (cache.availableBytes() > 41943040L) {
                                String baseName = MediaCache.fileNameFor(url);
                                String extension = MediaCache.extensionFor(url, type);
                                File mediaDir = cache.mediaDir;
                                String targetName = baseName + "." + extension;
                                File targetFile = new File(mediaDir, targetName);
                                ApiConfig apiConfig = cache.apiConfig;
                                String baseUrl = apiConfig.baseUrl;
                                String requestUrl = t5.f_2.h0(url).toString();
                                // Media on a proxied CDN host is fetched through the API's media endpoint
                                if (!t5.f_2.Z(requestUrl)) {
                                    String host = androidx.lifecycle.o0_2.f(requestUrl);
                                    // The API's own host is never rewritten, and an unparsable URL
                                    // with an empty host is left unchanged.
                                    if ((host.length() <= 0 || !host.equals(apiConfig.proxyHost)) && host.length() != 0) {
                                        Set suffixes = apiConfig.proxyHostSuffixes;
                                        if (!suffixes.isEmpty()) {
                                            Iterator iterator = suffixes.iterator();
                                            while (iterator.hasNext()) {
                                                // Leading dots are stripped from each suffix so
                                                // ".b-cdn.net" matches both "b-cdn.net" and any
                                                // "x.b-cdn.net".
                                                String suffix = t5.f_2.b0((String) iterator.next(), ".");
                                                if (host.equals(suffix) || t5.n_2.M(false, host, ".".concat(suffix))) {
                                                    // Ensures exactly one slash between base URL and
                                                    // path; the original URL is form-encoded so its own
                                                    // query survives as one parameter.
                                                    requestUrl = (!t5.n_2.M(false, baseUrl, "/") ? baseUrl.concat("/") : baseUrl)
                                                            + "device/media?url=" + URLEncoder.encode(requestUrl,
                                                            StandardCharsets.UTF_8.toString());
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                // Videos get one retry; images are attempted once.
                                int maxAttempts = type == AdMediaType.VIDEO ? 2 : 1;
                                try {
                                    y0_2 requestBuilder = new y0_2();
                                    requestBuilder.x(requestUrl);
                                    requestBuilder.o("GET", null);
                                    HttpRequest request = requestBuilder.b();
                                    downloadResult = MediaCache.download(cache, request, url, targetFile, maxAttempts, type);
                                } catch (Exception e) {
                                    // The partial target file is removed on any error so it is not
                                    // later taken for a cached copy.
                                    targetFile.delete();
                                    // Transient errors are deferred for a later retry instead of
                                    // being recorded as failures.
                                    if (MediaCache.isTransientError(e)) {
                                        downloadResult = new DownloadDeferred(url);
                                    } else {
                                        String message = e.getMessage();
                                        String errorMessage = message == null ? "Download failed" : message;
                                        downloadResult = new DownloadFailure(url, errorMessage);
                                    }
                                }
                            } else {
                                // Not enough free space; try again later
                                downloadResult = new DownloadDeferred(url);
                            }
                        }
                    }
                    return downloadResult;
                }
                default: {
                    t0.b_2 preferences = (t0.b_2) this.owner;
                    h1.i_2.O(result);
                    DeviceLoginResponse response = (DeviceLoginResponse) this.payload;
                    String deviceId = response.getDeviceId();
                    preferences.e(DeviceSettingsRepository.DEVICE_ID, deviceId);
                    preferences.e(DeviceSettingsRepository.AUTH_TOKEN, this.input);
                    int loopSeconds = response.getConfig().getLoopSeconds();
                    // Loop length and slot count are stored as at least 1 so later division or
                    // looping never sees zero or negatives.
                    int clampedLoopSeconds = loopSeconds < 1 ? 1 : loopSeconds;
                    preferences.e(DeviceSettingsRepository.LOOP_SECONDS, new Integer(clampedLoopSeconds));
                    int slotCount = response.getConfig().getSlotCount();
                    int clampedSlotCount = slotCount >= 1 ? slotCount : 1;
                    preferences.e(DeviceSettingsRepository.SLOT_COUNT, new Integer(clampedSlotCount));
                    int heartbeatSeconds = response.getConfig().getHeartbeatSeconds();
                    // Heartbeat is kept at least 15 seconds, so a server value of 5 is stored as
                    // 15.
                    int clampedHeartbeatSeconds = heartbeatSeconds < 15 ? 15 : heartbeatSeconds;
                    preferences.e(DeviceSettingsRepository.HEARTBEAT_SECONDS, new Integer(clampedHeartbeatSeconds));
                    long maxImageBytes = response.getConfig().getMaxImageBytes();
                    preferences.e(DeviceSettingsRepository.MAX_IMAGE_BYTES, new Long(maxImageBytes));
                    long maxVideoBytes = response.getConfig().getMaxVideoBytes();
                    preferences.e(DeviceSettingsRepository.MAX_VIDEO_BYTES, new Long(maxVideoBytes));
                    String orientation = response.getConfig().getOrientation();
                    // The orientation string is normalised through the parser before storing, so
                    // only its canonical value is saved.
                    String orientationValue = OrientationParser.fromValue(orientation).getValue();
                    preferences.e(DeviceSettingsRepository.ORIENTATION, orientationValue);
                    return y4.h_2.a;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final Object i(Object scope, Object continuation) {
        switch (this.state) {
            case 0:
                v5.t_2 coroutineScope = (v5.t_2) scope;
                return ((MediaDownloadCoroutine) j((c5.c_2) continuation, coroutineScope)).n(y4.h_2.a);
            default:
                t0.b_2 preferences = (t0.b_2) scope;
                MediaDownloadCoroutine mediaDownloadCoroutine = (MediaDownloadCoroutine) j((c5.c_2) continuation, preferences);
                y4.h_2 unit = y4.h_2.a;
                mediaDownloadCoroutine.n(unit);
                return unit;
        }
    }

    public MediaDownloadCoroutine(DeviceLoginResponse deviceLoginResponse, String token, c5.c_2 continuation) {
        super(2, continuation);
        this.state = 1;
        this.payload = deviceLoginResponse;
        this.input = token;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
