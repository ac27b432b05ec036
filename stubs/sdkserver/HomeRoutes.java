// Stand-in for the SDK server's home part (see SdkServer): card sync, members, placing a call, the Rx checks, the
// H5 pages the SDK opens, and the server side of a card push (a new card plus a NIM custom notification).
package sdkserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NimServer;

import java.util.ArrayList;
import java.util.List;

public class HomeRoutes {
    /** Cards in the first page (card/sync with id 0). */
    static final int PAGE = 20;

    static void register(SdkServer s) {
        s.route("card/sync", req -> {
            long uuid = user(req).get("uuid").getAsLong();
            long anchor = req.body.has("id") ? req.body.get("id").getAsLong() : 0;
            List<JsonObject> cards = new ArrayList<>();
            for (JsonObject c : list(s, "cards")) {
                if (c.get("uuid").getAsLong() == uuid && c.get("id").getAsLong() > anchor) cards.add(card(c));
            }
            cards.sort((a, b) -> Long.compare(a.get("id").getAsLong(), b.get("id").getAsLong()));
            if (anchor == 0 && cards.size() > PAGE) cards = cards.subList(cards.size() - PAGE, cards.size());
            JsonObject out = new JsonObject();
            JsonArray array = new JsonArray();
            cards.forEach(array::add);
            out.add("list", array);
            return out;
        });
        s.route("member/list", req -> {
            JsonObject out = new JsonObject();
            JsonArray array = new JsonArray();
            members(s, user(req)).forEach(array::add);
            out.add("memberList", array);
            return out;
        });
        s.route("call/create", req -> {
            JsonObject user = user(req);
            patient(s, user, req.body.get("uuid").getAsLong());
            long hearer = req.body.has("overHearer") ? req.body.get("overHearer").getAsLong() : 0;
            if (hearer != 0) patient(s, user, hearer);
            JsonArray doctors = s.data.getAsJsonArray("doctors");
            if (doctors == null || doctors.size() == 0) throw new SdkServer.Fail(503, "当前没有空闲医生，请稍后再试");
            int calls = s.data.has("callCount") ? s.data.get("callCount").getAsInt() + 1 : 1;
            s.data.addProperty("callCount", calls);
            JsonObject call = new JsonObject();
            call.addProperty("orderId", "CALL" + user.get("uuid").getAsString() + "-" + calls);
            call.add("doctor", doctors.get((calls - 1) % doctors.size()));
            return call;
        });
        s.route("rx/checkUser", req -> {
            JsonObject user = user(req);
            JsonObject patient = patient(s, user, req.body.get("patientUuid").getAsLong());
            JsonObject out = new JsonObject();
            out.addProperty("name", patient.get("name").getAsString());
            JsonObject holder = patient.has("userToken") ? patient : user;
            out.addProperty("userToken", holder.get("userToken").getAsString());
            out.addProperty("realName", patient.has("idCard"));
            return out;
        });
        s.route("rx/create", req -> {
            JsonObject user = user(req);
            JsonObject card = s.find("cards", "id", req.body.get("messageId").getAsString());
            if (card == null || card.get("uuid").getAsLong() != user.get("uuid").getAsLong()) {
                throw new SdkServer.Fail(404, "处方信息不存在");
            }
            card.addProperty("isSuccess", 1);
            return new JsonObject();
        });

        s.page("h5/setting", req -> {
            JsonObject user = pageUser(s, req);
            StringBuilder lines = new StringBuilder(line("账号", user.get("name").getAsString()));
            for (JsonObject m : members(s, user)) lines.append(line(m.get("relation").getAsString(), m.get("name").getAsString()));
            return html("个人中心", lines.toString());
        });
        s.page("h5/member/add", req -> html("添加成员",
                line("账号", pageUser(s, req).get("name").getAsString()) + line("姓名", "") + line("关系", "")));
        s.page("h5/member/edit", req -> {
            JsonObject m = patient(s, pageUser(s, req), Long.parseLong(req.query.get("uuid")));
            return html("编辑成员", line("姓名", m.get("name").getAsString()) + line("关系", m.get("relation").getAsString())
                    + line("实名", m.has("idCard") ? "已实名" : "未实名"));
        });
        s.page("h5/medic/detail", req -> {
            JsonObject card = cardBy(s, "medicRecordId", req.query.get("medicRecordId"));
            JsonObject content = card.getAsJsonObject("content");
            return html("视频咨询总结", line("患者", content.get("name").getAsString())
                    + line("医生", card.get("talkName").getAsString()) + line("病历号", req.query.get("medicRecordId")));
        });
        s.page("h5/order/detail", req -> html("订单详情", drugLines(cardBy(s, "drugOrderId", req.query.get("orderId")))));
        s.page("h5/ele/buy", req -> {
            JsonObject card = cardBy(s, "drugOrderId", req.query.get("drugOrderId"));
            String count = req.query.containsKey("count") ? req.query.get("count") : "1";
            return html("购药", drugLines(card) + line("购买份数", count));
        });
        s.page("h5/ele/orders", req -> {
            JsonObject user = pageUser(s, req);
            StringBuilder lines = new StringBuilder();
            for (JsonObject c : list(s, "cards")) {
                JsonObject content = c.get("content").isJsonObject() ? c.getAsJsonObject("content") : null;
                if (c.get("uuid").getAsLong() == user.get("uuid").getAsLong() && c.get("isSuccess").getAsInt() == 1
                        && content != null && content.has("drugOrderId")) {
                    lines.append(line("订单", content.get("drugOrderId").getAsString()));
                }
            }
            return html("我的订单", lines.length() == 0 ? line("订单", "暂无") : lines.toString());
        });
        s.page("h5/service", req -> {
            JsonObject card = s.find("cards", "id", req.query.get("card"));
            if (card == null) throw new SdkServer.Fail(404, "服务不存在");
            StringBuilder lines = new StringBuilder();
            for (String key : card.getAsJsonObject("content").keySet()) {
                JsonElement v = card.getAsJsonObject("content").get(key);
                if (v.isJsonPrimitive()) lines.append(line(key, v.getAsString()));
            }
            return html(card.get("command").getAsString(), lines.toString());
        });
    }

