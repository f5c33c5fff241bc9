package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.keystore.AndroidKeyStoreProvider;

/** The stored token's "ks1:" wrapping with the keystore key. */
@RunWith(RobolectricTestRunner.class)
public class AppStoreTest {
    @BeforeClass
    public static void keystore() {
        AndroidKeyStoreProvider.install();
    }

    @Test
    public void wrapRoundTripsOnceAndRefusesTamperedValues() {
        AppStore cipher = new AppStore(0);
        String wrapped = cipher.wrap("dtk_secret");
        assertTrue(wrapped.startsWith("ks1:"));
        // Each wrap of the same text gives different output, so wrapped values from separate calls
        // cannot be compared.
        assertNotEquals(wrapped, cipher.wrap("dtk_secret"));
        // Input that is already wrapped comes back unchanged, so wrapping twice never nests.
        assertEquals(wrapped, cipher.wrap(wrapped));
        assertEquals("dtk_secret", cipher.unwrap(wrapped));
        // Tokens stored before encryption come back as stored.
        assertEquals("dtk_plain", cipher.unwrap("dtk_plain"));
        assertNull(cipher.unwrap(""));

        // Changes one character near the end of the encoded text. Unwrap must answer the altered
        // value with null rather than throw.
        char[] chars = wrapped.toCharArray();
        int last = chars.length - 3;
        chars[last] = chars[last] == 'A' ? 'B' : 'A';
        assertNull(cipher.unwrap(new String(chars)));
        assertNull(cipher.unwrap("ks1:not-base64!"));
    }
}
