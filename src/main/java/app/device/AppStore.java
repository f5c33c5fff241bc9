package app.device;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * The three constructors give three layouts. wrap and unwrap cast both fields to Function1, and
 * collect casts them to Flow and the repository, so each works only on its matching layout.
 */
public final class AppStore implements Flow {

    public static final KeystoreKeyProvider provider = new KeystoreKeyProvider();

    public final Object encrypt;

    public final Object decrypt;

    public AppStore(int kind) {
        switch (kind) {
            case 1: {
                // Holds a mutable state flow and its read-only view
                MutableStateFlow state = StateFlowKt.MutableStateFlow(null);
                this.encrypt = state;
                this.decrypt = FlowKt.asStateFlow(state);
                return;
            }
            default: {
                // Holds bound references to the keystore encrypt and decrypt functions
                this.encrypt = (Function1<String, String>) provider::encryptWithKeystore;
                this.decrypt = (Function1<String, String>) provider::decryptWithKeystore;
                return;
            }
        }
    }

    /** The token cipher (kind 0), as DeviceSettingsRepository builds it. */
    public AppStore() {
        this(0);
    }

    /** Token cipher names of wrap and unwrap. */
    public final String encrypt(String plain) {
        return wrap(plain);
    }

    public final String decrypt(String stored) {
        return unwrap(stored);
    }

    public final String wrap(String plain) {
        Intrinsics.checkNotNullParameter(plain, "plain");
        // Empty input, and input that matches the "ks1:" check, come back unchanged, so a value is
        // not wrapped twice.
        if (plain.length() == 0 || StringsKt.startsWith(plain, "ks1:", false)) {
            return plain;
        }
        Function1 enc = (Function1) this.encrypt;
        Function1 dec = (Function1) this.decrypt;
        Intrinsics.checkNotNullParameter(enc, "encrypt");
        Intrinsics.checkNotNullParameter(dec, "decrypt");
        try {
            String encoded = (String) enc.invoke(plain);
            String wrapped = "ks1:" + encoded;
            // Only the wrapped form is returned if it decrypts back to the input
            return Intrinsics.areEqual(dec.invoke(encoded), plain) ? wrapped : plain;
        } catch (Exception e) {
            // Any failure leaves the value in plain form rather than losing it.
            return plain;
        }

    }

    public final String unwrap(String stored) {
        Intrinsics.checkNotNullParameter(stored, "stored");
        if (stored.length() == 0) {
            // Empty stored text means there is no value.
            return null;
        }
        if (!StringsKt.startsWith(stored, "ks1:", false)) {
            // Values without the marker are returned as they were stored.
            return stored;
        }
        try {
            return (String) ((Function1) this.decrypt).invoke(StringsKt.removePrefix(stored, "ks1:"));
        } catch (Exception e) {
            // A value that no longer decrypts yields null.
            return null;
        }
    }

    /** Kind 1: the in-memory session, read-only. */
    public final StateFlow<Session> getSession() {
        return (StateFlow<Session>) this.decrypt;
    }

    /** Kind 1: the in-memory session, written by DeviceSettingsRepository. */
    public final MutableStateFlow<Session> getMutableSession() {
        return (MutableStateFlow<Session>) this.encrypt;
    }

    @Override
    public Object collect(FlowCollector collector, Continuation continuation) {
        // Passes the upstream values on through a TransformingFlow collector
        Object result = ((Flow) this.encrypt).collect(new TransformingFlow(collector, (DeviceSettingsRepository) this.decrypt), continuation);
        // Suspension is passed up unchanged so that the caller resumes later.
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        return Unit.INSTANCE;
    }

    public AppStore(Flow upstream, DeviceSettingsRepository repository) {
        this.encrypt = upstream;
        this.decrypt = repository;
    }
}
