/*
 * Backend stand-in: the shopping carts (see Backend).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import static backend.Goods.s;

class Cart {
    static void register(Backend b) {
        b.on("o_getscar", p -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : b.list("carts")) {
                JsonObject c = e.getAsJsonObject();
                if (s(c, "uid").equals(p.get("uid"))) {
                    JsonObject[] gs = spec(b, s(c, "gsid"));
                    int num = c.get("num").getAsInt();
                    JsonObject r = new JsonObject();
                    r.add("id", c.get("id"));
                    r.add("name", gs[0].get("name"));
                    r.add("price", gs[1].get("price"));
                    r.addProperty("num", String.valueOf(num));
                    r.addProperty("dAllShip", Goods.money(gs[0].get("ship").getAsDouble() * num));
                    r.add("type", c.get("type"));
                    r.add("logo", gs[0].get("image"));
                    r.add("gsid", c.get("gsid"));
                    r.add("gsname", gs[1].get("name"));
                    rows.add(r);
                }
            }
            return Backend.ok(rows);
        });
        b.on("o_addscar", p -> {
            if (!Goods.has(p, "uid")) {
                return Backend.fail("请先登录");
            }
            if (spec(b, p.get("gsid")) == null) {
                return Backend.fail("请选择规格");
            }
            int num = count(p.get("num"));
            if (num < 1) {
                return Backend.fail("购买数量有误");
            }
            String type = Goods.has(p, "type") ? p.get("type") : "0";
            for (JsonElement e : b.list("carts")) {
                JsonObject c = e.getAsJsonObject();
                if (s(c, "uid").equals(p.get("uid")) && s(c, "gsid").equals(p.get("gsid")) && s(c, "type").equals(type)) {
                    c.addProperty("num", c.get("num").getAsInt() + num);
                    return Backend.ok(null);
                }
            }
            JsonObject c = new JsonObject();
            c.addProperty("id", b.nextId("carts", "id"));
            c.addProperty("uid", p.get("uid"));
            c.addProperty("gid", s(spec(b, p.get("gsid"))[0], "gid"));
            c.addProperty("gsid", p.get("gsid"));
            c.addProperty("num", num);
            c.addProperty("type", type);
            b.list("carts").add(c);
            return Backend.ok(null);
        });
        b.on("o_modscar", p -> {
            JsonObject c = b.find("carts", "id", p.get("id"));
            int num = count(p.get("num"));
            if (c == null || !s(c, "uid").equals(p.get("uid"))) {
                return Backend.fail("购物车中没有该商品");
            }
            if (num < 1) {
                return Backend.fail("购买数量有误");
            }
            c.addProperty("num", num);
            return Backend.ok(null);
        });
        b.on("o_delscar", p -> {
            List<String> ids = Arrays.asList(String.valueOf(p.get("id")).split(","));
            boolean removed = b.list("carts").asList().removeIf(e ->
                    ids.contains(s(e.getAsJsonObject(), "id")) && s(e.getAsJsonObject(), "uid").equals(p.get("uid")));
            return removed ? Backend.ok(null) : Backend.fail("请选择要删除的商品");
        });
        b.on("o_getSCarCount", p -> {
            int n = 0;
            for (JsonElement e : b.list("carts")) {
                n += s(e.getAsJsonObject(), "uid").equals(p.get("uid")) ? 1 : 0;
            }
            JsonObject d = new JsonObject();
            d.addProperty("num", String.valueOf(n));
            return Backend.ok(d);
        });
    }

    /** The goods and the spec whose gsid is given, or null. */
    static JsonObject[] spec(Backend b, String gsid) {
        for (JsonElement e : b.list("goods")) {
            for (JsonElement sp : e.getAsJsonObject().getAsJsonArray("specs")) {
                if (s(sp.getAsJsonObject(), "gsid").equals(gsid)) {
                    return new JsonObject[] {e.getAsJsonObject(), sp.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    static int count(String num) {
        try {
            return Integer.parseInt(num.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
