package com.soltevex.teamleader;

/**
 * Attribute ids used as a styleable array.
 */
public final class AttrIds {

    /**
     * Holds a single attribute, so it is read at index 0.
     */
    public static final int[] styleableAttrs = new int[]{
            2130903204
    };

}
