/*
 * Rebuilds the typed text without surrogate halves or OTHER_SYMBOL characters, so characters
 * outside the Basic Multilingual Plane are dropped whole.
 */
package com.torvonex.app.util;

import android.text.InputFilter;
import android.text.Spanned;

/** Keeps emoji and other pictographs out of a form field; everything else is typed as is. */
public class TextInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            int type = Character.getType(c);
            if (type != Character.SURROGATE && type != Character.OTHER_SYMBOL) {
                kept.append(c);
            }
        }
        // Returning null tells the framework to accept the input unchanged, which keeps its spans
        // when nothing was removed.
        return kept.length() == end - start ? null : kept;
    }
}
