package app.device;

import ad.schedule.cache.x_2;

import p1.c0_2;

public abstract class DataStoreKt {

    public static final r5.c_2[] $$delegatedProperties = {new m5.k_2(DataStoreKt.class, "mountOrientationDataStore", "getMountOrientationDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;")};
    /**
     * A single static delegate, so the "mount_orientation" file gets one store per process.
     */
    public static final s0.c_2 mountOrientationDataStore = m6.d_2.x(("mount_orientation"), new c0_2(3, new x_2(4)), 12);
}
