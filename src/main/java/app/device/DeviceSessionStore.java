package app.device;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler;
import androidx.datastore.preferences.core.Preferences;

import ad.schedule.cache.HexFormatter;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

public abstract class DeviceSessionStore {

    public static final KProperty[] $$delegatedProperties = {new PropertyReference1Impl(DeviceSessionStore.class, "dataStore", "getDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 1)};
    public static final ReadOnlyProperty dataStore = DeviceSettingsRepositoryKt.preferencesStore("device_session", new ReplaceFileCorruptionHandler(new HexFormatter(5)));

    /**
     * Accessor for the "device_session" store. It always passes the one delegated property
     * recorded at index 0.
     */
    public static final DataStore<Preferences> getDataStore(Context context) {
        KProperty property = $$delegatedProperties[0];
        return (DataStore) dataStore.getValue(context, property);
    }
}
