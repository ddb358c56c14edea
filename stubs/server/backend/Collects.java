/*
 * Backend stand-in: the user's favourites, of type 0 goods, 1 technical guides, 2 encyclopedia
 * entries (see Backend).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Collects {
    /** The collection and id field that a favourite of this type points into. */
    private static final String[][] TARGETS = {{"goods", "gid"}, {"articles", "id"}, {"baike", "id"}};

    static void register(Backend b) {
        b.on("o_addcollect", p -> {
            String uid = p.get("uid"), type = p.get("type"), typeid = p.get("typeid");
            if (b.find("users", "uid", uid) == null) {
                return Backend.fail("请先登录");
            }
            if (!type.matches("[012]") || b.find(TARGETS[Integer.parseInt(type)][0], TARGETS[Integer.parseInt(type)][1], typeid) == null) {
                return Backend.fail("收藏的内容不存在");
            }
            for (JsonElement e : Content.where(b, "collects", "uid", uid)) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("type").getAsString().equals(type) && c.get("typeid").getAsString().equals(typeid)) {
                    return Backend.fail("您已收藏过了");
                }
            }
            JsonObject c = new JsonObject();
            c.addProperty("scid", b.nextId("collects", "scid"));
            c.addProperty("uid", uid);
            c.addProperty("type", type);
            c.addProperty("typeid", typeid);
            b.list("collects").add(c);
            return Backend.ok(null);
        });
        // Each row is the favourite's goods, guide or entry, with the favourite's scid.
        b.on("c_getcollect", p -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : Content.where(b, "collects", "uid", p.get("uid"))) {
                JsonObject c = e.getAsJsonObject();
                String type = c.get("type").getAsString();
                if (!type.equals(p.get("type"))) {
                    continue;
                }
                String[] target = TARGETS[Integer.parseInt(type)];
                JsonObject item = b.find(target[0], target[1], c.get("typeid").getAsString());
                if (item == null) {
                    continue;
                }
                JsonObject row = type.equals("0") ? goods(item) : item.deepCopy();
                row.add("scid", c.get("scid"));
                rows.add(row);
            }
            return Content.page(rows, p.get("index1"));
        });
        b.on("o_delmycoll", p -> {
            JsonObject c = b.find("collects", "scid", p.get("scid"));
            if (c == null) {
                return Backend.fail("该收藏不存在");
            }
            b.list("collects").remove(c);
            return Backend.ok(null);
        });
    }

    /** A goods row: gid, name, image and its lowest spec price. */
    private static JsonObject goods(JsonObject g) {
        JsonObject row = new JsonObject();
        row.add("gid", g.get("gid"));
        row.add("name", g.get("name"));
        row.add("image", g.get("image"));
        String price = null;
        for (JsonElement s : g.getAsJsonArray("specs")) {
            String sp = s.getAsJsonObject().get("price").getAsString();
            if (price == null || Double.parseDouble(sp) < Double.parseDouble(price)) {
                price = sp;
            }
        }
        row.addProperty("price", price);
        return row;
    }
}
