/*
 * Backend stand-in: reviews of an order's goods and the order's logistics (see Backend).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

class OrderReviews {
    /** Points a user earns for one review. */
    static final int REVIEW_POINTS = 10;

    static void register(Backend b) {
        b.on("c_submitcomm", p -> {
            JsonObject order = b.find("orders", "oid", p.get("oid"));
            JsonObject user = b.find("users", "uid", p.get("uid"));
            if (order == null || user == null || !order.get("uid").getAsString().equals(p.get("uid"))) {
                return Backend.fail("订单不存在");
            }
            if (order.get("status").getAsInt() != 4) {
                return Backend.fail("该订单不能评价");
            }
            if (p.get("content") == null || p.get("content").isEmpty()) {
                return Backend.fail("请输入评价内容");
            }
            JsonObject line = null;
            for (JsonElement e : order.getAsJsonArray("goodslist")) {
                JsonObject l = e.getAsJsonObject();
                if (l.get("gid").getAsString().equals(p.get("gid"))
                        && l.get("gsid").getAsString().equals(p.get("gsid"))) {
                    line = l;
                }
            }
            if (line == null || !line.get("type").getAsString().equals("0")) {
                return Backend.fail("该商品不能评价");
            }
            if (line.get("iscomm").getAsBoolean()) {
                return Backend.fail("该商品已评价");
            }
            String today = LocalDate.now().toString();
            JsonObject comment = new JsonObject();
            comment.addProperty("gid", p.get("gid"));
            comment.addProperty("uid", p.get("uid"));
            comment.add("name", user.get("name"));
            comment.add("logo", user.get("logo"));
            comment.addProperty("levle", p.get("starnum"));
            comment.addProperty("content", p.get("content"));
            comment.addProperty("time", today);
            b.list("comments").add(comment);
            line.addProperty("iscomm", true);
            boolean done = true;
            for (JsonElement e : order.getAsJsonArray("goodslist")) {
                JsonObject l = e.getAsJsonObject();
                done &= !l.get("type").getAsString().equals("0") || l.get("iscomm").getAsBoolean();
            }
            if (done) {
                order.addProperty("status", 5);
            }
            user.addProperty("inte", user.get("inte").getAsInt() + REVIEW_POINTS);
            JsonObject points = new JsonObject();
            points.addProperty("uid", p.get("uid"));
            points.addProperty("name", "评价");
            points.addProperty("type", 0);
            points.addProperty("inte", REVIEW_POINTS);
            points.addProperty("time", today);
            b.list("pointsHistory").add(points);
            JsonObject data = new JsonObject();
            data.addProperty("jfvalue", String.valueOf(REVIEW_POINTS));
            return Backend.ok(data);
        });
        b.on("c_getlogistics", p -> {
            JsonObject order = b.find("orders", "oid", p.get("oid"));
            if (order == null) {
                return Backend.fail("订单不存在");
            }
            if (order.get("status").getAsInt() < 3 || !order.has("logistics")) {
                return Backend.fail("该订单尚未发货");
            }
            return Backend.ok(order.get("logistics"));
        });
    }
}
