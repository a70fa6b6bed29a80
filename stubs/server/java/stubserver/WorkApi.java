/*
 * Part of the stand-in for the app's server (the real one can't be had
 * here): the work plan and report calls.
 *
 * Seed (seed.json), owned here:
 * - "work_plans" {id, family_id, user_id (creator), day (offset from today) or date, time ("" =
 *   all day), content, remind (minutes before), is_attach (finishing needs a photo), is_loop,
 *   loop, to_user_ids, pics, addition, steps [{content, pic}], from_hand_id (made from a hand)}.
 *   A plan happens on its date, a repeating one also on the later days its loop names: "1" every
 *   day, "2" workdays, "3" weekly, "4" monthly, "5" yearly, "day-N" / "week-N" / "month-N" /
 *   "year-N" every N days / weeks / months / years.
 * - "work_done" {id, work_id, day or date, finished_on, user_id, attach}: a plan finished for one
 *   of its days (with the photos sent) on the day finished_on; a one-off plan is finished for its
 *   date, a repeating one for today.
 * - "work_loops" {id, name}: the repeat labels of codes "1".."5" (getWorkPlanLoop's table).
 * - "work_settings" {id, family_id, tuijian_on}: whether adding starts at the recommendations.
 * Family 1's plans: 1 daily (from hand 1; done yesterday), 2 needs a photo, 3 all day with four
 * pictures (by the lord 3), 4 two days overdue, 5 weekly (from hand 4), 6 tomorrow (from hand 4),
 * 7 one day overdue (by carer 2, for carer 4), 8 today (done), 10 tomorrow with no assignee;
 * family 2 has plan 9 today.
 *
 * A day's plans are pending, complete (a "work_done" for that day) or fail (the day is past).
 * Today's list also holds the one-off plans of past days not finished (fail, with the days
 * overdue), so they can still be finished, and those finished today (complete). Plans are
 * answered as the app's WorkDetailModel: the day's date, the assignees as to_user_obj, the
 * creator as user, the photos sent with the finish as attach.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class WorkApi {
    static void register(StubServer server) {
        Store store = server.store;

        server.api("getWorkPlanLoop", req -> {
            server.requireUser(req);
            JsonObject table = new JsonObject();
            for (JsonElement loop : store.all("work_loops")) {
                table.addProperty(loop.getAsJsonObject().get("id").getAsString(), loop.getAsJsonObject().get("name").getAsString());
            }
            return StubServer.ok(table);
        });
        server.api("getWorkPlanTuijianIsOn", req -> {
            int family = familyOf(server, req);
            JsonObject setting = store.first("work_settings", s -> s.get("family_id").getAsInt() == family);
            return StubServer.ok(setting != null && setting.get("tuijian_on").getAsBoolean());
        });
        server.api("getWorkPlanByDate", req -> {
            int family = familyOf(server, req);
            return StubServer.ok(day(store, family, date(req.param("date")), 0));
        });
        server.api("getWorkPlanDetail", req -> {
            JsonObject plan = plan(server, req);
            LocalDate date = date(req.param("date"));
            JsonObject done = done(store, plan, date);
            JsonObject data = new JsonObject();
            data.add("obj", item(store, plan, date, done));
            data.addProperty("status", done != null ? "complete" : date.isBefore(LocalDate.now()) ? "fail" : "pending");
            return StubServer.ok(data);
        });
        server.api("delWorkPlan", req -> {
            JsonObject plan = plan(server, req);
            mayChange(server.requireUser(req), plan, "您没有权限删除家务事");
            store.remove("work_plans", id(plan));
            for (JsonObject done : store.filter("work_done", d -> d.get("work_id").getAsInt() == id(plan))) {
                store.remove("work_done", id(done));
            }
            return StubServer.ok("");
        });
        server.api("uploadWorkFinishImg", req -> {
            JsonObject user = server.requireUser(req);
            JsonObject plan = plan(server, req);
            if (!ids(plan.getAsJsonArray("to_user_ids")).contains(id(user))) {
                throw new StubServer.Fail("执行者不是你无法完成任务");
            }
            LocalDate date = plan.get("is_loop").getAsBoolean() ? LocalDate.now() : dateOf(plan);
            if (!happensOn(plan, date)) {
                throw new StubServer.Fail("今天没有这件家务事");
            }
            if (done(store, plan, date) != null) {
                throw new StubServer.Fail("这件家务事已经完成了");
            }
            List<Request.Part> photos = req.files("attach");
            if (plan.get("is_attach").getAsBoolean() && photos.isEmpty()) {
                throw new StubServer.Fail("请拍照上传完成情况");
            }
            JsonArray attach = new JsonArray();
            for (Request.Part photo : photos) {
                attach.add(server.saveUpload(photo));
            }
            JsonObject done = new JsonObject();
            done.addProperty("work_id", id(plan));
            done.addProperty("date", date.toString());
            // The day it was finished on: an overdue plan is finished for its own, earlier day.
            done.addProperty("finished_on", LocalDate.now().toString());
            done.addProperty("user_id", id(user));
            done.add("attach", attach);
            store.insert("work_done", done);
            JsonObject data = new JsonObject();
            data.addProperty("id", id(done));
            return StubServer.ok(data);
        });
        server.api("getReportMember", req -> {
            int family = familyOf(server, req);
            LocalDate date = date(req.param("date"));
            JsonArray members = new JsonArray();
            for (JsonObject member : store.filter("members", m -> m.get("family_id").getAsInt() == family)) {
                JsonObject row = day(store, family, date, member.get("user_id").getAsInt());
                row.add("user", publicUser(store, member.get("user_id").getAsInt()));
                members.add(row);
            }
            return StubServer.ok(members);
        });
        server.api("getWorkPlanTuijian", req -> {
            familyOf(server, req); // a member of a family only
            JsonArray templates = new JsonArray();
            List<Integer> seen = new ArrayList<>();
            List<JsonObject> fingers = store.filter("fingers", f -> "work".equals(f.get("type").getAsString()));
            fingers.sort(Comparator.comparingInt((JsonObject f) -> f.get("hand_id").getAsInt()).thenComparingInt(f -> f.get("order").getAsInt()));
            for (JsonObject finger : fingers) {
                JsonObject template = store.find("work_templates", finger.get("obj_id").getAsInt());
                if (template != null && !seen.contains(id(template))) {
                    seen.add(id(template));
                    JsonObject item = template.deepCopy();
                    item.addProperty("hand_id", finger.get("hand_id").getAsInt());
                    templates.add(item);
                }
            }
            return StubServer.ok(templates);
        });
        server.api("addWorkPlan", req -> {
            JsonObject user = server.requireUser(req);
            int family = familyOf(server, req);
            JsonObject plan = new JsonObject();
            plan.addProperty("family_id", family);
            plan.addProperty("user_id", id(user));
            plan.addProperty("remind", 0);
            plan.addProperty("is_loop", false);
            plan.add("pics", new JsonArray());
            plan.add("steps", new JsonArray());
            fill(store, family, plan, req.json);
            int handId = req.json.has("hand_id") ? req.json.get("hand_id").getAsInt() : 0;
            if (handId != 0) {
                plan.addProperty("from_hand_id", handId);
                int template = req.json.has("id") ? req.json.get("id").getAsInt() : 0;
                if (template != 0 && HandApi.onHand(server, handId, "work", template) && !HandApi.picked(server, family, "work", template)) {
                    JsonObject pick = new JsonObject();
                    pick.addProperty("family_id", family);
                    pick.addProperty("type", "work");
                    pick.addProperty("obj_id", template);
                    store.insert("hand_picks", pick);
                }
            }
            store.insert("work_plans", plan);
            return StubServer.ok(item(store, plan, dateOf(plan), null));
        });
        server.api("updateWorkPlan", req -> {
            JsonObject plan = plan(server, req);
            mayChange(server.requireUser(req), plan, "您没有权限编辑家务事");
            fill(store, plan.get("family_id").getAsInt(), plan, req.json);
            return StubServer.ok(item(store, plan, dateOf(plan), null));
        });
    }

    /** The signed-in user's family id; fails for a user in no family. */
    private static int familyOf(StubServer server, Request req) {
        JsonObject family = LoginApi.familyOf(server.store, server.requireUser(req));
        if (family == null) {
            throw new StubServer.Fail("请先加入家庭");
        }
        return id(family);
    }

    /** The plan named by the "id" parameter, if it is of the signed-in user's family. */
    private static JsonObject plan(StubServer server, Request req) {
        int family = familyOf(server, req);
        JsonObject plan = server.store.find("work_plans", req.intParam("id", 0));
        if (plan == null || plan.get("family_id").getAsInt() != family) {
            throw new StubServer.Fail("家务事不存在");
        }
        return plan;
    }

    /** Only the plan's creator or an owner (LORD) may edit or delete it. */
    private static void mayChange(JsonObject user, JsonObject plan, String refusal) {
        if (plan.get("user_id").getAsInt() != id(user) && !"LORD".equals(user.getAsJsonObject("role").get("name").getAsString())) {
            throw new StubServer.Fail(refusal);
        }
    }

    /** Copies the form's fields (a WorkDetailModel) into the plan; assignees must be of the family. */
    private static void fill(Store store, int family, JsonObject plan, JsonObject form) {
        if (form == null || !form.has("content") || form.get("content").getAsString().trim().isEmpty()) {
            throw new StubServer.Fail("请填写家务事内容");
        }
        plan.remove("day");
        plan.addProperty("date", date(form.has("date") ? form.get("date").getAsString() : null).toString());
        plan.addProperty("content", form.get("content").getAsString().trim());
        plan.addProperty("time", form.has("time") ? form.get("time").getAsString() : "");
        plan.addProperty("is_attach", form.has("is_attach") && form.get("is_attach").getAsBoolean());
        for (String key : new String[]{"remind", "is_loop", "loop", "pics", "addition", "steps"}) {
            if (form.has(key)) {
                plan.add(key, form.get(key));
            }
        }
        JsonArray assignees = new JsonArray();
        if (form.has("to_user_obj")) {
            for (JsonElement u : form.getAsJsonArray("to_user_obj")) {
                int userId = u.getAsJsonObject().get("id").getAsInt();
                if (store.first("members", m -> m.get("family_id").getAsInt() == family && m.get("user_id").getAsInt() == userId) == null) {
                    throw new StubServer.Fail("执行者不是家庭成员");
                }
                assignees.add(userId);
            }
        } else if (plan.has("to_user_ids")) {
            assignees = plan.getAsJsonArray("to_user_ids");
        }
        plan.add("to_user_ids", assignees);
    }

    /**
     * The family's plans of a day as {pending, complete, fail}; with a user id, only that user's.
     */
    private static JsonObject day(Store store, int family, LocalDate date, int userId) {
        LocalDate today = LocalDate.now();
        JsonArray pending = new JsonArray(), complete = new JsonArray(), fail = new JsonArray();
        List<JsonObject> plans = store.filter("work_plans", p -> p.get("family_id").getAsInt() == family
                && (userId == 0 || ids(p.getAsJsonArray("to_user_ids")).contains(userId)));
        plans.sort(Comparator.comparing((JsonObject p) -> p.has("time") ? p.get("time").getAsString() : "").thenComparingInt(WorkApi::id));
        for (JsonObject plan : plans) {
            if (happensOn(plan, date)) {
                JsonObject done = done(store, plan, date);
                (done != null ? complete : date.isBefore(today) ? fail : pending).add(item(store, plan, date, done));
            } else if (date.equals(today) && !plan.get("is_loop").getAsBoolean() && dateOf(plan).isBefore(today)) {
                JsonObject done = done(store, plan, dateOf(plan));
                if (done == null) {
                    fail.add(item(store, plan, dateOf(plan), null));
                } else if (done.has("finished_on") && done.get("finished_on").getAsString().equals(today.toString())) {
                    // An overdue plan finished today is among today's finished ones.
                    complete.add(item(store, plan, dateOf(plan), done));
                }
            }
        }
        JsonObject lists = new JsonObject();
        lists.add("pending", pending);
        lists.add("complete", complete);
        lists.add("fail", fail);
        return lists;
    }

    /** The plan as the app's WorkDetailModel on one of its days. */
    static JsonObject item(Store store, JsonObject plan, LocalDate date, JsonObject done) {
        JsonObject item = plan.deepCopy();
        item.remove("day");
        item.remove("to_user_ids");
        item.addProperty("date", date.toString());
        long overdue = done == null ? ChronoUnit.DAYS.between(date, LocalDate.now()) : 0;
        item.addProperty("is_overdue", overdue > 0);
        item.addProperty("days_overdue", Math.max(overdue, 0));
        JsonArray users = new JsonArray();
        for (int userId : ids(plan.getAsJsonArray("to_user_ids"))) {
            users.add(publicUser(store, userId));
        }
        item.add("to_user_obj", users);
        item.add("user", publicUser(store, plan.get("user_id").getAsInt()));
        item.add("attach", done != null ? done.getAsJsonArray("attach") : new JsonArray());
        return item;
    }

    /** The plan's finish for that day, or null. */
    private static JsonObject done(Store store, JsonObject plan, LocalDate date) {
        return store.first("work_done", d -> d.get("work_id").getAsInt() == id(plan) && dateOf(d).equals(date));
    }

    private static boolean happensOn(JsonObject plan, LocalDate date) {
        LocalDate start = dateOf(plan);
        if (!plan.get("is_loop").getAsBoolean() || date.isBefore(start)) {
            return date.equals(start);
        }
        String loop = plan.get("loop").getAsString();
        int every = loop.contains("-") ? Integer.parseInt(loop.substring(loop.lastIndexOf('-') + 1)) : 1;
        switch (loop.contains("-") ? loop.substring(0, loop.indexOf('-')) : loop) {
            case "1":
                return true;
            case "2":
                return date.getDayOfWeek() != DayOfWeek.SATURDAY && date.getDayOfWeek() != DayOfWeek.SUNDAY;
            case "day":
                return ChronoUnit.DAYS.between(start, date) % every == 0;
            case "3":
            case "week":
                return ChronoUnit.DAYS.between(start, date) % (7L * every) == 0;
            case "4":
            case "month":
                return date.getDayOfMonth() == start.getDayOfMonth() && ChronoUnit.MONTHS.between(start, date) % every == 0;
            case "5":
            case "year":
                return date.getMonth() == start.getMonth() && date.getDayOfMonth() == start.getDayOfMonth() && ChronoUnit.YEARS.between(start, date) % every == 0;
            default:
                return false;
        }
    }

    /** A seeded ("day" offset from today) or stored ("date") object's date. */
    static LocalDate dateOf(JsonObject o) {
        return o.has("date") ? LocalDate.parse(o.get("date").getAsString()) : LocalDate.now().plusDays(o.get("day").getAsInt());
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text);
        } catch (DateTimeParseException | NullPointerException e) {
            throw new StubServer.Fail("日期格式不正确");
        }
    }

    private static JsonObject publicUser(Store store, int id) {
        return LoginApi.publicUser(store.find("users", id));
    }

    private static List<Integer> ids(JsonArray array) {
        List<Integer> out = new ArrayList<>();
        for (JsonElement e : array) {
            out.add(e.getAsInt());
        }
        return out;
    }

    private static int id(JsonObject o) {
        return o.get("id").getAsInt();
    }
}
