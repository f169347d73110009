package com.raltatec.ourphotoalbum.ui.trips.create;

import com.raltatec.ourphotoalbum.db.model.NearbyShooter;

final class ShooterConverter implements com.b.a.a.c_2 {
  private static final ShooterConverter INSTANCE = new ShooterConverter();

  private ShooterConverter() {}

  public static com.b.a.a.c_2 getInstance() {
    return INSTANCE;
  }

  /**
   * Stateless singleton mapping; any argument other than a NearbyShooter throws
   * ClassCastException.
   */
  @Override
  public final Object a(Object obj) {
    return ((NearbyShooter) obj).toShooter();
  }
}
