// Stand-in replacement of the app's backend for local runs and tests: small JSON helpers over
// org.json (written against the standard API, so Android's checked JSONException is wrapped here).
package stubserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class Json {

    private Json() {
    }

    /** Builds an object from key/value pairs; null values are left out. */
    static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            put(o, (String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    static JSONObject put(JSONObject o, String key, Object value) {
        if (value == null) {
            return o;
        }
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    static JSONArray arr(Collection<?> values) {
        JSONArray a = new JSONArray();
        for (Object v : values) {
            a.put(v);
        }
        return a;
    }

    /** Parses an object, an array or a scalar; returns null for an empty or invalid text. */
    static Object parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return new JSONTokener(text).nextValue();
        } catch (JSONException e) {
            return null;
        }
    }

    static JSONObject parseObject(String text) {
        Object o = parse(text);
        if (!(o instanceof JSONObject)) {
            throw new IllegalArgumentException("not a JSON object");
        }
        return (JSONObject) o;
    }

    static List<JSONObject> objects(JSONArray a) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null) {
                list.add(o);
            }
        }
        return list;
    }

    /** Every element as text (numbers included), since the app sometimes sends ids unquoted. */
    static List<String> strings(JSONArray a) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; a != null && i < a.length(); i++) {
            Object v = a.opt(i);
            if (v != null && v != JSONObject.NULL) {
                list.add(String.valueOf(v));
            }
        }
        return list;
    }

    static List<String> keys(JSONObject o) {
        List<String> list = new ArrayList<String>();
        Iterator<String> it = o.keys();
        while (it.hasNext()) {
            list.add(it.next());
        }
        return list;
    }

    /** The child object under key, created when absent. */
    static JSONObject child(JSONObject parent, String key) {
        JSONObject c = parent.optJSONObject(key);
        if (c == null) {
            c = new JSONObject();
            put(parent, key, c);
        }
        return c;
    }

    /** The child array under key, created when absent. */
    static JSONArray list(JSONObject parent, String key) {
        JSONArray c = parent.optJSONArray(key);
        if (c == null) {
            c = new JSONArray();
            put(parent, key, c);
        }
        return c;
    }

    static boolean contains(JSONArray a, String value) {
        return strings(a).contains(value);
    }

    /** Adds value to the array under key unless present; returns true when added. */
    static boolean addTo(JSONObject parent, String key, Object value) {
        JSONArray a = list(parent, key);
        if (contains(a, String.valueOf(value))) {
            return false;
        }
        a.put(value);
        return true;
    }

    /** Removes every element equal (as text) to value from the array under key. */
    static boolean removeFrom(JSONObject parent, String key, String value) {
        JSONArray a = list(parent, key);
        JSONArray kept = new JSONArray();
        for (int i = 0; i < a.length(); i++) {
            if (!String.valueOf(a.opt(i)).equals(value)) {
                kept.put(a.opt(i));
            }
        }
        put(parent, key, kept);
        return kept.length() != a.length();
    }

    static JSONObject copy(JSONObject o) {
        return parseObject(o.toString());
    }
}
