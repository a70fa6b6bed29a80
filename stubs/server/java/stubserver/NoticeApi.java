/*
 * Part of the stand-in for the app's server (the real one can't be had
 * here): the notice calls. A notice of the "notices" collection
 * belongs to its creator's family: {id, family_id, user_id, title, photos
 * (paths served under the server root), remind_ids, prompt_ids (the template
 * ids as sent), from_hand_id (0 when none), create_time in ms, or "day" (an
 * offset from today) and "time" ("HH:mm") in the seed}. The app gets it as
 * NoticeModel2, with the creator as "user" and the reminded members as
 * "remind_user". Members of the family may read and send notices; only a
 * LORD may change or delete one.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Comparator;
import java.util.List;

class NoticeApi {
    static void register(StubServer server) {
        Store store = server.store;

        server.api("getFamilyNoticeList", req -> {
            JsonObject family = familyOf(store, server.requireUser(req));
            List<JsonObject> notices = store.filter("notices", n -> n.get("family_id").getAsInt() == family.get("id").getAsInt());
            notices.sort(Comparator.comparingLong((JsonObject n) -> time(n)).thenComparingInt(n -> n.get("id").getAsInt()).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject notice : notices) {
                list.add(view(store, notice));
            }
            return StubServer.ok(list);
        });
        server.api("getNoticeDetail", req -> StubServer.ok(view(store, notice(store, req, server.requireUser(req)))));
        server.api("uploadAnnouncement", req -> {
            JsonObject user = server.requireUser(req);
            JsonObject family = familyOf(store, user);
            String title = req.field("title") == null ? "" : req.field("title");
            JsonArray photos = new JsonArray();
            for (Request.Part file : req.files("photos")) {
                photos.add(server.saveUpload(file));
            }
            if (title.trim().isEmpty() && photos.size() == 0) {
                throw new StubServer.Fail("不能发布空内容");
            }
            JsonObject notice = new JsonObject();
            notice.addProperty("family_id", family.get("id").getAsInt());
            notice.addProperty("user_id", user.get("id").getAsInt());
            notice.addProperty("title", title);
            notice.add("photos", photos);
            notice.add("remind_ids", remindIds(store, family, req.field("remind_ids")));
            notice.addProperty("prompt_ids", req.field("prompt_ids") == null ? "" : req.field("prompt_ids"));
            notice.addProperty("from_hand_id", req.intParam("from_hand_id", 0));
            notice.addProperty("create_time", System.currentTimeMillis());
            return StubServer.ok(view(store, store.insert("notices", notice)));
        });
        server.api("updateAnnouncement", req -> {
            JsonObject notice = notice(store, req, lord(server, req));
            JsonObject family = store.find("families", notice.get("family_id").getAsInt());
            String title = req.field("title") == null ? "" : req.field("title");
            JsonArray photos = new JsonArray();
            JsonArray before = notice.getAsJsonArray("photos");
            for (String kept : String.valueOf(req.field("photos")).split(";")) {
                if (before.contains(new JsonPrimitive(kept)) && !photos.contains(new JsonPrimitive(kept))) {
                    photos.add(kept);
                }
            }
            for (Request.Part file : req.files("photos_file")) {
                photos.add(server.saveUpload(file));
            }
            if (title.trim().isEmpty() && photos.size() == 0) {
                throw new StubServer.Fail("不能发布空内容");
            }
            notice.addProperty("title", title);
            notice.add("photos", photos);
            notice.add("remind_ids", remindIds(store, family, req.field("remind_ids")));
            if (req.field("prompt_ids") != null) {
                notice.addProperty("prompt_ids", req.field("prompt_ids"));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "success");
            answer.addProperty("message", "");
            answer.add("data", view(store, notice));
            return StubServer.ok(answer);
        });
        server.api("deleteAnnoucenment", req -> {
            JsonObject notice = notice(store, req, lord(server, req));
            store.remove("notices", notice.get("id").getAsInt());
            return StubServer.ok("");
        });
        server.api("getFamilyUserList", req -> {
            JsonObject family = familyOf(store, server.requireUser(req));
            if (req.intParam("family_id", -1) != family.get("id").getAsInt()) {
                throw new StubServer.Fail("不是您的家庭");
            }
            int page = Math.max(1, req.intParam("page", 1));
            int size = Math.max(1, req.intParam("size", 10));
            List<JsonObject> members = store.filter("members", m -> m.get("family_id").getAsInt() == family.get("id").getAsInt());
            JsonArray items = new JsonArray();
            for (int i = (page - 1) * size; i < members.size() && i < page * size; i++) {
                JsonObject item = members.get(i).deepCopy();
                item.add("user", LoginApi.publicUser(store.find("users", item.get("user_id").getAsInt())));
                item.add("family", family);
                items.add(item);
            }
            JsonObject answer = new JsonObject();
            answer.add("items", items);
            return StubServer.ok(answer);
        });
    }

    /** The signed-in user of the request when a LORD, else fail. */
    private static JsonObject lord(StubServer server, Request req) {
        JsonObject user = server.requireUser(req);
        if (!"LORD".equals(user.getAsJsonObject("role").get("name").getAsString())) {
            throw new StubServer.Fail("只有业主可以修改或删除小黑板");
        }
        return user;
    }

    /** The notice of the request's "id" in the family of the user, else fail. */
    private static JsonObject notice(Store store, Request req, JsonObject user) {
        JsonObject family = familyOf(store, user);
        JsonObject notice = store.find("notices", req.intParam("id", 0));
        if (notice == null || notice.get("family_id").getAsInt() != family.get("id").getAsInt()) {
            throw new StubServer.Fail("小黑板不存在");
        }
        return notice;
    }

    /** The family the user belongs to; fail when none. */
    private static JsonObject familyOf(Store store, JsonObject user) {
        JsonObject family = LoginApi.familyOf(store, user);
        if (family == null) {
            throw new StubServer.Fail("请先创建或加入家庭");
        }
        return family;
    }

    /** The ids of "3;7" that are members of the family, each once. */
    private static JsonArray remindIds(Store store, JsonObject family, String ids) {
        JsonArray out = new JsonArray();
        for (String id : String.valueOf(ids).split(";")) {
            JsonObject member = store.first("members", m -> m.get("family_id").getAsInt() == family.get("id").getAsInt()
                    && m.get("user_id").getAsString().equals(id.trim()));
            if (member != null && !out.contains(member.get("user_id"))) {
                out.add(member.get("user_id"));
            }
        }
        return out;
    }

    /** The time of the notice in ms; a seed notice has it as a day offset from today and "HH:mm". */
    private static long time(JsonObject notice) {
        if (notice.has("create_time")) {
            return notice.get("create_time").getAsLong();
        }
        return LocalDate.now().plusDays(notice.get("day").getAsInt()).atTime(LocalTime.parse(notice.get("time").getAsString()))
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** The notice as the app reads it (NoticeModel2). */
    static JsonObject view(Store store, JsonObject notice) {
        JsonObject out = new JsonObject();
        out.add("id", notice.get("id"));
        out.add("title", notice.get("title"));
        out.add("photos", notice.get("photos"));
        JsonArray remind = new JsonArray();
        for (JsonElement id : notice.getAsJsonArray("remind_ids")) {
            JsonObject user = store.find("users", id.getAsInt());
            if (user != null) {
                remind.add(LoginApi.publicUser(user));
            }
        }
        out.add("remind_user", remind);
        out.add("prompt_ids", notice.get("prompt_ids"));
        out.addProperty("create_time", time(notice));
        out.add("user", LoginApi.publicUser(store.find("users", notice.get("user_id").getAsInt())));
        return out;
    }
}
