// Stand-in replacement of the app's backend for local runs and tests: the main API (catalog,
// favourites per device, search, stores, offers, push zones, transverse services). Replies use the
// envelope {"status":true,"results":...} that WebServiceTask reads for this API.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

final class MainApi {

    private static final Pattern LATEST = Pattern.compile("/api/v3/catalog/publications/latest/([^/]+)(/reader)?");
    private static final Pattern RECOMMENDED = Pattern.compile("/api/v3/catalog/publications/recommended/([^/]+)");
    private static final Pattern ARCHIVES = Pattern.compile("/api/v3/catalog/publications/([^/]+)/archives");
    private static final Pattern BID = Pattern.compile("/api/v3/issues/([^/]+)/bid");
    private static final Pattern DIFFUSERS = Pattern.compile("/api/v4/offers/([^/]+)/diffusers");
    private static final Pattern STORE = Pattern.compile("/api/v4/stores/([^/]+)(/location|/locationstatus)?");

    private final State state;

    MainApi(State state) {
        this.state = state;
    }

    Reply handle(Req req, Shapes shapes) {
        String p = req.path;
        String m = req.method;
        Matcher x;

        // catalog
        if (p.equals("/api/v1/catalog/publications/navigation")) {
            return navigation(req, shapes);
        }
        if (p.equals("/api/v3/catalog/publications/family")) {
            List<State.Issue> issues = state.familyIssues(str(req.param("familyId")));
            return Reply.ok(Json.obj("items", shapes.pubs(take(issues, req.param("take")))));
        }
        if (p.equals("/api/v1/catalog/publications/variants") || p.equals("/api/v3/catalog/publications/variants")) {
            return Reply.ok(Json.obj("items", shapes.pubs(variants(req))));
        }
        if (p.equals("/api/v3/catalog/publications/putforward") && m.equals("POST")) {
            return Reply.ok(Json.obj("items", putForward(req, shapes)));
        }
        if (p.equals("/api/v3/catalog/publications/putforward/promoted") || p.equals("/api/v1/catalog/publications/promoted")) {
            return Reply.ok(Json.obj("items", promoted(req, shapes)));
        }
        if (p.equals("/api/v3/catalog/publications/digital")) {
            return digital(req, shapes);
        }
        if (p.equals("/api/v1/catalog/publication/details")) {
            return details(req, shapes);
        }
        if (p.equals("/api/v3/catalog/publications/lastest") && m.equals("POST")) {
            List<String> ids = Json.strings(req.jsonObject().optJSONArray("titleIds"));
            return Reply.ok(Json.obj("items", shapes.pubs(shapes.latestOf(ids))));
        }
        if ((x = LATEST.matcher(p)).matches()) {
            State.Issue issue = state.issueByGuid(x.group(1));
            if (issue == null || (x.group(2) != null && issue.pages() == 0)) {
                return Reply.fail(404, (issue == null ? "No issue " : "No digital edition of ") + x.group(1));
            }
            return Reply.ok(x.group(2) == null ? Json.obj("item", shapes.pub(issue)) : reader(issue, req.base));
        }
        if ((x = RECOMMENDED.matcher(p)).matches()) {
            return Reply.ok(Json.obj("items", shapes.pubs(recommended(titleFor(x.group(1))))));
        }
        if ((x = ARCHIVES.matcher(p)).matches()) {
            return Reply.ok(Json.obj("issues", shapes.pubs(archives(titleFor(x.group(1)), req))));
        }
        if (p.equals("/api/v1/catalog/publications/votes/add") && m.equals("POST")) {
            return vote(req);
        }
        if (p.equals("/api/v1/portal/user/publication/cover") && m.equals("PUT")) {
            return cover(req);
        }

        // favourites kept per device
        if (p.equals("/api/v1/catalog/publications/favorites/all")) {
            List<String> titles = Json.keys(state.device(req.device()).optJSONObject("titles"));
            return Reply.ok(Json.obj("items", shapes.pubs(shapes.latestOf(titles))));
        }
        if (p.equals("/api/v1/catalog/publications/favorites/search") && m.equals("GET")) {
            return Reply.ok(Json.obj("items", shapes.pubs(favoriteSearchIssues(req.device()))));
        }
        if (p.equals("/api/v1/catalog/publications/favorites/search/add")
                || p.equals("/api/v1/catalog/publications/favorites/search/remove")) {
            return favoriteSearches(req, p.endsWith("/add"));
        }
        if (p.equals("/api/v1/catalog/publications/favorites/family") && m.equals("POST")) {
            return favoriteFamilies(req);
        }
        if (p.equals("/api/v1/catalog/publications/titles/remove") && m.equals("POST")) {
            JSONObject titles = state.device(req.device()).optJSONObject("titles");
            for (String id : Json.strings(req.jsonObject().optJSONArray("titleIds"))) {
                titles.remove(String.valueOf(Shapes.parseLong(id)));
            }
            return Reply.ok(Json.obj("titles", Json.arr(Json.keys(titles))));
        }

        // bids per device
        if ((x = BID.matcher(p)).matches()) {
            return bid(req, x.group(1));
        }
        if (p.equals("/api/v3/issues/bids") && m.equals("POST")) {
            JSONObject out = new JSONObject();
            for (String guid : Json.strings(req.jsonArray())) {
                State.Issue issue = state.issueByGuid(guid);
                if (issue != null && issue.data.optBoolean("availableForBid")) {
                    Json.put(out, guid, bidInfo(issue, req.device()));
                }
            }
            return Reply.ok(out);
        }

        // search
        if (p.equals("/api/v4/catalog/publications/search") && m.equals("GET")) {
            return Reply.ok(search(str(req.param("keyword")), shapes));
        }
        if (p.equals("/api/v4/catalog/publications/search") && m.equals("POST")) {
            JSONObject out = new JSONObject();
            for (String keyword : Json.strings(req.jsonObject().optJSONArray("keywords"))) {
                JSONObject found = search(keyword, shapes);
                Json.put(out, keyword.toLowerCase(), found);
            }
            return Reply.ok(out);
        }
        if (p.equals("/api/v1/catalog/publications/search")) {
            List<State.Issue> issues = shapes.latestOf(Collections.singletonList(str(req.param("titleId"))));
            return Reply.ok(Json.obj("itemsByLabel", shapes.pubs(issues), "itemsByTopic", new JSONArray()));
        }

        // stores
        if (p.equals("/api/v1/store/favorites/search") && m.equals("GET")) {
            return storeSearch(req, shapes);
        }
        if (p.equals("/api/v1/store/favorites/search") && m.equals("POST")) {
            return storeSearchPerIssue(req, shapes);
        }
        if (p.equals("/api/v1/store/favorites/all")) {
            return Reply.ok(Json.obj("stores", favoriteStores(req, shapes, state.device(req.device()))));
        }
        if ((p.equals("/api/v1/store/favorites/add") || p.equals("/api/v1/store/favorites/remove")) && m.equals("POST")) {
            return favoriteStore(req, p.endsWith("/add"));
        }
        if (p.equals("/api/v4/stores/topsales")) {
            return topSales(req, shapes);
        }
        if ((x = STORE.matcher(p)).matches()) {
            return store(req, shapes, x.group(1), x.group(2));
        }

        // offers, push zones
        if (p.equals("/api/v4/offers")) {
            return offers(req, shapes);
        }
        if ((x = DIFFUSERS.matcher(p)).matches()) {
            return diffusers(req, shapes, Shapes.parseLong(x.group(1)));
        }
        if (p.equals("/api/v4/explore/pushzones")) {
            JSONArray zones = new JSONArray();
            for (JSONObject z : Json.objects(state.seed().optJSONArray("pushZones"))) {
                zones.put(Json.obj("id", z.optString("id"), "label", z.optString("label"),
                        "image", Json.obj("url", shapes.image("pushzones", z.optString("image"))),
                        "deepLink", Json.obj("url", shapes.url(z.optString("deepLink")))));
            }
            return Reply.ok(zones);
        }

        // transverse
        if (p.equals("/api/v1/transverse/services")) {
            return services(req, shapes);
        }
        if (p.equals("/api/v1/transverse/token") && m.equals("POST")) {
            JSONObject body = req.jsonObject();
            String token = body.optString("token");
            String device = body.optString("userId", req.device());
            Json.put(state.device(device), "pushToken", token);
            return Reply.ok(Json.obj("userId", device, "token", token, "registered", true));
        }
        if (p.equals("/api/v1/transverse/preferences")) {
            return preferences(req);
        }
        return null;
    }

