/*
 * A role of a user: LORD (the family owner) or USER (a carer).
 */
package com.fenvilio.daydayup.models;

import java.io.Serializable;

public class RoleModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "RoleModel{" +
                "id=" + id +
                ", name='" + name + '\'' +
                '}';
    }
}
