/*
 * Carries the same object data as ObjDetailModel, without the two icons and the four related-item
 * counts, as a separate Parcelable. writeToParcel and the protected Parcel constructor, reached
 * through CREATOR, must stay in step and handle the same 13 values in the same order and types.
 * The two classes differ in parcel length and in how they encode online. A parcel written by one
 * therefore does not match the other's constructor.
 */
package com.fenvilio.daydayup.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ObjDetailModel2 implements Parcelable {
    private int chosen;
    private int click;
    private long create_time;
    private String desc;
    private ArrayList<ObjFingerModel> fingers;
    private int id;
    private String location;
    private String poster;
    private String title;
    private String poster2;
    private boolean online; //是否在线
    private String hand_cate; //分类
    private String hand_type; //属性分类

    /**
     * Prints online before hand_cate and hand_type, an order that differs from the one used in the
     * parcel.
     */
    @Override
    public String toString() {
        return "ObjDetailModel{" +
                "chosen=" + chosen +
                ", click=" + click +
                ", create_time=" + create_time +
                ", desc='" + desc + '\'' +
                ", fingers=" + fingers +
                ", id=" + id +
                ", location='" + location + '\'' +
                ", poster='" + poster + '\'' +
                ", title='" + title + '\'' +
                ", poster2='" + poster2 + '\'' +
                ", online=" + online +
                ", hand_cate='" + hand_cate + '\'' +
                ", hand_type='" + hand_type + '\'' +
                '}';
    }

    public String getPoster2() {
        return poster2;
    }

    public void setPoster2(String poster2) {
        this.poster2 = poster2;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getHand_cate() {
        return hand_cate;
    }

    public void setHand_cate(String hand_cate) {
        this.hand_cate = hand_cate;
    }

    public String getHand_type() {
        return hand_type;
    }

    public void setHand_type(String hand_type) {
        this.hand_type = hand_type;
    }

    public int getChosen() {
        return chosen;
    }

    public void setChosen(int chosen) {
        this.chosen = chosen;
    }

    public int getClick() {
        return click;
    }

    public void setClick(int click) {
        this.click = click;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public ArrayList<ObjFingerModel> getFingers() {
        return fingers;
    }

    public void setFingers(ArrayList<ObjFingerModel> fingers) {
        this.fingers = fingers;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Android finds this static CREATOR field to rebuild an ObjDetailModel2 from a Parcel;
     * newArray returns an array of null slots.
     */
    public static final Creator<ObjDetailModel2> CREATOR = new Creator<ObjDetailModel2>() {
        @Override
        public ObjDetailModel2 createFromParcel(Parcel in) {
            return new ObjDetailModel2(in);
        }

        @Override
        public ObjDetailModel2[] newArray(int size) {
            return new ObjDetailModel2[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 13 values in a fixed sequence, which the Parcel constructor reads in the same order.
     * A change to one side must be mirrored on the other.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.chosen);
        dest.writeInt(this.click);
        dest.writeLong(this.create_time);
        dest.writeString(this.desc);
        dest.writeList(this.fingers);
        dest.writeInt(this.id);
        dest.writeString(this.location);
        dest.writeString(this.poster);
        dest.writeString(this.title);
        dest.writeString(this.poster2);
        dest.writeString(this.hand_cate);
        dest.writeString(this.hand_type);
        // The online flag is written as a full int, 1 for true and 0 for false. The constructor
        // treats only 1 as true, so any other int read there gives false.
        dest.writeInt(this.isOnline() ? 1 : 0);
    }

    /**
     * No-arg constructor for building instances field by field.
     */
    public ObjDetailModel2() {
    }

    protected ObjDetailModel2(Parcel in) {
        this.chosen = in.readInt();
        this.click = in.readInt();
        this.create_time = in.readLong();
        this.desc = in.readString();
        // A new list is needed because readList appends into an existing list. The class loader
        // lets Parcel rebuild ObjFingerModel elements.
        this.fingers = new ArrayList<ObjFingerModel>();
        in.readList(this.fingers, ObjFingerModel.class.getClassLoader());
        this.id = in.readInt();
        this.location = in.readString();
        this.poster = in.readString();
        this.title = in.readString();
        this.poster2 = in.readString();
        this.hand_cate = in.readString();
        this.hand_type = in.readString();
        this.online = in.readInt() == 1;
    }
}