    // --- catalog -----------------------------------------------------------------------------

    private Reply navigation(Req req, Shapes shapes) {
        boolean withIssues = !"false".equalsIgnoreCase(req.param("includeTitles"));
        int take = (int) Math.max(0, Shapes.parseLong(str(req.param("take"), "7")));
        JSONArray items = new JSONArray();
        for (JSONObject f : state.families()) {
            items.put(shapes.cat(f, withIssues, take));
        }
        return Reply.ok(Json.obj("items", items));
    }

    /** v1: titles of a parent title; v3: titles of a brand (the app passes a title id: its brand). */
    private List<State.Issue> variants(Req req) {
        List<State.Issue> list = new ArrayList<State.Issue>();
        long parent = Shapes.parseLong(str(req.param("parentTitleId"), "-1"));
        long brand = Shapes.parseLong(str(req.param("brandId"), "-1"));
        if (brand > 0 && state.brandLabel(brand).isEmpty() && state.title(brand) != null) {
            brand = state.title(brand).optLong("brandId");
        }
        for (JSONObject t : state.titles()) {
            boolean match = parent > 0 ? t.optLong("id") == parent || t.optLong("parentTitleId") == parent
                    : t.optLong("brandId") == brand;
            State.Issue issue = match ? state.latest(t) : null;
            if (issue != null) {
                list.add(issue);
            }
        }
        return list;
    }

