package app.device;

import app.coroutine.Continuation;

import d5.CoroutineSingletons;

import l5.Function1;

import m5.Intrinsics;

import v5.s0_2;

import y4.Unit;

import app.state.Flow;
import app.state.FlowCollector;
import app.state.a0_2;
import app.state.f0_2;
import app.state.o0_2;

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
                o0_2 state = f0_2.b(null);
                this.encrypt = state;
                this.decrypt = new a0_2(state);
                return;
            }
            default: {
                // Holds bound references to the keystore encrypt and decrypt functions
                this.encrypt = new s0_2(1, provider, KeystoreKeyProvider.class, "encryptWithKeystore", "encryptWithKeystore(Ljava/lang/String;)Ljava/lang/String;", 0, 0, 1);
                this.decrypt = new s0_2(1, provider, KeystoreKeyProvider.class, "decryptWithKeystore", "decryptWithKeystore(Ljava/lang/String;)Ljava/lang/String;", 0, 0, 2);
                return;
            }
        }
    }

    public final String wrap(String plain) {
        Intrinsics.checkNotNullParameter(plain, "plain");
        // Empty input, and input that matches the "ks1:" check, come back unchanged, so a value is
        // not wrapped twice.
        if (plain.length() == 0 || t5.n_2.R(false, plain, "ks1:")) {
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
        if (!t5.n_2.R(false, stored, "ks1:")) {
            // Values without the marker are returned as they were stored.
            return stored;
        }
        try {
            return (String) ((Function1) this.decrypt).invoke(t5.f_2.b0(stored, "ks1:"));
        } catch (Exception e) {
            // A value that no longer decrypts yields null.
            return null;
        }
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
