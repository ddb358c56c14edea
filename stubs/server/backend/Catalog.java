/*
 * Backend stand-in: big and small categories and brands (see Backend).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;

class Catalog {
    static void register(Backend b) {
        b.on("o_getbtype", p -> Backend.ok(rows(b.list("categories"), null, null)));
        // id: the big category whose small categories are asked for.
        b.on("o_getstype", p -> Backend.ok(rows(b.list("subcategories"), "pid", p.get("id"))));
        b.on("o_getallbrand", p -> Backend.ok(byPinyin(rows(b.list("brands"), null, null))));
        // The brands that have goods in one of the small categories of the big category id.
        b.on("o_getallbrandbt", p -> {
            Set<String> tids = new HashSet<>();
            for (JsonElement e : rows(b.list("subcategories"), "pid", p.get("id"))) {
                tids.add(e.getAsJsonObject().get("id").getAsString());
            }
            Set<String> bids = new HashSet<>();
            for (JsonElement e : b.list("goods")) {
                JsonObject g = e.getAsJsonObject();
                if (tids.contains(g.get("tid").getAsString())) {
                    bids.add(g.get("bid").getAsString());
                }
            }
            JsonArray brands = new JsonArray();
            for (JsonElement e : rows(b.list("brands"), null, null)) {
                if (bids.contains(e.getAsJsonObject().get("id").getAsString())) {
                    brands.add(e);
                }
            }
            return Backend.ok(byPinyin(brands));
        });
    }

    /** {id, name, image} of the records whose field equals value (all of them when field is null). */
    private static JsonArray rows(JsonArray list, String field, String value) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : list) {
            JsonObject r = e.getAsJsonObject();
            if (field == null || r.get(field).getAsString().equals(value)) {
                JsonObject row = new JsonObject();
                row.add("id", r.get("id"));
                row.add("name", r.get("name"));
                row.add("image", r.get("image"));
                rows.add(row);
            }
        }
        return rows;
    }

    /** The brands in the pinyin order of their names. */
    private static JsonArray byPinyin(JsonArray brands) {
        List<JsonElement> list = new ArrayList<>();
        brands.forEach(list::add);
        list.sort(Comparator.comparing(e -> pinyin(e.getAsJsonObject().get("name").getAsString())));
        JsonArray sorted = new JsonArray();
        list.forEach(sorted::add);
        return sorted;
    }

    private static String pinyin(String name) {
        StringBuilder spelled = new StringBuilder();
        for (char c : name.toCharArray()) {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c);
            spelled.append(readings == null || readings.length == 0 ? String.valueOf(c) : readings[0]);
        }
        return spelled.toString();
    }
}
