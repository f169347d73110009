/*
 * Stateless singleton Function that maps a Shooter to its MAC address string. ShooterListActivity
 * uses it to turn the shooters picked for a trip into the MAC strings stored in the trip's shooter
 * list.
 */
package com.raltatec.ourphotoalbum.ui.shooters.list;

import com.raltatec.ourphotoalbum.db.model.Shooter;

final class MacAddressFunction implements java.util.function.Function<Object, Object> {
    private static final MacAddressFunction INSTANCE;

    static {
        INSTANCE = new MacAddressFunction();
    }

    private MacAddressFunction() {
    }

    public static java.util.function.Function<Object, Object> getInstance() {
        return MacAddressFunction.INSTANCE;
    }

    @Override
    public final Object apply(final Object o) {
        // The input must be a Shooter, otherwise the cast throws ClassCastException. A shooter
        // with no MAC yields null.
        return ((Shooter) o).getMacAddr();
    }
}
