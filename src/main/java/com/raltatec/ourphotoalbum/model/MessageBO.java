/*
 * Carries a trip message parsed from a Firebase payload and handed to the trip store: the entity
 * it concerns, the owner and actor macs, the text, when the action happened and a generated trip
 * id.
 */
package com.raltatec.ourphotoalbum.model;

import java.util.Date;

public class MessageBO {

  private String entityName;
  private String entityOwnerMac;
  private String actorMac;
  private String message;
  private Date actionDate;
  private String generatedTripId;

  public Date getActionDate() {
    return actionDate;
  }
  public String getActorMac() {
    return actorMac;
  }
  public String getEntityName() {
    return entityName;
  }
  public String getEntityOwnerMac() {
    return entityOwnerMac;
  }
  public String getGeneratedTripId() { return generatedTripId; }
  public String getMessage() {
    return message;
  }

  public void setActionDate(Date actionDate) {
    this.actionDate = actionDate;
  }
  /**
   * Parameter names differ from the fields (fromMac, forEntity, ownerMac), but each setter writes
   * the field its own name matches.
   */
  public void setActorMac(String fromMac) {
    this.actorMac = fromMac;
  }
  public void setEntityName(String forEntity) {
    this.entityName = forEntity;
  }
  public void setEntityOwnerMac(String ownerMac) {
    this.entityOwnerMac = ownerMac;
  }
  public void setGeneratedTripId(String generatedTripId) {
    this.generatedTripId = generatedTripId;
  }
  public void setMessage(String message) {
    this.message = message;
  }


}
