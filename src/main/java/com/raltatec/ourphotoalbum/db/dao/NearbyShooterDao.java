/*
 * Declares the reads and writes for nearby_shooter rows: counting, listing, lookup by id, lookup
 * by minimum lastSeen, batch insert, delete and update.
 */
package com.raltatec.ourphotoalbum.db.dao;

import com.raltatec.ourphotoalbum.db.model.NearbyShooter;

import java.util.List;

public interface NearbyShooterDao {
    int count();

    List<NearbyShooter> findAll();

    NearbyShooter findOneById(String shooterId);

    List<NearbyShooter> findByLastSeenGteOrderByLastSeenDesc(long minLastSeen);

    void insertAll(NearbyShooter... shooters);

    void delete(NearbyShooter shooter);

    void update(NearbyShooter shooter);
}