    /**
     * Issues on sale, part of them (percentageOfFavorites) from the posted favourite families with
     * putForwardType 1 (suggested), the rest from other families with putForwardType 0 (discovery).
     */
    private JSONArray putForward(Req req, Shapes shapes) {
        JSONObject body = req.jsonObject();
        int size = body.optInt("sizeOfResult", 80);
        int percentage = body.optInt("percentageOfFavorites", 50);
        Set<State.Issue> favourites = new LinkedHashSet<State.Issue>();
        for (String familyId : Json.strings(body.optJSONArray("familyId"))) {
            favourites.addAll(state.familyIssues(familyId));
        }
        List<State.Issue> suggested = new ArrayList<State.Issue>(favourites);
        Collections.sort(suggested, State.MOST_POPULAR_FIRST);
        suggested = suggested.subList(0, Math.min(suggested.size(), size * percentage / 100));
        List<State.Issue> discovery = new ArrayList<State.Issue>();
        for (State.Issue i : state.currentIssues()) {
            if (!favourites.contains(i) && !i.data.optBoolean("isFree")) {
                discovery.add(i);
            }
        }
        Collections.sort(discovery, State.MOST_POPULAR_FIRST);
        discovery = discovery.subList(0, Math.min(discovery.size(), size - suggested.size()));
        JSONArray items = new JSONArray();
        for (State.Issue i : suggested) {
            items.put(Json.put(shapes.pub(i), "putForwardType", 1));
        }
        for (State.Issue i : discovery) {
            items.put(shapes.pub(i));
        }
        return items;
    }

    private JSONArray promoted(Req req, Shapes shapes) {
        int size = req.jsonObject().optInt("sizeOfResult", 80);
        JSONArray items = new JSONArray();
        for (State.Issue i : state.currentIssues()) {
            if (i.data.optBoolean("promoted") && items.length() < size) {
                items.put(Json.put(shapes.pub(i), "putForwardType", 2));
            }
        }
        return items;
    }

