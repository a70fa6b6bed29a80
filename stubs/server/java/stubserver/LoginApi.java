/*
 * Part of the stand-in for the app's server (the real one can't be had
 * here): the sign-in, user and family calls. Accounts sign in with
 * uid + password (or phone + password / phone + SMS code); SMS codes are made
 * per phone and handed back in getAuthCode's data, as there is no SMS gateway;
 * there is no WeChat either, so the WeChat code stands for the WeChat identity.
 * Collections: "users", "families", "members" (user in family), "auth_codes",
 * "invitations"; the newest app version is the top-level "version".
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Random;

class LoginApi {
    private static final Random RANDOM = new Random();

    static void register(StubServer server) {
        Store store = server.store;

        server.api("doAyiLogin", req -> {
            JsonObject user = store.first("users", u -> str(u, "uid").equals(req.param("uid")));
            if (user == null || !str(user, "password").equals(req.param("password"))) {
                throw new StubServer.Fail("智能管家号或密码错误");
            }
            return StubServer.ok(server.issueToken(id(user)));
        });
        server.api("doLogin", req -> {
            JsonObject user = byPhone(store, req.param("phone"));
            if (user == null || !str(user, "password").equals(req.param("password"))) {
                throw new StubServer.Fail("手机号或密码错误");
            }
            return StubServer.ok(server.issueToken(id(user)));
        });
        server.api("getAuthCode", req -> {
            String phone = req.param("phone");
            if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
                throw new StubServer.Fail("手机号格式不正确");
            }
            String code = String.format("%04d", RANDOM.nextInt(10000));
            store.all("auth_codes").remove(store.first("auth_codes", c -> str(c, "phone").equals(phone)));
            JsonObject entry = new JsonObject();
            entry.addProperty("phone", phone);
            entry.addProperty("code", code);
            store.insert("auth_codes", entry);
            return StubServer.ok(code);
        });
        server.api("doAyiBindPhone", req -> {
            JsonObject user = server.requireUser(req);
            String phone = checkCode(store, req);
            JsonObject owner = byPhone(store, phone);
            if (owner != null && owner != user) {
                throw new StubServer.Fail("该手机号已被其他账号绑定");
            }
            user.addProperty("phone", phone);
            return StubServer.ok(publicUser(user));
        });
        server.api("doRegisterPre", req -> {
            codeEntry(store, req);
            return StubServer.ok("");
        });
        server.api("doRegister", req -> {
            String phone = checkCode(store, req);
            if (byPhone(store, phone) != null) {
                throw new StubServer.Fail("该手机号已注册");
            }
            if (blank(req.param("password"))) {
                throw new StubServer.Fail("请输入密码");
            }
            boolean lord = "lord".equals(req.param("role"));
            JsonObject user = newUser(store, phone, lord);
            user.addProperty("password", req.param("password"));
            return StubServer.ok(server.issueToken(id(user)));
        });
        server.api("doNewLogin", req -> {
            JsonObject user = byPhone(store, checkCode(store, req));
            return StubServer.ok(login(server, user));
        });
        server.api("weixinLogin", req -> {
            String weixin = req.param("code");
            JsonObject user = blank(weixin) ? null : store.first("users", u -> str(u, "weixin").equals(weixin));
            JsonObject answer = login(server, user);
            if (user == null) {
                answer.addProperty("unionid", weixin);
            }
            return StubServer.ok(answer);
        });
        server.api("weixinBindPhone", req -> {
            String phone = checkCode(store, req);
            if (blank(req.param("unionid"))) {
                throw new StubServer.Fail("缺少微信身份");
            }
            JsonObject user = byPhone(store, phone);
            if (user == null) {
                user = newUser(store, phone, false);
            }
            user.addProperty("weixin", req.param("unionid"));
            return StubServer.ok(login(server, user));
        });
        server.api("getUserInfo", req -> StubServer.ok(publicUser(server.requireUser(req))));
        server.api("updatePushToken", req -> {
            server.requireUser(req).addProperty("push_token", req.param("push_token"));
            return StubServer.ok("");
        });
        server.api("modifyNickname", req -> {
            JsonObject user = server.requireUser(req);
            if (blank(req.param("name"))) {
                throw new StubServer.Fail("请填写真实姓名");
            }
            user.addProperty("name", req.param("name").trim());
            user.addProperty("nickname", blank(req.param("nickname")) ? req.param("name").trim() : req.param("nickname").trim());
            return StubServer.ok(new JsonObject());
        });
        server.api("getFamilyInfo", req -> StubServer.ok(familyOf(store, server.requireUser(req))));
        server.api("getFamilyMemberList2", req -> {
            JsonObject family = familyOf(store, server.requireUser(req));
            JsonObject answer = new JsonObject();
            answer.add("lords", new JsonArray());
            answer.add("users", new JsonArray());
            if (family != null) {
                for (JsonObject member : store.filter("members", m -> m.get("family_id").getAsInt() == id(family))) {
                    JsonObject item = member.deepCopy();
                    item.add("user", publicUser(store.find("users", member.get("user_id").getAsInt())));
                    item.add("family", family);
                    answer.getAsJsonArray(member.get("is_lord").getAsBoolean() ? "lords" : "users").add(item);
                }
            }
            return StubServer.ok(answer);
        });
        server.api("createFamily", req -> {
            JsonObject user = server.requireUser(req);
            String name = req.param("name");
            if (blank(name)) {
                throw new StubServer.Fail("请输入家庭名称");
            }
            if (familyOf(store, user) != null) {
                throw new StubServer.Fail("您已经有家庭了");
            }
            JsonObject family = new JsonObject();
            family.addProperty("name", name.trim());
            family.addProperty("lord_id", id(user));
            family.addProperty("create_time", System.currentTimeMillis());
            store.insert("families", family);
            addMember(store, family, user, true);
            return StubServer.ok(family);
        });
        server.api("getInviteCode", req -> {
            JsonObject user = server.requireUser(req);
            JsonObject family = familyOf(store, user);
            if (family == null) {
                throw new StubServer.Fail("请先创建或加入家庭");
            }
            String role = "lord".equals(req.param("role")) ? "LORD" : "USER";
            JsonObject invitation = new JsonObject();
            invitation.addProperty("family_id", id(family));
            invitation.addProperty("role", role);
            invitation.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
            invitation.addProperty("inviter_id", id(user));
            store.insert("invitations", invitation);
            return StubServer.ok(server.url() + "/app/join?family_id=" + id(family) + "|" + str(family, "name")
                    + "|" + role + "|" + str(invitation, "code"));
        });
        server.api("joinFamilyByQr", req -> {
            JsonObject user = server.requireUser(req);
            JsonObject invitation = store.first("invitations", i -> str(i, "code").equals(req.param("code"))
                    && str(i, "family_id").equals(req.param("family_id")) && str(i, "role").equals(req.param("role")));
            if (invitation == null) {
                throw new StubServer.Fail("邀请码无效");
            }
            if (familyOf(store, user) != null) {
                throw new StubServer.Fail("您已经加入了家庭");
            }
            store.remove("invitations", id(invitation));
            addMember(store, store.find("families", invitation.get("family_id").getAsInt()), user, "LORD".equals(str(invitation, "role")));
            return StubServer.ok(new JsonObject());
        });
        server.api("getVersionNew", req -> StubServer.ok(store.root().get("version")));
        server.page("/app/privacy.html", "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>智能管家用户协议</title></head>"
                + "<body><h1>智能管家用户协议</h1><p>智能管家只为家庭成员之间共享工作计划、通知与菜谱保存您提供的姓名与手机号，不向第三方提供。</p></body></html>")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** The phone of the request once its SMS code matches the last one made for it (the code is then used up). */
    private static String checkCode(Store store, Request req) {
        store.remove("auth_codes", id(codeEntry(store, req)));
        return req.param("phone");
    }

    /** The last SMS code made for the request's phone, once the request's code matches it (not used up). */
    private static JsonObject codeEntry(Store store, Request req) {
        JsonObject entry = store.first("auth_codes", c -> str(c, "phone").equals(req.param("phone")));
        if (entry == null || !str(entry, "code").equals(req.param("code"))) {
            throw new StubServer.Fail("验证码错误");
        }
        return entry;
    }

    /** {login_status, token}: signed in when there is a user. */
    private static JsonObject login(StubServer server, JsonObject user) {
        JsonObject answer = new JsonObject();
        answer.addProperty("login_status", user != null);
        if (user != null) {
            answer.addProperty("token", server.issueToken(id(user)));
        }
        return answer;
    }

    private static JsonObject newUser(Store store, String phone, boolean lord) {
        JsonObject user = new JsonObject();
        user.addProperty("uid", String.valueOf((lord ? 10000 : 20000) + store.nextId("users")));
        user.addProperty("name", "");
        user.addProperty("nickname", "");
        user.addProperty("phone", phone);
        JsonObject role = new JsonObject();
        role.addProperty("id", lord ? 1 : 2);
        role.addProperty("name", lord ? "LORD" : "USER");
        user.add("role", role);
        JsonArray roles = new JsonArray();
        roles.add(role.deepCopy());
        user.add("roles", roles);
        user.addProperty("active", true);
        user.addProperty("status", true);
        return store.insert("users", user);
    }

    private static void addMember(Store store, JsonObject family, JsonObject user, boolean lord) {
        JsonObject member = new JsonObject();
        member.addProperty("family_id", id(family));
        member.addProperty("user_id", id(user));
        member.addProperty("is_lord", lord);
        member.addProperty("status", true);
        member.addProperty("create_time", System.currentTimeMillis());
        store.insert("members", member);
    }

    /** The family the user belongs to, or null. */
    static JsonObject familyOf(Store store, JsonObject user) {
        JsonObject member = store.first("members", m -> m.get("user_id").getAsInt() == id(user));
        return member == null ? null : store.find("families", member.get("family_id").getAsInt());
    }

    /** The user as the app sees it: without the password and the WeChat identity. */
    static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        copy.remove("weixin");
        return copy;
    }

    private static JsonObject byPhone(Store store, String phone) {
        return blank(phone) ? null : store.first("users", u -> str(u, "phone").equals(phone));
    }

    private static int id(JsonObject o) {
        return o.get("id").getAsInt();
    }

    private static String str(JsonObject o, String key) {
        JsonElement value = o.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
