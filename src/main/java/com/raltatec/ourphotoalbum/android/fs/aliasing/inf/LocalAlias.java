/*
 * Holds an id and its alias with no setters, so neither value changes after construction. copy()
 * returns a separate instance with the same two values.
 */
package com.raltatec.ourphotoalbum.android.fs.aliasing.inf;

/**
 * An id with its unique display alias; stored as one JSON line {"id":…,"alias":…}.
 */
public final class LocalAlias {
    private String id;
    private String alias;

    public LocalAlias(String id, String alias) {
        this.id = id;
        this.alias = alias;
    }

    public String getId() {
        return id;
    }

    public String getAlias() {
        return alias;
    }

    public LocalAlias copy() {
        return new LocalAlias(id, alias);
    }

    @Override
    public String toString() {
        return "LocalAlias{id=" + id + ", alias=" + alias + "}";
    }
}
