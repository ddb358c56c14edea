/*
 * Backend stand-in: the user's points balance and history (see Backend).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class Points {
    static void register(Backend b) {
        b.on("c_getmyinte", p -> {
            JsonObject user = b.find("users", "uid", p.get("uid"));
            if (user == null) {
                return Backend.fail("请先登录");
            }
            JsonObject data = new JsonObject();
            data.addProperty("inte", user.get("inte").getAsString());
            return Backend.ok(data);
        });
        // Rows are added as points move, so the newest is the last one.
        b.on("c_getmyintehis", p -> {
            JsonArray rows = Content.where(b, "pointsHistory", "uid", p.get("uid"));
            JsonArray newest = new JsonArray();
            for (int i = rows.size() - 1; i >= 0; i--) {
                newest.add(rows.get(i));
            }
            return Content.page(newest, p.get("index1"));
        });
    }
}
