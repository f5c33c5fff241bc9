package app.network;

import androidx.lifecycle.y0_2;

import e6.e0_2;
import e6.f0_2;
import e6.q_2;
import e6.u_2;

/**
 * an interceptor to prevent caching
 */
public final class NoCacheInterceptor implements u_2 {
    @Override
    public final f0_2 a(j6.g_2 chain) {
        y0_2 newRequest = chain.e.i();

        newRequest.n("Cache-Control", "no-cache, no-store, must-revalidate");
        newRequest.n("Pragma", "no-cache");

        e0_2 response = chain.b(newRequest.b()).h();

        // Ustaw headers w odpowiedzi
        q_2 responseHeaders = response.f;
        m6.d_2.c("Cache-Control");
        m6.d_2.f("no-cache, no-store, must-revalidate", "Cache-Control");
        responseHeaders.k("Cache-Control");
        responseHeaders.g("Cache-Control", "no-cache, no-store, must-revalidate");

        responseHeaders = response.f;
        m6.d_2.c("Pragma");
        m6.d_2.f("no-cache", "Pragma");
        responseHeaders.k("Pragma");
        responseHeaders.g("Pragma", "no-cache");

        return response.a();
    }
}
