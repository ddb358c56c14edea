/*
 * Backend stand-in: the user accounts (see Backend).
 */
package backend;

import com.google.gson.JsonObject;

import java.util.Random;

class Accounts {
    private static final Random RANDOM = new Random();

    static void register(Backend b) {
        // flag 0: a code for registering; flag 1: a code for finding a lost password. The code is
        // sent back in the reply, where the app compares it with the typed one.
        b.on("c_sendcode", p -> {
            String phone = p.get("phone");
            if ("1".equals(p.get("flag")) && b.find("users", "phone", phone) == null) {
                return Backend.fail("该手机号尚未注册");
            }
            String code = String.format("%04d", RANDOM.nextInt(10000));
            b.data.getAsJsonObject("codes").addProperty(phone, code);
            JsonObject data = new JsonObject();
            data.addProperty("code", code);
            return Backend.ok(data);
        });
        b.on("c_register", p -> {
            String phone = p.get("phone");
            if (phone == null || phone.isEmpty() || p.get("pwd") == null || p.get("pwd").isEmpty()) {
                return Backend.fail("手机号和密码不能为空");
            }
            if (b.find("users", "phone", phone) != null) {
                return Backend.fail("该手机号已注册");
            }
            JsonObject user = new JsonObject();
            user.addProperty("uid", b.nextId("users", "uid"));
            user.addProperty("phone", phone);
            user.addProperty("pwd", p.get("pwd"));
            user.addProperty("name", phone);
            user.addProperty("icode", p.get("icode"));
            user.addProperty("bcode", p.get("bcode"));
            b.list("users").add(user);
            return Backend.ok(null);
        });
    }
}
