package app.device;

import android.content.Context;

import ad.schedule.cache.x_2;

import p1.c0_2;

public abstract class DeviceSessionStore {

    public static final r5.c_2[] $$delegatedProperties = {new m5.k_2(DeviceSessionStore.class, "dataStore", "getDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;")};
    public static final s0.c_2 dataStore = m6.d_2.x(("device_session"), new c0_2(3, new x_2(5)), 12);

    /**
     * Accessor for the "device_session" store. It always passes the one delegated property
     * recorded at index 0.
     */
    public static final p0.g_2 getDataStore2(Context context) {
        r5.c_2 property = $$delegatedProperties[0];
        return dataStore.a(context, property);
    }
}
