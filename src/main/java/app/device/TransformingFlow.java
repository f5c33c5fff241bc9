package app.device;

import androidx.datastore.preferences.core.Preferences;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Collector inside AppStore's mapping flow: each stored Preferences value goes on downstream as
 * the session it parses to.
 */
public final class TransformingFlow implements FlowCollector {

    public final FlowCollector downstream;

    public final DeviceSettingsRepository repository;

    public TransformingFlow(FlowCollector downstream, DeviceSettingsRepository repository) {
        this.downstream = downstream;
        this.repository = repository;
    }

    @Override
    public Object emit(Object value, Continuation continuation) {
        // The continuation is handed on unchanged, so a downstream suspension becomes this emit's
        // suspension. The cast holds only while upstream emits Preferences.
        return this.downstream.emit(this.repository.parseStoredConfig((Preferences) value), continuation);
    }
}
