/*
 * Runs two jobs from one coroutine body, chosen by `state`. State 0 fetches one ad media URL into
 * a MediaCache. It returns a file already cached or an error recorded earlier, defers when free
 * space is low, sends CDN URLs through the API's media endpoint, and downloads, turning exceptions
 * into transient or permanent DownloadFailure results. State 1 writes a device login response into
 * preferences, clamping the loop, slot and heartbeat values. `invoke` builds a fresh instance
 * through `create` and then runs `invokeSuspend` on it.
 */
package ad.schedule.cache;

import androidx.datastore.preferences.core.MutablePreferences;

import app.device.DeviceSettingsRepository;
import app.device.Orientation;
import com.brisara.player.data.model.DeviceLoginResponse;
import com.brisara.player.player.AdMediaType;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;
import okhttp3.Request;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Set;

public final class MediaDownloadCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Holds the MediaCache in state 0. In state 1, `create` sets it to the MutablePreferences
     * being edited, which is why the field is not final.
     */
    public Object owner;
    public final int state;

    /**
     * Holds the raw media URL in state 0 and the device token in state 1.
     */
    public final String input;

    /**
     * Holds the AdMediaType in state 0 and the DeviceLoginResponse in state 1.
     */
    public final Object payload;

    public MediaDownloadCoroutine(String url, MediaCache mediaCache, AdMediaType adMediaType, Continuation continuation) {
        super(2, continuation);
        this.state = 0;
        this.input = url;
        this.owner = mediaCache;
        this.payload = adMediaType;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        switch (this.state) {
            case 0:
                MediaCache mediaCache = (MediaCache) this.owner;
                AdMediaType adMediaType = (AdMediaType) this.payload;
                return new MediaDownloadCoroutine(this.input, mediaCache, adMediaType, continuation);
            default:
                MediaDownloadCoroutine mediaDownloadCoroutine = new MediaDownloadCoroutine((DeviceLoginResponse) this.payload, this.input, continuation);
                // The preferences handed in as `value` become the owner that state 1 writes into.
                mediaDownloadCoroutine.owner = value;
                return mediaDownloadCoroutine;
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            switch (this.state) {
                case 0: {
                    AdMediaType type = (AdMediaType) this.payload;
                    MediaCache cache = (MediaCache) this.owner;
                    ResultKt.throwOnFailure(result);
                    // The trimmed URL is the key for the cache lookup, the recorded failures and
                    // the download. A blank URL fails with the untrimmed input.
                    String url = StringsKt.trim(this.input).toString();
                    Object downloadResult;
                    if (StringsKt.isBlank(url)) {
                        downloadResult = new DownloadFailure(this.input, "Empty image URL");
                    } else {
                        // A cache hit returns its absolute path without any network request.
                        File cachedFile = cache.findCachedFile(url, type);
                        if (cachedFile != null) {
                            String absolutePath = cachedFile.getAbsolutePath();
                            Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
                            downloadResult = new DownloadSuccess(url, absolutePath);
                        } else {
                            // A URL with a recorded error message fails again with that message
                            // and no new request.
                            String previousError = (String) cache.failedDownloads.get(url);
                            if (previousError != null) {
                                downloadResult = new DownloadFailure(url, previousError);
                            } else if (cache.availableBytes() > 41943040L) {
                                String baseName = MediaCache.fileNameFor(url);
                                String extension = MediaCache.extensionFor(url, type);
                                File mediaDir = cache.mediaDir;
                                // For example, base name "abc" and extension "mp4" give "abc.mp4"
                                // in the media directory.
                                String targetName = baseName + "." + extension;
                                File targetFile = new File(mediaDir, targetName);
                                ApiConfig apiConfig = cache.apiConfig;
                                String baseUrl = apiConfig.baseUrl;
                                String requestUrl = StringsKt.trim(url).toString();
                                // Media on a proxied CDN host is fetched through the API's media endpoint
                                if (!StringsKt.isBlank(requestUrl)) {
                                    String host = ApiConfig.hostOf(requestUrl);
                                    // A rewrite is considered only for a non-empty host that is
                                    // not the API host itself; an unparseable URL, whose host is
                                    // "", is requested as is.
                                    if ((host.length() <= 0 || !host.equals(apiConfig.proxyHost)) && host.length() != 0) {
                                        Set suffixes = apiConfig.proxyHostSuffixes;
                                        if (!suffixes.isEmpty()) {
                                            Iterator iterator = suffixes.iterator();
                                            while (iterator.hasNext()) {
                                                // A suffix ".b-cdn.net" is stripped to "b-cdn.net".
                                                // The host then matches if it equals that or ends in
                                                // ".b-cdn.net", so "zone.b-cdn.net" matches and
                                                // "notb-cdn.net" does not.
                                                String suffix = StringsKt.removePrefix((String) iterator.next(), ".");
                                                if (host.equals(suffix) || StringsKt.endsWith(host, ".".concat(suffix), false)) {
                                                    // A slash is added to baseUrl if missing, so
                                                    // ".../v1" becomes ".../v1/device/media?url=...".
                                                    // The original URL is UTF-8 percent-encoded so its
                                                    // own "?" and "&" stay inside the parameter.
                                                    requestUrl = (!StringsKt.endsWith(baseUrl, "/", false) ? baseUrl.concat("/") : baseUrl)
                                                            + "device/media?url=" + URLEncoder.encode(requestUrl,
                                                            StandardCharsets.UTF_8.toString());
                                                    // The first matching suffix ends the search, so the
                                                    // URL is rewritten once at most.
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                // Videos get two attempts and images one, passed on to
                                // `MediaCache.download`.
                                int maxAttempts = type == AdMediaType.VIDEO ? 2 : 1;
                                try {
                                    Request.Builder requestBuilder = new Request.Builder();
                                    requestBuilder.url(requestUrl);
                                    requestBuilder.method("GET", null);
                                    Request request = requestBuilder.build();
                                    // The result is keyed by the trimmed original URL, not by the
                                    // rewritten request URL, so cache and failure lookups stay on
                                    // the URL the caller gave.
                                    downloadResult = MediaCache.download(cache, request, url, targetFile, maxAttempts, type);
                                } catch (Exception e) {
                                    // Removes any partial target file so a failed download is not
                                    // later found as cached.
                                    targetFile.delete();
                                    if (MediaCache.isTransientError(e)) {
                                        // Transient errors produce a failure flagged with true and
                                        // a "Download deferred" message; other errors produce the
                                        // plain two-argument failure.
                                        downloadResult = new DownloadFailure(url, "Download deferred: " + e, true);
                                    } else {
                                        String message = e.getMessage();
                                        // An exception without a message is reported as "Download
                                        // failed".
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
                    MutablePreferences preferences = (MutablePreferences) this.owner;
                    ResultKt.throwOnFailure(result);
                    DeviceLoginResponse response = (DeviceLoginResponse) this.payload;
                    String deviceId = response.getDeviceId();
                    preferences.set(DeviceSettingsRepository.deviceIdKey, deviceId);
                    preferences.set(DeviceSettingsRepository.deviceTokenKey, this.input);
                    int loopSeconds = response.getConfig().getLoopSeconds();
                    // Loop seconds and slot count are raised to at least 1 and heartbeat seconds
                    // to at least 15; a heartbeat of 5 is stored as 15.
                    int clampedLoopSeconds = loopSeconds < 1 ? 1 : loopSeconds;
                    preferences.set(DeviceSettingsRepository.loopSecondsKey, Integer.valueOf(clampedLoopSeconds));
                    int slotCount = response.getConfig().getSlotCount();
                    int clampedSlotCount = slotCount >= 1 ? slotCount : 1;
                    preferences.set(DeviceSettingsRepository.slotCountKey, Integer.valueOf(clampedSlotCount));
                    int heartbeatSeconds = response.getConfig().getHeartbeatSeconds();
                    int clampedHeartbeatSeconds = heartbeatSeconds < 15 ? 15 : heartbeatSeconds;
                    preferences.set(DeviceSettingsRepository.heartbeatSecondsKey, Integer.valueOf(clampedHeartbeatSeconds));
                    long maxImageBytes = response.getConfig().getMaxImageBytes();
                    // The byte limits are stored as received, without clamping.
                    preferences.set(DeviceSettingsRepository.maxImageBytesKey, Long.valueOf(maxImageBytes));
                    long maxVideoBytes = response.getConfig().getMaxVideoBytes();
                    preferences.set(DeviceSettingsRepository.maxVideoBytesKey, Long.valueOf(maxVideoBytes));
                    String orientation = response.getConfig().getOrientation();
                    // The orientation string is passed through `Orientation.fromValue`, and the
                    // value of the resulting Orientation is what gets stored.
                    String orientationValue = Orientation.fromValue(orientation).getValue();
                    preferences.set(DeviceSettingsRepository.orientationKey, orientationValue);
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows any Throwable unchanged, including checked exceptions that `invokeSuspend`
            // does not declare.
            throw rethrow(thrown);
        }
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        switch (this.state) {
            case 0:
                CoroutineScope coroutineScope = (CoroutineScope) scope;
                return ((MediaDownloadCoroutine) create(coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
            default:
                MutablePreferences preferences = (MutablePreferences) scope;
                MediaDownloadCoroutine mediaDownloadCoroutine = (MediaDownloadCoroutine) create(preferences, (Continuation) continuation);
                Unit unit = Unit.INSTANCE;
                mediaDownloadCoroutine.invokeSuspend(unit);
                // State 1 ignores `invokeSuspend`'s result and returns Unit.
                return unit;
        }
    }

    /**
     * Builds a state 1 instance with owner still null; `create` must set the preferences before
     * `invokeSuspend` runs.
     */
    public MediaDownloadCoroutine(DeviceLoginResponse deviceLoginResponse, String token, Continuation continuation) {
        super(2, continuation);
        this.state = 1;
        this.payload = deviceLoginResponse;
        this.input = token;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as is and this method never
        // returns.
        throw (T) thrown;
    }
}
