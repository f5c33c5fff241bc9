package app.network;

import e6.i0_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import p4.j;
import p4.k_2;

import s6.l_2;

import u6.o_2;
import u6.q0;

public abstract class ApiErrors {

    public static final List<String> sensitiveFragments = z4.i_2.N(new String[]{
            "failed query", "select ", "insert ", "update ", "delete ",
            "getaddrinfo", "enotfound", "econnreset", "etimedout", "eai_again",
            "drizzle", "postgres", "sqlstate", "at com.", "at org."
    });

    public static Failure parseFailure(o_2 response, p4.e_2 gson) {
        int httpCode = response.e;
        String message = null;

        Object bodyResult;
        try {
            q0 errorBody = response.f;
            i0_2 body = errorBody != null ? errorBody.c : null;
            if (body == null) {
                bodyResult = null;
            } else {
                l_2 source = body.i();
                try {
                    bodyResult = source.A(f6.b_2.s(source, body.a()));
                } catch (Throwable th) {
                    // close the source without losing the original failure
                    a.a_2.l(source, th);
                    throw th;
                }
                source.close();
            }
        } catch (Throwable th) {
            bodyResult = h1.i_2.x(th);
        }
        String rawBody = (String) (bodyResult instanceof y4.d_2 ? null : bodyResult);

        j json;
        if (rawBody != null && !t5.f_2.Z(rawBody)) {
            Object parsed;
            try {
                parsed = (j) gson.b(j.class, rawBody);
            } catch (Throwable th) {
                parsed = h1.i_2.x(th);
            }
            json = (j) (parsed instanceof y4.d_2 ? null : parsed);
        } else {
            json = null;
        }

        if (json != null) {
            // Try to get "message" field (string or array)
            String str = null;
            p4.g_2 element = (p4.g_2) json.e.get("message");
            if (element != null) {
                if (element instanceof k_2) {
                    str = element.f();
                } else if (element instanceof p4.f_2) {
                    // Process array - find first non-blank string
                    if (!(element instanceof p4.f_2)) {
                        throw new IllegalStateException("Not a JSON Array: " + element);
                    }
                    ArrayList list = ((p4.f_2) element).e;
                    int index = 0;
                    int size = list.size();
                    p4.g_2 found = null;
                    while (index < size) {
                        p4.g_2 it = (p4.g_2) list.get(index);
                        index++;
                        if (it instanceof k_2 && !t5.f_2.Z(it.f())) {
                            found = it;
                            break;
                        }
                    }
                    if (found != null) {
                        str = found.f();
                    }
                }
                if (str != null && !t5.f_2.Z(str)) {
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
            message = t5.f_2.h0(message).toString();
        }
        String raw = message != null ? message : "";

        if (t5.f_2.Z(raw)) return fallback;

        String lower = raw.toLowerCase(Locale.ROOT);
        for (String fragment : sensitiveFragments) {
            if (t5.f_2.T(lower, fragment)) {
                return fallback;
            }
        }

        if (raw.length() > 160) return fallback;
        return raw;
    }

}
