/*
 * Defines the two kinds of ad media, with a cached entries list and a fixed set of lowercase file
 * extensions that count as video.
 */
package com.brisara.player.player;

import ad.schedule.cache.AdMediaTypes;

import kotlin.enums.EnumEntries;

import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.enums.EnumEntriesKt;

public enum AdMediaType {
    IMAGE,
    VIDEO;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final AdMediaTypes Companion = new AdMediaTypes();
    public static final Set<String> VIDEO_EXTENSIONS = SetsKt.setOf(new String[]{"mp4", "webm", "mov", "m4v", "mkv", "3gp"});

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
