// Stand-in replacement of the app's backend for local runs and tests: the users API (sign-up,
// login from the Authorization header, profile, social graph, likes, tags, library, notifications,
// favourite stores) and the content API (image upload). Replies use the envelope {"result":...};
// 401/404/406/409 are the statuses the app turns into {"code": status}.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

final class UsersApi {

    private static final Pattern SOCIAL_USER = Pattern.compile("/api/v1/social/([^/]+)/(titles|searches)");
    private static final String[] PROFILE_FIELDS = {"firstName", "lastName", "city", "webSite", "bio",
        "facebookUserName", "twitterUserName"};

    private final State state;

    UsersApi(State state) {
        this.state = state;
    }

    Reply handle(Req req, Shapes shapes) {
        Matcher x;
        String m = req.method;
        String p = req.path;

        if (p.equals("/api/v1/images") && m.equals("POST")) {
            return upload(req);
        }
        if (p.equals("/api/v1/me")) {
            return m.equals("GET") ? login(req, shapes) : m.equals("POST") ? signUp(req, shapes)
                    : m.equals("PUT") ? update(req, shapes) : null;
        }
        if (p.equals("/api/v1/me/lostpassword") && m.equals("POST")) {
            String email = req.jsonObject().optString("email");
            if (state.userByEmail(email) == null) {
                return Reply.code(404);
            }
            state.data().optJSONArray("lostPasswordRequests").put(Json.obj("email", email, "date", State.today()));
            return Reply.result(Json.obj("email", email, "sent", true));
        }
        if (p.equals("/api/v1/me/titles")) {
            JSONObject user = authUser(req);
            List<String> titles = user != null ? Json.strings(Json.list(user, "titles"))
                    : Json.keys(state.device(req.device()).optJSONObject("titles"));
            return Reply.result(shapes.ipubs(shapes.latestOf(titles)));
        }
        if ((x = SOCIAL_USER.matcher(p)).matches()) {
            JSONObject user = state.user(x.group(1));
            if (user == null) {
                return Reply.code(404);
            }
            return Reply.result(x.group(2).equals("titles")
                    ? shapes.ipubs(shapes.latestOf(Json.strings(Json.list(user, "titles"))))
                    : Json.list(user, "tags"));
        }
        if (p.equals("/api/v1/me/searches")) {
            return searches(req);
        }
        if (p.equals("/api/v1/me/issues") && (m.equals("POST") || m.equals("DELETE"))) {
            return like(req, m.equals("POST"));
        }
        if (p.equals("/api/v1/me/diffusers")) {
            return stores(req, shapes);
        }
        if (p.equals("/api/v1/me/library")) {
            List<String> guids = Json.strings(state.seed().optJSONArray("deviceLibrary"));
            JSONObject user = authUser(req);
            if (user != null) {
                guids.addAll(Json.strings(Json.list(user, "library")));
            }
            List<State.Issue> issues = new ArrayList<State.Issue>();
            for (String guid : guids) {
                State.Issue i = state.issueByGuid(guid);
                if (i != null && !issues.contains(i)) {
                    issues.add(i);
                }
            }
            return Reply.result(shapes.ipubs(issues));
        }
        if (p.equals("/api/v1/me/notifications")) {
            return notifications(req);
        }
        if (p.equals("/api/v1/social/followers") || p.equals("/api/v1/social/followings")) {
            String id = MainApi.str(req.param("userId"));
            if (state.user(id) == null) {
                return Reply.code(404);
            }
            return Reply.result(shapes.users(p.endsWith("followers") ? state.followers(id) : state.followings(id)));
        }
        if (p.equals("/api/v1/social/likers")) {
            return Reply.result(shapes.users(state.likers(MainApi.str(req.param("issueId")))));
        }
        if (p.equals("/api/v1/social/me/follow") && (m.equals("POST") || m.equals("DELETE"))) {
            return follow(req, m.equals("POST"));
        }
        return null;
    }

    // --- authentication ----------------------------------------------------------------------

