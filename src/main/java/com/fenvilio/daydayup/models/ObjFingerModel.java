/*
 * One finger (content row) of a hand: its type ("pic", "text", "subtitle", "work", "notice",
 * "recipe"), picture style, text, server-relative picture, position, the hand it belongs to, the id
 * of the object it shows, and that object as JSON (obj: a work or notice template, or a recipe).
 * obj is kept as JSON text, so a finger survives Java serialization (the models holding fingers
 * are Serializable or parcel them as Serializable); getObj parses it into a JsonObject once.
 */
package com.fenvilio.daydayup.models;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Serializable;

public class ObjFingerModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String type;
    private int pic_show;
    private String text;
    private String pic;
    private int order;
    private int hand_id;
    private int obj_id;
    @JsonAdapter(RawJson.class)
    private String obj;
    private transient JsonObject objJson;

    public String getType() {
        return type;
    }

    public int getPic_show() {
        return pic_show;
    }

    public String getText() {
        return text;
    }

    public String getPic() {
        return pic;
    }

    public int getOrder() {
        return order;
    }

    public int getHand_id() {
        return hand_id;
    }

    public int getObj_id() {
        return obj_id;
    }

    /**
     * The object as JSON, null when the finger has none. The same JsonObject is returned on each
     * call until setObj.
     */
    public JsonObject getObj() {
        if (objJson == null && obj != null) {
            objJson = JsonParser.parseString(obj).getAsJsonObject();
        }
        return objJson;
    }

    public void setObj(JsonObject obj) {
        this.objJson = obj;
        this.obj = obj == null ? null : obj.toString();
    }

    @Override
    public String toString() {
        return "ObjFingerModel{" +
                "type='" + type + '\'' +
                ", pic_show=" + pic_show +
                ", text='" + text + '\'' +
                ", pic='" + pic + '\'' +
                ", order=" + order +
                ", hand_id=" + hand_id +
                ", obj_id=" + obj_id +
                ", obj=" + obj +
                '}';
    }

    /**
     * Reads a JSON value into its text and writes the text back as JSON, so obj travels through
     * Gson as the object it is (null stays null: @JsonAdapter wraps this null-safe).
     */
    static class RawJson extends TypeAdapter<String> {
        @Override
        public void write(JsonWriter out, String value) throws IOException {
            out.jsonValue(value);
        }

        @Override
        public String read(JsonReader in) throws IOException {
            return JsonParser.parseReader(in).toString();
        }
    }
}
