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
        Request.Builder newRequest = chain.request().newBuilder();

        newRequest.header("Cache-Control", "no-cache, no-store, must-revalidate");
        newRequest.header("Pragma", "no-cache");

        Response.Builder response = chain.proceed(newRequest.build()).newBuilder();

        // Ustaw headers w odpowiedzi
        response.header("Cache-Control", "no-cache, no-store, must-revalidate");

        response.header("Pragma", "no-cache");

        return response.build();
    }
}
