/*
 * A family: its name and the id of its LORD.
 */
package com.fenvilio.daydayup.models;

import java.io.Serializable;

/**
 * Holds one family as the server sends it: the fields have no setters, so Gson fills them by
 * reflection from keys of the same names, and App.setMyFamily keeps the instance and sets
 * hasFamilyInfo from whether it is null.
 */
public class FamilyModel implements Serializable {
    /**
     * Kept fixed, because changing it makes families serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    private int lord_id;
    private long create_time;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getLord_id() {
        return lord_id;
    }

    public long getCreate_time() {
        return create_time;
    }

    @Override
    public String toString() {
        return "FamilyModel{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", lord_id=" + lord_id +
                ", create_time=" + create_time +
                '}';
    }
}
