package com.raltatec.ourphotoalbum.gallery.grid;

/**
 * One shared instance, created when the class loads; the private constructor keeps it the only
 * one.
 */
final class InstanceHolder implements c.a.a.a.b_2.c_2 {

    private static final InstanceHolder instance = new InstanceHolder();

    private InstanceHolder() {
        // Exists only to defeat instantiation.
    }

    public static c.a.a.a.b_2.c_2 getInstance() {
        return instance;
    }
}
