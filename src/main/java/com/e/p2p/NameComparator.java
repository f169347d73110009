/*
 * Adapts WifiDirectService.compareNames to the raw Comparator interface by casting both arguments
 * to String, so a non-String argument throws ClassCastException. The private constructor leaves
 * create as the only way to get one.
 */
package com.e.p2p;

import java.util.Comparator;

final class NameComparator implements Comparator {
    private final WifiDirectService owner;

    private NameComparator(WifiDirectService owner) {
        this.owner = owner;
    }

    public static Comparator create(WifiDirectService owner) {
        return new NameComparator(owner);
    }

    @Override
    public final int compare(Object leftObj, Object rightObj) {
        return owner.compareNames((String) leftObj, (String) rightObj);
    }
}
