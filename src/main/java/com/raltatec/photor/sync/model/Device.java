/*
 * A plain serializable bean with a public no-arg constructor and getter and setter pairs. Every
 * field stays null until it is set.
 */
package com.raltatec.photor.sync.model;

import java.io.Serializable;

/**
 * A device known to the sync engine: its id (a MAC address), display name, login user and the
 * public key it authenticates with. DeviceStore keeps these serialized under db/devices.
 */
public class Device implements Serializable {
    private String id;
    private String name;
    private String username;
    private String publicKey;

    /**
     * Creates an empty device whose fields are then filled through the setters.
     */
    public Device() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }
}
