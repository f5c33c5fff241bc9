/*
 * Turns an HTTP error from a Retrofit call into a Failure, and screens server text before it is
 * shown. parseFailure reads the error body as a string and parses it as a JSON object. It takes
 * the "message" field, either a string or the first non-blank string in an array. It marks the
 * session as revoked on 401, or on 403 when the body was a JSON object. safeMessage, called from
 * Failure.toUserMessage, decides whether that text may be shown or the caller's fallback is used
 * instead.
 */
package app.network;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.BufferedSource;

import retrofit2.HttpException;
import retrofit2.Response;

public abstract class ApiErrors {

    /**
     * Lower-case fragments that mark text as database, network or stack-trace detail; safeMessage
     * checks them against the lower-cased message, and any hit yields the fallback.
     */
    public static final List<String> sensitiveFragments = java.util.Arrays.asList(new String[]{
            "failed query", "select ", "insert ", "update ", "delete ",
            "getaddrinfo", "enotfound", "econnreset", "etimedout", "eai_again",
            "drizzle", "postgres", "sqlstate", "at com.", "at org."
    });

    public static Failure parseFailure(HttpException error, Gson gson) {
        int httpCode = error.code();
        String message = null;

        Object bodyResult;
        // Any failure while reading the body, or a missing response, leaves bodyResult null, so
        // JSON parsing is skipped instead of an exception escaping.
        try {
            Response<?> httpResponse = error.response();
            ResponseBody body = httpResponse != null ? httpResponse.errorBody() : null;
            if (body == null) {
                bodyResult = null;
            } else {
                BufferedSource source = body.source();
                try {
                    MediaType contentType = body.contentType();
                    // Decodes with the charset named by a byte order mark if one is present, else
                    // the content type's charset, else UTF-8.
                    bodyResult = source.readString(Util.readBomAsCharset(source, contentType != null ? contentType.charset(StandardCharsets.UTF_8) : StandardCharsets.UTF_8));
                } catch (Throwable e) {
                    // close the source without losing the original failure
                    CloseableKt.closeFinally(source, e);
                    throw e;
                }
                // Closes the source on the success path; the failure path closes it through
                // closeFinally above.
                source.close();
            }
        } catch (Throwable e) {
            bodyResult = null;
        }
        String rawBody = (String) bodyResult;

        JsonObject json;
        if (rawBody != null && !StringsKt.isBlank(rawBody)) {
            Object parsed;
            try {
                // Malformed JSON, or JSON that is not an object, is caught and gives null, so the
                // Failure carries no server message.
                parsed = gson.fromJson(rawBody, JsonObject.class);
            } catch (Throwable e) {
                parsed = null;
            }
            json = (JsonObject) parsed;
        } else {
            json = null;
        }

        if (json != null) {
            // Try to get "message" field (string or array)
            String text = null;
            JsonElement element = json.get("message");
            if (element != null) {
                if (element instanceof JsonPrimitive) {
                    text = element.getAsString();
                } else if (element instanceof JsonArray) {
                    // Process array - find first non-blank string
                    if (!(element instanceof JsonArray)) {
                        throw new IllegalStateException("Not a JSON Array: " + element);
                    }
                    JsonArray messages = (JsonArray) element;
                    int index = 0;
                    int size = messages.size();
                    JsonElement found = null;
                    while (index < size) {
                        JsonElement item = messages.get(index);
                        index++;
                        // Non-string items and blank strings are skipped; for example [{}, "",
                        // "Bad token"] yields "Bad token".
                        if (item instanceof JsonPrimitive && !StringsKt.isBlank(item.getAsString())) {
                            found = item;
                            break;
                        }
                    }
                    if (found != null) {
                        text = found.getAsString();
                    }
                }
                // Blank text leaves message null, so toUserMessage falls back to its status-code
                // text.
                if (text != null && !StringsKt.isBlank(text)) {
                    message = text;
                }
            }
        }
        // Check if session is revoked
        boolean isRevoked = httpCode == 401 || (httpCode == 403 && json != null);
        // A 403 counts as revoked only when its body parsed as a JSON object; a 403 with an empty
        // or non-JSON body does not.
        return new Failure(httpCode, message, isRevoked);
    }

    public static String safeMessage(String message, String fallback) {
        if (message != null) {
            message = StringsKt.trim(message).toString();
        }
        String raw = message != null ? message : "";

        // Null, empty or whitespace-only input returns the fallback.
        if (StringsKt.isBlank(raw)) return fallback;

        String lower = raw.toLowerCase(Locale.ROOT);
        for (String fragment : sensitiveFragments) {
            if (StringsKt.contains(lower, fragment, false)) {
                return fallback;
            }
        }

        // A message over 160 characters is replaced whole by the fallback, not cut, even when it
        // contains no sensitive fragment.
        if (raw.length() > 160) return fallback;
        return raw;
    }

}
