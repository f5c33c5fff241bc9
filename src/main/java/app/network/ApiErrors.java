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

    public static final List<String> sensitiveFragments = java.util.Arrays.asList(new String[]{
            "failed query", "select ", "insert ", "update ", "delete ",
            "getaddrinfo", "enotfound", "econnreset", "etimedout", "eai_again",
            "drizzle", "postgres", "sqlstate", "at com.", "at org."
    });

    public static Failure parseFailure(HttpException response, Gson gson) {
        int httpCode = response.code();
        String message = null;

        Object bodyResult;
        try {
            Response<?> errorBody = response.response();
            ResponseBody body = errorBody != null ? errorBody.errorBody() : null;
            if (body == null) {
                bodyResult = null;
            } else {
                BufferedSource source = body.source();
                try {
                    MediaType contentType = body.contentType();
                    bodyResult = source.readString(Util.readBomAsCharset(source, contentType != null ? contentType.charset(StandardCharsets.UTF_8) : StandardCharsets.UTF_8));
                } catch (Throwable th) {
                    // close the source without losing the original failure
                    CloseableKt.closeFinally(source, th);
                    throw th;
                }
                source.close();
            }
        } catch (Throwable th) {
            bodyResult = null;
        }
        String rawBody = (String) bodyResult;

        JsonObject json;
        if (rawBody != null && !StringsKt.isBlank(rawBody)) {
            Object parsed;
            try {
                parsed = gson.fromJson(rawBody, JsonObject.class);
            } catch (Throwable th) {
                parsed = null;
            }
            json = (JsonObject) parsed;
        } else {
            json = null;
        }

        if (json != null) {
            // Try to get "message" field (string or array)
            String str = null;
            JsonElement element = json.get("message");
            if (element != null) {
                if (element instanceof JsonPrimitive) {
                    str = element.getAsString();
                } else if (element instanceof JsonArray) {
                    // Process array - find first non-blank string
                    if (!(element instanceof JsonArray)) {
                        throw new IllegalStateException("Not a JSON Array: " + element);
                    }
                    JsonArray list = (JsonArray) element;
                    int index = 0;
                    int size = list.size();
                    JsonElement found = null;
                    while (index < size) {
                        JsonElement it = list.get(index);
                        index++;
                        if (it instanceof JsonPrimitive && !StringsKt.isBlank(it.getAsString())) {
                            found = it;
                            break;
                        }
                    }
                    if (found != null) {
                        str = found.getAsString();
                    }
                }
                if (str != null && !StringsKt.isBlank(str)) {
                    message = str;
                }
            }
        }
        // Check if session is revoked
        boolean isRevoked = httpCode == 401 || (httpCode == 403 && json != null);
        return new Failure(httpCode, message, isRevoked);
    }

    public static String safeMessage(String message, String fallback) {
        if (message != null) {
            message = StringsKt.trim((CharSequence) message).toString();
        }
        String raw = message != null ? message : "";

        if (StringsKt.isBlank(raw)) return fallback;

        String lower = raw.toLowerCase(Locale.ROOT);
        for (String fragment : sensitiveFragments) {
            if (StringsKt.contains(lower, fragment, false)) {
                return fallback;
            }
        }

        if (raw.length() > 160) return fallback;
        return raw;
    }

}