    /** newest: digital issues on sale; toread: digital issues of the device's favourite titles. */
    private Reply digital(Req req, Shapes shapes) {
        List<State.Issue> newest = new ArrayList<State.Issue>();
        for (State.Issue i : state.currentIssues()) {
            if (i.pages() > 0) {
                newest.add(i);
            }
        }
        List<State.Issue> toRead = new ArrayList<State.Issue>();
        for (String id : Json.keys(state.device(req.device()).optJSONObject("titles"))) {
            JSONObject t = state.title(Shapes.parseLong(id));
            for (State.Issue i : t == null ? Collections.<State.Issue>emptyList() : state.issues(t)) {
                if (i.pages() > 0 && i.release() <= 0) {
                    toRead.add(i);
                }
            }
        }
        if (toRead.isEmpty()) {
            toRead.addAll(newest);
            Collections.sort(toRead, State.MOST_POPULAR_FIRST);
        }
        return Reply.ok(Json.obj("newest", shapes.pubs(newest), "toread", shapes.pubs(toRead)));
    }

    private Reply details(Req req, Shapes shapes) {
        State.Issue issue = state.issueById(Shapes.parseLong(str(req.param("publicationId"))));
        if (issue == null || issue.titleId() != Shapes.parseLong(str(req.param("titleId")))) {
            return Reply.fail(404, "No publication");
        }
        JSONArray covers = new JSONArray();
        int order = 1;
        for (JSONObject p : Json.objects(state.data().optJSONArray("coverProposals"))) {
            if (issue.guid().equals(p.optString("issueId"))) {
                covers.put(Json.obj("urlCover", p.optString("url"), "order", order++));
            }
        }
        return Reply.ok(Json.obj("publication", shapes.pub(issue), "additionalCovers", covers));
    }

    private JSONObject reader(State.Issue issue, String base) {
        JSONArray images = new JSONArray();
        JSONArray pdfs = new JSONArray();
        for (int n = 1; n <= issue.pages(); n++) {
            images.put(base + "/images/pages/" + issue.guid() + "/" + n + ".png");
            // the app finds the title id in the URL as a 7-digit number (CommonCode.getNombreFormatterForTitleId);
            // an issue seeded with "pdf": false is read from its page images only
            if (issue.data.optBoolean("pdf", true)) pdfs.put(base + "/files/pdf/" + String.format("%07d", issue.titleId()) + "/" + issue.guid() + "/" + n + ".pdf");
        }
        return Json.obj("id", issue.guid(), "pagesCount", issue.pages(), "images", images, "pdfs", pdfs);
    }

    /** The title named by a title id (or by an issue id or GUID). */
    private JSONObject titleFor(String id) {
        JSONObject t = state.title(Shapes.parseLong(id));
        if (t == null) {
            State.Issue issue = state.issueById(Shapes.parseLong(id));
            issue = issue != null ? issue : state.issueByGuid(id);
            t = issue == null ? null : issue.title;
        }
        return t;
    }

    /** Issues on sale of other titles of the same sub-family, then of the same top family. */
    private List<State.Issue> recommended(JSONObject title) {
        List<State.Issue> list = new ArrayList<State.Issue>();
        if (title == null) {
            return list;
        }
        String family = title.optString("family");
        String top = family.contains("-") && family.lastIndexOf('-') > 1 ? family.substring(0, family.lastIndexOf('-')) : family;
        for (String f : new String[] {family, top}) {
            List<State.Issue> found = state.familyIssues(f);
            Collections.sort(found, State.MOST_POPULAR_FIRST);
            for (State.Issue i : found) {
                if (i.titleId() != title.optLong("id") && !list.contains(i) && list.size() < 10) {
                    list.add(i);
                }
            }
        }
        return list;
    }

    private List<State.Issue> archives(JSONObject title, Req req) {
        List<State.Issue> list = new ArrayList<State.Issue>();
        String excluded = str(req.param("excluded"));
        for (State.Issue i : title == null ? Collections.<State.Issue>emptyList() : state.issues(title)) {
            if (!i.guid().equals(excluded) && i.release() <= 0) {
                list.add(i);
            }
        }
        return take(list, req.param("take"));
    }

