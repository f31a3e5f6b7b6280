// Stands in for the MCF JSON server (one POST per message-type, form field jsonRequest), the
// configuration server's configuration-list-request and the OTP server.
package mcstub;

import com.google.gson.*;

import java.net.URLEncoder;
import java.util.*;

import static mcstub.J.*;

final class Mcf {
    static final Set<String> OPEN = new HashSet<>(Arrays.asList("authentication", "configuration-list-request", "account_lock_request",
            "remote-data-wipe-ack", "patient-signup-request", "patient-otp-validation-request", "patient-otp-resend-request",
            "get-security-question-list", "validate-security-question", "change-password"));
    static final String[] STATUSES = {"TO_BE_DELIVERED", "DELIVERED", "CANNOT_BE_DELIVERED", "READ", "ACCEPTED", "DECLINED", "RECALLED"};
    static final String[] PT_HEAD = {"patient-id", "first-name", "last-name", "patient-gender", "patient-age", "marital-status", "patient-mrn",
            "room-location-name", "room-location", "room-id", "bed-id", "patient-avatar-last-updated-time", "confidential"};

    static JsonObject S() { return StubServer.S; }

    static JsonObject users() { return ob(S(), "users"); }

    static String uid(String n) {
        if (n == null) return "";
        int i = n.indexOf('@');
        if (i > 0 && users().has(n.substring(0, i))) return n.substring(0, i);
        for (Map.Entry<String, JsonElement> e : users().entrySet()) if (i > 0 && s(e.getValue().getAsJsonObject(), "email").equalsIgnoreCase(n)) return e.getKey();
        return n;
    }

    static JsonObject user(String id) {
        JsonElement e = users().get(uid(id));
        return e == null ? null : e.getAsJsonObject();
    }

    static long now() { return System.currentTimeMillis(); }

    static JsonObject ok() { return o("status", "success"); }

    static JsonObject fail(String why) { return o("status", "failure", "status-reason", why); }

    static String handle(String json) {
        JsonObject r = new JsonParser().parse(json).getAsJsonObject();
        String type = s(r, "message-type");
        ob(S(), "requests").addProperty(type, l(ob(S(), "requests"), type) + 1); // how many of each type came, e.g. "requests/get-call-logs-thread"
        JsonObject b = r.has("message-body") && r.get("message-body").isJsonObject() ? r.getAsJsonObject("message-body")
                : r.has("messageBody") && r.get("messageBody").isJsonObject() ? r.getAsJsonObject("messageBody") : new JsonObject();
        String sid = s(r, "session-id"), me = s(ob(S(), "sessions"), sid);
        if (me.isEmpty() && !OPEN.contains(type)) return reply("session-timeout-response", fail("Session expired"), r).toString();
        Object[] res = dispatch(type, b, uid(me), r);
        return reply((String) res[0], (JsonObject) res[1], r).toString();
    }

    static JsonObject reply(String type, JsonObject body, JsonObject req) {
        body = (JsonObject) ids(body);
        JsonObject o = o("message-type", type, "message-ver", "1.0", "message-id", String.valueOf(now()), "message-priority", "P1",
                "message-timestamp", String.valueOf(now()), "message-expiry-date", String.valueOf(now() + 86400000L),
                "message-to", s(req, "message-from"), "account-no", s(req, "account-no"), "message-body", body);
        if (body.has("$top")) { for (Map.Entry<String, JsonElement> e : body.remove("$top").getAsJsonObject().entrySet()) o.add(e.getKey(), e.getValue()); }
        return o;
    }

