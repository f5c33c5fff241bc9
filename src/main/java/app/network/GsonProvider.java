package app.network;

import com.google.gson.Gson;

public abstract class GsonProvider {
    /** Default configuration: no custom factories, creators or filters */
    public static final Gson gson = new Gson();

    public GsonProvider() {
    }
}
