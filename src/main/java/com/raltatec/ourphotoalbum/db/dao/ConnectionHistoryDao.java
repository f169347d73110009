/*
 * Declares lookup by key, row count, update, delete and batch insert for connection history
 * records.
 */
package com.raltatec.ourphotoalbum.db.dao;

import com.raltatec.ourphotoalbum.db.model.ConnectionHistory;

public interface ConnectionHistoryDao {
  ConnectionHistory findOneById(String key);

  int count();

  void update(ConnectionHistory history);

  void insertAll(ConnectionHistory... history);

  void delete(ConnectionHistory history);
}
