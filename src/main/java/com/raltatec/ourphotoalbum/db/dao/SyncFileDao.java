/*
 * Declares the reads and writes on sync_file records: lookups by trip, owner and file name, the
 * need and send selections with their counts, plain totals, and insert, update and delete.
 */
package com.raltatec.ourphotoalbum.db.dao;

import android.database.Cursor;

import com.raltatec.ourphotoalbum.db.model.SyncFile;

import java.util.List;

public interface SyncFileDao {
    List<SyncFile> findAll();

    SyncFile findByTripIdOwnerFileName(String tripId, String owner, String fileName);

    int countByTripIdOwner(String tripId, String owner);

    List<SyncFile> findByNeed();
    int countNeed();
    /**
     * Returns an open grouped-count cursor that the caller must close.
     */
    public Cursor countNeedByShooterId(String tripId);
    public Cursor countNeedByTripId();

    List<SyncFile> findBySend();
    int countSend();
    List<SyncFile> findSendByShooterId(String tripId);
    public Cursor countSendByShooterId(String tripId);
    public Cursor countSendByTripId();

    int count();
    int countByTripId(String tripId);

    void insertAll( SyncFile... syncFiles);

    void update( SyncFile syncFile);

    void delete( SyncFile syncFile);
}
