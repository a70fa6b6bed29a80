/*
 * Holds the details of one object: description, location, two posters, category strings, an online
 * flag, related-item counts and a list of ObjFingerModel entries. It passes between Android
 * components as a Parcelable. writeToParcel and the protected Parcel constructor form a pair.
 * CREATOR calls that constructor, which must read each value back in exactly the order and type it
 * was written.
 */
package com.fenvilio.daydayup.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ObjDetailModel implements Parcelable {
    private int chosen;
    private int click;
    private long create_time;
    private String desc;
    /**
     * Not initialized here, so a freshly built object returns null from getFingers until
     * setFingers is called; the Parcel constructor always supplies a list.
     */
    private ArrayList<ObjFingerModel> fingers;
    private int id;
    private String location;
    private String poster;
    private String title;
    private String poster2;
    private String hand_cate; //分类
    private String hand_type; //属性分类
    private boolean online; //是否在线
    private int total_notice_num; //相关通知数
    private int total_recipe_num; //相关菜谱数
    private int total_work_num; //相关工作流
    private int total_work_step_num; //相关工作任务数
    /**
     * icon1 and icon2 start as "" rather than null and are not among the values written to the
     * parcel, so a copy rebuilt through CREATOR has them as "" from this initializer.
     */
    private String icon1 = ""; //图标
    private String icon2 = ""; //图标

    /**
     * No-arg constructor for building the object field by field.
     */
    public ObjDetailModel() {

    }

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
                ", hand_cate='" + hand_cate + '\'' +
                ", hand_type='" + hand_type + '\'' +
                ", online=" + online +
                ", total_notice_num=" + total_notice_num +
                ", total_recipe_num=" + total_recipe_num +
                ", total_work_num=" + total_work_num +
                ", total_work_step_num=" + total_work_step_num +
                '}';
    }

    public String getIcon1() {
        return icon1;
    }

    public void setIcon1(String icon1) {
        this.icon1 = icon1;
    }

    public String getIcon2() {
        return icon2;
    }

    public void setIcon2(String icon2) {
        this.icon2 = icon2;
    }

    public int getTotal_notice_num() {
        return total_notice_num;
    }

    public void setTotal_notice_num(int total_notice_num) {
        this.total_notice_num = total_notice_num;
    }

    public int getTotal_recipe_num() {
        return total_recipe_num;
    }

    public void setTotal_recipe_num(int total_recipe_num) {
        this.total_recipe_num = total_recipe_num;
    }

    public int getTotal_work_num() {
        return total_work_num;
    }

    public void setTotal_work_num(int total_work_num) {
        this.total_work_num = total_work_num;
    }

    public int getTotal_work_step_num() {
        return total_work_step_num;
    }

    public void setTotal_work_step_num(int total_work_step_num) {
        this.total_work_step_num = total_work_step_num;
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
     * Android finds this static CREATOR field to rebuild an ObjDetailModel from a Parcel; newArray
     * returns an array whose slots are all null.
     */
    public static final Creator<ObjDetailModel> CREATOR = new Creator<ObjDetailModel>() {
        @Override
        public ObjDetailModel createFromParcel(Parcel in) {
            return new ObjDetailModel(in);
        }

        @Override
        public ObjDetailModel[] newArray(int size) {
            return new ObjDetailModel[size];
        }
    };

    /**
     * Writes 17 values in a fixed sequence. Any field added, removed or moved here must change the
     * same way in the Parcel constructor, or every later read picks up the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.chosen);
        dest.writeInt(this.click);
        dest.writeLong(this.create_time);
        dest.writeString(this.desc);
        // writeList records the size and then each element by its runtime type, so each
        // ObjFingerModel must be a type Parcel can write, such as Parcelable or Serializable, or
        // the write throws.
        dest.writeList(this.fingers);
        dest.writeInt(this.id);
        dest.writeString(this.location);
        dest.writeString(this.poster);
        dest.writeString(this.title);
        dest.writeString(this.poster2);
        dest.writeString(this.hand_cate);
        dest.writeString(this.hand_type);
        // The online flag is written as a byte, 1 for true and 0 for false. The constructor maps
        // any non-zero byte back to true.
        dest.writeByte(this.online ? (byte) 1 : 0);
        dest.writeInt(this.total_notice_num);
        dest.writeInt(this.total_recipe_num);
        dest.writeInt(this.total_work_num);
        dest.writeInt(this.total_work_step_num);
    }

    /**
     * Reads in the same order writeToParcel wrote. For example, the eleventh and twelfth reads are
     * hand_cate and hand_type, and the thirteenth read is the online byte.
     */
    protected ObjDetailModel(Parcel in) {
        this.chosen = in.readInt();
        this.click = in.readInt();
        this.create_time = in.readLong();
        this.desc = in.readString();
        // A new list is needed because readList appends into an existing list. The ObjFingerModel
        // class loader lets Parcel locate that class while rebuilding elements.
        this.fingers = new ArrayList<ObjFingerModel>();
        in.readList(this.fingers, ObjFingerModel.class.getClassLoader());
        this.id = in.readInt();
        this.location = in.readString();
        this.poster = in.readString();
        this.title = in.readString();
        this.poster2 = in.readString();
        this.hand_cate = in.readString();
        this.hand_type = in.readString();
        this.online = in.readByte() != 0;
        this.total_notice_num = in.readInt();
        this.total_recipe_num = in.readInt();
        this.total_work_num = in.readInt();
        this.total_work_step_num = in.readInt();
    }

    /**
     * Returns 0, flagging no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
