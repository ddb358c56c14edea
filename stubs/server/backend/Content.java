/*
 * Backend stand-in: help, feedback, messages, rules and pushes, customer service, the user's
 * profile header (see Backend).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Content {
    static final int PAGE = 10;

    /** Page index1 (1-based, PAGE rows) of rows; no rows: "暂无数据" on page 1, later "没有更多数据了". */
    static JsonObject page(JsonArray rows, String index1) {
        int n = index1 == null ? 1 : Integer.parseInt(index1);
        JsonArray out = new JsonArray();
        for (int i = (n - 1) * PAGE; i < Math.min(rows.size(), n * PAGE); i++) {
            out.add(rows.get(i));
        }
        return out.size() > 0 ? Backend.ok(out) : Backend.fail(n == 1 ? "暂无数据" : "没有更多数据了");
    }

    /** The rows of the collection whose field equals value. */
    static JsonArray where(Backend b, String key, String field, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : b.list(key)) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
                out.add(e);
            }
        }
        return out;
    }

    static JsonObject found(JsonObject row, String missing) {
        return row == null ? Backend.fail(missing) : Backend.ok(row);
    }

    static void register(Backend b) {
        b.on("c_gethelp", p -> page(b.list("help"), p.get("index1")));
        b.on("c_gethelpdetails", p -> found(b.find("help", "id", p.get("id")), "该帮助不存在"));
        b.on("c_publishsuggest", p -> {
            String content = p.get("content");
            if (content == null || content.trim().isEmpty()) {
                return Backend.fail("请输入反馈内容");
            }
            JsonObject s = new JsonObject();
            s.addProperty("uid", p.get("uid"));
            s.addProperty("content", content);
            b.list("suggestions").add(s);
            return Backend.ok(null);
        });
        b.on("o_getmess", p -> {
            if (b.find("users", "uid", p.get("uid")) == null) {
                return Backend.fail("请先登录");
            }
            JsonArray rows = new JsonArray();
            for (JsonElement e : where(b, "messages", "uid", p.get("uid"))) {
                if (e.getAsJsonObject().get("type").getAsString().equals(p.get("type"))) {
                    rows.add(e);
                }
            }
            return page(rows, p.get("index1"));
        });
        // Opening a message marks it read.
        b.on("o_getmessdetails", p -> {
            JsonObject m = b.find("messages", "id", p.get("id"));
            if (m != null) {
                m.addProperty("isread", "1");
            }
            return found(m, "该消息不存在");
        });
        b.on("c_getinterule", p -> found(b.find("rules", "type", p.get("type")), "暂无内容"));
        b.on("o_getpushdetails", p -> found(b.find("pushes", "id", p.get("id")), "该消息不存在"));
        // The customer-service agents, under "info" rather than "data".
        b.on("o_getESQ", p -> {
            JsonObject reply = Backend.ok(null);
            reply.add("info", b.list("kefu"));
            return reply;
        });
        b.on("c_getcenter", p -> {
            JsonObject user = b.find("users", "uid", p.get("uid"));
            if (user == null) {
                return Backend.fail("请先登录");
            }
            JsonObject data = new JsonObject();
            data.add("name", user.get("name"));
            data.add("logo", user.get("logo"));
            return Backend.ok(data);
        });
    }
}