    /** A copy of e in which the organisation's users' ids carry "@" and the domain, as the app reads them (uid takes either form back). */
    static JsonElement ids(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) o.add(x.getKey(), ids(x.getValue()));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(ids(x));
            return a;
        }
        return e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() ? new JsonPrimitive(out(e.getAsString())) : e;
    }

    /** A user's id as the app reads it, with "@" and the domain; anything else as it is. */
    static String out(String id) {
        return users().has(id) ? id + "@" + ob(S(), "domains").keySet().iterator().next() : id;
    }

    static Object[] cr(JsonObject body) { return new Object[]{"Common-Response", body}; }

    static Object[] r(String type, Object... kv) {
        JsonObject b = o(kv);
        if (!b.has("status")) b.addProperty("status", "success");
        return new Object[]{type, b};
    }

    static Object[] dispatch(String t, JsonObject b, String me, JsonObject req) {
        JsonObject u = user(me);
        switch (t) {
            // ---- configuration, authentication, session
            case "configuration-list-request": {
                String d = s(b, "domain-name").trim().toLowerCase();
                d = d.substring(d.indexOf('@') + 1);
                JsonArray l = new JsonArray();
                if (ob(S(), "domains").has(d)) l.add(ob(S(), "domains").get(d));
                return r("configuration-list-response", "configuration-list", l);
            }
            case "authentication": {
                String name = s(b, "user-name");
                u = user(name);
                if (u == null || !s(u, "password").equals(s(b, "password")))
                    return new Object[]{"authentication-response", fail(enc("Invalid username or password"))};
                if (s(u, "locked").equals("1")) return new Object[]{"authentication-response", fail(enc("Account locked"))};
                if (u.has("agreement-url") && !s(u, "agreement-status").equals("1") && !s(b, "agreement-status").equals("1")) {
                    JsonObject f = fail(enc("Stark law agreement"));
                    f.addProperty("agreement-url", enc(s(u, "agreement-url")));
                    return new Object[]{"authentication-response", f};
                }
                String other = s(u, "device-id");
                if (!other.isEmpty() && !other.equals(s(b, "device-id")) && s(u, "logged-in").equals("1") && !s(b, "forced-login").equals("1")) {
                    JsonObject f = fail(enc("User already logged in on another device"));
                    f.addProperty("login-option", "1");
                    return new Object[]{"authentication-response", f};
                }
                String sid = UUID.randomUUID().toString();
                for (Iterator<Map.Entry<String, JsonElement>> i = ob(S(), "sessions").entrySet().iterator(); i.hasNext(); )
                    if (i.next().getValue().getAsString().equals(uid(name))) i.remove();
                ob(S(), "sessions").addProperty(sid, uid(name));
                JsonObject res = copy(u, "title", "first-name", "last-name", "department", "practice", "role", "phone-number", "shift-length",
                        "group", "hospital", "address", "location", "passcode", "avatar-filename", "cover-user", "tcc-location");
                for (String k : new String[]{"change-password-required", "change-passcode-required", "ldap-enabled", "remote-wipe", "is-oncall-integrated",
                        "escalation_path_available", "telemedicine-status", "patient-disabled", "patient-link", "broadcast-enabled", "mc-auth-enabled",
                        "shift-leader", "cover-type", "display-order"})
                    res.addProperty(k, (int) l(u, k));
                res.addProperty("oncall-status", onCall(uid(name)).isEmpty() ? 0 : 1);
                res.addProperty("current-mc-status", s(u, "mc-status").matches("[01]?") ? "Available" : s(u, "mc-status"));
                res.addProperty("current-status-reason", s(u, "status-reason"));
                res.addProperty("promo-message", s(S(), "promo-message"));
                res.addProperty("last-login-time", l(u, "last-login-time"));
                res.addProperty("last-logged-device", enc(s(u, "last-logged-device")));
                res.addProperty("last-active-time", 0);
                res.addProperty("user-name", uid(name));
                res.addProperty("session_id", sid);
                res.addProperty("status", "success");
                u.addProperty("last-login-time", now());
                u.addProperty("last-logged-device", s(b, "device-name"));
                u.addProperty("device-id", s(b, "device-id"));
                u.addProperty("logged-in", "1");
                if (!s(u, "agreement-status").equals("1")) u.addProperty("agreement-status", s(b, "agreement-status"));
                if (s(u, "mc-status").matches("[01]?")) u.addProperty("mc-status", "Available");
                return new Object[]{"authentication-response", res};
            }
            case "logout":
                ob(S(), "sessions").remove(s(req, "session-id"));
                u.addProperty("logged-in", "0");
                u.addProperty("mc-status", "0");
                return cr(ok());
            case "heart-beat-message-request": case "send-pushkit-for-register": case "send-sip-register-response":
                u.addProperty("last-active", now());
                return cr(ok());
            case "account_lock_request": {
                JsonObject x = user(s(b, "user-name"));
                if (x == null) return cr(fail("Unknown user"));
                x.addProperty("locked", "1");
                x.addProperty("lock-reason", s(b, "lock-reason"));
                return cr(ok());
            }
            case "remote-data-wipe-ack":
                a(S(), "wipe-acks").add(s(b, "device-id"));
                return cr(ok());
            case "device-info":
                u.addProperty("push-token", s(b, "device-identifier"));
                u.addProperty("push-type", s(b, "gcm_type"));
                return cr(ok());
            case "get-user-configuration-request": {
                JsonObject res = ok(), uc = ob(S(), "user-config"), mine = ob(u, "settings");
                for (String k : new String[]{"user-read-only", "hidden-parameter", "server-only-parameter", "user-editable"}) {
                    JsonArray l = new JsonArray();
                    for (JsonObject p : objs(uc, k)) {
                        p = p.deepCopy();
                        if (mine.has(s(p, "setting-key"))) p.add("setting-value", mine.get(s(p, "setting-key")));
                        l.add(p);
                    }
                    res.add(k, l);
                }
                res.add("license-parameter", new JsonArray());
                return new Object[]{"get-user-configuration-response", res};
            }
            case "set-user-configuration-request":
                for (JsonObject x : objs(b, "settings")) ob(u, "settings").add(s(x, "setting-key"), x.get("setting-new-value"));
                return cr(ok());

            // ---- messages
            case "Send-Pager": return sendPager(b, me);
            case "get_pager_messages": return fetchPagers(b, me);
            case "get-message-thread-request": case "get-message-tags-request": {
                boolean tags = t.startsWith("get-message-tags");
                Map<String, JsonObject> latest = new LinkedHashMap<>();
                String q = s(b, "search-string").toLowerCase();
                for (JsonObject m : mine(me))
                    for (String k : tags ? strs(m, "message_tag_list") : Collections.singletonList(s(m, "thread-id")))
                        if ((q.isEmpty() || text(m).contains(q)) && (!latest.containsKey(k) || l(latest.get(k), "time") <= l(m, "time"))) latest.put(k, m);
                JsonArray l = new JsonArray();
                for (Map.Entry<String, JsonObject> e : latest.entrySet()) {
                    JsonObject p = pager(e.getValue(), me);
                    p.addProperty("archived", has(a(u, "archived-threads"), s(e.getValue(), "thread-id")) ? 1 : 0);
                    l.add(o("thread-id", e.getKey(), "escalation-flag", s(e.getValue(), "escalation-flag"), "latest-pager", p));
                }
                return r(tags ? "get-message-tags-response" : "get-message-thread-response", "message-thread", l);
            }
            case "get-thread-messages-request": case "get-tag-messages-request": {
                List<JsonObject> l = new ArrayList<>();
                String q = s(b, "search-string").toLowerCase(), th = s(b, "thread-id");
                List<String> tags = strs(b, "message_tag_list");
                for (JsonObject m : mine(me))
                    if ((t.startsWith("get-thread") ? s(m, "thread-id").equals(th) : !Collections.disjoint(tags, strs(m, "message_tag_list")))
                            && (q.isEmpty() || text(m).contains(q))) l.add(pager(m, me));
                JsonObject rb = b.deepCopy(); // the app's thread/tag pages start at 1
                if (l(b, "rangeStart") > 0) rb.addProperty("rangeStart", l(b, "rangeStart") - 1);
                return r(t.replace("request", "response"), "pager", arr(range(l, rb)));
            }
            case "acknowledge-message": return ack(b, me);
            case "delete-messages": case "restore-messages":
                for (String id : strs(b, "pagerIds")) {
                    JsonObject m = find(S(), "messages", id);
                    if (m != null) toggle(a(m, "deleted"), me, t.startsWith("delete"));
                }
                return cr(ok());
            case "archive-message-thread": {
                String th = s(b, "thread-id");
                boolean on = s(b, "archived").equals("1");
                JsonObject al = find(S(), "alerts", th);
                if (al != null || threadOfAlerts(th)) {
                    for (JsonObject x : objs(S(), "alerts")) if (idOf(x).equals(th) || s(x, "thread-id").equals(th)) toggle(a(x, "archived-by"), me, on);
                } else toggle(a(u, "archived-threads"), th, on);
                return cr(ok());
            }
            case "get_templates": {
                JsonArray l = new JsonArray();
                for (JsonObject x : objs(S(), "templates")) if (s(x, "owner").equals(me)) l.add(copy(x, "template-id", "template-text"));
                return r("get_templates_response", "templates-list", l);
            }
            case "add_template_request": case "latest_template_used": {
                JsonObject x = find(S(), "templates", s(b, "template-id"));
                if (x == null) a(S(), "templates").add(x = o("template-id", s(b, "template-id").isEmpty() ? "T" + now() : s(b, "template-id"), "owner", me));
                if (b.has("template-text")) x.addProperty("template-text", s(b, "template-text"));
                x.addProperty("lut", now());
                return cr(ok());
            }
            case "delete_template_request":
                remove("templates", s(b, "template-id"));
                return cr(ok());

            // ---- alerts
            case "get_alerts_request": case "get-patient-alerts-request": case "get-alert-thread-request": {
                List<String> ids = strs(b, "alertIds"), acks = strs(b, "ackStatus");
                long after = l(b, "afterThisDate"), before = l(b, "beforeThisDate");
                List<JsonObject> l = new ArrayList<>();
                Map<String, JsonObject> threads = new LinkedHashMap<>();
                for (JsonObject x : objs(S(), "alerts")) {
                    String st = s(ob(x, "status"), me).isEmpty() ? "TO_BE_DELIVERED" : s(ob(x, "status"), me);
                    if (!has(a(x, "to"), me) || has(a(x, "deleted-by"), me)) continue;
                    if (t.startsWith("get-patient") ? !s(x, "patient_id").equals(s(b, "patient_id"))
                            : !ids.isEmpty() && !ids.contains(idOf(x)) || !acks.isEmpty() && !acks.contains(st)
                            || after > 0 && l(x, "alert_time") <= after || before > 0 && l(x, "alert_time") >= before) continue;
                    JsonObject al = alert(x, me);
                    l.add(al);
                    threads.put(s(x, "patient_id"), al);
                    if (st.equals("TO_BE_DELIVERED")) ob(x, "status").addProperty(me, "DELIVERED");
                }
                if (t.startsWith("get-alert-thread")) {
                    JsonArray th = new JsonArray();
                    for (JsonObject x : threads.values()) th.add(o("thread-id", s(x, "patient-info").isEmpty() ? "" : s(x.getAsJsonObject("patient-info"), "patient_id"), "latest-alert", x));
                    return r("get-alert-thread-response", "alert-thread", th);
                }
                if (t.startsWith("get-patient")) b.addProperty("rangeStart", l(b, "rangeStart") - 1); // a patient's alerts are paged from one
                return r(t.startsWith("get_alerts") ? "get_alerts_response" : "get-patient-alerts-response", "alerts", arr(range(l, b)));
            }
            case "get_alert_settings_request":
                return r("get_alert_settings_response", "other-patient-settings", ob(u, "alert-settings"));
            case "update_alert_settings_request":
                u.add("alert-settings", ob(b, "other-patient-settings"));
                return cr(ok());
            case "flagged_patients_settings_request": {
                JsonArray l = new JsonArray();
                for (JsonObject p : patients(me, "group")) l.add(o("patient-id", s(p, "patient-id"), "patient-name", s(p, "first-name") + " " + s(p, "last-name"),
                        "flagged", has(a(u, "flagged"), s(p, "patient-id")) ? 1 : 0));
                return r("flagged_patients_settings_response", "flagged-patient-settings", l);
            }
            case "update_flagged_patients_settings_request":
                for (JsonObject x : objs(b, "flagged-patient-settings")) toggle(a(u, "flagged"), s(x, "patient-id"), s(x, "flagged").matches("1|true"));
                return cr(ok());
            case "delete-alert-messages":
                for (String id : strs(b, "pagerIds")) { JsonObject x = find(S(), "alerts", id); if (x != null) toggle(a(x, "deleted-by"), me, true); }
                return cr(ok());

            // ---- address book
            // the search is the one of the user the request names
            case "search_address_book": return new Object[]{"search_address_book_response", search(b, b.has("user-name") ? uid(s(b, "user-name")) : me)};
            case "get-contact-status-request": case "get_personal_address_book": {
                JsonArray l = new JsonArray();
                for (String id : t.startsWith("get-contact") ? strs(b, "user-id-list") : strs(u, "contacts")) if (user(id) != null) l.add(contact(id, me));
                return r(t.replace("request", "response").replace("book", "book_response"), "contact-detail", l);
            }
            case "contact-detail-request": {
                String id = uid(s(b, "user-name"));
                // a 007 (virtual) user is answered with the user covering it
                for (Map.Entry<String, JsonElement> e : users().entrySet())
                    if (e.getValue().getAsJsonObject().has("007-detail") && id.equals(s(e.getValue().getAsJsonObject().getAsJsonObject("007-detail"), "user-name"))) id = e.getKey();
                if (user(id) == null) return new Object[]{"contact-detail-response", fail("Unknown user")};
                JsonObject c = contact(id, me);
                JsonArray esc = new JsonArray();
                int lv = 1;
                for (String e : strs(user(id), "escalation-path")) { JsonObject x = contact(e, me); x.addProperty("escalation-level", lv++); esc.add(x); }
                c.add("escalation-path", esc);
                return r("contact-detail-response", "Contact-detail", c);
            }
            case "add_personal_address_book_user": case "remove_personal_address_book_user":
                toggle(a(u, "contacts"), uid(s(b, t.startsWith("add") ? "add-user" : "remove-user")), t.startsWith("add"));
                return cr(ok());
            case "add_personal_address_book_group": case "remove_personal_address_book_group": {
                JsonObject g = find(S(), "groups", s(b, "group-id"));
                if (g == null) return cr(fail("Unknown group"));
                for (String m : strs(g, "members")) if (!m.equals(me)) toggle(a(u, "contacts"), m, t.startsWith("add"));
                return cr(ok());
            }
            case "get_department_list_request": return r("get_department_list_response", "department-list", S().get("departments"));
            case "get-practice-list-request": return r("get-practice-list-response", "practice", S().get("practices"));
            case "get_location_list_request": return r("get_location_list_response", "location-list", S().get("locations"));
            case "get-languages-request": return r("get-languages-response", "languages", S().get("languages"));
            case "get-specialties-request": return r("get-specialties-response", "specialties", S().get("specialties"));
            case "fetch-group": {
                JsonArray l = new JsonArray();
                for (JsonObject g : objs(S(), "groups")) l.add(copy(g, "group-id", "group-name"));
                return r("fetch-group-response", "groups", l);
            }
            case "label-list-request":
                // every user has a Favorite label, which the app looks up by name and fetches as label id 1
                if (!labels(me, null).toString().contains("\"label-name\":\"Favorite\""))
                    a(S(), "labels").add(o("label-id", 1, "label-name", "Favorite", "label-color-id", 1, "owner", me, "users", new JsonArray()));
                return r("label-list-response", "label-list", labels(me, null));
            case "create-label-request": {
                JsonObject x = label(b, me);
                if (x == null) a(S(), "labels").add(x = o("label-id", b.has("label-id") && l(b, "label-id") > 0 ? l(b, "label-id") : nextLabel(me), "owner", me, "users", new JsonArray()));
                x.addProperty("label-name", s(b, "label-name"));
                x.addProperty("label-color-id", l(b, "label-color-id"));
                return cr(ok());
            }
            case "delete-label-request": {
                JsonObject x = label(b, me);
                if (x == null) return cr(fail("Unknown label"));
                a(S(), "labels").remove(x);
                return cr(ok());
            }
            case "assign-label-request": case "remove-label-request": {
                JsonObject x = label(b, me);
                if (x == null) return cr(fail("Unknown label"));
                toggle(a(x, "users"), uid(s(b, "user-name")), t.startsWith("assign"));
                return cr(ok());
            }
            case "get-contact-filters-request": {
                JsonObject f = ob(u, "filters").deepCopy();
                for (String k : new String[]{"oncall-filter", "available-filter", "phonebook-filter"}) if (!f.has(k)) f.addProperty(k, 0);
                for (String k : new String[]{"dept-filter", "practice-filter", "label-filter"}) a(f, k);
                f.addProperty("status", "success");
                return new Object[]{"get-contact-filter-response", f};
            }
            case "set-contact-filters-request":
                u.add("filters", b.deepCopy());
                return cr(ok());

            // ---- user profile
            case "edit-profile":
                for (String k : new String[]{"title", "first-name", "last-name", "phone-number", "display-order", "last-seen-info"}) if (b.has(k)) u.add(k, b.get(k));
                return cr(ok());
            case "change-password": case "change-passcode": {
                boolean pw = t.endsWith("password");
                String who = uid(s(b, "user-name").isEmpty() ? me : s(b, "user-name")), key = pw ? "password" : "passcode";
                JsonObject x = user(who);
                String rt = pw ? "Change-Password-Response" : "Change-Passcode-Response", nv = s(b, pw ? "new-password" : "new-passcode");
                if (x == null || me.isEmpty() && !s(x, "reset-allowed").equals("1") || !me.isEmpty() && !me.equals(who))
                    return new Object[]{rt, fail("Not allowed")};
                if (nv.equals(s(x, key)) || has(a(x, key + "-history"), nv)) return new Object[]{rt, o("status", "MATCHES_PREV_PASSWORDS", "status-reason", "New value matches a previous one")};
                a(x, key + "-history").add(s(x, key));
                x.addProperty(key, nv);
                x.addProperty("change-" + key + "-required", 0);
                x.remove("reset-allowed");
                if (s(b, "update-security-question").matches("1|true")) { x.add("security-question-id", b.get("security-question-id")); x.add("security-answer", b.get("security-answer")); }
                return new Object[]{rt, ok()};
            }
            case "change-status":
                u.addProperty("mc-status", s(b, "new-status"));
                u.addProperty("status-reason", s(b, "status-reason"));
                u.add("telemedicine-status", b.get("telemedicine-status"));
                if (!s(b, "new-status").matches("[0-4]")) {
                    a(u, "custom-status-list").add(o("custom-status", s(b, "new-status"), "custom-status-time", now()));
                }
                return cr(ok());
            case "get-custom-status-request": return r("get-custom-status-response", "custom-status-list", a(u, "custom-status-list"));
            case "get-security-question-list": return r("get-security-question-list-response", "security-question-list", S().get("security-questions"));
            case "validate-security-question": {
                JsonObject x = user(s(b, "user-name"));
                boolean good = x != null && s(x, "security-question-id").equals(s(b, "security-question-id")) && s(x, "security-answer").equalsIgnoreCase(s(b, "security-answer").trim());
                if (good) x.addProperty("reset-allowed", "1");
                return new Object[]{"validate-security-question-response", good ? ok() : fail("Wrong answer")};
            }
            case "avatar-fileupload":
                u.addProperty("avatar-filename", s(b, "avatar-filename"));
                u.addProperty("avatar-last-updated-time", now());
                return cr(s(b, "avatar-filename").isEmpty() ? fail("No file") : ok());
            case "remove_avatar_request":
                u.remove("avatar-filename");
                u.addProperty("avatar-last-updated-time", now());
                StubServer.FILES.remove(me);
                return cr(ok());
            case "get-sound-settings-request": {
                JsonObject x = ob(S(), "default-sound").deepCopy();
                for (Map.Entry<String, JsonElement> e : ob(u, "sound").entrySet()) x.add(e.getKey(), e.getValue());
                x.addProperty("status", "success");
                return new Object[]{"get-sound-settings-response", x};
            }
            case "set-sound-settings-request":
                for (Map.Entry<String, JsonElement> e : b.entrySet()) ob(u, "sound").add(e.getKey(), e.getValue());
                return cr(ok());
            case "shift-length-request":
                u.addProperty("shift-length", s(b, "shift-length"));
                return r("shift-length-response");
            case "patient-signup-request": {
                String id = uid(s(b, "user-name"));
                if (id.isEmpty() || user(id) != null) return cr(fail("User already exists"));
                JsonObject x = b.deepCopy();
                x.addProperty("role", "PATIENT");
                x.addProperty("active", "0");
                x.addProperty("password", s(req, "message-from"));
                users().add(id, x);
                newOtp(id);
                return cr(ok());
            }
            case "patient-otp-validation-request": case "patient-otp-resend-request": {
                String id = uid(s(b, "user-name"));
                JsonObject x = user(id);
                if (x == null) return cr(fail("Unknown user"));
                if (t.contains("resend")) { newOtp(id); return cr(ok()); }
                if (!ob(S(), "otp").has(id) || !s(ob(ob(S(), "otp"), id), "code").equals(s(b, "otp"))) return cr(fail("Invalid OTP"));
                x.addProperty("active", "1");
                ob(S(), "otp").remove(id);
                return cr(ok());
            }

            // ---- eChart
            case "patient-list-request": case "patient-list-workflow-request": case "search-patient-request": case "search-patient-workflow-request": {
                boolean gson = b.has("patient-department"), search = t.startsWith("search");
                String q = s(b, "search-string").toLowerCase();
                JsonArray l = new JsonArray();
                for (JsonObject p : gson ? deptPatients(s(b, "patient-department")) : patients(me, search ? "group" : s(b, "patient-type")))
                    if (!search || (s(p, "first-name") + " " + s(p, "last-name") + " " + s(p, "patient-mrn")).toLowerCase().contains(q)) l.add(listItem(p, u, me, gson));
                return r(t.replace("request", "response"), "patient-list", l);
            }
            case "patient-detail-request": {
                JsonObject p = patient(b);
                if (p == null) return new Object[]{"patient-detail-response", fail("Unknown patient")};
                JsonObject d = head(p);
                for (Map.Entry<String, JsonElement> e : ob(p, "detail").entrySet()) d.add(e.getKey(), e.getValue());
                return r("patient-detail-response", "patient-detail", d);
            }
            case "patient-vital-request": case "patient-monitor-request": return chart(b, "patient-vital-response", "vital-sign-list", "vitals");
            case "patient-vital-history-request": case "patient-monitor-history-request": return chart(b, "patient-vital-history-response", "vital-sign-history-list", "vital-history");
            case "patient-lab-results-request": return chart(b, "patient-lab-results-response", "lab-results-list", "labs");
            case "patient-lab-results-history-request": case "patient-lab-result-details-request": {
                JsonObject p = patient(b), lab = null;
                if (p != null) for (JsonObject x : objs(p, "labs")) if (s(x, "lab-result-id").equals(s(b, "lab-result-id")) || s(x, "lab-result-description").equals(s(b, "lab-result-id"))) lab = x;
                if (lab == null) return new Object[]{t.replace("request", "response"), fail("Unknown lab result")};
                Object[] res = t.contains("history") ? chart(b, "patient-lab-results-history-response", "lab-result-history-list", null)
                        : chart(b, "patient-lab-result-details-response", "lab-result-detail-list", null);
                ((JsonObject) res[1]).add(t.contains("history") ? "lab-result-history-list" : "lab-result-detail-list", a(lab, t.contains("history") ? "history" : "details"));
                ((JsonObject) res[1]).addProperty("lab-result-id", s(lab, "lab-result-id"));
                return res;
            }
            case "patient-medication-request": {
                Object[] res = chart(b, "patient-medication-response", "medication-list", "meds");
                JsonObject p = patient(b);
                if (p != null) ((JsonObject) res[1]).add("Allergies", a(p, "allergies"));
                return res;
            }
            case "patient-clinical-notes-request": return chart(b, "patient-clinical-notes-response", "cllinical-notes-list", "notes");
            case "imaging-report-list-request": case "imaging-report-group-request": {
                Object[] res = chart(b, t.replace("request", "response"), "imaging-report-list", "imaging");
                if (b.has("procedure") && res[1] instanceof JsonObject && ((JsonObject) res[1]).has("imaging-report-list")) {
                    JsonArray l = new JsonArray();
                    for (JsonElement x : ((JsonObject) res[1]).getAsJsonArray("imaging-report-list")) if (s(x.getAsJsonObject(), "procedure").equals(s(b, "procedure"))) l.add(x);
                    ((JsonObject) res[1]).add("imaging-report-list", l);
                }
                return res;
            }
            case "imaging-report-detail-request": {
                Object[] res = chart(b, "imaging-report-detail-response", null, null);
                JsonObject p = patient(b);
                if (p != null) for (JsonObject x : objs(p, "imaging"))
                    if (s(x, "order-no").equals(s(b, "order-no"))) { for (Map.Entry<String, JsonElement> e : x.entrySet()) ((JsonObject) res[1]).add(e.getKey(), e.getValue()); ((JsonObject) res[1]).add("image", x.get("image-url")); return res; }
                return new Object[]{"imaging-report-detail-response", fail("Unknown report")};
            }
            case "patient-attendant-list-request": {
                JsonObject p = patient(b);
                if (p == null) return new Object[]{"patient-attendant-list-response", fail("Unknown patient")};
                JsonArray at = new JsonArray(), oc = new JsonArray();
                for (String id : strs(p, "attendants")) at.add(contact(id, me));
                for (JsonObject x : objs(S(), "schedules")) if (active(x) && s(x, "department").equals(s(p, "department"))) oc.add(contact(s(x, "user"), me));
                return r("patient-attendant-list-response", "attendant-list", at, "oncall-detail", oc);
            }
            case "set-flag-patient-request": case "set-favorite-patient-request": {
                boolean flag = t.contains("flag");
                toggle(a(u, flag ? "flagged" : "favorites"), s(b, "patientId"), s(b, flag ? "flagStatus" : "favoriteStatus").matches("1|true"));
                return r(t.replace("request", "response"));
            }
            case "upload-patient-avatar-request": case "remove-patient-avatar-request": {
                JsonObject p = patient(b);
                if (p == null) return cr(fail("Unknown patient"));
                p.addProperty("patient-avatar-filename", t.startsWith("upload") ? s(b, "patient-avatar-filename") : "");
                p.addProperty("patient-avatar-last-updated-time", now());
                return cr(ok());
            }
            case "get-patient-notes": case "send-patient-notes": {
                JsonObject p = patient(b);
                if (p == null) return r(t + "-response", "status", "failure");
                if (t.startsWith("send")) a(p, "monitor-notes").add(o("notes", s(b, "notes"), "created-by", me, "date-time", String.valueOf(now())));
                return r(t + "-response", "notes-list", a(p, "monitor-notes"));
            }
            case "native-dialer-patient-link":
                a(S(), "patient-links").add(o("from", me, "to", s(req, "message-to"), "patient-info", b.get("patient-info"), "time", now()));
                return cr(ok());

            // ---- on-call
            case "get-oncall-schedule-request": {
                long from = l(b, "range-start"), to = l(b, "range-end");
                JsonArray l = new JsonArray();
                int pending = 0;
                for (JsonObject x : objs(S(), "schedules")) {
                    JsonObject sw = x.has("switch") ? ob(x, "switch") : null;
                    if (s(sw, "with").equals(me) && l(sw, "switch-status") == 0) pending++;
                    if (s(x, "user").equals(me) && (to == 0 || l(x, "schedule-start") < to) && l(x, "schedule-end") > from)
                        l.add(o("schedule-id", s(x, "schedule-id"), "shift-id", s(x, "shift-id"), "shift-name", s(x, "shift-name"), "schedule-start", l(x, "schedule-start"),
                                "schedule-end", l(x, "schedule-end"), "switch-status", sw != null ? l(sw, "switch-status") : -1));
                }
                if (s(b, "schedule-count").equals("1")) return r("get-oncall-schedule-response", "schedule-count", arr(Collections.singletonList(o("schedule-count", l.size(), "pending-count", pending))));
                return r("get-oncall-schedule-response", "oncall-schedules", l);
            }
            case "switch-oncall-schedule-request": {
                JsonObject x = find(S(), "schedules", s(b, "schedule-id"));
                if (x == null || !s(x, "user").equals(me) || user(s(b, "switch-with")) == null) return cr(fail("Invalid schedule"));
                x.add("switch", o("from", me, "with", uid(s(b, "switch-with")), "switch-status", 0, "time", now()));
                return cr(ok());
            }
            case "respond-switch-schedule-request": {
                JsonObject x = find(S(), "schedules", s(b, "schedule-id"));
                if (x == null || !x.has("switch") || !s(ob(x, "switch"), "with").equals(me)) return cr(fail("No pending switch"));
                boolean yes = s(b, "switch-response").toUpperCase().matches("1|ACCEPT.*|TRUE|YES");
                ob(x, "switch").addProperty("switch-status", yes ? 1 : 2);
                if (yes) x.addProperty("user", me);
                return cr(ok());
            }
            case "cancel-switch-schedule-request": case "ack-switch-status-request": {
                JsonObject x = find(S(), "schedules", s(b, "schedule-id"));
                if (x == null || !x.has("switch")) return cr(fail("No switch"));
                x.remove("switch");
                return cr(ok());
            }
            case "get-incoming-switch-schedule-request": case "get-sent-switch-schedule-request": {
                boolean in = t.contains("incoming");
                JsonArray l = new JsonArray();
                for (JsonObject x : objs(S(), "schedules")) {
                    JsonObject sw = x.has("switch") ? ob(x, "switch") : null;
                    if (!s(sw, in ? "with" : "from").equals(me) || in && l(sw, "switch-status") != 0) continue;
                    JsonObject c = contact(s(sw, in ? "from" : "with"), me);
                    for (String k : new String[]{"schedule-id", "shift-id", "shift-name", "schedule-start", "schedule-end"}) c.add(k, x.get(k));
                    c.addProperty("schedule-type", in ? 0 : 1);
                    c.addProperty("switch-status", l(sw, "switch-status"));
                    l.add(c);
                }
                return r("get-incoming-switch-schedule-response", "pending-schedules", l);
            }

            // ---- telemedicine
            case "search-telemedicine-physician-request": {
                JsonObject c = ob(b, "criteria");
                JsonArray l = new JsonArray();
                for (Map.Entry<String, JsonElement> e : users().entrySet()) {
                    JsonObject x = e.getValue().getAsJsonObject();
                    if (!s(x, "role").equals("PHYSICIAN") || !match(x, "specialty", s(c, "specialty")) || !match(x, "language", s(c, "language"))
                            || !match(x, "gender", s(c, "gender")) || !name(e.getKey()).toLowerCase().contains(s(c, "search-string").toLowerCase())
                            || s(c, "telemedicine-status").matches("1|true") && l(x, "telemedicine-status") != 1) continue;
                    JsonObject k = contact(e.getKey(), me);
                    for (String f : new String[]{"specialty", "gender", "language"}) k.addProperty(f, s(x, f));
                    l.add(k);
                }
                return r("search-telemedicine-physician-response", "physician-detail", l);
            }
            case "create-virtual-visit-session-request": {
                JsonObject v = b.deepCopy();
                a(v, "notes");
                remove("virtual-visits", s(b, "virtual-visit-id"));
                a(S(), "virtual-visits").add(v);
                return cr(ok());
            }
            case "get-virtual-visit-session-request": case "send-virtual-visit-notes-request": case "get-virtual-visit-notes-request": case "close-virtual-visit-session-request": {
                JsonObject v = find(S(), "virtual-visits", s(b, "virtual-visit-id"));
                if (v == null) return cr(fail("Unknown visit"));
                if (t.startsWith("send")) a(v, "notes").add(o("note-id", String.valueOf(a(v, "notes").size() + 1), "note", s(b, "note"), "note-recipient", s(b, "note-recipient"), "from", me));
                if (t.startsWith("close")) v.addProperty("closed", now());
                if (t.startsWith("get-virtual-visit-session")) {
                    JsonObject top = v.deepCopy();
                    return r("get-virtual-visit-session-response", "$top", top);
                }
                if (t.startsWith("get")) {
                    JsonArray l = new JsonArray();
                    for (JsonObject n : objs(v, "notes")) if (l(n, "note-id") > l(b, "after-note-id")) l.add(copy(n, "note-id", "note"));
                    return r("get-virtual-visit-notes-response", "virtual-visit-id", s(v, "virtual-visit-id"), "notes", l);
                }
                return cr(ok());
            }

            // ---- staff assignment
            case "create-staff-assignment": {
                for (JsonObject x : objs(S(), "assignments"))
                    if (s(x, "user-name").equals(me) && l(x, "end-time") > now()) return r("create-staff-assignment-response", "status", "SHIFT ALREADY ACTIVE");
                if (l(b, "end-time") > 0 && l(b, "end-time") < now()) return r("create-staff-assignment-response", "status", "SHIFT EXPIRED");
                String id = "SH" + now();
                JsonObject x = b.deepCopy();
                x.addProperty("shift-id", id);
                x.addProperty("user-name", me);
                a(S(), "assignments").add(x);
                return r("create-staff-assignment-response", "status", "Success", "shift-id", id);
            }
            case "add-patient-assignment": case "remove-patient-assignment": case "cancel-staff-assignment": {
                JsonObject x = find(S(), "assignments", s(b, "shift-id"));
                if (x == null) return r(t + "-response", "status", "NO RECORD FOUND");
                if (t.startsWith("cancel")) a(S(), "assignments").remove(x);
                else for (JsonObject p : objs(b, "patient-list")) {
                    JsonArray l = a(x, "patient-list");
                    for (Iterator<JsonElement> i = l.iterator(); i.hasNext(); ) if (s(i.next().getAsJsonObject(), "patient-id").equals(s(p, "patient-id"))) i.remove();
                    if (t.startsWith("add")) l.add(p);
                }
                return r(t + "-response", "status", "Success");
            }
            case "get-staff-assignment": {
                for (JsonObject x : objs(S(), "assignments"))
                    if (s(x, "user-name").equals(me) && (l(x, "end-time") == 0 || l(x, "end-time") > now())) {
                        JsonArray l = new JsonArray();
                        for (JsonObject pp : objs(x, "patient-list")) {
                            JsonObject p = find(S(), "patients", s(pp, "patient-id"));
                            if (p != null) l.add(o("id", s(p, "patient-id"), "patientName", s(p, "first-name") + " " + s(p, "last-name"), "sex", s(p, "patient-gender"),
                                    "ageWithUnits", s(p, "patient-age"), "maritialStatus", s(p, "marital-status"), "permanentAddress", s(p, "patient-address"), "mrn", s(p, "patient-mrn"),
                                    "visiDeviceFlag", s(p, "device-flag"), "confidential", s(p, "confidential"), "location", o("id", s(p, "room-id"), "locationUnit", s(p, "department"),
                                            "roomId", s(p, "room-id"), "bedId", s(p, "bed-id"), "floor", s(p, "floor"), "roomLocationName", s(p, "room-location-name"),
                                            "roomLocation", s(p, "room-location"), "phoneNumber", s(p, "room-phone"))));
                        }
                        return r("get-staff-assignment-response", "status", "Success", "message", "", "shift-id", s(x, "shift-id"), "dept-id", l(x, "dept-id"),
                                "start-time", l(x, "start-time"), "end-time", l(x, "end-time"), "patient-list", l);
                    }
                return r("get-staff-assignment-response", "status", "NO RECORD FOUND");
            }
            case "get-shift-leader-detail": {
                JsonArray l = new JsonArray();
                String dept = s(b, "department-id");
                for (Map.Entry<String, JsonElement> e : users().entrySet()) {
                    JsonObject x = e.getValue().getAsJsonObject();
                    if (l(x, "shift-leader") != 1 || !dept.isEmpty() && !s(x, "dept-id").equals(dept)) continue;
                    long end = 0;
                    for (JsonObject sc : onCall(e.getKey())) end = Math.max(end, l(sc, "schedule-end"));
                    l.add(o("leader-name", name(e.getKey()), "slot-end-time", String.valueOf(end)));
                }
                return r("get-shift-leader-detail-response", "leader-details", l);
            }

            // ---- workflows
            case "get-clinical-workflow-request": {
                JsonObject p = patient(b);
                if (p == null) return r("get-clinical-workflow-response", "status", "failure");
                JsonArray cur = new JsonArray(), hist = new JsonArray();
                int done = 0, all = 0;
                for (JsonObject w : objs(S(), "workflows")) {
                    JsonObject st = ob(ob(p, "workflow-state"), s(w, "workflow-id"));
                    String status = s(st, "workflow-status").matches("|IN PROGRESS") ? "UnDocumented" : s(st, "workflow-status");
                    all++;
                    if (!status.equals("UnDocumented")) done++;
                    (status.equals("UnDocumented") ? cur : hist).add(o("workflow-id", s(w, "workflow-id"), "workflow-name", s(w, "workflow-name"),
                            "workflow-status", status, "workflow-start-time", l(st, "start"), "workflow-end-time", l(st, "end"), "assessed-time", l(st, "end"),
                            "reason", s(st, "reason"), "document-user", s(st, "by")));
                }
                return r("get-clinical-workflow-response", "clinical-workflows", cur, "historical-clinical-workflows", hist, "workflow-percentage", all == 0 ? "0" : String.valueOf(done * 100 / all));
            }
            case "get-not-assessed-reason": {
                JsonArray l = new JsonArray();
                for (JsonElement x : a(S(), "not-assessed-reasons")) l.add(o("reason", x.getAsString()));
                return r("get-not-assessed-reason-response", "reasons", l);
            }
            case "set-not-assessed-reason": case "submit-workflow-assesment-request": case "get-workflow-assesment-request": case "get-assessed-workflow-record": {
                JsonObject p = patient(b), w = find(S(), "workflows", s(b, "workflow-id"));
                String rt = t.replace("-request", "") + "-response";
                if (p == null || w == null) return r(rt, "status", "failure");
                JsonObject st = ob(ob(p, "workflow-state"), s(w, "workflow-id"));
                if (t.startsWith("set-not")) {
                    st.addProperty("workflow-status", "Not Assessed"); st.addProperty("reason", s(b, "reason")); st.addProperty("end", now()); st.addProperty("by", me);
                } else if (t.startsWith("submit")) {
                    if (a(st, "answers").size() < objs(w, "questions").size()) return r(rt, "status", "failure");
                    st.addProperty("workflow-status", "Assessed"); st.addProperty("end", now()); st.addProperty("by", me);
                } else if (t.startsWith("get-assessed")) {
                    return r(rt, "assesment-question-answer", a(st, "answers"));
                } else {
                    List<JsonObject> qs = objs(w, "questions");
                    if (!s(b, "process-instance-id").isEmpty() && s(b, "process-instance-id").equals(s(st, "process")) && !s(b, "previous-answer").isEmpty()) {
                        JsonObject q = qs.get(Math.min(a(st, "answers").size(), qs.size() - 1));
                        a(st, "answers").add(o("question", s(q, "question"), "answer", s(b, "previous-answer"), "question-type", s(q, "type")));
                    } else {
                        st.add("answers", new JsonArray());
                        st.addProperty("process", "PI" + now());
                        st.addProperty("workflow-status", "IN PROGRESS");
                        st.addProperty("start", now());
                    }
                    int n = a(st, "answers").size();
                    if (n >= qs.size()) return r(rt, "assesment-question", o("process-instance-id", s(st, "process"), "assesment-type", "END", "option-key-value", new JsonArray()));
                    JsonArray opts = new JsonArray();
                    for (String op : strs(qs.get(n), "options")) opts.add(o("option", op));
                    return r(rt, "assesment-question", o("question", s(qs.get(n), "question"), "process-instance-id", s(st, "process"), "assesment-type", s(qs.get(n), "type"), "option-key-value", opts));
                }
                return r(rt, "status", "success");
            }

            // ---- cold feed, call logs, feedback
            case "get-cold-feed-request": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject x : objs(S(), "coldfeed"))
                    if (s(b, "patient-id").isEmpty() || s(x, "patient-id").equals(s(b, "patient-id")) != (l(b, "others") == 1)) l.add(x);
                Collections.reverse(l);
                return r("get-cold-feed-response", "cold-feed-data", arr(range(l, b)));
            }
            case "upload-cold-feed": {
                String f = s(b, "file-name");
                if (!StubServer.FILES.containsKey(f)) return cr(fail("Unknown file"));
                JsonObject p = find(S(), "patients", s(ob(ob(S(), "upload-meta"), f), "patient-id"));
                JsonObject x = o("file-name", f, "upload-time", String.valueOf(now()), "uploaded-by", me);
                if (p != null) for (String k : new String[]{"patient-id", "first-name", "last-name", "patient-age", "patient-mrn", "patient-gender"}) x.add(k, p.get(k));
                a(S(), "coldfeed").add(x);
                return cr(ok());
            }
            case "get-call-logs-thread": case "get-call-logs-thread-detail": {
                boolean detail = t.endsWith("detail");
                String other = uid(s(b, "contacted-username"));
                List<String> ids = strs(b, "call-ids");
                long after = l(b, "afterThisDate"), before = l(b, "beforeThisDate");
                Map<String, JsonObject> last = new LinkedHashMap<>();
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject c : objs(S(), "calls")) {
                    boolean out = s(c, "from").equals(me);
                    if (!out && !s(c, "to").equals(me) || !ids.isEmpty() && !ids.contains(s(c, "call-id")) || after > 0 && l(c, "call-time") <= after || before > 0 && l(c, "call-time") >= before) continue;
                    String peer = out ? s(c, "to") : s(c, "from");
                    if (detail && !peer.equals(other)) continue;
                    JsonObject x = contact(peer, me);
                    x.addProperty("username", peer);
                    x.addProperty("caller-no", user(peer) == null ? s(c, "phone-number") : peer + "@" + ob(S(), "domains").keySet().iterator().next());
                    x.addProperty("display-name", name(peer));
                    for (String k : new String[]{"call-id", "call-time", "call-duration"}) x.add(k, c.get(k));
                    x.addProperty("call-type", out ? 1 : s(c, "missed").equals("1") ? 0 : 2); // SIPAdapter.CALL_TYPE_*
                    x.addProperty("seen-status", out || has(a(c, "seen-by"), me) ? 1 : 0);
                    l.add(x);
                    last.put(peer, x);
                }
                List<JsonObject> res = detail || !ids.isEmpty() ? l : new ArrayList<>(last.values());
                res.sort((p, q) -> Long.compare(l(q, "call-time"), l(p, "call-time")));
                return r(detail ? "get-call-logs-response" : "get-call-logs-thread-response", "call", arr(range(res, b)));
            }
            case "user-feedback":
                a(S(), "feedback-list").add(b.deepCopy());
                return r("user-feedback-response");
            default:
                return cr(fail("Unsupported message-type " + t));
        }
    }

    static boolean match(JsonObject x, String k, String want) { return want.isEmpty() || s(x, k).equalsIgnoreCase(want); }

    static String enc(String s) {
        try { return URLEncoder.encode(s, "UTF-8").replace("+", "%20"); } catch (Exception e) { return s; }
    }

    static void remove(String list, String id) {
        JsonObject x = find(S(), list, id);
        if (x != null) a(S(), list).remove(x);
    }

    static List<JsonObject> range(List<JsonObject> l, JsonObject b) {
        int from = (int) Math.max(0, l(b, "rangeStart")), to = l(b, "rangeEnd") > 0 ? (int) Math.min(l.size(), l(b, "rangeEnd")) : l.size();
        return from >= to ? new ArrayList<>() : l.subList(from, to);
    }

    static String name(String id) {
        JsonObject u = user(id);
        return u == null ? id : (s(u, "title") + " " + s(u, "first-name") + " " + s(u, "last-name")).trim();
    }

    // ---- messages

    static Object[] sendPager(JsonObject b, String me) {
        List<String> to = new ArrayList<>();
        for (String r : strs(b, "receiver-no")) {
            JsonObject g = find(S(), "groups", r);
            for (String x : g != null ? strs(g, "members") : Collections.singletonList(uid(r))) if (!to.contains(x) && !x.equals(me)) to.add(x);
        }
        long t = now();
        JsonObject res = o("response-code", "400", "description", "No valid recipient");
        if (to.isEmpty() || user(to.get(0)) == null) return new Object[]{"Send-Pager-Response", res};
        String pid = s(b, "pager-id").isEmpty() ? "P" + t : s(b, "pager-id");
        String th = s(b, "thread-id").isEmpty() ? "TH" + t : s(b, "thread-id");
        JsonObject st = new JsonObject();
        for (String r : to) st.add(r, o("status", user(r) == null ? "CANNOT_BE_DELIVERED" : "TO_BE_DELIVERED", "time", t));
        JsonObject m = o("pager-id", pid, "thread-id", th, "sender", me, "to", to, "pager-priority", s(b, "pager-priority").isEmpty() ? "NORMAL" : s(b, "pager-priority"),
                "message", s(b, "message"), "message_tag_list", b.has("message_tag_list") ? b.get("message_tag_list") : new JsonArray(),
                "optional-value", b.has("optional-value") && b.get("optional-value").isJsonObject() ? b.get("optional-value") : new JsonObject(),
                "escalation-flag", s(b, "escalate-message").equals("0") || !b.has("escalate-message") ? "0" : "1", "virtual-flag", s(b, "virtual-flag"),
                "time", t, "status", st, "deleted", new JsonArray());
        remove("messages", pid);
        a(S(), "messages").add(m);
        res = o("response-code", "200", "description", "Message Received", "pager-id", pid, "thread-id", th,
                "$top", o("message-timestamp", t, "message-id", pid));
        return new Object[]{"Send-Pager-Response", res};
    }

    static List<JsonObject> mine(String me) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject m : objs(S(), "messages"))
            if ((s(m, "sender").equals(me) || has(a(m, "to"), me) && !s(ob(ob(m, "status"), me), "status").equals("RECALLED")) && !has(a(m, "deleted"), me)) l.add(m);
        l.sort((p, q) -> Long.compare(l(q, "time"), l(p, "time")));
        return l;
    }

    static String text(JsonObject m) { return (s(m, "message") + " " + name(s(m, "sender")) + " " + s(m, "message_tag_list")).toLowerCase(); }

    static JsonObject pager(JsonObject m, String me) {
        String snd = s(m, "sender");
        JsonObject su = user(snd) == null ? new JsonObject() : user(snd);
        JsonObject p = copy(su, "first-name", "last-name", "department", "location", "role", "practice", "title", "phone-number");
        p.addProperty("hospital-name", s(su, "hospital"));
        p.addProperty("pager-id", s(m, "pager-id"));
        p.addProperty("thread-id", s(m, "thread-id"));
        p.addProperty("escalation-flag", s(m, "escalation-flag"));
        p.addProperty("pager-sender", snd);
        p.addProperty("message", s(m, "message"));
        p.addProperty("pager-priority", s(m, "pager-priority"));
        p.addProperty("isDeleted", has(a(m, "deleted"), me) ? 1 : 0);
        p.addProperty("expiry-date", l(m, "time") + 7 * 86400000L);
        p.addProperty("message-time", l(m, "time"));
        String st = snd.equals(me) ? "" : s(ob(ob(m, "status"), me), "status");
        p.addProperty("readFlag", st.equals("READ") ? "Read" : st.equals("ACCEPTED") || st.equals("DECLINED") ? st : st.isEmpty() ? "" : "Unread");
        JsonArray lab = new JsonArray();
        for (JsonObject x : objs(S(), "labels")) if (s(x, "owner").equals(me) && has(a(x, "users"), snd)) lab.add(l(x, "label-id"));
        p.add("label-list", lab);
        if (!s(m, "optional-value").isEmpty()) p.add("optional-value", ob(m, "optional-value")); // a message stored without one is sent without it
        p.add("message_tag_list", a(m, "message_tag_list"));
        JsonArray to = new JsonArray();
        for (String r : strs(m, "to")) {
            JsonObject ru = user(r) == null ? new JsonObject() : user(r), rs = ob(ob(m, "status"), r);
            JsonObject x = copy(ru, "title", "first-name", "last-name", "practice", "role", "department", "location");
            x.addProperty("to-user-id", r);
            x.addProperty("hospital-name", s(ru, "hospital"));
            x.addProperty("avatar-last-updated-time", l(ru, "avatar-last-updated-time"));
            x.addProperty("status", s(rs, "status"));
            x.addProperty("lastModifiedTime", l(rs, "time"));
            to.add(x);
        }
        p.add("to-user-list", to);
        return p;
    }

    static Object[] fetchPagers(JsonObject b, String me) {
        String dt = s(b, "deliveryType");
        List<String> acks = strs(b, "ackStatus"), ids = strs(b, "pagerIds");
        long after = l(b, "afterThisDate"), before = l(b, "beforeThisDate");
        boolean deleted = s(b, "isDeleted").equals("1");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject m : objs(S(), "messages")) {
            if (!ids.isEmpty() && !ids.contains(s(m, "pager-id")) || after > 0 && l(m, "time") <= after || before > 0 && l(m, "time") >= before) continue;
            if (dt.equals("MESSAGE")) {
                JsonObject st = ob(ob(m, "status"), me);
                if (!has(a(m, "to"), me) || has(a(m, "deleted"), me) != deleted || s(st, "status").equals("RECALLED")) continue;
                if (!acks.isEmpty() && !acks.contains(s(st, "status"))) continue;
                l.add(pager(m, me));
                if (s(st, "status").equals("TO_BE_DELIVERED")) { st.addProperty("status", "DELIVERED"); st.addProperty("time", now()); }
            } else {
                if (!s(m, "sender").equals(me) || has(a(m, "deleted"), me)) continue;
                JsonArray rd = new JsonArray();
                for (String r : strs(m, "to")) {
                    JsonObject rs = ob(ob(m, "status"), r), ru = user(r) == null ? new JsonObject() : user(r);
                    if (!acks.isEmpty() && !acks.contains(s(rs, "status"))) continue;
                    JsonObject x = copy(ru, "title", "first-name", "last-name", "department", "role", "location", "phone-number");
                    x.addProperty("recipient-address", r);
                    x.addProperty("hospital-name", s(ru, "hospital"));
                    x.addProperty("status", s(rs, "status"));
                    x.addProperty("lastModifiedTime", l(rs, "time"));
                    rd.add(x);
                }
                if (rd.size() == 0) continue;
                l.add(o("pager-id", s(m, "pager-id"), "thread-id", s(m, "thread-id"), "pagerPriority", s(m, "pager-priority"), "sender", me,
                        "messageText", s(m, "message"), "messageTime", l(m, "time"), "optionalMessageValue", ob(m, "optional-value"),
                        "message_tag_list", a(m, "message_tag_list"), "recipient-detail", rd));
            }
        }
        l.sort((p, q) -> Long.compare(l(q, p.has("message-time") ? "message-time" : "messageTime"), l(p, p.has("message-time") ? "message-time" : "messageTime")));
        String type = dt.equals("MESSAGE") ? "receive-pager" : dt.equals("MESSAGE_READ_REPORT") ? "pager-read-report"
                : dt.equals("MESSAGE_RESPONSE_REPORT") ? "pager-response-report" : "pager-status-report";
        return r(type, dt.equals("MESSAGE") ? "pager" : "message-detail", arr(range(l, b)));
    }

    /** A read that comes after the answer (accepted or declined) leaves the answer standing. */
    static boolean keepsAnswer(String ackType, String status) {
        return !ackType.endsWith("_response_acknowledge") && status.matches("ACCEPTED|DECLINED");
    }

    static Object[] ack(JsonObject b, String me) {
        String type = s(b, "acknowledge_type");
        JsonObject d = ob(b, "acknowledge_Data");
        List<String> kinds = strs(d, "deliveryType");
        String st = s(b, "status");
        for (String id : strs(d, "pager_Id")) {
            JsonObject m = find(S(), "messages", id);
            if (m == null) continue;
            if (type.equals("pager_recall_acknowledge")) {
                if (kinds.contains("MESSAGE_RECALL")) toggle(a(m, "deleted"), me, true);
                else if (s(m, "sender").equals(me)) for (String r : strs(m, "to")) ob(ob(m, "status"), r).addProperty("status", "RECALLED");
                continue;
            }
            JsonObject rs = ob(ob(m, "status"), me);
            if (!has(a(m, "to"), me)) continue;
            if (keepsAnswer(type, s(rs, "status"))) continue;
            rs.addProperty("status", type.equals("pager_response_acknowledge") ? st : "READ");
            rs.addProperty("time", now());
        }
        for (String id : strs(d, "alert_Id")) {
            JsonObject x = find(S(), "alerts", id);
            if (x != null && !keepsAnswer(type, s(ob(x, "status"), me))) ob(x, "status").addProperty(me, type.equals("alert_response_acknowledge") ? st : "READ");
        }
        for (String id : strs(d, "call_ids")) {
            JsonObject c = find(S(), "calls", id);
            if (c != null) toggle(a(c, "seen-by"), me, true);
        }
        return cr(ok());
    }

    // ---- alerts

    static boolean threadOfAlerts(String th) {
        for (JsonObject x : objs(S(), "alerts")) if (s(x, "thread-id").equals(th)) return true;
        return false;
    }

    static JsonObject alert(JsonObject x, String me) {
        JsonObject al = new JsonObject();
        for (Map.Entry<String, JsonElement> e : x.entrySet())
            if (!e.getKey().matches("to|status|archived-by|deleted-by|patient_id")) al.add(e.getKey(), e.getValue());
        String st = s(ob(x, "status"), me);
        al.addProperty("readFlag", st.equals("READ") ? "Read" : st.matches("ACCEPTED|DECLINED") ? st : "Unread");
        al.addProperty("archived", has(a(x, "archived-by"), me) ? 1 : 0);
        JsonObject p = find(S(), "patients", s(x, "patient_id")), pi = new JsonObject();
        if (p != null) {
            String[][] map = {{"patient_id", "patient-id"}, {"patient_gender", "patient-gender"}, {"patient_age", "patient-age"},
                    {"patient_room_location", "room-location"}, {"patient_room_location_name", "room-location-name"}, {"patient_room_id", "room-id"},
                    {"patient_bed_id", "bed-id"}, {"patient-avatar-last-updated-time", "patient-avatar-last-updated-time"}, {"patient_mrn", "patient-mrn"}};
            for (String[] k : map) pi.add(k[0], p.has(k[1]) ? p.get(k[1]) : new JsonPrimitive(""));
            pi.addProperty("patient_first_name", s(p, "first-name") + "," + s(p, "last-name")); // the app reads "first,last" from it
        }
        al.add("patient-info", pi);
        return al;
    }

    // ---- address book

    static List<JsonObject> onCall(String id) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject x : objs(S(), "schedules")) if (s(x, "user").equals(id) && active(x)) l.add(x);
        return l;
    }

    static boolean active(JsonObject x) { return l(x, "schedule-start") <= now() && now() < l(x, "schedule-end"); }

    static int status(JsonObject u) {
        String s = s(u, "mc-status");
        if (s.matches("[0-4]")) return Integer.parseInt(s);
        return s.equalsIgnoreCase("Busy") ? 2 : s.equalsIgnoreCase("DND") ? 3 : s.equalsIgnoreCase("Away") ? 4 : s.isEmpty() ? 0 : 1;
    }

    static JsonArray labels(String owner, String member) {
        JsonArray l = new JsonArray();
        for (JsonObject x : objs(S(), "labels"))
            if (s(x, "owner").equals(owner) && (member == null || has(a(x, "users"), member))) l.add(copy(x, "label-name", "label-id", "label-color-id"));
        return l;
    }

    static JsonObject label(JsonObject b, String me) {
        for (JsonObject x : objs(S(), "labels")) if (s(x, "owner").equals(me) && s(x, "label-id").equals(s(b, "label-id"))) return x;
        return null;
    }

    /** Labels are numbered per user; 1 is the user's Favorite. */
    static long nextLabel(String owner) {
        long n = 1;
        for (JsonObject x : objs(S(), "labels")) if (s(x, "owner").equals(owner)) n = Math.max(n, l(x, "label-id"));
        return n + 1;
    }

    static JsonObject contact(String id, String viewer) {
        JsonObject u = user(id) == null ? new JsonObject() : user(id);
        JsonObject c = copy(u, "title", "first-name", "last-name", "department", "practice", "role", "location", "phone-number", "clinician-type");
        c.addProperty("user-name", uid(id));
        c.addProperty("hospital-name", s(u, "hospital"));
        c.addProperty("hospital", s(u, "hospital"));
        c.addProperty("mc-status", status(u));
        c.addProperty("sip-status", s(u, "logged-in").equals("1") ? 1 : 0);
        List<JsonObject> oc = onCall(uid(id));
        c.addProperty("on-call-status", oc.isEmpty() ? 0 : 1);
        JsonArray shifts = new JsonArray();
        for (JsonObject x : oc) shifts.add(s(x, "shift-name"));
        c.add("on-call-shifts", shifts);
        c.addProperty("login-device", 0);
        c.addProperty("user-status-reason", s(u, "status-reason"));
        c.addProperty("cover", s(u, "cover-user"));
        c.addProperty("contact-type", s(u, "role").equals("PATIENT") ? "PATIENT" : "USER");
        c.addProperty("avatar-last-updated-time", l(u, "avatar-last-updated-time"));
        c.add("label-list", labels(viewer, uid(id)));
        c.addProperty("unconditional-call-fwd", 0);
        c.addProperty("cover-007", l(u, "cover-007"));
        if (u.has("007-detail")) c.add("007-detail", u.get("007-detail"));
        c.addProperty("last-active-time", l(u, "last-active"));
        return c;
    }

    static JsonObject search(JsonObject b, String me) {
        JsonObject c = ob(b, "criteria");
        String q = s(c, "search-string").toLowerCase();
        List<String> depts = strs(c, "dept-id"), labs = strs(c, "label-id"), prs = strs(c, "practice-id"), pts = strs(c, "patient-id");
        Set<String> att = new HashSet<>();
        for (String p : pts) { JsonObject x = find(S(), "patients", p); if (x != null) att.addAll(strs(x, "attendants")); }
        JsonArray l = new JsonArray();
        for (Map.Entry<String, JsonElement> e : users().entrySet()) {
            String id = e.getKey();
            JsonObject u = e.getValue().getAsJsonObject();
            if (id.equals(me) || s(u, "active").equals("0")) continue;
            String hay = (id + " " + s(u, "first-name") + " " + s(u, "last-name") + " " + s(u, "department") + " " + s(u, "role") + " " + s(u, "phone-number")).toLowerCase();
            if (!q.isEmpty() && !hay.contains(q) || s(c, "on-call-only").matches("1|true") && onCall(id).isEmpty()
                    || s(c, "available-only").matches("1|true") && status(u) != 1 || !depts.isEmpty() && !depts.contains(s(u, "dept-id"))
                    || !prs.isEmpty() && !prs.contains(s(u, "practice-id")) || !pts.isEmpty() && !att.contains(id)) continue;
            boolean lab = labs.isEmpty();
            for (JsonObject x : objs(S(), "labels")) if (labs.contains(s(x, "label-id")) && s(x, "owner").equals(me) && has(a(x, "users"), id)) lab = true;
            if (lab) l.add(contact(id, me));
        }
        JsonObject r = ok();
        r.add("contact-detail", l);
        return r;
    }

    // ---- eChart

    static List<JsonObject> patients(String me, String type) {
        JsonObject u = user(me);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : objs(S(), "patients"))
            if ("group".equalsIgnoreCase(type) ? s(p, "department").equals(s(u, "department")) || has(a(p, "attendants"), me)
                    : has(a(p, "attendants"), me) || s(u, "patient-id").equals(s(p, "patient-id"))) l.add(p);
        return l;
    }

    static List<JsonObject> deptPatients(String dept) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : objs(S(), "patients")) if (dept.isEmpty() || s(p, "department").equalsIgnoreCase(dept) || s(p, "dept-id").equals(dept)) l.add(p);
        return l;
    }

    static JsonObject listItem(JsonObject p, JsonObject u, String me, boolean gson) {
        JsonObject x = gson ? copy(p, PT_HEAD) : head(p);
        x.addProperty("patient-address", s(p, "patient-address"));
        x.addProperty("isGroupPatient", has(a(p, "attendants"), me) ? 0 : 1);
        x.addProperty("isFavorite", has(a(u, "favorites"), s(p, "patient-id")) ? 1 : 0);
        x.addProperty("isFlagged", has(a(u, "flagged"), s(p, "patient-id")) ? 1 : 0);
        x.addProperty("device-flag", s(p, "device-flag"));
        if (gson) { for (Map.Entry<String, JsonElement> e : x.entrySet()) e.setValue(new JsonPrimitive(s(x, e.getKey()))); x.addProperty("patient-avatar-last-updated-time", l(p, "patient-avatar-last-updated-time")); }
        int done = 0, all = 0;
        for (JsonObject w : objs(S(), "workflows")) {
            all++;
            String st = s(ob(ob(p, "workflow-state"), s(w, "workflow-id")), "workflow-status");
            if (!st.isEmpty() && !st.equals("IN PROGRESS")) done++;
        }
        x.addProperty("WORK-FLOW-TAG", all > done ? "PENDING" : "COMPLETED");
        x.addProperty("workflow-status", all > done ? "PENDING" : "COMPLETED");
        x.addProperty("workflow-percentage", all == 0 ? "0" : String.valueOf(done * 100 / all));
        return x;
    }

    /** The e-chart patient header; the app reads the name as "first,last" from first-name. */
    static JsonObject head(JsonObject p) {
        JsonObject x = copy(p, PT_HEAD);
        x.addProperty("first-name", s(p, "first-name") + "," + s(p, "last-name"));
        return x;
    }

    static JsonObject patient(JsonObject b) {
        String id = s(b, "patient-id").isEmpty() ? s(b, "patientId") : s(b, "patient-id");
        for (JsonObject p : objs(S(), "patients")) if (s(p, "patient-id").equals(id) || id.isEmpty() && s(p, "patient-mrn").equals(s(b, "mrn"))) return p;
        return null;
    }

    static Object[] chart(JsonObject b, String type, String key, String field) {
        JsonObject p = patient(b);
        if (p == null) return new Object[]{type, fail("Unknown patient")};
        JsonObject res = head(p);
        res.addProperty("status", "success");
        if (key != null && field != null) res.add(key, a(p, field));
        return new Object[]{type, res};
    }

    // ---- OTP server

    static String newOtp(String id) {
        String code = String.format("%06d", new Random().nextInt(1000000));
        ob(S(), "otp").add(id, o("code", code, "time", now()));
        return code;
    }

    static String otp(String op, String json) {
        JsonObject p = ob(new JsonParser().parse(json).getAsJsonObject(), "messageParams");
        String id = uid(s(p, "userName")), rc;
        JsonObject u = user(id), o = ob(S(), "otp").has(id) ? ob(ob(S(), "otp"), id) : null;
        if (op.startsWith("generate")) {
            if (u == null || !s(u, "password").equals(s(p, "password"))) rc = "OTP_014";
            else if (s(u, "mobile").isEmpty() && s(u, "email").isEmpty()) rc = "OTP_008";
            else { newOtp(id); rc = "OTP_000"; }
        } else if (o == null || !s(o, "code").equals(s(p, "otp"))) rc = "OTP_014";
        else if (now() - l(o, "time") > 300000) rc = "OTP_015";
        else { rc = "OTP_000"; ob(S(), "otp").remove(id); u.addProperty("otp-status", "1"); }
        return o("messageParams", o("responseCode", rc)).toString();
    }
}
