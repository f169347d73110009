/*
 * Declares reading all dynamic job records, counting them, and updating, deleting or
 * batch-inserting them.
 */
package com.raltatec.ourphotoalbum.db.dao;

import com.raltatec.ourphotoalbum.db.model.DynamicJob;

import java.util.List;

public interface DynamicJobDao {

  List<DynamicJob> findAll();

  int count();

  void update(DynamicJob job);

  void insertAll(DynamicJob... jobs);

  void delete(DynamicJob job);
}
