// Stand-in replacement of the app's backend for local runs and tests: the seed catalog (loaded from
// seed.json, kept live) and the state the server builds from requests (per-device favourites,
// bids, reports, users, follows, likes, uploads). Dates in the seed are day offsets from today.
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class State {

    /** An issue of the seed with the title it belongs to. */
    static final class Issue {
        final JSONObject title;
        final JSONObject data;

        Issue(JSONObject title, JSONObject data) {
            this.title = title;
            this.data = data;
        }

        String guid() {
            return data.optString("guid");
        }

        long id() {
            return data.optLong("id");
        }

        long titleId() {
            return title.optLong("id");
        }

        int release() {
            return data.optInt("release");
        }

        int pages() {
            return data.optInt("pages");
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Issue && ((Issue) o).guid().equals(guid());
        }

        @Override
        public int hashCode() {
            return guid().hashCode();
        }
    }

    static final class Upload {
        final byte[] bytes;
        final String contentType;

        Upload(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    private final JSONObject seed;
    private final JSONObject data = Json.obj("devices", new JSONObject(), "coverProposals", new JSONArray(),
            "lostPasswordRequests", new JSONArray(), "storeReports", new JSONObject());
    private final Map<String, Upload> uploads = new LinkedHashMap<String, Upload>();
    private int counter;

    State(JSONObject seed) {
        this.seed = seed;
    }

    static State load() throws IOException {
        String path = System.getProperty("stubserver.seed", "stubs/server/seed.json");
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        return new State(Json.parseObject(text));
    }

    /** The live seed: changes made to it are seen by the next request. */
    public JSONObject seed() {
        return seed;
    }

    /** What the server kept from requests: devices (favourites, bids, likes, token), reports... */
    public JSONObject data() {
        return data;
    }

    synchronized String nextId(String prefix) {
        return prefix + (++counter);
    }

    static String day(int offsetDays) {
        return LocalDate.now().plusDays(offsetDays).toString();
    }

    static String today() {
        return day(0);
    }

    /** Lower case without accents, for matching searches. */
    static String fold(String s) {
        String n = Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD);
        return n.replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    // --- catalog -----------------------------------------------------------------------------

    List<JSONObject> titles() {
        return Json.objects(seed.optJSONArray("titles"));
    }

    JSONObject title(long id) {
        for (JSONObject t : titles()) {
            if (t.optLong("id") == id) {
                return t;
            }
        }
        return null;
    }

    List<Issue> issues(JSONObject title) {
        List<Issue> list = new ArrayList<Issue>();
        for (JSONObject i : Json.objects(title.optJSONArray("issues"))) {
            list.add(new Issue(title, i));
        }
        Collections.sort(list, NEWEST_FIRST);
        return list;
    }

    List<Issue> allIssues() {
        List<Issue> list = new ArrayList<Issue>();
        for (JSONObject t : titles()) {
            list.addAll(issues(t));
        }
        return list;
    }

    Issue issueByGuid(String guid) {
        for (Issue i : allIssues()) {
            if (i.guid().equals(guid)) {
                return i;
            }
        }
        return null;
    }

    Issue issueById(long id) {
        for (Issue i : allIssues()) {
            if (i.id() == id) {
                return i;
            }
        }
        return null;
    }

    /** The issue on sale: the newest one already released (or the oldest one if none is). */
    Issue latest(JSONObject title) {
        List<Issue> list = issues(title);
        for (Issue i : list) {
            if (i.release() <= 0) {
                return i;
            }
        }
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** The issue on sale of every title, newest release first. */
    List<Issue> currentIssues() {
        List<Issue> list = new ArrayList<Issue>();
        for (JSONObject t : titles()) {
            Issue i = latest(t);
            if (i != null) {
                list.add(i);
            }
        }
        Collections.sort(list, NEWEST_FIRST);
        return list;
    }

    static final Comparator<Issue> NEWEST_FIRST = new Comparator<Issue>() {
        @Override
        public int compare(Issue a, Issue b) {
            int c = Integer.compare(b.release(), a.release());
            return c != 0 ? c : Long.compare(b.id(), a.id());
        }
    };

    static final Comparator<Issue> MOST_POPULAR_FIRST = new Comparator<Issue>() {
        @Override
        public int compare(Issue a, Issue b) {
            return Long.compare(b.data.optLong("popularity"), a.data.optLong("popularity"));
        }
    };

    List<JSONObject> families() {
        return Json.objects(seed.optJSONArray("families"));
    }

    JSONObject family(String id) {
        for (JSONObject f : families()) {
            if (f.optString("id").equals(id)) {
                return f;
            }
            for (JSONObject sub : Json.objects(f.optJSONArray("items"))) {
                if (sub.optString("id").equals(id)) {
                    return sub;
                }
            }
        }
        return null;
    }

    /** The family id and the ids of its sub-families. */
    List<String> familyIds(String id) {
        List<String> ids = new ArrayList<String>();
        JSONObject f = family(id);
        if (f != null) {
            ids.add(f.optString("id"));
            for (JSONObject sub : Json.objects(f.optJSONArray("items"))) {
                ids.add(sub.optString("id"));
            }
        }
        return ids;
    }

    /** Issues on sale of the titles filed under the family or its sub-families. */
    List<Issue> familyIssues(String familyId) {
        List<String> ids = familyIds(familyId);
        List<Issue> list = new ArrayList<Issue>();
        for (Issue i : currentIssues()) {
            if (ids.contains(i.title.optString("family"))) {
                list.add(i);
            }
        }
        return list;
    }

    String brandLabel(long brandId) {
        for (JSONObject b : Json.objects(seed.optJSONArray("brands"))) {
            if (b.optLong("id") == brandId) {
                return b.optString("label");
            }
        }
        return "";
    }

    // --- stores and offers -------------------------------------------------------------------

    List<JSONObject> stores() {
        return Json.objects(seed.optJSONArray("stores"));
    }

    JSONObject store(String id) {
        for (JSONObject s : stores()) {
            if (s.optString("id").equals(id)) {
                return s;
            }
        }
        return null;
    }

    List<JSONObject> offers() {
        return Json.objects(seed.optJSONArray("offers"));
    }

    JSONObject offer(long id) {
        for (JSONObject o : offers()) {
            if (o.optLong("offerId") == id) {
                return o;
            }
        }
        return null;
    }

    /** Great-circle distance in kilometres. */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double distanceKm(JSONObject store, double lat, double lng) {
        return distanceKm(lat, lng, store.optDouble("latitude"), store.optDouble("longitude"));
    }

    /** The given stores sorted by distance from the position, nearest first. */
    static List<JSONObject> byDistance(List<JSONObject> stores, final double lat, final double lng) {
        List<JSONObject> sorted = new ArrayList<JSONObject>(stores);
        Collections.sort(sorted, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(distanceKm(a, lat, lng), distanceKm(b, lat, lng));
            }
        });
        return sorted;
    }

    /** Stock of an issue in a store: 1 in stock, 0 usual seller, -1 delivered ("servi"); null if not sold. */
    static Integer stockLevel(JSONObject store, long issueId) {
        JSONObject stock = store.optJSONObject("stock");
        String key = String.valueOf(issueId);
        return stock != null && stock.has(key) ? Integer.valueOf(stock.optInt(key)) : null;
    }

    // --- devices -----------------------------------------------------------------------------

    /** What one install (X-UUID / uniqueIdentifier) has: favourites, bids, likes, token. */
    JSONObject device(String uuid) {
        JSONObject devices = data.optJSONObject("devices");
        JSONObject d = devices.optJSONObject(uuid);
        if (d == null) {
            d = Json.obj("titles", new JSONObject(), "searches", new JSONObject(), "families", new JSONObject(),
                    "stores", new JSONArray(), "bids", new JSONArray(), "likes", new JSONArray());
            Json.put(devices, uuid, d);
        }
        return d;
    }

    List<JSONObject> devices() {
        JSONObject devices = data.optJSONObject("devices");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (String k : Json.keys(devices)) {
            list.add(devices.optJSONObject(k));
        }
        return list;
    }

    int bidCount(Issue issue) {
        int count = issue.data.optInt("bids");
        for (JSONObject d : devices()) {
            if (Json.contains(d.optJSONArray("bids"), issue.guid())) {
                count++;
            }
        }
        return count;
    }

    int likeCount(Issue issue) {
        int count = likers(issue.guid()).size();
        for (JSONObject d : devices()) {
            if (Json.contains(d.optJSONArray("likes"), issue.guid())) {
                count++;
            }
        }
        return count;
    }

    int coverProposals(String guid) {
        int count = 0;
        for (JSONObject p : Json.objects(data.optJSONArray("coverProposals"))) {
            if (guid.equals(p.optString("issueId"))) {
                count++;
            }
        }
        return count;
    }

    // --- users -------------------------------------------------------------------------------

    List<JSONObject> users() {
        return Json.objects(Json.list(seed, "users"));
    }

    JSONObject user(String id) {
        for (JSONObject u : users()) {
            if (u.optString("id").equals(id)) {
                return u;
            }
        }
        return null;
    }

    JSONObject userByEmail(String email) {
        for (JSONObject u : users()) {
            if (u.optString("email").equalsIgnoreCase(email == null ? "" : email.trim())) {
                return u;
            }
        }
        return null;
    }

    List<JSONObject> likers(String guid) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject u : users()) {
            if (Json.contains(u.optJSONArray("likes"), guid)) {
                list.add(u);
            }
        }
        return list;
    }

    List<JSONObject> followers(String userId) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject u : users()) {
            if (Json.contains(u.optJSONArray("follows"), userId)) {
                list.add(u);
            }
        }
        return list;
    }

    List<JSONObject> followings(String userId) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONObject user = user(userId);
        if (user != null) {
            for (String id : Json.strings(user.optJSONArray("follows"))) {
                JSONObject u = user(id);
                if (u != null) {
                    list.add(u);
                }
            }
        }
        return list;
    }

    // --- uploads -----------------------------------------------------------------------------

    String addUpload(byte[] bytes, String contentType) {
        String ext = contentType != null && contentType.contains("png") ? ".png" : ".jpg";
        String id = nextId("img-") + ext;
        uploads.put(id, new Upload(bytes, contentType == null ? "image/jpeg" : contentType));
        return id;
    }

    Upload upload(String id) {
        return uploads.get(id);
    }

    /** Ids of the images received so far. */
    public List<String> uploads() {
        return new ArrayList<String>(uploads.keySet());
    }
}
