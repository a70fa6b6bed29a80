/*
 * Part of the stand-in for the app's server (the real one can't be had
 * here): the discover calls.
 *
 * Seed (seed.json), owned here:
 * - "hands": the topic hands {id, title, desc, poster "/img/hand_<id>.png", hand_type, hand_cate,
 *   tags, click, ...}. Home tag "居家": 1 客厅 (scene), 2 地板 (target), 3 家常菜 (food),
 *   4 衣柜 (storage), 5 厨房 (scene), 6 冰箱 (target, click 0). Other tags: 7 宝宝房 (scene),
 *   8 奶瓶 (target), 9 辅食 (food), 10 玩具收纳 (storage) under "育儿"; 11 阳台花园 (scene),
 *   12 绿萝 (target) under "绿植"; 13 早餐 (food) under "美食"; 14 鞋柜 (storage) under "收纳".
 *   Also tagged: 1, 2 "清洁"; 3, 5, 9 "美食"; 4, 6, 10 "收纳".
 * - "articles": web pages {id, title, url_poster, tags, body}, served as "/app/article/<id>.html":
 *   1 春季大扫除指南 ("清洁"), 2 一周营养食谱 ("美食"), 3 宝宝辅食添加时间表 ("育儿"). No article
 *   has the home tag, so its lists hold hands only.
 * - "discover_items": the entries of the discover slots {id, slot, type, ...} in id order: slot
 *   "app-发现-轮播图" (banners: "hand" with hand_id, "url" with article_id), "app-发现-九宫格"
 *   (grid: "tag" with title, tag, icon; "url" with title, article_id), "app-发现-信息流" (feed
 *   sections: "tag" with title, tag).
 *
 * Calls: getObjBanner(name, page) and getObjMessage(tag | title, page[, token]) answer
 * {status, code, message, data: [{id, type, title, hand_id, obj, url, url_poster}]}; a failure
 * carries its message in "code" too, which is what the app shows. getObjJiugongge(name) answers
 * {status, message, data: [{type, title, icon, tag, url, url_poster}]}. A url is absolute.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

class DiscoverApi {
    static final int PAGE_SIZE = 20;

    static void register(StubServer server) {
        for (JsonElement e : server.store.all("articles")) {
            JsonObject article = e.getAsJsonObject();
            String html = "<html><head><meta charset=\"utf-8\"><title>" + article.get("title").getAsString()
                    + "</title></head><body><h1>" + article.get("title").getAsString() + "</h1><p>"
                    + article.get("body").getAsString() + "</p></body></html>";
            server.page(articlePath(article), "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        server.api("getObjBanner", req -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject entry : slot(server, req.param("name"))) {
                items.add("hand".equals(str(entry, "type"))
                        ? handItem(entry.get("id").getAsInt(), hand(server, entry.get("hand_id").getAsInt()))
                        : articleItem(server, entry.get("id").getAsInt(), article(server, entry)));
            }
            return messages(page(items, req.intParam("page", 1)));
        });

        server.api("getObjJiugongge", req -> {
            JsonArray entries = new JsonArray();
            for (JsonObject entry : slot(server, req.param("name"))) {
                JsonObject out = new JsonObject();
                out.addProperty("type", str(entry, "type"));
                out.addProperty("title", str(entry, "title"));
                if ("url".equals(str(entry, "type"))) {
                    JsonObject article = article(server, entry);
                    out.addProperty("url", server.url() + articlePath(article));
                    out.addProperty("url_poster", str(article, "url_poster"));
                } else {
                    out.addProperty("tag", str(entry, "tag"));
                    out.addProperty("icon", str(entry, "icon"));
                }
                entries.add(out);
            }
            return StubServer.ok(entries);
        });

        // Both forms: a token, when sent, must be a signed-in user's; a search ("title") needs one.
        server.api("getObjMessage", req -> {
            String token = req.token();
            String tag = req.param("tag");
            String title = req.param("title");
            if ((token != null && !token.isEmpty() || title != null) && server.userFor(token) == null) {
                return failure("请先登录");
            }
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject hand : server.store.filter("hands", h -> matches(h, tag, title))) {
                items.add(handItem(hand.get("id").getAsInt(), hand));
            }
            if (title == null) {
                for (JsonObject article : server.store.filter("articles", a -> hasTag(a, tag))) {
                    items.add(articleItem(server, article.get("id").getAsInt(), article));
                }
            }
            return messages(page(items, req.intParam("page", 1)));
        });
    }

    /** The entries of a discover slot, in id order; none for an unknown name. */
    private static List<JsonObject> slot(StubServer server, String name) {
        return server.store.filter("discover_items", o -> o.get("slot").getAsString().equals(name));
    }

    private static boolean matches(JsonObject hand, String tag, String title) {
        return (tag == null || hasTag(hand, tag)) && (title == null || str(hand, "title").contains(title));
    }

    private static boolean hasTag(JsonObject o, String tag) {
        for (JsonElement t : o.getAsJsonArray("tags")) {
            if (t.getAsString().equals(tag)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject hand(StubServer server, int id) {
        JsonObject hand = server.store.find("hands", id);
        if (hand == null) {
            throw new StubServer.Fail("no hand " + id);
        }
        return hand;
    }

    private static JsonObject article(StubServer server, JsonObject entry) {
        return server.store.find("articles", entry.get("article_id").getAsInt());
    }

    private static String articlePath(JsonObject article) {
        return "/app/article/" + article.get("id").getAsInt() + ".html";
    }

    private static JsonObject handItem(int id, JsonObject hand) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("type", "hand");
        item.addProperty("title", str(hand, "title"));
        item.addProperty("hand_id", hand.get("id").getAsInt());
        item.add("obj", hand.deepCopy());
        return item;
    }

    private static JsonObject articleItem(StubServer server, int id, JsonObject article) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("type", "url");
        item.addProperty("title", str(article, "title"));
        item.addProperty("url", server.url() + articlePath(article));
        item.addProperty("url_poster", str(article, "url_poster"));
        return item;
    }

    /** The items of the page (from 1), PAGE_SIZE a page. */
    private static List<JsonObject> page(List<JsonObject> items, int page) {
        int from = Math.min(items.size(), Math.max(0, page - 1) * PAGE_SIZE);
        return items.subList(from, Math.min(items.size(), from + PAGE_SIZE));
    }

    private static JsonObject messages(List<JsonObject> items) {
        JsonArray data = new JsonArray();
        items.forEach(data::add);
        JsonObject answer = StubServer.ok(data);
        answer.addProperty("code", "");
        return answer;
    }

    private static JsonObject failure(String message) {
        JsonObject answer = StubServer.fail(message);
        answer.addProperty("code", message);
        return answer;
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }
}
