// Stand-in replacement of the app's backend for local runs and tests: turns seed records into the
// JSON objects the app parses (server/items/*ServerItem.java, data/bean/User.java), with dates
// computed from today and media URLs pointing at this server.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class Shapes {

    private final State state;
    private final String base;

    Shapes(State state, String base) {
        this.state = state;
        this.base = base;
    }

    /** Absolute URL: a seed path starting with "/" is served by this server. */
    String url(String pathOrUrl) {
        return pathOrUrl.startsWith("/") ? base + pathOrUrl : pathOrUrl;
    }

    String image(String kind, String name) {
        return base + "/images/" + kind + "/" + name + ".png";
    }

    /** PUB (PublicationServerItem). */
    JSONObject pub(State.Issue issue) {
        JSONObject t = issue.title;
        JSONObject d = issue.data;
        String guid = issue.guid();
        boolean free = d.optBoolean("isFree");
        JSONObject family = state.family(t.optString("family"));
        List<String> topics = Json.strings(t.optJSONArray("topics"));
        topics.addAll(Json.strings(d.optJSONArray("topics")));
        StringBuilder summary = new StringBuilder("Au sommaire");
        for (String topic : topics) {
            summary.append("|ZS|").append(topic);
        }
        JSONObject pub = Json.obj(
                "id", issue.id(),
                "titleId", issue.titleId(),
                "label", t.optString("name"),
                "brandId", t.optLong("brandId"),
                "parentTitleId", t.optLong("parentTitleId"),
                "guidIssueId", guid,
                "IsLocked", d.optBoolean("locked"),
                "availableForBid", d.optBoolean("availableForBid"),
                "price", d.optDouble("price", 0),
                "priceRef", d.optDouble("price", 0),
                "isFree", free,
                "releaseDate", State.day(issue.release()),
                "returnDate", State.day(d.optInt("return")),
                "releasedToday", issue.release() == 0,
                "formFactor", t.optDouble("formFactor", 0.75),
                "putForwardType", 0,
                "headerType", "family",
                "headerLabel", family == null ? "" : family.optString("label"),
                "cover", image("covers", guid),
                "moreInfo", base + "/pages/info/" + guid,
                "likesCount", state.likeCount(issue),
                "issueNumber", d.optString("number"),
                "issueType", d.optString("issueType", "R"),
                "popularity", d.optLong("popularity"),
                "restricted", 0,
                "titleType", t.optString("titleType"),
                "additionalCovers", state.coverProposals(guid),
                "noteParut", 0,
                "promoFlag", d.optBoolean("promoted") ? "PROMO" : "",
                "libSousTheme", summary.toString(),
                "cleRegroupement", t.optString("family"),
                "codif", String.valueOf(issue.titleId()),
                "shareMessage", "Découvrez " + t.optString("name") + " n°" + d.optString("number") + " sur Zeens");
        JSONObject barcode = d.optJSONObject("barcode");
        if (barcode != null) {
            Json.put(pub, "barcode", Json.copy(barcode));
        }
        JSONObject contest = d.optJSONObject("contest");
        if (contest != null) {
            JSONObject c = Json.copy(contest);
            Json.put(c, "contestUrl", url(contest.optString("contestUrl")));
            Json.put(pub, "contest", c);
        }
        return pub;
    }

    JSONArray pubs(List<State.Issue> issues) {
        JSONArray a = new JSONArray();
        for (State.Issue i : issues) {
            a.put(pub(i));
        }
        return a;
    }

    /** IPUB (PublicationInfiniteServerItem): id is the GUID, the title is a nested object. */
    JSONObject ipub(State.Issue issue) {
        JSONObject p = pub(issue);
        Json.put(p, "id", issue.guid());
        Json.put(p, "externalIssueId", issue.id());
        Json.put(p, "title", Json.obj("name", issue.title.optString("name"), "brandId", issue.title.optLong("brandId")));
        if (!p.has("barcode")) {
            Json.put(p, "barcode", Json.obj("ean13", "", "ean5", "", "providerChar", ""));
        }
        return p;
    }

    JSONArray ipubs(List<State.Issue> issues) {
        JSONArray a = new JSONArray();
        for (State.Issue i : issues) {
            a.put(ipub(i));
        }
        return a;
    }

    /** CAT (CatalogServerItem): a family, its sub-families and, if asked, up to take issues. */
    JSONObject cat(JSONObject family, boolean withIssues, int take) {
        String id = family.optString("id");
        JSONArray items = new JSONArray();
        for (JSONObject sub : Json.objects(family.optJSONArray("items"))) {
            items.put(cat(sub, withIssues, take));
        }
        JSONObject c = Json.obj("id", id, "label", family.optString("label"), "order", family.optInt("order"),
                "icon", image("icons", id), "cover", image("families", id), "items", items);
        if (withIssues) {
            List<State.Issue> issues = state.familyIssues(id);
            Json.put(c, "issues", pubs(issues.subList(0, Math.min(take, issues.size()))));
        }
        return c;
    }

    /** STORE (StoreServerItem); distance when a position is given, stock when an issue is. */
    JSONObject store(JSONObject s, Double lat, Double lng, Long issueId) {
        JSONObject hours = new JSONObject();
        JSONObject o = Json.obj(
                "id", s.optString("id"),
                "type", s.optString("type"),
                "groupName", s.has("groupName") ? s.optString("groupName") : null,
                "address1", s.optString("address1"),
                "address2", s.optString("address2"),
                "zip", s.optString("zip"),
                "city", s.optString("city"),
                "country", s.optString("country"),
                "phoneNumber", s.optString("phone"),
                "latitudeWGS84", s.optDouble("latitude"),
                "longitudeWGS84", s.optDouble("longitude"),
                "coordinates", Json.obj("latitude", s.optDouble("latitude"), "longitude", s.optDouble("longitude")),
                "openingHours", s.optJSONArray("openingHours") == null ? new JSONArray() : s.optJSONArray("openingHours"),
                "dayBeforeProvided", s.has("dayBeforeProvided") ? s.optString("dayBeforeProvided") : null);
        JSONObject brand = s.optJSONObject("brand");
        if (brand != null) {
            Json.put(o, "brand", Json.obj("label", brand.optString("label"), "logo", image("brands", brand.optString("logo"))));
        }
        JSONObject holidays = s.optJSONObject("holidays");
        if (holidays != null) {
            Json.put(o, "holidays", Json.obj("closing", State.day(holidays.optInt("closing")),
                    "reopening", State.day(holidays.optInt("reopening"))));
        }
        if (lat != null && lng != null) {
            Json.put(o, "distance", Math.round(State.distanceKm(s, lat, lng) * 1000) / 1000.0);
        }
        if (issueId != null) {
            Json.put(o, "stockLevel", State.stockLevel(s, issueId));
        }
        return o;
    }

    JSONArray stores(List<JSONObject> stores, Double lat, Double lng, Long issueId) {
        JSONArray a = new JSONArray();
        for (JSONObject s : stores) {
            a.put(store(s, lat, lng, issueId));
        }
        return a;
    }

    /** The given stores, nearest first when a position is given. */
    JSONArray favoriteStores(List<String> storeIds, Double lat, Double lng, Long issueId) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (String id : storeIds) {
            JSONObject s = state.store(id);
            if (s != null) {
                found.add(s);
            }
        }
        if (lat != null && lng != null) {
            found = State.byDistance(found, lat, lng);
        }
        return stores(found, lat, lng, issueId);
    }

    /** OFFER (OfferServerItem), null when its issue is unknown. */
    JSONObject offer(JSONObject o) {
        State.Issue issue = state.issueByGuid(o.optString("issue"));
        if (issue == null) {
            return null;
        }
        JSONObject barcode = issue.data.optJSONObject("barcode");
        String code = barcode == null ? "" : barcode.optString("ean13") + barcode.optString("ean5");
        return Json.obj(
                "offerId", o.optLong("offerId"),
                "issue", pub(issue),
                "titleId", issue.titleId(),
                "barCode", code,
                "name", o.optString("name"),
                "startDate", State.day(o.optInt("start")),
                "endDate", State.day(o.optInt("end")),
                "discountedPrice", o.optString("discountedPrice"),
                "discountRatio", o.optString("discountRatio"),
                "url", image("offers", "offer-" + o.optLong("offerId")),
                "notification", Json.obj("message", o.optString("notification")),
                "isFree", o.optBoolean("isFree"),
                "shareMessage", o.optString("shareMessage"),
                "conditionsMessage", o.optString("conditionsMessage"));
    }

    /** USER (User.java JSON constructors). intId is left out on purpose (it becomes a local key). */
    JSONObject user(JSONObject u) {
        String id = u.optString("id");
        String avatar = u.has("avatar") ? url(u.optString("avatar")) : image("avatars", id);
        String cover = u.has("cover") ? url(u.optString("cover")) : image("usercovers", id);
        Date created = new Date(System.currentTimeMillis() + u.optLong("created") * 86400000L);
        JSONObject info = Json.obj(
                "id", id,
                "firstName", u.optString("firstName"),
                "lastName", u.optString("lastName"),
                "bio", u.optString("bio"),
                "city", u.optString("city"),
                "webSite", u.optString("webSite"),
                "avatarURL", avatar,
                "coverURL", cover,
                "creationDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(created),
                "isPublic", u.optBoolean("isPublic"),
                "facebookUserName", u.optString("facebookUserName"),
                "twitterUserName", u.optString("twitterUserName"),
                "hasIssues", Json.list(u, "titles").length() > 0,
                "isWhiteListed", u.optBoolean("isWhiteListed"));
        JSONObject o = Json.obj("email", u.optString("email"), "info", info);
        if (u.has("providerKey")) {
            Json.put(o, "providerKey", u.optString("providerKey"));
        }
        return o;
    }

    JSONArray users(List<JSONObject> users) {
        JSONArray a = new JSONArray();
        for (JSONObject u : users) {
            a.put(user(u));
        }
        return a;
    }

    /** The issues on sale of the given title ids, in the given order. */
    List<State.Issue> latestOf(List<String> titleIds) {
        List<State.Issue> list = new ArrayList<State.Issue>();
        for (String id : titleIds) {
            JSONObject t = state.title(parseLong(id));
            State.Issue i = t == null ? null : state.latest(t);
            if (i != null) {
                list.add(i);
            }
        }
        return list;
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            try {
                return (long) Double.parseDouble(s.trim());
            } catch (RuntimeException e2) {
                return -1;
            }
        }
    }
}
