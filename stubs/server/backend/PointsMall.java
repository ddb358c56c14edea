/*
 * Backend stand-in: the daily sign-in and the points mall (see Backend).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class PointsMall {
    /** The stand-in's date for sign-ins and history rows; a test may set it (null: the real date). */
    public static LocalDate today;

    static final int PAGE = 10;

    static String today() {
        return (today != null ? today : LocalDate.now()).toString();
    }

    static void register(Backend b) {
        // Sign-ins are kept as {uid, date "yyyy-MM-dd"}; a month's list may be empty.
        b.on("o_getsignin", p -> {
            String month = String.format("%04d-%02d-", Integer.parseInt(p.get("year")), Integer.parseInt(p.get("month")));
            JsonArray rows = new JsonArray();
            for (JsonElement e : b.list("signins")) {
                JsonObject s = e.getAsJsonObject();
                if (s.get("uid").getAsString().equals(p.get("uid")) && s.get("date").getAsString().startsWith(month)) {
                    rows.add(s);
                }
            }
            return Backend.ok(rows);
        });
        b.on("o_getsignindetails", p -> {
            JsonObject signin = b.data.getAsJsonObject("signin");
            JsonObject data = new JsonObject();
            data.addProperty("issign", signedToday(b, p.get("uid")) ? 1 : 0);
            data.add("jfvalue", signin.get("jfvalue"));
            data.add("rule", signin.get("rule"));
            return Backend.ok(data);
        });
        b.on("o_signin", p -> {
            JsonObject user = b.find("users", "uid", p.get("uid"));
            if (user == null) {
                return Backend.fail("请先登录");
            }
            if (signedToday(b, p.get("uid"))) {
                return Backend.fail("今天你已经签到过了");
            }
            int value = b.data.getAsJsonObject("signin").get("jfvalue").getAsInt();
            user.addProperty("inte", user.get("inte").getAsInt() + value);
            history(b, user, "签到", 0, value);
            JsonObject row = new JsonObject();
            row.addProperty("uid", p.get("uid"));
            row.addProperty("date", today());
            b.list("signins").add(row);
            return Backend.ok(null);
        });

        // orderby 0: newest first; 1: fewest points first. minp/maxp bound the points cost.
        b.on("c_getintegoodslist", p -> {
            List<JsonObject> goods = new ArrayList<>();
            for (JsonElement e : b.list("pointsGoods")) {
                int inte = e.getAsJsonObject().get("inte").getAsInt();
                if ((p.get("minp") == null || inte >= Integer.parseInt(p.get("minp")))
                        && (p.get("maxp") == null || inte < Integer.parseInt(p.get("maxp")))) {
                    goods.add(e.getAsJsonObject());
                }
            }
            goods.sort("1".equals(p.get("orderby"))
                    ? Comparator.comparingInt((JsonObject g) -> g.get("inte").getAsInt())
                    : Comparator.comparingLong((JsonObject g) -> -g.get("id").getAsLong()));
            return page(goods, p);
        });
        b.on("c_getintegoodsdetails", p -> {
            JsonObject good = b.find("pointsGoods", "id", p.get("id"));
            return good == null ? Backend.fail("该商品不存在") : Backend.ok(good);
        });
        b.on("c_exchangeintegoods", p -> {
            JsonObject user = b.find("users", "uid", p.get("uid"));
            JsonObject good = b.find("pointsGoods", "id", p.get("id"));
            JsonObject address = b.find("addresses", "uaid", p.get("uaid"));
            if (user == null) {
                return Backend.fail("请先登录");
            }
            if (good == null) {
                return Backend.fail("该商品不存在");
            }
            if (address == null || !address.get("uid").getAsString().equals(p.get("uid"))) {
                return Backend.fail("收货地址不存在");
            }
            int cost = good.get("inte").getAsInt();
            if (user.get("inte").getAsInt() < cost) {
                return Backend.fail("您的积分不足，无法兑换该商品");
            }
            user.addProperty("inte", user.get("inte").getAsInt() - cost);
            history(b, user, good.get("name").getAsString(), 1, cost);
            return Backend.ok(null);
        });
    }

    static boolean signedToday(Backend b, String uid) {
        for (JsonElement e : b.list("signins")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("uid").getAsString().equals(uid) && s.get("date").getAsString().equals(today())) {
                return true;
            }
        }
        return false;
    }

    static void history(Backend b, JsonObject user, String name, int type, int inte) {
        JsonObject row = new JsonObject();
        row.add("uid", user.get("uid"));
        row.addProperty("name", name);
        row.addProperty("type", type);
        row.addProperty("inte", inte);
        row.addProperty("time", today());
        b.list("pointsHistory").add(row);
    }

    /** Page index1 (from 1) of rows; an empty page is answered "暂无数据". */
    static JsonObject page(List<JsonObject> rows, Map<String, String> p) {
        int from = (Integer.parseInt(p.get("index1")) - 1) * PAGE;
        JsonArray data = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + PAGE, rows.size()); i++) {
            data.add(rows.get(i));
        }
        return data.size() == 0 ? Backend.fail("暂无数据") : Backend.ok(data);
    }
}
