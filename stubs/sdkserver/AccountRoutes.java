// Stand-in for the SDK server's sign-in (see SdkServer): user/login by token or uuid.
package sdkserver;

import com.google.gson.JsonObject;

class AccountRoutes {
    static void register(SdkServer s) {
        s.route("user/login", req -> {
            JsonObject user = req.body.has("token")
                    ? s.userByToken(req.body.get("token").getAsString())
                    : req.body.has("uuid") ? s.userByUuid(req.body.get("uuid").getAsLong()) : null;
            if (user == null) throw new SdkServer.Fail(401, "登录失败，用户不存在");
            return user;
        });
    }
}
