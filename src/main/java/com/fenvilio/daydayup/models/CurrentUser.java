/*
 * Holds the signed-in user's profile, roles, push settings and auth token as one shared object
 * reached through getInstance. setCurrentUserInfo can swap in a whole new object in place of the
 * current one. Most fields are public, so callers may write them directly or through setters. Only
 * the token has logic: setToken also forwards a non-empty value to App, and getToken checks App,
 * then this object, then the "user" shared preferences.
 */
package com.fenvilio.daydayup.models;

import android.content.Context;

import com.fenvilio.daydayup.common.App;
import com.fenvilio.daydayup.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class CurrentUser implements Serializable {
    private static final long serialVersionUID = -7841186431556357837L;
    /**
     * This is the shared user object, created lazily by getInstance or replaced by
     * setCurrentUserInfo; being static, it is not part of the serialized state.
     */
    private static CurrentUser instance;
    public int id;
    public String nickname;
    public String phone;
    public String password;
    public String token;
    public String name;
    public String email; //邮箱
    public String icon; //用户的头像
    public String photo_id;
    public boolean active; //是否为激活用户
    public RoleModel role;
    /**
     * Starts as an empty list so a fresh object returns a non-null list from getRoles; setRoles
     * stores whatever it is given.
     */
    public ArrayList<RoleModel> roles = new ArrayList<>(); //用户担任角色
    public String push_token;
    public boolean family_pending_delete;
    private boolean status;
    public boolean enable_push; //是否接受通知
    public boolean enable_push_voice; //是否接受语音通知

    /**
     * The first call creates an empty CurrentUser, and later calls return that same object until
     * setCurrentUserInfo replaces it.
     */
    public static CurrentUser getInstance() {
        if (instance == null) {
            instance = new CurrentUser();
        }
        return instance;
    }

    /**
     * A null argument resets the shared user to a fresh empty object instead of leaving instance
     * null, so getInstance callers still receive an object.
     */
    public static void setCurrentUserInfo(CurrentUser object) {
        if (object != null) {
            instance = object;
        } else {
            instance = new CurrentUser();
        }
    }

    public String getPush_token() {
        return push_token;
    }

    public void setPush_token(String push_token) {
        this.push_token = push_token;
    }

    public boolean isEnable_push() {
        return enable_push;
    }

    public void setEnable_push(boolean enable_push) {
        this.enable_push = enable_push;
    }

    public boolean isEnable_push_voice() {
        return enable_push_voice;
    }

    public void setEnable_push_voice(boolean enable_push_voice) {
        this.enable_push_voice = enable_push_voice;
    }

    public boolean isFamily_pending_delete() {
        return family_pending_delete;
    }

    public void setFamily_pending_delete(boolean family_pending_delete) {
        this.family_pending_delete = family_pending_delete;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Resolves the token in three steps: App's token if StringUtil.isStrEmpty reports it
     * non-empty, else this object's field if non-empty, else the "usertoken" entry of the private
     * "user" preferences. A missing preference key yields "".
     */
    public String getToken() {
        if (!StringUtil.isStrEmpty(App.getInstance().getToken())) {
            return App.getInstance().getToken();
        } else if (!(StringUtil.isStrEmpty(token))) {
            return token;
        }
        //最后一项查找本地数据
        token = (App.getInstance().getApplicationContext().getSharedPreferences("user", Context.MODE_PRIVATE)).getString("usertoken", "");
        return token;
    }

    /**
     * Always overwrites the field but forwards only a non-empty value to App, so passing an empty
     * value leaves App's earlier token in place and getToken keeps returning it.
     */
    public void setToken(String token) {
        this.token = token;
        if (!StringUtil.isStrEmpty(token)) {
            App.getInstance().setToken(token);
        }
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPhoto_id() {
        return photo_id;
    }

    public void setPhoto_id(String photo_id) {
        this.photo_id = photo_id;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public RoleModel getRole() {
        return role;
    }

    public void setRole(RoleModel role) {
        this.role = role;
    }

    public ArrayList<RoleModel> getRoles() {
        return roles;
    }

    public void setRoles(ArrayList<RoleModel> roles) {
        this.roles = roles;
    }


    /**
     * Prints every field, with role and roles shown through their own toString.
     */
    @Override
    public String toString() {
        return "CurrentUser{" +
                "id=" + id +
                ", nickname='" + nickname + '\'' +
                ", phone='" + phone + '\'' +
                ", password='" + password + '\'' +
                ", token='" + token + '\'' +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", icon='" + icon + '\'' +
                ", photo_id='" + photo_id + '\'' +
                ", active=" + active +
                ", role=" + role +
                ", roles=" + roles +
                ", push_token='" + push_token + '\'' +
                ", family_pending_delete=" + family_pending_delete +
                ", status=" + status +
                ", enable_push=" + enable_push +
                ", enable_push_voice=" + enable_push_voice +
                '}';
    }
}
