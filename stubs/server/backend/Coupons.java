/*
 * Backend stand-in: the users' coupons, of state 0 unused, 1 expired, 2 used (see Backend).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Coupons {
    static void register(Backend b) {
        b.on("o_getcoupons", p -> Sets.page(coupons(b, p.get("uid"), p.get("type"), null), p.get("index1")));
        b.on("o_getCouponsCount", p -> {
            if (b.find("users", "uid", p.get("uid")) == null) {
                return Backend.fail("请先登录");
            }
            JsonObject data = new JsonObject();
            for (int state = 0; state < 3; state++) {
                data.addProperty("num" + (state + 1), String.valueOf(coupons(b, p.get("uid"), String.valueOf(state), null).size()));
            }
            return Backend.ok(data);
        });
        // The unused coupons whose minimum spend (lmoney) the order's goods total reaches.
        b.on("o_getordercoupons", p -> Sets.page(coupons(b, p.get("uid"), "0", Double.parseDouble(p.get("money"))), p.get("index1")));
    }

    /** The user's coupons in this state (and usable on this money, when given), as rows. */
    private static JsonArray coupons(Backend b, String uid, String state, Double money) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : b.list("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("uid").getAsString().equals(uid) && c.get("state").getAsString().equals(state)
                    && (money == null || money >= c.get("lmoney").getAsDouble())) {
                JsonObject row = new JsonObject();
                for (String f : new String[] {"yid", "limit", "lmoney", "stime", "etime"}) {
                    row.add(f, c.get(f));
                }
                rows.add(row);
            }
        }
        return rows;
    }
}
