package com.quateno.lubo.widget.showcase;

/**
 * <p>Shape of the focal area. Either a circle or a rounded rectangle.</p>
 */
public enum FocusShape {
    /**
     * Declaration order fixes ordinal values, so reordering changes ordinal() and compareTo.
     */
    CIRCLE,
    ROUNDED_RECTANGLE;
}
