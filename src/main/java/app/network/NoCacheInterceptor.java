package app.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * an interceptor to prevent caching
 */
public final class NoCacheInterceptor implements Interceptor {
    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder requestBuilder = chain.request().newBuilder();

        requestBuilder.header("Cache-Control", "no-cache, no-store, must-revalidate");
        requestBuilder.header("Pragma", "no-cache");

        // The response headers are replaced after the network call, so what callers see overrides
        // the server's caching headers.
        Response.Builder responseBuilder = chain.proceed(requestBuilder.build()).newBuilder();

        // Ustaw headers w odpowiedzi
        responseBuilder.header("Cache-Control", "no-cache, no-store, must-revalidate");

        responseBuilder.header("Pragma", "no-cache");

        return responseBuilder.build();
    }
}
