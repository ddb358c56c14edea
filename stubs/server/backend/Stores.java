/*
 * Backend stand-in: the stores and partners (see Backend).
 */
package backend;

class Stores {
    static void register(Backend b) {
        b.on("o_getpstores", p -> b.list("stores").size() > 0 ? Backend.ok(b.list("stores")) : Backend.fail("暂无门店"));
        b.on("o_getparnter", p -> b.list("partners").size() > 0 ? Backend.ok(b.list("partners")) : Backend.fail("暂无合作伙伴"));
        b.on("o_getpsdetails", p -> Content.found(b.find("stores", "id", p.get("id")), "该门店不存在"));
    }
}
