// Stand-in for the SDK server's real-name check (see SdkServer): rx/realName checks the name, the ID number (15
// digits, or 18 with a valid check digit) and the phone, and stores them on the patient the member token names.
package sdkserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class RealNameRoutes {
    static void register(SdkServer s) {
        s.route("rx/realName", req -> {
            if (req.user == null) throw new SdkServer.Fail(401, "请先登录后使用");
            String name = text(req.body, "name");
            String idCard = text(req.body, "idCard").toUpperCase();
            String phone = text(req.body, "phoneNum");
            if (name.isEmpty()) throw new SdkServer.Fail(400, "姓名不能为空");
            if (!validIdCard(idCard)) throw new SdkServer.Fail(400, "身份证号码校验失败，请核对后重新输入");
            if (!phone.matches("1\\d{10}")) throw new SdkServer.Fail(400, "联系人电话格式有误");
            JsonObject patient = patient(s, req.user, text(req.body, "memberUserToken"));
            patient.addProperty("realName", name);
            patient.addProperty("idCard", idCard);
            patient.addProperty("phoneNum", phone);
            return new JsonObject();
        });
    }

    /** The user's member with that token; the user's own entry when the token is the user's or empty. */
    private static JsonObject patient(SdkServer s, JsonObject user, String token) throws SdkServer.Fail {
        long owner = user.get("uuid").getAsLong();
        boolean own = token.isEmpty() || token.equals(user.get("userToken").getAsString());
        if (s.data.has("members")) {
            for (JsonElement e : s.data.getAsJsonArray("members")) {
                JsonObject m = e.getAsJsonObject();
                if (m.get("owner").getAsLong() != owner) continue;
                if (own ? m.get("uuid").getAsLong() == owner : m.has("userToken") && token.equals(text(m, "userToken"))) {
                    return m;
                }
            }
        }
        if (own) return user;
        throw new SdkServer.Fail(404, "成员不存在");
    }

    private static boolean validIdCard(String id) {
        if (id.matches("\\d{15}")) return true;
        if (!id.matches("\\d{17}[\\dX]")) return false;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * weights[i];
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
