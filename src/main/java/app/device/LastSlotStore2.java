package app.device;

import ad.schedule.cache.x_2;

import p1.c0_2;

public abstract class LastSlotStore2 {

    public static final r5.c_2[] $$delegatedProperties = {new m5.k_2(LastSlotStore2.class, "lastSlotDataStore", "getLastSlotDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;")};
    /**
     * A single static delegate, so the "last_slot" file gets one store per process.
     */
    public static final s0.c_2 lastSlotDataStore = m6.d_2.x(("last_slot"), new c0_2(3, new x_2(3)), 12);
}