    private Reply vote(Req req) {
        JSONObject body = req.jsonObject();
        State.Issue issue = state.issueById(body.optLong("parutionId"));
        if (issue == null || issue.titleId() != body.optLong("titleId")) {
            return Reply.fail(404, "No publication");
        }
        if (Json.addTo(state.device(req.device()), "votes", issue.guid())) {
            Json.put(issue.data, "popularity", issue.data.optLong("popularity") + 1);
        }
        return Reply.ok(Json.obj("guid", issue.guid(), "popularity", issue.data.optLong("popularity")));
    }

    /** Registers an uploaded image (content API) as a cover proposal of the issue. */
    private Reply cover(Req req) {
        JSONObject body = req.jsonObject();
        State.Issue issue = state.issueByGuid(body.optString("issueId"));
        String id = body.optString("urlIdentifier");
        String name = id.substring(id.lastIndexOf('/') + 1);
        if (issue == null || state.upload(name) == null) {
            return Reply.fail(404, "Unknown issue or image");
        }
        String url = req.base + "/files/uploads/" + name;
        state.data().optJSONArray("coverProposals").put(Json.obj("issueId", issue.guid(), "url", url,
                "titleId", body.optLong("titleid"), "userId", body.optString("userId"), "date", State.today()));
        return Reply.ok(Json.obj("result", url));
    }

    // --- favourites --------------------------------------------------------------------------

    private List<State.Issue> favoriteSearchIssues(String device) {
        Set<State.Issue> found = new LinkedHashSet<State.Issue>();
        for (String keyword : Json.keys(state.device(device).optJSONObject("searches"))) {
            found.addAll(searchLabel(keyword));
            found.addAll(searchTopic(keyword));
        }
        return new ArrayList<State.Issue>(found);
    }

    private Reply favoriteSearches(Req req, boolean add) {
        JSONObject searches = state.device(req.device()).optJSONObject("searches");
        for (String keyword : Json.strings(req.jsonObject().optJSONArray("keywords"))) {
            if (add && !searches.has(keyword)) {
                Json.put(searches, keyword, Json.obj("creationDate", State.today(), "useDate", State.today()));
            } else if (!add) {
                searches.remove(keyword);
            }
        }
        return Reply.ok(Json.obj("searches", Json.arr(Json.keys(searches))));
    }

    /** Replaces the device's favourite families with the posted ones (dates kept for old ones). */
    private Reply favoriteFamilies(Req req) {
        JSONObject device = state.device(req.device());
        JSONObject old = device.optJSONObject("families");
        JSONObject families = new JSONObject();
        for (String id : Json.strings(req.jsonObject().optJSONArray("families"))) {
            if (state.family(id) == null) {
                return Reply.fail(404, "No family " + id);
            }
            Json.put(families, id, old.optString(id, State.today()));
        }
        Json.put(device, "families", families);
        return Reply.ok(Json.obj("families", Json.arr(Json.keys(families))));
    }

    private Reply preferences(Req req) {
        JSONObject device = state.device(req.device());
        JSONArray titles = new JSONArray();
        JSONObject t = device.optJSONObject("titles");
        for (String id : Json.keys(t)) {
            titles.put(Json.obj("titleId", Shapes.parseLong(id), "creationDate", t.optString(id)));
        }
        JSONArray searches = new JSONArray();
        JSONObject s = device.optJSONObject("searches");
        for (String keyword : Json.keys(s)) {
            JSONObject dates = s.optJSONObject(keyword);
            searches.put(Json.obj("keywords", keyword, "creationDate", dates.optString("creationDate"),
                    "useDate", dates.optString("useDate")));
        }
        JSONArray families = new JSONArray();
        JSONObject f = device.optJSONObject("families");
        for (String id : Json.keys(f)) {
            families.put(Json.obj("family", id, "creationDate", f.optString(id)));
        }
        return Reply.ok(Json.obj("titles", titles, "searches", searches, "families", families));
    }

    // --- bids --------------------------------------------------------------------------------