    /** {scheme, login, secret} from "Authorization: Scheme base64(login:secret)", or null. */
    static String[] credentials(Req req) {
        String header = req.header("Authorization");
        if (header == null || header.indexOf(' ') < 0) {
            return null;
        }
        String scheme = header.substring(0, header.indexOf(' '));
        String value = header.substring(header.indexOf(' ') + 1).trim();
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            decoded = value;
        }
        int colon = decoded.indexOf(':');
        if (colon < 0) {
            return new String[] {scheme, decoded, ""};
        }
        return new String[] {scheme, decoded.substring(0, colon), decoded.substring(colon + 1)};
    }

    /** The verified user the Authorization header names with the right secret, else null. */
    JSONObject authUser(Req req) {
        String[] c = credentials(req);
        JSONObject user = c == null ? null : state.userByEmail(c[1]);
        if (user == null || !user.optBoolean("verified")) {
            return null;
        }
        if (c[0].equalsIgnoreCase("Basic") && user.optString("password").equals(c[2])) {
            return user;
        }
        if (c[0].equalsIgnoreCase("Facebook") && user.optString("providerKey").equals(c[2]) && !c[2].isEmpty()) {
            return user;
        }
        return null;
    }

    /** GET /me: 401 bad or missing credentials, 404 unknown e-mail, 406 not verified yet. */
    private Reply login(Req req, Shapes shapes) {
        String[] c = credentials(req);
        if (c == null || !(c[0].equalsIgnoreCase("Basic") || c[0].equalsIgnoreCase("Facebook"))) {
            return Reply.code(401);
        }
        JSONObject user = state.userByEmail(c[1]);
        if (user == null) {
            return Reply.code(404);
        }
        String secret = c[0].equalsIgnoreCase("Basic") ? user.optString("password") : user.optString("providerKey");
        if (secret.isEmpty() || !secret.equals(c[2])) {
            return Reply.code(401);
        }
        if (!user.optBoolean("verified")) {
            return Reply.code(406);
        }
        return Reply.result(shapes.user(user));
    }

    /** POST /me: e-mail sign-up, or Facebook sign-up when a provider is given; 409 if known. */
    private Reply signUp(Req req, Shapes shapes) {
        JSONObject body = req.jsonObject();
        String email = body.optString("email").trim();
        JSONObject provider = body.optJSONObject("provider");
        JSONObject info = body.optJSONObject("info") == null ? new JSONObject() : body.optJSONObject("info");
        if (email.isEmpty() || provider == null && body.optString("password").isEmpty()) {
            return Reply.code(404);
        }
        JSONObject existing = state.userByEmail(email);
        if (existing != null) {
            if (provider != null && !existing.has("providerKey")) {
                Json.put(existing, "providerKey", provider.optString("key"));
            }
            return Reply.code(409);
        }
        String local = email.substring(0, Math.max(0, email.indexOf('@'))).replaceAll("[^A-Za-z0-9]", "").toLowerCase(Locale.ROOT);
        JSONObject user = Json.obj("id", state.nextId("u-" + (local.isEmpty() ? "user" : local) + "-"), "email", email,
                "password", body.optString("password"), "verified", true, "created", 0,
                "isPublic", provider != null || isTrue(info.opt("isPublic")),
                "follows", new JSONArray(), "likes", new JSONArray(), "titles", new JSONArray(), "tags", new JSONArray(),
                "library", new JSONArray(), "notifications", new JSONArray(), "stores", new JSONArray());
        for (String field : PROFILE_FIELDS) {
            Json.put(user, field, info.optString(field));
        }
        if (provider != null) {
            Json.put(user, "providerKey", provider.optString("key"));
            Json.put(user, "avatar", info.optString("avatarURL", null));
            Json.put(user, "cover", info.optString("coverURL", null));
        }
        Json.list(state.seed(), "users").put(user);
        return new Reply(201, "application/json; charset=utf-8",
                Json.obj("result", shapes.user(user)).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** PUT /me: profile fields, public flag, avatar and cover pictures given as base64. */
    private Reply update(Req req, Shapes shapes) {
        JSONObject user = authUser(req);
        if (user == null) {
            return Reply.code(401);
        }
        JSONObject info = req.jsonObject().optJSONObject("info");
        if (info != null) {
            for (String field : PROFILE_FIELDS) {
                if (info.has(field)) {
                    Json.put(user, field, info.optString(field));
                }
            }
            if (info.has("isPublic")) {
                Json.put(user, "isPublic", isTrue(info.opt("isPublic")));
            }
            for (String picture : new String[] {"avatar", "cover"}) {
                if (info.optString(picture).length() > 0) {
                    byte[] bytes = decodeBase64(info.optString(picture));
                    if (bytes == null) {
                        return Reply.fail(400, "Bad " + picture);
                    }
                    Json.put(user, picture, "/files/uploads/" + state.addUpload(bytes, "image/jpeg"));
                }
            }
        }
        return Reply.result(shapes.user(user));
    }

    private static boolean isTrue(Object value) {
        String v = String.valueOf(value);
        return v.equals("1") || v.equalsIgnoreCase("true");
    }

    // --- favourites, likes, tags -------------------------------------------------------------

    /** The signed-in user's tags, or the device's favourite searches when signed out. */
    private Reply searches(Req req) {
        JSONObject user = authUser(req);
        JSONObject deviceSearches = state.device(req.device()).optJSONObject("searches");
        if (!req.method.equals("GET")) {
            for (String keyword : Json.strings(req.jsonArray())) {
                if (user != null && req.method.equals("POST")) {
                    Json.addTo(user, "tags", keyword);
                } else if (user != null) {
                    Json.removeFrom(user, "tags", keyword);
                } else if (req.method.equals("POST")) {
                    Json.put(deviceSearches, keyword, Json.obj("creationDate", State.today(), "useDate", State.today()));
                } else {
                    deviceSearches.remove(keyword);
                }
            }
        }
        JSONArray list = user != null ? Json.list(user, "tags") : Json.arr(Json.keys(deviceSearches));
        return req.method.equals("GET") ? Reply.result(list) : Reply.result(Json.obj("searches", list));
    }

    /** POST/DELETE me/issues?itemId=GUID: favourite title of the device, like of the user. */
    private Reply like(Req req, boolean add) {
        String guid = add ? req.jsonObject().optString("itemId") : MainApi.str(req.param("itemId"));
        State.Issue issue = state.issueByGuid(guid);
        if (issue == null) {
            return Reply.code(404);
        }
        JSONObject device = state.device(req.device());
        JSONObject user = authUser(req);
        String titleId = String.valueOf(issue.titleId());
        if (add) {
            if (!device.optJSONObject("titles").has(titleId)) {
                Json.put(device.optJSONObject("titles"), titleId, State.today());
            }
            Json.addTo(device, "likes", guid);
            if (user != null) {
                Json.addTo(user, "likes", guid);
                Json.addTo(user, "titles", issue.titleId());
            }
        } else {
            device.optJSONObject("titles").remove(titleId);
            Json.removeFrom(device, "likes", guid);
            if (user != null) {
                Json.removeFrom(user, "likes", guid);
                Json.removeFrom(user, "titles", titleId);
            }
        }
        return Reply.result(Json.obj("itemId", guid, "titleId", issue.titleId(), "likesCount", state.likeCount(issue)));
    }

    /** me/diffusers: favourite stores of the signed-in user (or of the device when signed out). */
    private Reply stores(Req req, Shapes shapes) {
        JSONObject user = authUser(req);
        JSONObject owner = user != null ? user : state.device(req.device());
        if (req.method.equals("GET")) {
            return Reply.result(Json.obj("stores", MainApi.favoriteStores(req, shapes, owner)));
        }
        List<String> ids = req.method.equals("POST") ? Json.strings(req.jsonArray())
                : Collections.singletonList(MainApi.str(req.param("id")));
        for (String id : ids) {
            if (state.store(id) == null) {
                return Reply.code(404);
            }
            if (req.method.equals("POST")) {
                Json.addTo(owner, "stores", id);
            } else {
                Json.removeFrom(owner, "stores", id);
            }
        }
        return Reply.result(Json.obj("stores", Json.list(owner, "stores")));
    }

    // --- social ------------------------------------------------------------------------------

    private Reply follow(Req req, boolean add) {
        JSONObject me = authUser(req);
        if (me == null) {
            return Reply.code(401);
        }
        String targetId = add ? req.jsonObject().optString("userId") : MainApi.str(req.param("userId"));
        JSONObject target = state.user(targetId);
        if (target == null || targetId.equals(me.optString("id"))) {
            return Reply.code(404);
        }
        if (add && Json.addTo(me, "follows", targetId)) {
            Json.list(target, "notifications").put(Json.obj("id", state.nextId("n-"),
                    "message", me.optString("firstName", me.optString("email")) + " vous suit", "daysAgo", 0, "reputation", "1"));
        } else if (!add) {
            Json.removeFrom(me, "follows", targetId);
        }
        return Reply.result(Json.obj("userId", targetId, "following", add, "followers", state.followers(targetId).size()));
    }

    private Reply notifications(Req req) {
        JSONObject user = authUser(req);
        JSONArray list = new JSONArray();
        for (JSONObject n : user == null ? new ArrayList<JSONObject>() : Json.objects(Json.list(user, "notifications"))) {
            int ago = n.optInt("daysAgo");
            list.put(Json.obj("id", n.optString("id"), "notification", Json.obj("richMessage", n.optString("message")),
                    "createdOn", State.day(-ago), "isNotified", n.optBoolean("isNotified"), "reputation", n.optString("reputation")));
        }
        return Reply.result(list);
    }

    // --- content API -------------------------------------------------------------------------

    /** POST /api/v1/images {"base64","contentType"}: keeps the image, answers its URL. */
    private Reply upload(Req req) {
        JSONObject body = req.jsonObject();
        byte[] bytes = decodeBase64(body.optString("base64"));
        if (bytes == null || bytes.length == 0) {
            return Reply.fail(400, "base64 image required");
        }
        String id = state.addUpload(bytes, body.optString("contentType", "image/jpeg"));
        return Reply.result(Json.obj("contentUrl", req.base + "/files/uploads/" + id));
    }

    private static byte[] decodeBase64(String text) {
        try {
            return Base64.getMimeDecoder().decode(text.replaceFirst("^data:[^,]*,", ""));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
