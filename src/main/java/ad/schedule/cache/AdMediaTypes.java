package ad.schedule.cache;

import com.brisara.player.player.AdMediaType;

import java.util.Locale;

public final class AdMediaTypes {

    /**
     * Accepts the type case-insensitively and ignoring surrounding whitespace, so " video " maps
     * to VIDEO; null, blank or any other word yields null.
     */
    public static AdMediaType parseMediaType(String type) {
        String normalizedType = type == null ? null : t5.f_2.h0(type).toString();
        String upperCase = normalizedType == null ? null : normalizedType.toUpperCase(Locale.ROOT);
        if (normalizedType != null) {
            m5.h_2.d(upperCase, "toUpperCase(...)");
        }
        if (m5.h_2.a(upperCase, "VIDEO")) {
            return AdMediaType.VIDEO;
        }
        if (m5.h_2.a(upperCase, "IMAGE")) {
            return AdMediaType.IMAGE;
        }
        return null;
    }

    /**
     * Resolution order is declared type, then MIME prefix, then file extension; anything
     * unrecognised by all three is treated as an image, never null.
     */
    public static AdMediaType resolveMediaType(String type, String mimeType, String fileName, String remoteUrl) {
        m5.h_2.e(remoteUrl, "remoteUrl");
        AdMediaType parsedType = parseMediaType(type);
        if (parsedType != null) {
            return parsedType;
        }
        String normalizedMimeType = mimeType == null ? null : t5.f_2.h0(mimeType).toString();
        if (normalizedMimeType != null) {
            String lowerCase = normalizedMimeType.toLowerCase(Locale.ROOT);
            m5.h_2.d(lowerCase, "toLowerCase(...)");
            if (t5.n_2.R(false, lowerCase, "video/")) {
                return AdMediaType.VIDEO;
            }
            if (t5.n_2.R(false, lowerCase, "image/")) {
                return AdMediaType.IMAGE;
            }
        }
        // Fall back to the file extension of the file name, or of the remote URL when no file name is given
        String toUrl = t5.f_2.Z(fileName) ? null : fileName;
        if (toUrl == null) {
            toUrl = remoteUrl;
        }
        // Takes the text after the last dot, lowercased: "clip.MP4" gives "mp4"; a name without a
        // dot yields the whole string, which normally falls through to IMAGE.
        String extension = t5.f_2.e0(toUrl, '.', "").toLowerCase(Locale.ROOT);
        m5.h_2.d(extension, "toLowerCase(...)");
        return AdMediaType.VIDEO_EXTENSIONS.contains(extension) ? AdMediaType.VIDEO : AdMediaType.IMAGE;
    }
}