    private Reply bid(Req req, String guid) {
        State.Issue issue = state.issueByGuid(guid);
        if (issue == null || !issue.data.optBoolean("availableForBid")) {
            return Reply.fail(404, "No bid on " + guid);
        }
        JSONObject device = state.device(req.device());
        if (req.method.equals("DELETE")) {
            Json.removeFrom(device, "bids", guid);
        } else {
            Json.addTo(device, "bids", guid);
        }
        return Reply.ok(Json.put(bidInfo(issue, req.device()), "guid", guid));
    }

    private JSONObject bidInfo(State.Issue issue, String device) {
        int count = state.bidCount(issue);
        int goal = issue.data.optInt("bidGoal", 20);
        return Json.obj("userDidBid", Json.contains(state.device(device).optJSONArray("bids"), issue.guid()),
                "count", count, "percentage", Math.min(100.0, count * 100.0 / goal));
    }

    // --- search ------------------------------------------------------------------------------

    private JSONObject search(String keyword, Shapes shapes) {
        List<State.Issue> byLabel = searchLabel(keyword);
        List<State.Issue> byTopic = searchTopic(keyword);
        byTopic.removeAll(byLabel);
        return Json.obj("itemsByLabel", shapes.pubs(byLabel), "itemsByTopic", shapes.pubs(byTopic));
    }

    /** Issues on sale whose title name (or brand) holds the keyword. */
    private List<State.Issue> searchLabel(String keyword) {
        String k = State.fold(keyword);
        List<State.Issue> list = new ArrayList<State.Issue>();
        for (State.Issue i : state.currentIssues()) {
            if (!k.isEmpty() && State.fold(i.title.optString("name")).contains(k)) {
                list.add(i);
            }
        }
        return list;
    }

    /** Issues on sale whose topics (title's and issue's) hold the keyword. */
    private List<State.Issue> searchTopic(String keyword) {
        String k = State.fold(keyword);
        List<State.Issue> list = new ArrayList<State.Issue>();
        for (State.Issue i : state.currentIssues()) {
            List<String> topics = Json.strings(i.title.optJSONArray("topics"));
            topics.addAll(Json.strings(i.data.optJSONArray("topics")));
            for (String topic : topics) {
                if (!k.isEmpty() && State.fold(topic).contains(k) && !list.contains(i)) {
                    list.add(i);
                }
            }
        }
        return list;
    }

    // --- stores ------------------------------------------------------------------------------

    /** Stores near the position, nearest first; with an issue, only the stores selling it. */
    private Reply storeSearch(Req req, Shapes shapes) {
        String storeId = req.param("storeId");
        if (storeId != null) {
            JSONObject s = state.store(storeId);
            List<JSONObject> found = s == null ? Collections.<JSONObject>emptyList() : Collections.singletonList(s);
            return Reply.ok(Json.obj("stores", shapes.stores(found, null, null, null)));
        }
        Double lat = req.doubleParam("coordinates.latitude");
        Double lng = req.doubleParam("coordinates.longitude");
        if (lat == null || lng == null) {
            return Reply.fail(400, "Coordinates required");
        }
        // The app sends titleId=0&publicationId=00000 when it asks for no issue.
        long publicationId = Shapes.parseLong(str(req.param("publicationId"), "0"));
        Long issueId = Shapes.parseLong(str(req.param("titleId"), "0")) > 0 && publicationId > 0 ? Long.valueOf(publicationId) : null;
        List<JSONObject> stores = new ArrayList<JSONObject>();
        for (JSONObject s : state.stores()) {
            if (issueId == null || State.stockLevel(s, issueId) != null) {
                stores.add(s);
            }
        }
        List<JSONObject> sorted = State.byDistance(stores, lat, lng);
        int size = (int) Shapes.parseLong(str(req.param("listSize"), "20"));
        return Reply.ok(Json.obj("stores", shapes.stores(sorted.subList(0, Math.min(size, sorted.size())), lat, lng, issueId)));
    }

