/*
 * Reports an I/O failure with only a message, adding no state to IOException.
 */
package ad.schedule.cache;

import java.io.IOException;

public final class MediaSizeException extends IOException {
    public MediaSizeException(String message) {
        super(message);
    }
}
