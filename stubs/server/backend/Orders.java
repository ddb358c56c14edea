/*
 * Backend stand-in: the orders, placed from the cart or at once, and their moves between states
 * (see Backend and the agreed order records).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static backend.Goods.s;

class Orders {
    static void register(Backend b) {
        b.on("o_downorder", p -> {
            List<String> ids = Arrays.asList(String.valueOf(p.get("id")).split(","));
            List<JsonElement> rows = new ArrayList<>();
            JsonArray lines = new JsonArray();
            for (JsonElement e : b.list("carts")) {
                JsonObject c = e.getAsJsonObject();
                if (ids.contains(s(c, "id")) && s(c, "uid").equals(p.get("uid"))) {
                    rows.add(c);
                    lines.add(line(b, s(c, "gsid"), c.get("num").getAsInt(), s(c, "type")));
                }
            }
            JsonObject reply = place(b, p, lines);
            if ("1".equals(s(reply, "msgcode"))) {
                b.list("carts").asList().removeAll(rows);
            }
            return reply;
        });
        b.on("o_buyatonce", p -> {
            int num = Cart.count(p.get("buynum"));
            JsonArray lines = new JsonArray();
            if (Cart.spec(b, p.get("gsid")) != null && num > 0) {
                lines.add(line(b, p.get("gsid"), num, "0"));
            }
            return place(b, p, lines);
        });
        // status 0 is every order; name is a keyword on the order number or a goods name.
        b.on("c_getmyorder", p -> {
            List<JsonObject> found = new ArrayList<>();
            String name = Goods.has(p, "name") ? p.get("name") : "";
            for (JsonElement e : b.list("orders")) {
                JsonObject o = e.getAsJsonObject();
                boolean named = s(o, "oid").contains(name);
                for (JsonElement g : o.getAsJsonArray("goodslist")) {
                    named |= s(g.getAsJsonObject(), "gname").contains(name);
                }
                if (s(o, "uid").equals(p.get("uid")) && named
                        && ("0".equals(p.get("status")) || s(o, "status").equals(p.get("status")))) {
                    found.add(0, o);
                }
            }
            JsonArray rows = new JsonArray();
            Goods.page(found, p.get("index1")).forEach(rows::add);
            return rows.size() == 0 ? Backend.fail("暂无订单") : Backend.ok(rows);
        });
        b.on("c_orderdetails", p -> {
            JsonObject o = b.find("orders", "oid", p.get("oid"));
            return o == null ? Backend.fail("订单不存在") : Backend.ok(o);
        });
        // Cancels an order before shipping (0, 1, 2) or deletes a received one (4, 5, 6).
        b.on("c_cancleorder", p -> move(b, p, "0,1,2,4,5,6", -1, "订单已发货，不能取消"));
        b.on("c_confirmorder", p -> move(b, p, "3", 4, "订单不是待收货状态"));
        b.on("o_modorderas", p -> move(b, p, "5,6", 6, "订单不能申请售后"));
        b.on("o_qxshorder", p -> move(b, p, "6", 5, "订单不在售后中"));
    }

    /** Moves the order from one of the states in from to state to (-1: removes it). */
    private static JsonObject move(Backend b, Map<String, String> p, String from, int to, String refusal) {
        JsonObject o = b.find("orders", "oid", p.get("oid"));
        if (o == null) {
            return Backend.fail("订单不存在");
        }
        if (!Arrays.asList(from.split(",")).contains(s(o, "status"))) {
            return Backend.fail(refusal);
        }
        if (to < 0) {
            b.list("orders").remove(o);
        } else {
            o.addProperty("status", to);
            if (to == 4) {
                o.addProperty("rtime", now("yyyy-MM-dd HH:mm"));
            }
        }
        return Backend.ok(null);
    }

    /** One goods line of an order (OrderDetailGood). */
    private static JsonObject line(Backend b, String gsid, int num, String type) {
        JsonObject[] gs = Cart.spec(b, gsid);
        double price = gs[1].get("price").getAsDouble();
        JsonObject l = new JsonObject();
        l.add("gid", gs[0].get("gid"));
        l.addProperty("gsid", gsid);
        l.add("gname", gs[0].get("name"));
        l.add("gsname", gs[1].get("name"));
        l.add("glogo", gs[0].get("image"));
        l.addProperty("num", String.valueOf(num));
        l.addProperty("dmoney", Goods.money(price));
        l.addProperty("dtmoney", Goods.money(price * num));
        l.addProperty("dtship", Goods.money(gs[0].get("ship").getAsDouble() * num));
        l.addProperty("type", type.isEmpty() ? "0" : type);
        l.addProperty("iscomm", false);
        return l;
    }

    /** Places an order of the lines for the user, priced from the lines, the delivery and the coupon. */
    private static JsonObject place(Backend b, Map<String, String> p, JsonArray lines) {
        if (lines.size() == 0) {
            return Backend.fail("请选择要购买的商品");
        }
        JsonObject address = b.find("addresses", "uaid", p.get("uaid"));
        if (address == null || !s(address, "uid").equals(p.get("uid"))) {
            return Backend.fail("请选择收货地址");
        }
        double goods = 0;
        double ship = 0;
        for (JsonElement e : lines) {
            goods += e.getAsJsonObject().get("dtmoney").getAsDouble();
            ship += e.getAsJsonObject().get("dtship").getAsDouble();
        }
        double coupon = 0;
        if (Goods.has(p, "yid")) {
            JsonObject c = b.find("coupons", "yid", p.get("yid"));
            if (c == null || !s(c, "uid").equals(p.get("uid")) || c.get("state").getAsInt() != 0
                    || c.get("lmoney").getAsDouble() > goods) {
                return Backend.fail("优惠券不可用");
            }
            coupon = c.get("limit").getAsDouble();
            c.addProperty("state", 2);
        }
        String payway = "1".equals(p.get("payway")) ? "1" : "0";
        String disway = "1".equals(p.get("disway")) ? "1" : "0";
        long last = Long.parseLong(now("yyyyMMdd")) * 10000;
        for (JsonElement e : b.list("orders")) {
            last = Math.max(last, e.getAsJsonObject().get("oid").getAsLong());
        }
        JsonObject o = new JsonObject();
        o.addProperty("oid", String.valueOf(last + 1));
        o.addProperty("uid", p.get("uid"));
        o.addProperty("status", payway.equals("0") ? 1 : 2);
        o.addProperty("payway", Integer.parseInt(payway));
        o.addProperty("disway", Integer.parseInt(disway));
        o.addProperty("uaid", p.get("uaid"));
        o.add("man", address.get("name"));
        o.add("manphone", address.get("phone"));
        o.addProperty("manaddress", s(b.find("provinces", "id", s(address, "pid")), "name")
                + s(b.find("cities", "id", s(address, "cid")), "name")
                + s(b.find("areas", "id", s(address, "aid")), "name") + s(address, "address"));
        o.addProperty("yid", Goods.has(p, "yid") ? p.get("yid") : "");
        o.addProperty("bill", Goods.has(p, "bill") ? p.get("bill") : "");
        // ymoney is the shipping, as the order screens show it (运费); orders.txt has it as the goods total.
        o.addProperty("ymoney", Goods.money(disway.equals("0") ? ship : 0));
        o.addProperty("cmoney", Goods.money(coupon));
        o.addProperty("tmoney", Goods.money(goods + (disway.equals("0") ? ship : 0) - coupon));
        o.addProperty("dtime", now("yyyy-MM-dd HH:mm"));
        for (String k : new String[] {"ptime", "stime", "rtime"}) {
            o.addProperty(k, "");
        }
        o.add("goodslist", lines);
        b.list("orders").add(o);
        JsonObject d = new JsonObject();
        d.add("oid", o.get("oid"));
        return Backend.ok(d);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