    /** One [item, {"stores": ...}] pair per posted issue: the stores selling it, nearest first. */
    private Reply storeSearchPerIssue(Req req, Shapes shapes) {
        JSONObject body = req.jsonObject();
        JSONObject c = body.optJSONObject("coordinates");
        if (c == null) {
            return Reply.fail(400, "Coordinates required");
        }
        double lat = Double.parseDouble(c.optString("latitude", "0"));
        double lng = Double.parseDouble(c.optString("longitude", "0"));
        int size = body.optInt("listSize", 20);
        JSONArray pairs = new JSONArray();
        for (JSONObject item : Json.objects(body.optJSONArray("items"))) {
            long issueId = Shapes.parseLong(item.optString("parutionId"));
            long titleId = Shapes.parseLong(item.optString("titreId"));
            List<JSONObject> selling = new ArrayList<JSONObject>();
            for (JSONObject s : state.stores()) {
                if (State.stockLevel(s, issueId) != null) {
                    selling.add(s);
                }
            }
            List<JSONObject> sorted = State.byDistance(selling, lat, lng);
            JSONArray pair = new JSONArray();
            pair.put(Json.obj("titreId", titleId, "parutionId", issueId));
            pair.put(Json.obj("stores", shapes.stores(sorted.subList(0, Math.min(size, sorted.size())), lat, lng, issueId)));
            pairs.put(pair);
        }
        return Reply.ok(pairs);
    }

    /** The owner's favourite stores for the position and issue asked in the query. */
    static JSONArray favoriteStores(Req req, Shapes shapes, JSONObject owner) {
        long titleId = Shapes.parseLong(str(req.param("titleId"), "0"));
        long publicationId = Shapes.parseLong(str(req.param("publicationId"), "-1"));
        Long issueId = titleId > 0 && publicationId > 0 ? Long.valueOf(publicationId) : null;
        return shapes.favoriteStores(Json.strings(Json.list(owner, "stores")),
                req.doubleParam("coordinates.latitude"), req.doubleParam("coordinates.longitude"), issueId);
    }

    private Reply favoriteStore(Req req, boolean add) {
        String storeId = req.jsonObject().optString("storeId");
        if (state.store(storeId) == null) {
            return Reply.fail(404, "No store " + storeId);
        }
        JSONObject device = state.device(req.device());
        if (add) {
            Json.addTo(device, "stores", storeId);
        } else {
            Json.removeFrom(device, "stores", storeId);
        }
        return Reply.ok(Json.obj("stores", device.optJSONArray("stores")));
    }

    private Reply topSales(Req req, Shapes shapes) {
        JSONObject s = state.store(str(req.param("storeId")));
        if (s == null) {
            return Reply.fail(404, "No store");
        }
        List<State.Issue> list = new ArrayList<State.Issue>();
        for (State.Issue i : state.currentIssues()) {
            Integer level = State.stockLevel(s, i.id());
            if (level != null && level == 1) {
                list.add(i);
            }
        }
        Collections.sort(list, State.MOST_POPULAR_FIRST);
        return Reply.ok(Json.obj("items", shapes.pubs(list)));
    }

    /** A store, or the location reports on it (POST/DELETE .../location, GET .../locationstatus). */
    private Reply store(Req req, Shapes shapes, String id, String sub) {
        JSONObject s = state.store(id);
        if (s == null) {
            return Reply.fail(404, "No store " + id);
        }
        if (sub == null) {
            return Reply.ok(shapes.store(s, null, null, null));
        }
        JSONObject reports = Json.child(state.data().optJSONObject("storeReports"), id);
        if (sub.equals("/location")) {
            if (req.method.equals("DELETE")) {
                reports.remove(req.device());
            } else {
                JSONObject body = req.jsonObject();
                Json.put(reports, req.device(), Json.obj("latitude", body.optString("latitude"),
                        "longitude", body.optString("longitude"), "date", State.today()));
            }
        }
        return Reply.ok(Json.obj("userDidSubmit", reports.has(req.device()), "count", reports.length()));
    }

    // --- offers ------------------------------------------------------------------------------

