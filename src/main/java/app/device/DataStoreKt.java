package app.device;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler;
import androidx.datastore.preferences.core.Preferences;

import ad.schedule.cache.HexFormatter;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

public abstract class DataStoreKt {

    public static final KProperty[] $$delegatedProperties = {new PropertyReference1Impl(DataStoreKt.class, "mountOrientationDataStore", "getMountOrientationDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 1)};
    /**
     * A single static delegate, so the "mount_orientation" file gets one store per process.
     */
    public static final ReadOnlyProperty mountOrientationDataStore = DeviceSettingsRepositoryKt.preferencesStore("mount_orientation", new ReplaceFileCorruptionHandler(new HexFormatter(4)));

    /** Accessor for the "mount_orientation" store (read in Kotlin as Context.mountDataStore). */
    public static final DataStore<Preferences> getMountOrientationDataStore(Context context) {
        return (DataStore) mountOrientationDataStore.getValue(context, $$delegatedProperties[0]);
    }
}
