/*
 * Stateless singleton Function that maps a NearbyShooter to the Shooter from its toShooter(); any
 * other input fails with ClassCastException at the cast.
 */
package com.raltatec.ourphotoalbum.ui.trips.create;

import com.raltatec.ourphotoalbum.db.model.NearbyShooter;

final class ShooterConverter implements java.util.function.Function<Object, Object> {
  private static final ShooterConverter INSTANCE = new ShooterConverter();

  private ShooterConverter() {}

  public static java.util.function.Function<Object, Object> getInstance() {
    return INSTANCE;
  }

  @Override
  public final Object apply(Object obj) {
    return ((NearbyShooter) obj).toShooter();
  }
}
