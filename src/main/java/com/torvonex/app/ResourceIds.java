package com.torvonex.app;

/**
 * Resource id arrays the custom views read their XML attributes with (res/values/attrs.xml).
 */
public final class ResourceIds {
    private ResourceIds() {
    }

    public static final class Styleables {
        /** 0 expandedDrawable, 1 expandedText, 2 targetId, 3 collapsedDrawable, 4 collapsedText. */
        public static final int[] ExpandableTextViewToggle = R.styleable.ExpandableTextViewToggle;

        private Styleables() {
        }
    }
}
