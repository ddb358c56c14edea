/*
 * Backend stand-in: the users' delivery addresses and the regions they are picked from (see Backend).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class Addresses {
    private static final String[] FIELDS = {"name", "phone", "pid", "cid", "aid", "address"};

    static void register(Backend b) {
        b.on("c_getpro", p -> Backend.ok(b.list("provinces")));
        b.on("c_getcity", p -> Backend.ok(where(b, "cities", "pid", p.get("id"))));
        b.on("c_getarea", p -> Backend.ok(where(b, "areas", "cid", p.get("id"))));
        b.on("c_getaddress", p -> {
            JsonArray rows = new JsonArray();
            for (JsonElement a : where(b, "addresses", "uid", p.get("uid"))) {
                rows.add(shown(b, a.getAsJsonObject()));
            }
            return Backend.ok(rows);
        });
        // msgcode "0": the user has no default address.
        b.on("c_getaddressdefa", p -> {
            for (JsonElement a : where(b, "addresses", "uid", p.get("uid"))) {
                if (a.getAsJsonObject().get("isdefa").getAsInt() == 1) {
                    return Backend.ok(shown(b, a.getAsJsonObject()));
                }
            }
            return Backend.fail("无默认地址");
        });
        b.on("c_getaddressid", p -> {
            JsonObject a = b.find("addresses", "uaid", p.get("uaid")).deepCopy();
            a.addProperty("pname", name(b, "provinces", a.get("pid")));
            a.addProperty("cname", name(b, "cities", a.get("cid")));
            a.addProperty("aname", name(b, "areas", a.get("aid")));
            return Backend.ok(a);
        });
        // The user's first address becomes the default.
        b.on("c_addaddress", p -> {
            JsonObject a = new JsonObject();
            a.addProperty("uaid", b.nextId("addresses", "uaid"));
            a.addProperty("uid", Accounts.user(b, p).get("uid").getAsString());
            a.addProperty("isdefa", where(b, "addresses", "uid", p.get("uid")).size() == 0 ? 1 : 0);
            fill(a, p);
            b.list("addresses").add(a);
            return Backend.ok(null);
        });
        b.on("c_modaddress", p -> {
            fill(own(b, p), p);
            return Backend.ok(null);
        });
        b.on("c_modefa", p -> {
            JsonObject chosen = own(b, p);
            for (JsonElement a : where(b, "addresses", "uid", p.get("uid"))) {
                a.getAsJsonObject().addProperty("isdefa", a == chosen ? 1 : 0);
            }
            return Backend.ok(null);
        });
        b.on("c_deladdress", p -> {
            b.list("addresses").remove(own(b, p));
            return Backend.ok(null);
        });
    }

    /** The elements of the collection whose field equals value. */
    private static JsonArray where(Backend b, String key, String field, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement e : b.list(key)) {
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) {
                found.add(e);
            }
        }
        return found;
    }

    /** The request's address (uaid), which must be the user's own. */
    private static JsonObject own(Backend b, Map<String, String> p) {
        JsonObject a = b.find("addresses", "uaid", p.get("uaid"));
        if (a == null || !a.get("uid").getAsString().equals(p.get("uid"))) {
            throw new IllegalArgumentException("地址不存在");
        }
        return a;
    }

    private static void fill(JsonObject a, Map<String, String> p) {
        for (String field : FIELDS) {
            a.addProperty(field, p.get(field));
        }
    }

    private static String name(Backend b, String key, JsonElement id) {
        JsonObject region = id == null || id.isJsonNull() ? null : b.find(key, "id", id.getAsString());
        return region == null ? "" : region.get("name").getAsString();
    }

    /** An address as the lists show it: the region's names before the street. */
    private static JsonObject shown(Backend b, JsonObject a) {
        JsonObject row = new JsonObject();
        for (String field : new String[] {"uaid", "name", "phone", "isdefa"}) {
            row.add(field, a.get(field));
        }
        row.addProperty("address", name(b, "provinces", a.get("pid")) + name(b, "cities", a.get("cid"))
                + name(b, "areas", a.get("aid")) + a.get("address").getAsString());
        return row;
    }
}
