package com.soltevex.teamleader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a title plus ordered entries.
 */
public class ResourceIndex {

    public static class Entry {
        public long id;
        public String name;
        public String value;
        /**
         * Holds any object; callers must cast it back to what they stored.
         */
        public Object data;
    }

    public ResourceIndex() {
        this.entries = new ArrayList<ResourceIndex.Entry>();
    }

    public String title;
    public List<Entry> entries;
}
