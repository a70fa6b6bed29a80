/*
 * Records one membership link between a user and a family. It holds the ids of both sides and of
 * the link itself, the nested user and family objects, a creation time, two flags, a state string
 * and the is_lord flag. It is a plain Serializable value with accessors and no logic, so the
 * nested CurrentUser and FamilyModel are serialized along with it.
 */
package com.fenvilio.daydayup.models;

import java.io.Serializable;

public class FamilyUserModel implements Serializable {
    private static final long serialVersionUID = -8627540482522606370L;
    private boolean pending_delete;
    private boolean status;
    private long create_time;
    private String state;
    private int family_id;
    private int user_id;
    private int id;
    /**
     * Starts null and is separate from the shared CurrentUser.getInstance object unless a caller
     * stores that object here.
     */
    private CurrentUser user;
    private FamilyModel family; //家族对象
    private boolean is_lord; //true表示当前用户是家长，false标示不是

    public boolean isPending_delete() {
        return pending_delete;
    }

    public void setPending_delete(boolean pending_delete) {
        this.pending_delete = pending_delete;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getFamily_id() {
        return family_id;
    }

    public void setFamily_id(int family_id) {
        this.family_id = family_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public CurrentUser getUser() {
        return user;
    }

    public void setUser(CurrentUser user) {
        this.user = user;
    }

    public FamilyModel getFamily() {
        return family;
    }

    public void setFamily(FamilyModel family) {
        this.family = family;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    /**
     * The getter keeps the field's own name rather than an isIs_lord form, while the setter is
     * setIs_lord.
     */
    public boolean is_lord() {
        return is_lord;
    }

    public void setIs_lord(boolean is_lord) {
        this.is_lord = is_lord;
    }

    /**
     * Prints the ids first and the nested user and family through their own toString, so an unset
     * nested object shows as "null".
     */
    @Override
    public String toString() {
        return "FamilyUserModel{" +
                "family_id=" + family_id +
                ", user_id=" + user_id +
                ", id=" + id +
                ", user=" + user +
                ", family=" + family +
                ", create_time=" + create_time +
                ", is_lord=" + is_lord +
                ", pending_delete=" + pending_delete +
                ", status=" + status +
                ", state='" + state + '\'' +
                '}';
    }
}
