/*
 * Backend stand-in: the sets of goods sold at a set price (see Backend).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Sets {
    static final int PAGE_SIZE = 10;

    static void register(Backend b) {
        // type 0 economy / 1 professional / 2 luxury; kword matches the set's name.
        b.on("o_getprobagslists", p -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : b.list("sets")) {
                JsonObject s = e.getAsJsonObject();
                String kword = p.get("kword");
                if (s.get("type").getAsString().equals(p.get("type"))
                        && (kword == null || s.get("name").getAsString().contains(kword))) {
                    JsonObject row = new JsonObject();
                    for (String f : new String[] {"gid", "name", "price", "smoney", "image"}) {
                        row.add(f, s.get(f));
                    }
                    rows.add(row);
                }
            }
            return page(rows, p.get("index1"));
        });
        // One set: its price and its goods as cart lines (id = gid, the spec's name and price).
        b.on("o_getprobagsdetails", p -> {
            JsonObject s = b.find("sets", "gid", p.get("id"));
            if (s == null) {
                return Backend.fail("该套装不存在");
            }
            JsonArray goods = new JsonArray();
            for (JsonElement e : s.getAsJsonArray("goods")) {
                JsonObject line = e.getAsJsonObject();
                JsonObject g = b.find("goods", "gid", line.get("gid").getAsString());
                for (JsonElement spec : g.getAsJsonArray("specs")) {
                    if (spec.getAsJsonObject().get("gsid").equals(line.get("gsid"))) {
                        JsonObject row = new JsonObject();
                        row.add("id", g.get("gid"));
                        row.add("name", g.get("name"));
                        row.add("logo", g.get("image"));
                        row.add("gsid", line.get("gsid"));
                        row.add("gsname", spec.getAsJsonObject().get("name"));
                        row.add("price", spec.getAsJsonObject().get("price"));
                        row.addProperty("num", line.get("num").getAsString());
                        row.addProperty("type", "0");
                        goods.add(row);
                    }
                }
            }
            JsonObject data = new JsonObject();
            for (String f : new String[] {"gid", "name", "price", "smoney"}) {
                data.add(f, s.get(f));
            }
            data.add("goods", goods);
            return Backend.ok(data);
        });
    }

    /** Page index1 (from 1) of the rows; a page with no rows is refused with "暂无数据". */
    static JsonObject page(JsonArray rows, String index1) {
        int from = (index1 == null ? 0 : Integer.parseInt(index1) - 1) * PAGE_SIZE;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(rows.size(), from + PAGE_SIZE); i++) {
            page.add(rows.get(i));
        }
        return page.size() == 0 ? Backend.fail("暂无数据") : Backend.ok(page);
    }
}
