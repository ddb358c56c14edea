/*
 * Backend stand-in: the goods encyclopedia (see Backend).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class Baike {
    static void register(Backend b) {
        // type: the category id; kword: part of the title.
        b.on("o_gettelists", p -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : b.list("baike")) {
                JsonObject k = e.getAsJsonObject();
                if (k.get("tid").getAsString().equals(p.get("type"))
                        && (p.get("kword") == null || k.get("title").getAsString().contains(p.get("kword")))) {
                    rows.add(k);
                }
            }
            return PointsMall.page(rows, p);
        });
        b.on("o_gettedetials", p -> {
            JsonObject k = b.find("baike", "id", p.get("id"));
            return k == null ? Backend.fail("该百科不存在") : Backend.ok(k);
        });
    }
}
