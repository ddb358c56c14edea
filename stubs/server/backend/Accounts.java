/*
 * Backend stand-in: the user accounts (see Backend).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import java.util.Random;

class Accounts {
    private static final Random RANDOM = new Random();

    static void register(Backend b) {
        // flag 0: a code for registering; flag 1: a code for finding a lost password. The code is
        // sent back in the reply, where the app compares it with the typed one; the register and
        // reset requests carry it too, and are refused unless it is the one sent to their phone.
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
            if (!sent(b, p)) {
                return Backend.fail("验证码错误");
            }
            if (b.find("users", "phone", phone) != null) {
                return Backend.fail("该手机号已注册");
            }
            JsonObject user = new JsonObject();
            String uid = b.nextId("users", "uid");
            user.addProperty("uid", uid);
            user.addProperty("token", "token-" + uid);
            user.add("jobs", new JsonArray());
            user.addProperty("phone", phone);
            user.addProperty("pwd", p.get("pwd"));
            user.addProperty("name", phone);
            user.addProperty("icode", p.get("icode"));
            user.addProperty("bcode", p.get("bcode"));
            b.list("users").add(user);
            return Backend.ok(null);
        });
        b.on("o_retrievepwd", p -> {
            JsonObject user = b.find("users", "phone", p.get("phone"));
            if (user == null) {
                return Backend.fail("该手机号尚未注册");
            }
            if (!sent(b, p)) {
                return Backend.fail("验证码错误");
            }
            user.addProperty("pwd", p.get("pwd"));
            return Backend.ok(null);
        });
        b.on("c_login", p -> {
            JsonObject user = b.find("users", "phone", p.get("phone"));
            if (user == null) {
                return Backend.fail("该手机号尚未注册");
            }
            if (!user.get("pwd").getAsString().equals(p.get("pwd"))) {
                return Backend.fail("密码错误");
            }
            JsonObject data = new JsonObject();
            data.add("uid", user.get("uid"));
            data.add("token", user.get("token"));
            return Backend.ok(data);
        });
        b.on("c_modpwd", p -> {
            JsonObject user = user(b, p);
            if (!user.get("pwd").getAsString().equals(p.get("oldpwd"))) {
                return Backend.fail("原密码错误");
            }
            user.addProperty("pwd", p.get("pwd"));
            return Backend.ok(null);
        });
        b.on("c_modname", p -> {
            user(b, p).addProperty("name", p.get("name"));
            return Backend.ok(null);
        });
        // Identities: scenes, each with its jobs; a user's identity is a list of job ids.
        b.on("o_getscene", p -> Backend.ok(b.list("scenes")));
        b.on("o_getjobs", p -> {
            JsonArray jobs = new JsonArray();
            for (JsonElement job : b.list("jobs")) {
                if (job.getAsJsonObject().get("sid").getAsString().equals(p.get("id"))) {
                    jobs.add(job);
                }
            }
            return Backend.ok(jobs);
        });
        b.on("c_getIdentity", p -> {
            JsonArray jobs = new JsonArray();
            for (JsonElement id : user(b, p).getAsJsonArray("jobs")) {
                jobs.add(b.find("jobs", "id", id.getAsString()));
            }
            return Backend.ok(jobs);
        });
        b.on("c_modidentity", p -> {
            JsonArray ids = new JsonArray();
            for (String id : p.get("idlist").split(",")) {
                ids.add(id);
            }
            user(b, p).add("jobs", ids);
            return Backend.ok(null);
        });
    }

    /** Whether the request carries the code last sent to its phone. */
    static boolean sent(Backend b, Map<String, String> p) {
        JsonElement code = b.data.getAsJsonObject("codes").get(p.get("phone"));
        return code != null && code.getAsString().equals(p.get("code"));
    }

    /** The user named by the request's uid. */
    static JsonObject user(Backend b, Map<String, String> p) {
        JsonObject user = b.find("users", "uid", p.get("uid"));
        if (user == null) {
            throw new IllegalArgumentException("用户不存在");
        }
        return user;
    }
}
