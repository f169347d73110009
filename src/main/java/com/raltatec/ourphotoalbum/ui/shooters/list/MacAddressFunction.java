package com.raltatec.ourphotoalbum.ui.shooters.list;

import com.raltatec.ourphotoalbum.db.model.Shooter;

/**
 * A stateless mapping from a Shooter to its MAC address, so a single shared instance is enough.
 */
final class MacAddressFunction implements com.b.a.a.c_2 {
    private static final MacAddressFunction INSTANCE;

    static {
        INSTANCE = new MacAddressFunction();
    }

    private MacAddressFunction() {
    }

    public static com.b.a.a.c_2 getInstance() {
        return MacAddressFunction.INSTANCE;
    }

    @Override
    public final Object a(final Object o) {
        return ((Shooter) o).getMacAddr();
    }
}