    /**
     * Server side of a push: a new card for the user uuid (newest id, created now), then a NIM custom
     * notification {"command": command} to the user's account. Returns the card's id.
     */
    public static long pushCard(SdkServer s, long uuid, String command, JsonObject content, String talkName) {
        long id;
        synchronized (s) {
            id = 0;
            for (JsonObject c : list(s, "cards")) id = Math.max(id, c.get("id").getAsLong());
            id++;
            JsonObject card = new JsonObject();
            card.addProperty("id", id);
            card.addProperty("uuid", uuid);
            card.addProperty("command", command);
            card.add("content", content);
            card.addProperty("createTime", System.currentTimeMillis());
            card.addProperty("talkName", talkName);
            card.addProperty("talkUserPic", "");
            card.addProperty("patientUuid", uuid);
            card.addProperty("isSuccess", 0);
            if (!s.data.has("cards")) s.data.add("cards", new JsonArray());
            s.data.getAsJsonArray("cards").add(card);
        }
        JsonObject body = new JsonObject();
        body.addProperty("command", command);
        NimServer.deliverCustomNotification("system", String.valueOf(uuid), body.toString());
        return id;
    }

    private static JsonObject user(SdkServer.Request req) throws SdkServer.Fail {
        if (req.user == null) throw new SdkServer.Fail(401, "请先登录后使用");
        return req.user;
    }

    private static JsonObject pageUser(SdkServer s, SdkServer.Request req) throws SdkServer.Fail {
        JsonObject user = s.userByToken(req.query.get("token"));
        if (user == null) throw new SdkServer.Fail(401, "请先登录后使用");
        return user;
    }

    private static List<JsonObject> list(SdkServer s, String name) {
        List<JsonObject> res = new ArrayList<>();
        if (s.data.has(name)) for (JsonElement e : s.data.getAsJsonArray(name)) res.add(e.getAsJsonObject());
        return res;
    }

    /** The user's members, the user first. */
    private static List<JsonObject> members(SdkServer s, JsonObject user) {
        List<JsonObject> res = new ArrayList<>();
        for (JsonObject m : list(s, "members")) {
            if (m.get("owner").getAsLong() == user.get("uuid").getAsLong()) {
                if (m.get("uuid").getAsLong() == m.get("owner").getAsLong()) res.add(0, m);
                else res.add(m);
            }
        }
        return res;
    }

    /** The member uuid of the user; 0 is the user's own. */
    private static JsonObject patient(SdkServer s, JsonObject user, long uuid) throws SdkServer.Fail {
        long who = uuid == 0 ? user.get("uuid").getAsLong() : uuid;
        for (JsonObject m : members(s, user)) if (m.get("uuid").getAsLong() == who) return m;
        throw new SdkServer.Fail(404, "成员不存在");
    }

    /** A card as the client reads it: content travels as JSON text. */
    private static JsonObject card(JsonObject c) {
        JsonObject out = c.deepCopy();
        if (c.get("content").isJsonObject()) out.addProperty("content", c.get("content").toString());
        return out;
    }

    private static JsonObject cardBy(SdkServer s, String field, String value) throws SdkServer.Fail {
        for (JsonObject c : list(s, "cards")) {
            JsonElement content = c.get("content");
            if (content.isJsonObject() && content.getAsJsonObject().has(field)
                    && content.getAsJsonObject().get(field).getAsString().equals(value)) return c;
        }
        throw new SdkServer.Fail(404, "记录不存在");
    }

    private static String drugLines(JsonObject card) {
        JsonObject content = card.getAsJsonObject("content");
        StringBuilder lines = new StringBuilder(line("订单号", content.get("drugOrderId").getAsString()));
        for (JsonElement e : content.getAsJsonArray("medicationList")) {
            JsonObject m = e.getAsJsonObject();
            lines.append(line(m.get("name").getAsString(), "x" + m.get("count").getAsInt()));
        }
        return lines.toString();
    }

    private static String line(String key, String value) {
        return "<p>" + esc(key) + "：" + esc(value) + "</p>";
    }

    private static String html(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>"
                + esc(title) + "</h3>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
