/*
 * Groups several unrelated one-argument functions behind one Function1 type, picked by the
 * constructor's mode: hex text for a byte, a random positive int, a filter for dispatcher
 * elements, and three DataStore corruption handlers that log and fall back to empty preferences.
 */
package ad.schedule.cache;

import android.util.Log;

import androidx.datastore.preferences.core.PreferencesFactory;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.random.Random;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;

public final class HexFormatter implements Function1 {
    // selects which function this instance performs
    public final int mode;

    public HexFormatter(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.mode) {
            case 0:
                // Two lowercase hex digits, with a negative byte shown as its unsigned value, so
                // 10 gives 0a and -1 gives ff.
                return String.format("%02x", (Byte) value);
            case 1:
                // nextInt yields 0 to 2147418111, so the result lies between 65536 and
                // Integer.MAX_VALUE inclusive.
                return Integer.valueOf(Random.Default.nextInt(2147418112) + 65536);
            case 2:
                CoroutineContext.Element element = (CoroutineContext.Element) value;
                // Returns the element only if it is an ExecutorCoroutineDispatcher, otherwise null.
                if (element instanceof ExecutorCoroutineDispatcher) {
                    return element;
                }
                return null;
            case 3:
                Log.e("LastSlotStore", "DataStore corrupted, returning empty preferences (will start from slot 1)");
                return PreferencesFactory.createEmpty();
            case 4:
                Log.e("MountOrientationStore", "DataStore corrupted, returning empty preferences (will show picker)");
                return PreferencesFactory.createEmpty();
            // Any mode other than 0 to 4 ends up here.
            default:
                Log.e("TokenStore", "DataStore corrupted, returning empty preferences (will require re-pairing)");
                return PreferencesFactory.createEmpty();
        }
    }
}
