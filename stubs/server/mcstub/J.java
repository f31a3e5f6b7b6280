// Part of the replacement MobileCare servers (see StubServer): small Gson helpers.
package mcstub;

import com.google.gson.*;

import java.util.*;

final class J {
    static final String[] IDS = {"id", "pager-id", "alert_id", "schedule-id", "ConfId", "call-id", "label-id", "group-id",
            "workflow-id", "template-id", "patient-id", "virtual-visit-id", "shift-id", "file-name", "user-name"};

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long l(JsonObject o, String k) {
        try { return Long.parseLong(s(o, k)); } catch (NumberFormatException e) { return 0; }
    }

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) { JsonArray a = new JsonArray(); for (Object x : (Collection<?>) v) a.add(el(x)); return a; }
        return new JsonPrimitive(String.valueOf(v));
    }

    static JsonArray a(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || !e.isJsonArray()) o.add(k, e = new JsonArray());
        return e.getAsJsonArray();
    }

    static JsonObject ob(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || !e.isJsonObject()) o.add(k, e = new JsonObject());
        return e.getAsJsonObject();
    }

    static List<String> strs(JsonObject o, String k) {
        List<String> l = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(k);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) l.add(x.isJsonPrimitive() ? x.getAsString() : x.toString());
        else if (e != null && e.isJsonPrimitive() && !e.getAsString().isEmpty()) l.addAll(Arrays.asList(e.getAsString().split(",")));
        return l;
    }

    static List<JsonObject> objs(JsonObject o, String k) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement x : a(o, k)) l.add(x.getAsJsonObject());
        return l;
    }

    static String idOf(JsonObject o) {
        for (String k : IDS) if (o.has(k)) return s(o, k);
        return "";
    }

    static JsonObject find(JsonObject st, String list, String id) {
        for (JsonObject x : objs(st, list)) if (idOf(x).equals(id)) return x;
        return null;
    }

    static boolean has(JsonArray a, String v) {
        for (JsonElement x : a) if (x.isJsonPrimitive() && x.getAsString().equals(v)) return true;
        return false;
    }

    static void toggle(JsonArray a, String v, boolean on) {
        for (Iterator<JsonElement> i = a.iterator(); i.hasNext(); ) if (i.next().getAsString().equals(v)) i.remove();
        if (on) a.add(v);
    }

    static JsonObject copy(JsonObject o, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) r.add(k, o.has(k) ? o.get(k) : new JsonPrimitive(""));
        return r;
    }

    static JsonArray arr(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject x : l) a.add(x);
        return a;
    }
}
