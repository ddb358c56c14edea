/*
 * Backend stand-in: the home page's banners and the app's latest version (see Backend).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

class Home {
    static void register(Backend b) {
        // The banners of one place in the app (site "10": the home page). None is an empty list,
        // not a failure: the home page stops loading at a failed reply.
        b.on("o_getadver", p -> {
            JsonArray data = new JsonArray();
            for (JsonElement e : b.list("banners")) {
                if (e.getAsJsonObject().get("site").getAsString().equals(p.get("site"))) {
                    data.add(e);
                }
            }
            return Backend.ok(data);
        });
        // The latest version for a platform (type 0: Android): ver, content (what is new), url.
        b.on("c_getver", p -> "0".equals(p.get("type"))
                ? Backend.ok(b.data.get("version")) : Backend.fail("暂无数据"));
    }
}
