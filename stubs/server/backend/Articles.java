/*
 * Backend stand-in: the technical guides, articles (type 0) and videos (type 1) (see Backend).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Articles {
    static void register(Backend b) {
        // kword, when sent, is looked for in the title and the keywords.
        b.on("o_gettalists", p -> {
            String kword = p.get("kword");
            JsonArray rows = new JsonArray();
            for (JsonElement e : Content.where(b, "articles", "type", p.get("type"))) {
                JsonObject a = e.getAsJsonObject();
                if (kword == null || (a.get("title").getAsString() + "," + a.get("keywords").getAsString()).contains(kword)) {
                    rows.add(a);
                }
            }
            return Content.page(rows, p.get("index1"));
        });
        b.on("o_gettadetials", p -> Content.found(b.find("articles", "id", p.get("id")), "该文章不存在"));
    }
}
