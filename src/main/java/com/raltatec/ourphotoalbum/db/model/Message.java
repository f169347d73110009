/*
 * Plain bean for one message, tied to a trip by its generatedTripId and carrying owner and actor
 * identifiers, an entity name, an action date, the text and a read flag. It holds no session or
 * relations; values arrive through the full constructor or the setters.
 */
package com.raltatec.ourphotoalbum.db.model;

import java.util.Date;

public class Message {

    private Long id;
    private String generatedTripId;
    private String entityOwnerMac;
    private String entityName;
    private String actorMac;
    private java.util.Date actionDate;
    private String message;
    /**
     * Primitive boolean, so read is false for messages built with the no-arg or id-only
     * constructor.
     */
    private boolean read;

    public Message() {
    }

    public Message(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the field order; id may be null, and every object argument is stored as
     * given.
     */
    public Message(Long id, String generatedTripId, String entityOwnerMac, String entityName, String actorMac, Date actionDate, String message, boolean read) {
        this.id = id;
        this.generatedTripId = generatedTripId;
        this.entityOwnerMac = entityOwnerMac;
        this.entityName = entityName;
        this.actorMac = actorMac;
        this.actionDate = actionDate;
        this.message = message;
        this.read = read;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGeneratedTripId() {
        return generatedTripId;
    }

    public void setGeneratedTripId(String generatedTripId) {
        this.generatedTripId = generatedTripId;
    }

    public String getEntityOwnerMac() {
        return entityOwnerMac;
    }

    public void setEntityOwnerMac(String entityOwnerMac) {
        this.entityOwnerMac = entityOwnerMac;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getActorMac() {
        return actorMac;
    }

    public void setActorMac(String actorMac) {
        this.actorMac = actorMac;
    }

    public java.util.Date getActionDate() {
        return actionDate;
    }

    public void setActionDate(java.util.Date actionDate) {
        this.actionDate = actionDate;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Named getRead rather than isRead, following the field name.
     */
    public boolean getRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

}
