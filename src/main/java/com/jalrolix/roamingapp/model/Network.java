/*
 * Holds a network's display name and its id; the id is kept as a String.
 */
package com.jalrolix.roamingapp.model;

/**
 * A roaming partner network of one country, as listed in the offline price table.
 */
public class Network {

    private String name;
    private String id;

    public Network() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
