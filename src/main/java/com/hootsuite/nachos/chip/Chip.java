package com.hootsuite.nachos.chip;

/**
 * A chip: a span over its token text in the editable, carrying the item it stands for.
 */
public interface Chip {

    /**
     * Returns the data the chip carries, or null.
     */
    Object getData();

    /**
     * Returns the text the chip shows.
     */
    CharSequence getText();
}
