// Stands in for the MMC meetings REST service (/mmc/v1/*, XML) and the CIM chat history
// service (/CIM/cim/service/*, XML), which keeps the MESSAGEs the SIP server (stand-in AmsipTask) archives.
package mcstub;

import com.google.gson.*;

import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.*;

import static mcstub.J.*;

final class Mmc {
    static final SimpleDateFormat DT = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US), D = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    static String x(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? unesc(m.group(1).trim()) : "";
    }

    static List<String> xs(String xml, String tag) {
        List<String> l = new ArrayList<>();
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        while (m.find()) if (!m.group(1).trim().isEmpty()) l.add(unesc(m.group(1).trim()));
        return l;
    }

    /** The users' ids as the server keeps them (the app sends them with "@" and the domain). */
    static List<String> uids(List<String> l) {
        l.replaceAll(Mcf::uid);
        return l;
    }

    static String unesc(String s) { return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&"); }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    static String el(String tag, Object v) { return "<" + tag + ">" + esc(String.valueOf(v)) + "</" + tag + ">"; }

    static String err(String root, String why) { return "<" + root + "><Conferences/>" + el("ErrorCode", "1") + el("ErrorDescription", why) + "</" + root + ">"; }

    static long time(String date, String time) {
        try { return time.isEmpty() ? D.parse(date).getTime() : DT.parse(date + " " + time).getTime(); } catch (Exception e) { return 0; }
    }

    static String fmt(long t) { return DT.format(new Date(t)); }

    static JsonObject S() { return StubServer.S; }

    static String handle(String op, Map<String, String> q, String body) {
        String key = q.containsKey("key") ? q.get("key") : x(body, "AuthKey"), me = s(ob(S(), "mmc-keys"), key);
        if (op.equals("login")) {
            JsonObject u = Mcf.user(x(body, "UserName"));
            if (u == null || !s(u, "password").equals(x(body, "Password"))) return err("LoginResponse", "Invalid username or password");
            key = UUID.randomUUID().toString().replace("-", "");
            ob(S(), "mmc-keys").addProperty(key, Mcf.uid(x(body, "UserName")));
            return "<LoginResponse>" + el("AuthKey", key) + el("FirstName", s(u, "first-name")) + el("LastName", s(u, "last-name")) + el("ConfType", "Audio/Video")
                    + el("MobileTemplate", s(ob(S(), "mmc"), "mobile-template")) + el("Logo", StubServer.BASE + "/files/logo.png") + el("PhoneNumber", s(ob(S(), "mmc"), "dial-number")) + "</LoginResponse>";
        }
        if (op.equals("partyauthentication") || op.equals("conferenceDetails")) {
            JsonObject m = find(S(), "meetings", x(body, "ConfId"));
            String pin = x(body, "Pin");
            if (m == null || !pin.equals(s(m, "PartyPin")) && !pin.equals(s(m, "AdminPin"))) return err(op.equals("partyauthentication") ? "PartyAuthenticationResponse" : "ConferenceDetailsResponse", "Invalid conference id or pin");
            if (op.equals("partyauthentication"))
                return "<PartyAuthenticationResponse>Success" + el("ConfTitle", s(m, "ConfTitle")) + el("ConfType", s(m, "ConfType")) + el("DialNumber", dial()) + "</PartyAuthenticationResponse>";
            StringBuilder p = new StringBuilder();
            for (String id : strs(m, "UMCParticipants")) {
                JsonObject u = Mcf.user(id);
                if (u != null && !strs(m, "Dropped").contains(id)) p.append("<Participant>").append(el("Name", id)).append(el("FirstName", s(u, "first-name"))).append(el("LastName", s(u, "last-name")))
                        .append(el("SpeakState", "true")).append(el("ListenState", "true")).append(el("Device", "Mobile")).append(el("Presenter", "false")).append("</Participant>");
            }
            JsonObject org = Mcf.user(s(m, "organizer"));
            return "<ConferenceDetailsResponse><Conference>" + el("Organizer", s(m, "organizer")) + el("OrganizerFirstName", s(org, "first-name")) + el("OrganizerLastName", s(org, "last-name"))
                    + el("ConfId", s(m, "ConfId")) + el("RecordingStatus", "false") + el("AdminPin", s(m, "AdminPin")) + el("PartyPin", s(m, "PartyPin"))
                    + el("ConfStatus", status(m) == 1) + el("ConfType", s(m, "ConfType")) + "<Participants>" + p + "</Participants><DialOutParticipants/>"
                    + el("VideoConf", "true") + el("ScreenShared", "false") + "</Conference></ConferenceDetailsResponse>";
        }
        if (me.isEmpty()) return err("Response", "Invalid key");
        switch (op) {
            case "meetnow": case "schedule": {
                String bodyWithoutRecurrence = body.replaceAll("(?s)<Recurrence>.*</Recurrence>", "");
                long start = op.equals("meetnow") ? System.currentTimeMillis() : time(x(body, "StartDate"), x(body, "StartTime"));
                long end = op.equals("meetnow") ? start + 60000L * Math.max(1, (int) l(o("d", x(body, "DurationInMinutes")), "d")) : time(x(bodyWithoutRecurrence, "EndDate"), x(bodyWithoutRecurrence, "EndTime"));
                if (start == 0 || end < start) return err("ScheduleResponse", "Invalid date");
                JsonObject m = o("ConfId", String.valueOf(100000 + new Random().nextInt(900000)), "organizer", me, "ConfTitle", x(body, "ConfTitle"),
                        "ConfAgenda", x(body, "ConfAgenda"), "ConfType", x(body, "ConfType").isEmpty() ? "Audio/Video" : x(body, "ConfType"),
                        "ConfControl", x(body, "ConfControl"), "start", start, "end", end, "TimeZone", x(body, "TimeZone"), "Alert", x(body, "Alert"),
                        "Invitees", xs(body, "Invitee"), "UMCParticipants", uids(xs(body, "UMCParticipant")), "MeetNowFlag", op.equals("meetnow") ? 1 : 0,
                        "AdminPin", pin(), "PartyPin", pin(), "Pattern", x(x(body, "Recurrence"), "Pattern"), "RecEnd", x(x(body, "Recurrence"), "EndDate"),
                        "OccurrenceCount", x(x(body, "Recurrence"), "OccurrenceCount"));
                a(S(), "meetings").add(m);
                return "<" + (op.equals("meetnow") ? "MeetNowResponse" : "ScheduleResponse") + ">" + el("ConfId", s(m, "ConfId")) + el("AdminPin", s(m, "AdminPin"))
                        + el("PartyPin", s(m, "PartyPin")) + el("DialNumber", dial()) + el("StartDate", x(body, "StartDate")) + el("StartTime", x(body, "StartTime"))
                        + el("EndDate", x(bodyWithoutRecurrence, "EndDate")) + el("TimeZone", s(m, "TimeZone")) + recurrence(m) + "</" + (op.equals("meetnow") ? "MeetNowResponse" : "ScheduleResponse") + ">";
            }
            case "conflistwithdate": case "searchconferences": {
                long from = time(x(body, "StartDate"), x(body, "StartTime")), to = time(x(body, "EndDate"), x(body, "EndTime"));
                String text = x(body, "SearchText").toLowerCase();
                StringBuilder sb = new StringBuilder("<ConfListResponse>").append(el("DialNumber", dial())).append("<Conferences>");
                List<JsonObject> l = objs(S(), "meetings");
                l.sort(Comparator.comparingLong(m -> l(m, "start")));
                for (JsonObject m : l) {
                    boolean admin = s(m, "organizer").equals(me);
                    if (!admin && !has(a(m, "UMCParticipants"), me) && !has(a(m, "Invitees"), s(Mcf.user(me), "email"))) continue;
                    if (op.equals("searchconferences") ? !(s(m, "ConfTitle") + " " + s(m, "ConfAgenda")).toLowerCase().contains(text)
                            : from > 0 && l(m, "end") < from || to > 0 && l(m, "start") > to) continue;
                    JsonObject org = Mcf.user(s(m, "organizer"));
                    sb.append("<Conference>").append(el("ConfId", s(m, "ConfId"))).append(el("ConfTitle", s(m, "ConfTitle"))).append(el("ConfAgenda", s(m, "ConfAgenda")))
                            .append(el("ConfType", s(m, "ConfType"))).append(el("ConfControl", s(m, "ConfControl"))).append(el("ConfStatus", status(m)))
                            .append(el("AdminPin", admin ? s(m, "AdminPin") : "")).append(el("PartyPin", s(m, "PartyPin"))).append(el("StartDate", fmt(l(m, "start"))))
                            .append(el("EndDate", fmt(l(m, "end")))).append(el("MeetNowFlag", l(m, "MeetNowFlag"))).append(el("UserPersenceAs", admin ? "admin" : "party"))
                            .append(el("AdminFirstName", s(org, "first-name"))).append(el("AdminLastName", s(org, "last-name"))).append(el("Alert", s(m, "Alert")))
                            .append("<Invitees>");
                    for (String i : strs(m, "Invitees")) sb.append(el("Invitee", i));
                    sb.append("</Invitees><UMCParticipants>");
                    for (String i : strs(m, "UMCParticipants")) sb.append(el("UMCParticipant", Mcf.out(i)));
                    sb.append("</UMCParticipants>").append(recurrence(m)).append("</Conference>");
                }
                return sb.append("</Conferences></ConfListResponse>").toString();
            }
            case "dropparticipant": { // the organizer drops a party from the running conference
                JsonObject m = find(S(), "meetings", x(body, "ConfId"));
                String who = Mcf.uid(x(body, "ParticipantName"));
                if (m == null || !s(m, "organizer").equals(me) || !strs(m, "UMCParticipants").contains(who) || strs(m, "Dropped").contains(who))
                    return err("DropPartyResponse", "Participant not found");
                a(m, "Dropped").add(who);
                return "<DropPartyResponse><DroppedParticipant>" + el("ConfId", s(m, "ConfId")) + el("ParticipantName", who) + "</DroppedParticipant></DropPartyResponse>";
            }
            case "getPCRforOrganizer": {
                JsonObject u = Mcf.user(me), p = ob(u, "pcr");
                if (!p.has("ConfId")) { p.addProperty("ConfId", String.valueOf(900000 + new Random().nextInt(99999))); p.addProperty("AdminPin", pin()); p.addProperty("PartyPin", pin()); }
                return "<PCRResponse><Conference>" + el("ConfId", s(p, "ConfId")) + el("ConfTitle", Mcf.name(me) + " personal room") + el("AdminPin", s(p, "AdminPin"))
                        + el("PartyPin", s(p, "PartyPin")) + el("DialNumber", dial()) + el("VideoConf", "1") + "</Conference></PCRResponse>";
            }
            case "cancelconf": {
                JsonObject m = find(S(), "meetings", x(body, "ConfId"));
                if (m == null || !s(m, "organizer").equals(me)) return err("CancelConfResponse", "Conference not found");
                a(S(), "meetings").remove(m);
                return "<CancelConfResponse>" + el("Cancelled", "true") + el("ConfId", s(m, "ConfId")) + "</CancelConfResponse>";
            }
            case "reschedule": {
                JsonObject m = find(S(), "meetings", x(body, "ConfId"));
                if (m == null || !s(m, "organizer").equals(me)) return err("ScheduleResponse", "Conference not found");
                long start = time(x(body, "StartDateTime").replaceAll(" .*", ""), x(body, "StartDateTime").replaceAll("^\\S+ ?", ""));
                long end = time(x(body, "EndDateTime").replaceAll(" .*", ""), x(body, "EndDateTime").replaceAll("^\\S+ ?", ""));
                if (start == 0 || end < start) return err("ScheduleResponse", "Invalid date");
                String r = x(body, "Recurrence");
                for (Map.Entry<String, JsonElement> e : o("ConfTitle", x(body, "ConfTitle"), "ConfAgenda", x(body, "ConfAgenda"), "start", start, "end", end,
                        "Alert", x(body, "Alert"), "ConfType", x(body, "ConfType"), "Invitees", xs(body, "Invitee"), "UMCParticipants", uids(xs(body, "UMCParticipant")),
                        "Pattern", x(r, "Pattern"), "OccurrenceCount", x(r, "OccurrenceCount")).entrySet()) m.add(e.getKey(), e.getValue());
                return "<ScheduleResponse>" + el("ConfId", s(m, "ConfId")) + el("AdminPin", s(m, "AdminPin")) + el("PartyPin", s(m, "PartyPin"))
                        + el("DialNumber", dial()) + recurrence(m) + "</ScheduleResponse>";
            }
            case "getOccupiedTimesOfUser": {
                String who = Mcf.uid(x(body, "UserName").isEmpty() ? me : x(body, "UserName"));
                StringBuilder sb = new StringBuilder("<OccupiedTimesResponse>");
                for (JsonObject m : objs(S(), "meetings"))
                    if ((s(m, "organizer").equals(who) || has(a(m, "UMCParticipants"), who)) && l(m, "end") > System.currentTimeMillis()) sb.append(el("OccupiedTime", l(m, "start")));
                return sb.append("</OccupiedTimesResponse>").toString();
            }
            case "futureconfList": {
                int n = 0;
                for (JsonObject m : objs(S(), "meetings"))
                    if ((s(m, "organizer").equals(me) || has(a(m, "UMCParticipants"), me)) && l(m, "end") > System.currentTimeMillis()) n++;
                return "<FutureConfListResponse>" + el("MeetingStatus", n > 0 ? "true" : "false") + el("Status", n) + "</FutureConfListResponse>";
            }
            default:
                return err("Response", "Unsupported operation " + op);
        }
    }

    static String recurrence(JsonObject m) {
        if (s(m, "Pattern").isEmpty()) return "";
        return "<Recurrence>" + el("Pattern", s(m, "Pattern")) + el("EndDate", s(m, "RecEnd")) + el("OccurrenceCount", s(m, "OccurrenceCount").isEmpty() ? "0" : s(m, "OccurrenceCount")) + "</Recurrence>";
    }

    static int status(JsonObject m) {
        long now = System.currentTimeMillis();
        return now < l(m, "start") ? 0 : now < l(m, "end") ? 1 : 2;
    }

    static String pin() { return String.valueOf(1000 + new Random().nextInt(9000)); }

    static String dial() { return s(ob(S(), "mmc"), "dial-number"); }

    /** CIM chat: latest message per buddy, or the history with one buddy; the SIP server archives each MESSAGE it carries. */
    static String cim(String path, String body) {
        if (path.endsWith("/archive")) {
            a(S(), "chats").add(o("from", Mcf.uid(x(body, "From")), "to", Mcf.uid(x(body, "To")), "content", x(body, "Content"), "time", System.currentTimeMillis()));
            return "<ArchiveResponse/>";
        }
        List<String> users = new ArrayList<>();
        Matcher m = Pattern.compile("<([A-Za-z]*[Uu]ser[A-Za-z]*)>([^<]+)</\\1>").matcher(body);
        while (m.find()) users.add(Mcf.uid(unesc(m.group(2).trim())));
        String me = !x(body, "AconyxUsername").isEmpty() ? Mcf.uid(x(body, "AconyxUsername")) : users.isEmpty() ? "" : users.get(0);
        String peer = !x(body, "RemoteChatUser").isEmpty() ? Mcf.uid(x(body, "RemoteChatUser")) : users.size() > 1 ? users.get(1) : "";
        boolean hist = path.endsWith("userChatHistory");
        Map<String, JsonObject> latest = new LinkedHashMap<>();
        StringBuilder sb = new StringBuilder(hist ? "<ChatHistoryResponse>" : "<ChatSessionResponse>");
        List<JsonObject> l = objs(S(), "chats");
        l.sort(Comparator.comparingLong(c -> l(c, "time")));
        for (JsonObject c : l) {
            boolean out = s(c, "from").equals(me);
            if (!out && !s(c, "to").equals(me)) continue;
            String buddy = out ? s(c, "to") : s(c, "from");
            if (hist && buddy.equals(peer)) sb.append("<Message>").append(msg(c, out)).append("</Message>");
            latest.put(buddy, c);
        }
        if (!hist) for (Map.Entry<String, JsonObject> e : latest.entrySet())
            sb.append("<LatestMessage>").append(el("Buddy", Mcf.out(e.getKey()))).append(msg(e.getValue(), s(e.getValue(), "from").equals(me))).append("</LatestMessage>");
        return sb.append(hist ? "</ChatHistoryResponse>" : "</ChatSessionResponse>").toString();
    }

    static String msg(JsonObject c, boolean out) {
        return el("Content", s(c, "content")) + el("Timestamp", l(c, "time")) + el("Type", "text") + el("Direction", out ? "SENT_MESSAGE" : "RECEIVED_MESSAGE");
    }
}