    /** Offers running today; with a position, those with a store within their radius, nearest first. */
    private Reply offers(Req req, Shapes shapes) {
        Double lat = req.doubleParam("latitude");
        Double lng = req.doubleParam("longitude");
        List<JSONObject> running = new ArrayList<JSONObject>();
        final List<Double> nearest = new ArrayList<Double>();
        for (JSONObject o : state.offers()) {
            if (o.optInt("start") > 0 || o.optInt("end") < 0) {
                continue;
            }
            double best = 0;
            if (lat != null && lng != null) {
                best = Double.MAX_VALUE;
                for (String id : Json.strings(o.optJSONArray("stores"))) {
                    JSONObject s = state.store(id);
                    best = s == null ? best : Math.min(best, State.distanceKm(s, lat, lng));
                }
                if (best > o.optDouble("radiusKm", 25)) {
                    continue;
                }
            }
            int at = 0;
            while (at < nearest.size() && nearest.get(at) <= best) {
                at++;
            }
            running.add(at, o);
            nearest.add(at, best);
        }
        JSONArray offers = new JSONArray();
        for (JSONObject o : running) {
            JSONObject shaped = shapes.offer(o);
            if (shaped != null) {
                offers.put(shaped);
            }
        }
        return offers.length() == 0 ? Reply.json(200, Json.obj("status", false, "message", "No offers"))
                : Reply.ok(Json.obj("offers", offers));
    }

    private Reply diffusers(Req req, Shapes shapes, long offerId) {
        JSONObject o = state.offer(offerId);
        if (o == null) {
            return Reply.fail(404, "No offer " + offerId);
        }
        Double lat = req.doubleParam("latitude");
        Double lng = req.doubleParam("longitude");
        List<JSONObject> stores = new ArrayList<JSONObject>();
        for (String id : Json.strings(o.optJSONArray("stores"))) {
            if (state.store(id) != null) {
                stores.add(state.store(id));
            }
        }
        if (lat != null && lng != null) {
            stores = State.byDistance(stores, lat, lng);
        }
        State.Issue issue = state.issueByGuid(o.optString("issue"));
        return Reply.ok(Json.obj("diffusers", shapes.stores(stores, lat, lng, issue == null ? null : issue.id())));
    }

    // --- transverse --------------------------------------------------------------------------

    /** Parameters, the messages for the caller's platform and the campaigns running today. */
    private Reply services(Req req, Shapes shapes) {
        JSONArray parameters = new JSONArray();
        JSONObject values = state.seed().optJSONObject("parameters");
        for (String key : Json.keys(values)) {
            parameters.put(Json.obj("key", key, "value", values.optString(key)));
        }
        String agent = str(req.header("User-Agent"));
        JSONArray messages = new JSONArray();
        for (JSONObject msg : Json.objects(state.seed().optJSONArray("messages"))) {
            String target = msg.optString("target");
            // a message targets one platform ("OS_Android"); an unknown User-Agent gets them all
            boolean knownAgent = agent.contains("Android") || agent.contains("iOS");
            if (target.isEmpty() || !knownAgent || agent.contains(target.replace("OS_", ""))) {
                messages.put(msg);
            }
        }
        JSONArray campaigns = new JSONArray();
        for (JSONObject c : Json.objects(state.seed().optJSONArray("campaigns"))) {
            if (c.optInt("start") <= 0 && c.optInt("end") >= 0) {
                campaigns.put(Json.obj("id", c.optString("id"), "title", c.optString("title"),
                        "message", c.optString("message"), "url", shapes.url(c.optString("url")),
                        "start", State.day(c.optInt("start")), "end", State.day(c.optInt("end")), "type", c.optString("type")));
            }
        }
        return Reply.ok(Json.obj("parameters", parameters, "messages", messages, "campaigns", campaigns));
    }

    // --- helpers -----------------------------------------------------------------------------

    static <T> List<T> take(List<T> list, String take) {
        long n = take == null ? list.size() : Shapes.parseLong(take);
        return n < 0 || n >= list.size() ? list : list.subList(0, (int) n);
    }

    static String str(String s) {
        return s == null ? "" : s;
    }

    static String str(String s, String fallback) {
        return s == null || s.isEmpty() ? fallback : s;
    }
}
