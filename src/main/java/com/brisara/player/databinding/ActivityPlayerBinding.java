package com.brisara.player.databinding;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;

/**
 * Views of the player screen (layout activity_player), bound by PlayerActivity and read under
 * these names by PlayerEventHandler.
 */
public final class ActivityPlayerBinding {
    public final FrameLayout root;
    /** R.id.playerErrorMessage */
    public final TextView errorText;
    /** R.id.playerIdleOverlay */
    public final FrameLayout idleOverlay;
    /** R.id.playerIdleTitle */
    public final TextView idleTitle;
    public final TextView playerLoadingMessage;
    /** R.id.playerLoadingOverlay */
    public final FrameLayout loadingOverlay;
    /** R.id.playerMediaUnavailableOverlay */
    public final FrameLayout mediaUnavailableOverlay;
    /** R.id.playerStorageOverlay */
    public final FrameLayout storageFullOverlay;
    public final PlayerView playerView;

    /**
     * Views are passed in, not looked up, so nothing here checks them for null or that they sit
     * under root. The caller must pass them in this order, and the types alone do not catch two
     * swapped FrameLayouts or TextViews.
     */
    public ActivityPlayerBinding(FrameLayout root, TextView errorText, FrameLayout idleOverlay, TextView idleTitle, TextView playerLoadingMessage, FrameLayout loadingOverlay, FrameLayout mediaUnavailableOverlay, FrameLayout storageFullOverlay, PlayerView playerView) {
        this.root = root;
        this.errorText = errorText;
        this.idleOverlay = idleOverlay;
        this.idleTitle = idleTitle;
        this.playerLoadingMessage = playerLoadingMessage;
        this.loadingOverlay = loadingOverlay;
        this.mediaUnavailableOverlay = mediaUnavailableOverlay;
        this.storageFullOverlay = storageFullOverlay;
        this.playerView = playerView;
    }

    public FrameLayout getRoot() {
        return root;
    }

    // The names PlayerActivity reads for the same views.
    public FrameLayout getPlayerLoadingOverlay() {
        return loadingOverlay;
    }

    public FrameLayout getPlayerStorageOverlay() {
        return storageFullOverlay;
    }

    public FrameLayout getPlayerMediaUnavailableOverlay() {
        return mediaUnavailableOverlay;
    }

    public TextView getPlayerErrorMessage() {
        return errorText;
    }
}
