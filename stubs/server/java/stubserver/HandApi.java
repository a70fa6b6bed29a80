/*
 * Part of the stand-in for the app's server (the real one can't be had
 * here): the hand detail, recipe and basket calls.
 *
 * Seed (seed.json), owned here; the hands themselves are DiscoverApi's "hands":
 * - "fingers": the rows of a hand {id, hand_id, order, type (text | pic | subtitle | work |
 *   notice | recipe), pic_show, text, pic, obj_id}; obj_id names a "work_templates",
 *   "notice_templates" or "recipes" entry, sent as the finger's "obj".
 *   1 客厅 (scene): text, pic, work 1 (daily, picked by family 1), work 2 (with cover), notice 1,
 *   notice 2 (with cover, picked by family 1), recipe 1 (cover), recipe 2.
 *   2 地板 (target): text, work 3 (workday), work 4 (monthly, picked), notice 3, notice 4 (picked).
 *   3 家常菜 (food): subtitle 荤菜, recipe 1, recipe 2 (no picture), subtitle 素菜, recipe 3,
 *   work 5, notice 5, text.
 *   4 衣柜 (storage): work 6 (text row, weekly), work 7 (picture and text, "month-3"), work 8
 *   (large picture, weekly, picked), notice 6 (text row, where and what), notice 7 (text row,
 *   neither). 6 冰箱 (target) has no fingers and no related hands (the empty hand); the
 *   other hands have a text and a work finger.
 * - "work_templates" {id, content, is_loop, loop, where, what, steps [{content, pic}]},
 *   "notice_templates" {id, content, where, what, is_loop, pics, steps}.
 * - "recipes" {id, title, poster, material [..], cates [..], steps [{content, pic}], hand_ids}:
 *   1-3 of hand 3, 4-5 of hand 9, 6 of hand 13.
 * - "hand_related" {id, hand_id, related [hand ids]}: 2 → 1, 5; 8 → 7; 12 → 11.
 * - "hand_picks" {id, family_id, type (work | notice), obj_id}: the templates a family picked
 *   (WorkApi adds one for a plan made from one of the hand's templates; a notice sent from a hand
 *   with one of that hand's templates among its prompt_ids counts too); a finger's obj carries
 *   "family_picked" for the signed-in user's family.
 * - "meal_periods" {id, name}: 1 午餐, 2 晚餐, 3 早餐.
 * - "menus" {id, family_id, day (offset from today) or date, period_id, hand_id, recipe_ids}:
 *   family 1 has today's 午餐 with recipe 3.
 *
 * Calls: getObjDetail(id[, token]) answers the hand with its fingers; getObjWorkNP(hand_id,
 * token) answers {hand, related_hand, work, notice, recipe}: work and notice are the signed-in
 * family's own work plans ("work_plans") and notices ("notices") whose from_hand_id is the hand,
 * shaped as WorkApi and NoticeApi send them;
 * getFoodListByObjHandId(hand_id, token) and getRecipeList([recipe_id,] token) answer {items};
 * addFoodToMenu({date, period_id, hand_id, recipe_ids}, token) adds the recipes to the family's
 * menu of that date and period (each once) and answers {date, period_name, items}.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

class HandApi {
    static void register(StubServer server) {
        server.api("getObjDetail", req -> StubServer.ok(hand(server, req.intParam("id", 0), familyOf(server, req))));

        server.api("getObjWorkNP", req -> {
            int handId = req.intParam("hand_id", 0);
            Integer family = familyOf(server, req);
            JsonObject data = new JsonObject();
            data.add("hand", hand(server, handId, family));
            JsonArray related = new JsonArray();
            JsonObject links = server.store.first("hand_related", o -> o.get("hand_id").getAsInt() == handId);
            for (JsonElement id : links == null ? new JsonArray() : links.getAsJsonArray("related")) {
                related.add(hand(server, id.getAsInt(), family));
            }
            data.add("related_hand", related);
            data.add("work", own(server, "work_plans", handId, family));
            data.add("notice", own(server, "notices", handId, family));
            data.add("recipe", recipesOf(server, handId));
            return StubServer.ok(data);
        });

        server.api("getFoodListByObjHandId", req -> items(recipesOf(server, req.intParam("hand_id", 0))));

        server.api("getRecipeList", req -> {
            int id = req.intParam("recipe_id", 0);
            JsonArray out = new JsonArray();
            for (JsonObject recipe : server.store.filter("recipes", o -> id == 0 || o.get("id").getAsInt() == id)) {
                out.add(recipe);
            }
            return items(out);
        });

        server.api("addFoodToMenu", req -> {
            server.requireUser(req);
            Integer family = familyOf(server, req);
            if (family == null) {
                throw new StubServer.Fail("请先加入家庭");
            }
            String date = req.param("date");
            try {
                LocalDate.parse(String.valueOf(date));
            } catch (DateTimeParseException e) {
                throw new StubServer.Fail("日期不对");
            }
            int periodId = req.intParam("period_id", 0);
            JsonObject period = server.store.find("meal_periods", periodId);
            if (period == null) {
                throw new StubServer.Fail("没有这一餐");
            }
            JsonArray ids = req.json != null && req.json.has("recipe_ids") ? req.json.getAsJsonArray("recipe_ids") : new JsonArray();
            for (JsonElement id : ids) {
                if (server.store.find("recipes", id.getAsInt()) == null) {
                    throw new StubServer.Fail("没有这道菜");
                }
            }
            JsonObject menu = server.store.first("menus", o -> o.get("family_id").getAsInt() == family
                    && o.get("period_id").getAsInt() == periodId && date.equals(WorkApi.dateOf(o).toString()));
            if (menu == null) {
                menu = new JsonObject();
                menu.addProperty("family_id", family);
                menu.addProperty("date", date);
                menu.addProperty("period_id", periodId);
                menu.addProperty("hand_id", req.intParam("hand_id", 0));
                menu.add("recipe_ids", new JsonArray());
                server.store.insert("menus", menu);
            }
            JsonArray kept = menu.getAsJsonArray("recipe_ids");
            for (JsonElement id : ids) {
                if (!kept.contains(id)) {
                    kept.add(id.getAsInt());
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("date", date);
            out.addProperty("period_name", period.get("name").getAsString());
            JsonArray recipes = new JsonArray();
            for (JsonElement id : kept) {
                recipes.add(server.store.find("recipes", id.getAsInt()));
            }
            out.add("items", recipes);
            return StubServer.ok(out);
        });
    }

    /** The family of the request's signed-in user, or null (no valid token, or in no family). */
    static Integer familyOf(StubServer server, Request req) {
        JsonObject user = server.userFor(req.token());
        if (user == null) {
            return null;
        }
        JsonObject member = server.store.first("members", o -> o.get("user_id").getAsInt() == user.get("id").getAsInt());
        return member == null ? null : member.get("family_id").getAsInt();
    }

    /** The hand with its fingers in order, each with its obj; family_picked for the given family. */
    private static JsonObject hand(StubServer server, int id, Integer family) {
        JsonObject seeded = server.store.find("hands", id);
        if (seeded == null) {
            throw new StubServer.Fail("没有这个主题");
        }
        JsonObject hand = seeded.deepCopy();
        List<JsonObject> rows = server.store.filter("fingers", o -> o.get("hand_id").getAsInt() == id);
        rows.sort(Comparator.comparingInt(o -> o.get("order").getAsInt()));
        JsonArray fingers = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject finger = row.deepCopy();
            JsonObject obj = objOf(server, finger);
            if (obj != null) {
                if (!"recipe".equals(finger.get("type").getAsString())) {
                    obj.addProperty("family_picked", picked(server, family, finger.get("type").getAsString(), finger.get("obj_id").getAsInt()));
                }
                finger.add("obj", obj);
            }
            fingers.add(finger);
        }
        hand.add("fingers", fingers);
        return hand;
    }

    /**
     * Whether the family picked the template: a "hand_picks" entry (WorkApi adds one for a plan
     * made from it), or for a notice template, a family notice sent from a hand with it among its
     * prompt_ids while it is one of that hand's notice fingers.
     */
    static boolean picked(StubServer server, Integer family, String type, int objId) {
        if (family == null) {
            return false;
        }
        if (server.store.first("hand_picks", o -> o.get("family_id").getAsInt() == family
                && type.equals(o.get("type").getAsString()) && o.get("obj_id").getAsInt() == objId) != null) {
            return true;
        }
        return "notice".equals(type) && server.store.first("notices", n -> n.get("family_id").getAsInt() == family
                && n.has("prompt_ids") && Arrays.asList(n.get("prompt_ids").getAsString().split(",")).contains(String.valueOf(objId))
                && onHand(server, n.get("from_hand_id").getAsInt(), type, objId)) != null;
    }

    /** Whether the template is among the hand's fingers of that type. */
    static boolean onHand(StubServer server, int handId, String type, int objId) {
        return server.store.first("fingers", o -> o.get("hand_id").getAsInt() == handId
                && type.equals(o.get("type").getAsString()) && o.get("obj_id").getAsInt() == objId) != null;
    }

    private static JsonObject objOf(StubServer server, JsonObject finger) {
        String collection;
        switch (finger.get("type").getAsString()) {
            case "work":
                collection = "work_templates";
                break;
            case "notice":
                collection = "notice_templates";
                break;
            case "recipe":
                collection = "recipes";
                break;
            default:
                return null;
        }
        JsonObject obj = server.store.find(collection, finger.get("obj_id").getAsInt());
        return obj == null ? null : obj.deepCopy();
    }

    /**
     * The family's own entries of another area's collection made from this hand (from_hand_id),
     * in that area's shape, each with the hand as its hand_id.
     */
    private static JsonArray own(StubServer server, String collection, int handId, Integer family) {
        JsonArray out = new JsonArray();
        if (family != null) {
            for (JsonObject o : server.store.filter(collection, o -> o.has("from_hand_id") && o.get("from_hand_id").getAsInt() == handId
                    && o.has("family_id") && o.get("family_id").getAsInt() == family)) {
                JsonObject entry = "work_plans".equals(collection) ? WorkApi.item(server.store, o, WorkApi.dateOf(o), null) : NoticeApi.view(server.store, o);
                entry.addProperty("hand_id", handId);
                out.add(entry);
            }
        }
        return out;
    }

    private static JsonArray recipesOf(StubServer server, int handId) {
        JsonArray out = new JsonArray();
        for (JsonObject recipe : server.store.filter("recipes", o -> o.getAsJsonArray("hand_ids").contains(new JsonPrimitive(handId)))) {
            out.add(recipe);
        }
        return out;
    }

    private static JsonObject items(JsonArray list) {
        JsonObject data = new JsonObject();
        data.add("items", list);
        return StubServer.ok(data);
    }
}
