/*
 * Backend stand-in: goods, their specs, parameters and reviews, banner goods and daily picks (see Backend).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class Goods {
    static final int PAGE = 10;

    static void register(Backend b) {
        // tid: small category, bid: brand, minp/maxp: price range, kword: in the name or brand,
        // tejia: only goods with an old price (special prices); orderby 0 as listed, 1 by sales,
        // 2 newest first; index1: page from 1.
        b.on("o_getgoods", p -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : b.list("goods")) {
                JsonObject g = e.getAsJsonObject();
                double price = price(g, true);
                String kword = p.get("kword");
                if (has(p, "tid") && !p.get("tid").equals(s(g, "tid")) || has(p, "bid") && !p.get("bid").equals(s(g, "bid"))
                        || has(p, "minp") && price < Double.parseDouble(p.get("minp"))
                        || has(p, "maxp") && price > Double.parseDouble(p.get("maxp"))
                        || has(p, "kword") && !s(g, "name").contains(kword) && !brand(b, g).contains(kword)
                        || has(p, "tejia") && !g.has("oldprice")) {
                    continue;
                }
                found.add(g);
            }
            if ("1".equals(p.get("orderby"))) {
                found.sort(Comparator.comparingInt((JsonObject g) -> g.get("sales").getAsInt()).reversed());
            } else if ("2".equals(p.get("orderby"))) {
                found.sort(Comparator.comparing((JsonObject g) -> s(g, "time")).reversed());
            }
            JsonArray rows = new JsonArray();
            for (JsonObject g : page(found, p.get("index1"))) {
                rows.add(row(b, g));
            }
            return rows.size() == 0 ? Backend.fail("暂无数据") : Backend.ok(rows);
        });
        b.on("o_getgoodsdetails", p -> {
            JsonObject g = b.find("goods", "gid", p.get("gid"));
            if (g == null) {
                return Backend.fail("商品不存在");
            }
            JsonObject d = new JsonObject();
            for (String k : new String[] {"gid", "name", "ship", "desc", "images"}) {
                d.add(k, g.get(k));
            }
            d.addProperty("minp", money(price(g, true)));
            d.addProperty("maxp", money(price(g, false)));
            return Backend.ok(d);
        });
        b.on("o_getgoodsstandrds", p -> {
            JsonObject g = b.find("goods", "gid", p.get("gid"));
            return g == null ? Backend.fail("商品不存在") : Backend.ok(g.get("specs"));
        });
        b.on("o_getgoodsstandrdsdesc", p -> {
            JsonObject g = b.find("goods", "gid", p.get("gid"));
            return g == null || g.getAsJsonArray("params").size() == 0 ? Backend.fail("暂无参数") : Backend.ok(g.get("params"));
        });
        b.on("o_getgoodscomment", p -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : b.list("comments")) {
                if (s(e.getAsJsonObject(), "gid").equals(p.get("gid"))) {
                    found.add(0, e.getAsJsonObject());
                }
            }
            JsonArray rows = new JsonArray();
            page(found, p.get("index1")).forEach(rows::add);
            return rows.size() == 0 ? Backend.fail("暂无评价") : Backend.ok(rows);
        });
        b.on("o_getadvergoods", p -> {
            JsonObject banner = b.find("banners", "id", p.get("id"));
            return banner == null ? Backend.fail("暂无数据") : rows(b, banner.getAsJsonArray("gids"));
        });
        b.on("o_gettuijgoods", p -> rows(b, b.list("tuijian")));
        b.on("o_gettuijta", p -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : b.list("articles")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("tuijian").getAsBoolean()) {
                    JsonObject r = new JsonObject();
                    r.add("id", a.get("id"));
                    r.add("title", a.get("title"));
                    rows.add(r);
                }
            }
            return rows.size() == 0 ? Backend.fail("暂无数据") : Backend.ok(rows);
        });
    }

    /** The list rows (ProductM.ProductInfo) of the goods named by gids. */
    private static JsonObject rows(Backend b, JsonArray gids) {
        JsonArray rows = new JsonArray();
        for (JsonElement gid : gids) {
            JsonObject g = b.find("goods", "gid", gid.getAsString());
            if (g != null) {
                rows.add(row(b, g));
            }
        }
        return rows.size() == 0 ? Backend.fail("暂无数据") : Backend.ok(rows);
    }

    static JsonObject row(Backend b, JsonObject g) {
        JsonObject r = new JsonObject();
        r.add("gid", g.get("gid"));
        r.addProperty("bname", brand(b, g));
        r.add("name", g.get("name"));
        r.addProperty("price", money(price(g, true)));
        r.add("image", g.get("image"));
        if (g.has("oldprice")) {
            r.add("oldprice", g.get("oldprice"));
        }
        return r;
    }

    /** The lowest (or highest) price of the goods' specs. */
    static double price(JsonObject g, boolean lowest) {
        double best = lowest ? Double.MAX_VALUE : 0;
        for (JsonElement e : g.getAsJsonArray("specs")) {
            double v = e.getAsJsonObject().get("price").getAsDouble();
            best = lowest ? Math.min(best, v) : Math.max(best, v);
        }
        return best;
    }

    private static String brand(Backend b, JsonObject g) {
        JsonObject brand = b.find("brands", "id", s(g, "bid"));
        return brand == null ? "" : s(brand, "name");
    }

    /** Page index1 (from 1) of the list. */
    static <T> List<T> page(List<T> all, String index1) {
        int from = (Integer.parseInt(index1 == null ? "1" : index1) - 1) * PAGE;
        return from >= all.size() || from < 0 ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + PAGE));
    }

    static boolean has(Map<String, String> p, String key) {
        return p.get(key) != null && !p.get(key).isEmpty();
    }

    static String s(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** A sum as the app shows it: "598", "47.5". */
    static String money(double v) {
        return java.math.BigDecimal.valueOf(v).setScale(2, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
