/*
 * A text field for TV login screens that shows its caret only while focused and drives an optional
 * blinking cursor drawable. Focus changes show or hide the caret and start or stop the drawable's
 * animation. showCursor moves the caret to the end of the text, and selection changes show the
 * caret again while focus is held.
 */
package com.brisara.player.ui.login;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import com.brisara.player.R;

import android.widget.EditText;

import kotlin.jvm.internal.Intrinsics;

public final class TvCredentialEditText extends EditText {
    public final Drawable cursorDrawable;

    public TvCredentialEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        // The caret starts hidden; onFocusChanged and showCursor turn it on.
        setCursorVisible(false);
        Drawable drawable = context.getDrawable(R.drawable.tv_cursor_blink);
        // mutate keeps this view's animation state from being shared with other users of the same
        // drawable resource.
        this.cursorDrawable = drawable != null ? drawable.mutate() : null;
        // Custom cursor drawables can only be set on Android 10 and up; on older versions the
        // drawable is still loaded and animated but never drawn as the caret.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setTextCursorDrawable(this.cursorDrawable);
        }
    }

    public final void showCursor() {
        setCursorVisible(true);
        CharSequence text = getText();
        // Null or empty text puts the caret at 0.
        setSelection(text != null ? text.length() : 0);
        invalidate();
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setCursorVisible(focused);
        Drawable drawable = this.cursorDrawable;
        AnimationDrawable animationDrawable = null;
        if (focused) {
            showCursor();
            if (drawable instanceof AnimationDrawable) {
                animationDrawable = (AnimationDrawable) drawable;
            }
            if (animationDrawable != null) {
                animationDrawable.start();
                return;
            }
            return;
        }
        if (drawable instanceof AnimationDrawable) {
            animationDrawable = (AnimationDrawable) drawable;
        }
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (hasFocus()) {
            setCursorVisible(true);
        }
    }
}
