/*
 * Decides whether an ad media item is a video or an image. `parseMediaType` reads an explicit type
 * label without regard to case or surrounding spaces. `resolveMediaType` tries that label first,
 * then the MIME type prefix, then the file extension of the file name or of the remote URL. When
 * nothing else decides, it settles on IMAGE.
 */
package ad.schedule.cache;

import com.brisara.player.player.AdMediaType;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AdMediaTypes {

    public static AdMediaType parseMediaType(String type) {
        // Trimming and upper-casing with Locale.ROOT lets " video " or "Video" match. A null label
        // stays null through both steps and ends in the null return.
        String normalizedType = type == null ? null : StringsKt.trim(type).toString();
        String upperCase = normalizedType == null ? null : normalizedType.toUpperCase(Locale.ROOT);
        if (normalizedType != null) {
            Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
        }
        if (Intrinsics.areEqual(upperCase, "VIDEO")) {
            return AdMediaType.VIDEO;
        }
        if (Intrinsics.areEqual(upperCase, "IMAGE")) {
            return AdMediaType.IMAGE;
        }
        // Any other label, including a blank one, gives null, so `resolveMediaType` falls through
        // to its MIME and extension checks.
        return null;
    }

    public static AdMediaType resolveMediaType(String type, String mimeType, String fileName, String remoteUrl) {
        Intrinsics.checkNotNullParameter(remoteUrl, "remoteUrl");
        AdMediaType parsedType = parseMediaType(type);
        if (parsedType != null) {
            return parsedType;
        }
        String normalizedMimeType = mimeType == null ? null : StringsKt.trim(mimeType).toString();
        if (normalizedMimeType != null) {
            String lowerCase = normalizedMimeType.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
            // The prefix test runs on the lower-cased MIME type, so "Video/MP4" counts as video.
            if (StringsKt.startsWith(lowerCase, "video/", false)) {
                return AdMediaType.VIDEO;
            }
            if (StringsKt.startsWith(lowerCase, "image/", false)) {
                return AdMediaType.IMAGE;
            }
        }
        // Fall back to the file extension of the file name, or of the remote URL when no file name is given
        String nameOrUrl = StringsKt.isBlank(fileName) ? null : fileName;
        if (nameOrUrl == null) {
            nameOrUrl = remoteUrl;
        }
        // `substringAfterLast` yields "" when there is no dot. For example, "clip" gives "", which
        // is not among the video extensions, so the result is IMAGE; "promo.MP4" gives "mp4".
        String extension = StringsKt.substringAfterLast(nameOrUrl, '.', "").toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(extension, "toLowerCase(...)");
        return AdMediaType.VIDEO_EXTENSIONS.contains(extension) ? AdMediaType.VIDEO : AdMediaType.IMAGE;
    }
}
