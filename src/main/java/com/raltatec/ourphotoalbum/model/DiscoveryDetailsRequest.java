/*
 * Request body pairing a list of ids with a list of syncthing ids. Both lists start null, are
 * stored and returned by reference, and appear in toString.
 */
package com.raltatec.ourphotoalbum.model;

import java.util.List;

public class DiscoveryDetailsRequest {

  private List<String> ids;
  private List<String> syncthingIds;

  public List<String> getIds() {
    return ids;
  }

  public List<String> getSyncthingIds() {
    return syncthingIds;
  }

  public void setIds(final List<String> ids) {
    this.ids = ids;
  }

  public void setSyncthingIds(final List<String> syncthingIds) {
    this.syncthingIds = syncthingIds;
  }

  @Override
  public String toString() {
    return "DiscoveryDetailsRequest [ids=" + ids + ", syncthingIds=" + syncthingIds + "]";
  }



}
