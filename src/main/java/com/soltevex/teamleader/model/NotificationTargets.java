/*
 * Holds a title and a list of Entry rows, each with an id, a name, a value and an untyped data
 * slot. The list starts empty and is public, so callers add entries to it directly.
 */
package com.soltevex.teamleader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a notification's title plus its ordered target entries.
 */
public class NotificationTargets {

    public static class Entry {
        public long id;
        public String name;
        public String value;
        /**
         * Holds any object; callers must cast it back to what they stored.
         */
        public Object data;
    }

    public NotificationTargets() {
        this.entries = new ArrayList<NotificationTargets.Entry>();
    }

    public String title;
    public List<Entry> entries;
}
