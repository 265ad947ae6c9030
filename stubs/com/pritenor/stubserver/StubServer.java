/*
 * Stand-in for the app's content server (the real one can't be had). Not a rebuild of it: a plain
 * loopback server that computes its answers from the request, from the data files in stubs/data
 * (videos.json, site.json) and from what clients stored while it runs (comments, likes, follows,
 * favourites, play records, feedback). Point the app at it with the settings key base_url = host:port.
 * Users: login signs the device (its _devid) in as the account a token from the sign-in stand-in
 * (MiAccountManager: xmt.<type>.<account>.<random>) names in uid = basemi_<base64 account>, or as the
 * user of a session issued here (token or _session); a login that names no account is the guest's.
 * It answers a session (app_token); the device's requests are then that user's until it signs in
 * again or logs out, and what each user stores (follows, favourites, own comments and likes, play
 * records, feedback, read messages) is kept apart.
 *
 * Paths served (any leading path prefix, e.g. the one NetConfig.API adds, is ignored):
 *   home (tabs and guide_list), channel/{id} (its channels and the feed bar's icon_list), feed/{id} (GET or POST; its full_play passed on; op-home, op-hot, op-tvlive, op-word-list-recom,
 *   op-tv-recom, op-mine (its fixed rows: My downloads, My subscriptions, VIP centre), op-author?_authorid=, op-author?_alf= (author list: 2 followed, else all),
 *   a category id, all-external-channel-feed?entity_id=),
 *   recomm/feed?id=, which/page, boss/home (the VIP page's cards: account, products, rights, service, then films)
 *   meta/startup, meta/app (the release with the MD5 of its apk, offered to an older _appver), meta/settings, meta/category, meta/pcode, notice/bar (hot/live from the notices), notice/feed (with their images), splash, ext_url,
 *   page/{type} (ext_url answers it as fv://h5internal?url=...), page/author/{id} (an author's H5 home page, the users' home_page),
 *   broadcast/list, broadcast/feedback, message/feed, message/info, message/act, ajax, tvlive/list
 *   search, search2 (type 0 result, 1 associative words, 2 discovery), search2_related, aisearch
 *   filter/{category}?q=key:value-key:value (value groups start with "all"; tab_list: the categories, as the MCC filter screen
 *   lists them), ranking/{category}, poster/{id}, author/{id}
 *   entity/{id} and episode_list/{id} (detail), entity_md/{id} (media meta; a small video's unit_ext_data: its author), video_about, focus, episode_summary
 *   play?id=&cp= (play source), offline?id=, media/{id}.wav (tiny WAV), img/{id}.png (solid PNG)
 *   comment/get, comment/get_sub, comment/send, comment/send_sub, comment/send_like, comment/del
 *   bookmarks (GET ?type=short|long, POST), play_record/get_record, play_record/send_record, play_record/del_record
 *   ucenter/do_follow, ucenter/follow_author, ucenter/author_count, ucenter/small_video_recom
 *   huoshan/video, huoshan/video_info, huoshan/video_list, huoshan/author, huoshan/author_video,
 *   huoshan/action, huoshan/token, huoshan/signature
 *   login (also login?_session=, the user's info), logout, report, user_feedback, feedback, user_bind
 *   boss/meta (the user's VIP token), boss/products, boss/assets (no assets: duetime 0; 2002 for a token not issued here),
 *   boss/order/create (an unpaid order for the token's user; 2002 for a token not issued here),
 *   boss/order/status (not paid), boss/order/record, boss/autorenew/signing, boss/autorenew/status (refused),
 *   boss/assets/sync (nothing to sync)
 *   emc/*, distribute, preload (ad slots: always an empty list, ads are not rebuilt)
 * Not served: the absolute URLs of other hosts (open.toutiao.com, api.weixin.qq.com, api.account.xiaomi.com).
 * Envelope: {"result":1,"msg":"ok",...}; feeds carry card_list[{row_list[{row_type,item_list}]}]
 * and an absolute "next" link this server builds for the following page. Each card carries its
 * dislike labels (feedback, "a;b;c"); a small video's card its author (sub_title, image_url_1, target_1).
 */
package com.pritenor.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;

public final class StubServer {

    private static final int PAGE_ROWS = 4;
    private static final int PAGE_SIZE = 10;
    /** The first value of each filter group, which filters nothing. */
    private static final String ALL = "all";
    private static final List<String> TOP = Arrays.asList("home", "channel", "feed", "recomm", "which", "meta",
            "notice", "splash", "ext_url", "broadcast", "message", "ajax", "tvlive", "search", "search2",
            "search2_related", "aisearch", "filter", "ranking", "poster", "author", "entity", "entity_md",
            "video_about", "focus", "episode_summary", "play", "offline", "media", "img", "comment", "bookmarks",
            "play_record", "ucenter", "huoshan", "login", "logout", "report", "user_feedback", "feedback",
            "user_bind", "boss", "emc", "distribute", "preload", "episode_list", "page");

    private static HttpServer sServer;
    private static JsonObject sVideos;
    private static JsonObject sSite;
    private static final Store STORE = new Store();

    private StubServer() {
    }

    /** Starts on 127.0.0.1 with a free port; returns "127.0.0.1:port" for the base_url setting. */
    public static synchronized String start() throws IOException {
        if (sServer == null) {
            File dir = dataDir();
            sVideos = JsonParser.parseString(read(new File(dir, "videos.json"))).getAsJsonObject();
            sSite = JsonParser.parseString(read(new File(dir, "site.json"))).getAsJsonObject();
            sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            sServer.createContext("/", StubServer::handle);
            sServer.setExecutor(Executors.newCachedThreadPool());
            sServer.start();
        }
        return baseUrl();
    }

    public static synchronized String baseUrl() {
        return sServer == null ? null : "127.0.0.1:" + sServer.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
            STORE.clear();
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println("base_url=" + start());
    }

    static File dataDir() {
        String p = System.getProperty("stubserver.data");
        if (p != null) {
            return new File(p);
        }
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/data");
            if (f.isDirectory()) {
                return f;
            }
        }
        return new File("stubs/data");
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static void handle(HttpExchange ex) throws IOException {
        byte[] out;
        String type = "application/json; charset=utf-8";
        int code = 200;
        try {
            Req r = new Req(ex);
            Store.USER.set(STORE.userOf(r.q("_devid", "")));
            Object answer = r.route == null ? null : route(r);
            if (answer == null) {
                code = 404;
                answer = fail(404, "no such path");
            }
            if (answer instanceof byte[]) {
                out = (byte[]) answer;
                type = r.route.endsWith(".png") ? "image/png" : r.route.startsWith("page/") ? "text/html; charset=utf-8" : "audio/wav";
            } else {
                out = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            code = 500;
            out = fail(500, String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // ---------------------------------------------------------------- routing

    private static Object route(Req r) {
        String[] p = r.route.split("/");
        String head = p[0];
        String tail = p.length > 1 ? r.route.substring(head.length() + 1) : "";
        JsonObject cfg = sSite.getAsJsonObject("config");
        if ("notice/bar".equals(r.route)) {
            return noticeBar(r);
        }
        if ("meta/app".equals(r.route)) {
            return appRelease(r, cfg.getAsJsonObject(r.route));
        }
        if (cfg.has(r.route)) {
            return merge(ok(), cfg.getAsJsonObject(r.route));
        }
        switch (head) {
            case "home": return home(r, null);
            case "channel": return home(r, tail);
            case "feed": return feed(r, tail);
            case "recomm": return feed(r, r.q("id", "op-home"));
            case "which": return which(r);
            case "meta": return "category".equals(tail) ? categories(r) : pcodes();
            case "notice": return notices(r);
            case "broadcast":
            case "message": return messages(r, tail);
            case "ext_url": return extUrl(r);
            case "page": return page(r, tail);
            case "ajax": return withData(ok(), ajax(r));
            case "tvlive": return withData(ok(), cards(r, list("long", "category", "tv"), false));
            case "search": case "aisearch": case "search2": case "search2_related": return search(r, head);
            case "filter": return filter(r, tail);
            case "ranking": return ranking(r, tail);
            case "poster": return feedOf(r, "poster/" + tail, list("long", "category", tail), "list_item_long", 1);
            case "author": return author(r, tail);
            case "entity": case "episode_list": return detail(r, tail);
            case "entity_md": return mediaMeta(r, tail);
            case "video_about": case "focus": case "episode_summary": return detailParts(r, head);
            case "play": return playSource(r);
            case "offline": return offline(r);
            case "media": return Media.wav();
            case "img": return Media.png(tail);
            case "comment": return STORE.comment(r, tail);
            case "bookmarks": return STORE.bookmarks(r);
            case "play_record": return STORE.records(r, tail);
            case "ucenter": return ucenter(r, tail);
            case "huoshan": return huoshan(r, tail);
            case "login": return login(r);
            case "logout": STORE.signOut(r.q("_devid", "")); return ok();
            case "report": case "user_feedback": case "feedback": case "user_bind": STORE.feedback.add(r.body); return ok();
            case "boss": return boss(r, tail);
            case "emc": case "distribute": case "preload": return withData(ok(), new JsonArray());
            default: return null;
        }
    }

    // ---------------------------------------------------------------- feeds

    /** home: the main tabs; channel/{id}: that tab's channels, each opening its feed. */
    private static JsonObject home(Req r, String channel) {
        JsonObject o = ok();
        o.addProperty("eid", "stub");
        if (channel == null) {
            o.add("tab_list", sSite.getAsJsonArray("home"));
            o.add("guide_list", sSite.getAsJsonArray("guide_list"));
            return o;
        }
        JsonArray defs = sSite.getAsJsonObject("channels").getAsJsonArray(channel);
        if (defs == null) {
            return null;
        }
        JsonArray tabs = new JsonArray();
        for (JsonObject t : all(defs)) {
            JsonObject tab = obj("id", str(t, "id"), "name", str(t, "title"), "title", str(t, "title"),
                    "target", "fv://Feed?url=feed/" + str(t, "feed"));
            if (t.has("color_item")) {
                tab.add("color_item", t.get("color_item"));
            }
            tabs.add(tab);
        }
        o.add("tab_list", tabs);
        o.addProperty("default_channel", str(all(defs).get(0), "id"));
        o.addProperty("select_index", 0);
        JsonArray icons = new JsonArray();
        JsonArray iconDefs = sSite.getAsJsonObject("icons").getAsJsonArray(channel);
        for (JsonObject i : iconDefs == null ? new ArrayList<JsonObject>() : all(iconDefs)) {
            icons.add(obj("id", str(i, "id"), "name", str(i, "title"), "target", str(i, "target"),
                    "image_url", r.base() + "img/icon-" + str(i, "id") + ".png"));
        }
        o.add("icon_list", icons);
        return o;
    }

    private static JsonObject feed(Req r, String id) {
        if (id.startsWith("op-author")) {
            return r.q("_authorid", "").isEmpty() && !r.q("_alf", "").isEmpty() ? authorList(r) : authorFeed(r, r.q("_authorid", ""));
        }
        boolean chan = "all-external-channel-feed".equals(id);
        if (chan && !r.q("entity_id", "").isEmpty()) {
            id = r.q("entity_id", "");
        }
        JsonObject def = sSite.getAsJsonObject("feeds").getAsJsonObject(id);
        JsonObject o;
        if (def == null) {
            List<JsonObject> items = list("long", "category", id);
            if (items.isEmpty()) {
                return null;
            }
            o = feedOf(r, "feed/" + id, items, "list_item_long", 1);
        } else {
            JsonArray rows = new JsonArray();
            for (JsonElement s : def.getAsJsonArray("sections")) {
                rows.addAll(section(r, s.getAsJsonObject()));
            }
            o = pageRows(r, "feed/" + id, rows);
            o.addProperty("title", def.get("title").getAsString());
            if (def.has("full_play")) {
                o.add("full_play", def.get("full_play"));
            }
        }
        return chan ? channelPage(r, id, o) : o;
    }

    /**
     * An outside channel's page: chan_params (top bar, search words) and chan_cards: card 0 the
     * floating bubble (the best video), card 1 logo, home-page button and three pictures, one a row,
     * from the channel's videos first, then the others by score.
     */
    private static JsonObject channelPage(Req r, String id, JsonObject o) {
        String title = o.has("title") ? str(o, "title") : id;
        o.add("chan_params", obj("show_back_button", 1, "show_bubble", 1, "show_search_bar", 1, "top_text", title,
                "sug_keywords", sSite.getAsJsonArray("hot_words")));
        List<JsonObject> top = all("long");
        top.sort((a, b) -> str(a, "category").equals(id) != str(b, "category").equals(id) ? (str(a, "category").equals(id) ? -1 : 1)
                : Double.compare(b.get("score").getAsDouble(), a.get("score").getAsDouble()));
        JsonArray pics = cards(r, top.subList(0, 3), false);
        JsonObject home = obj("title", title, "image_url", r.base() + "img/" + id + ".png", "target", "fv://Feed?url=feed/" + id);
        JsonArray popup = array(home, home);
        popup.addAll(pics);
        o.add("chan_cards", array(obj("row_list", rows("list_item_long", array(pics.get(0)), 1)),
                obj("row_list", rows("list_item_long", popup, 1))));
        return o;
    }

    private static JsonArray section(Req r, JsonObject s) {
        String rowType = s.get("row_type").getAsString();
        if (s.has("items")) {
            JsonArray cards = new JsonArray();
            for (JsonElement e : s.getAsJsonArray("items")) {
                JsonObject card = e.getAsJsonObject().deepCopy();
                card.addProperty("image_url", r.base() + str(card, "image_url"));
                cards.add(card);
            }
            JsonArray rows = rows(rowType, cards, s.get("per_row").getAsInt());
            for (int i = 0; i < rows.size(); i++) {
                rows.get(i).getAsJsonObject().addProperty("index", i); // its place among the list's own rows (Mine)
            }
            return rows;
        }
        if (!s.has("src")) {
            String title = s.get("title").getAsString();
            return array(obj("row_type", rowType, "title", title, "item_list", array(obj("title", title))));
        }
        String src = s.get("src").getAsString();
        List<JsonObject> items = all(src);
        if (s.has("where")) {
            for (Map.Entry<String, JsonElement> w : s.getAsJsonObject("where").entrySet()) {
                items = filterBy(items, w.getKey(), w.getValue().getAsString());
            }
        }
        if (s.has("sort")) {
            String key = s.get("sort").getAsString();
            items.sort((a, b) -> Double.compare(b.get(key).getAsDouble(), a.get(key).getAsDouble()));
        }
        if (s.has("limit")) {
            items = items.subList(0, Math.min(items.size(), s.get("limit").getAsInt()));
        }
        return rows(rowType, cards(r, items, "small".equals(src)), s.get("per_row").getAsInt());
    }

    static JsonArray rows(String rowType, JsonArray cards, int perRow) {
        JsonArray rows = new JsonArray();
        for (int i = 0; i < cards.size(); i += perRow) {
            JsonArray part = new JsonArray();
            for (int j = i; j < Math.min(cards.size(), i + perRow); j++) {
                part.add(cards.get(j));
            }
            rows.add(obj("row_type", rowType, "id", rowType + "_" + i, "item_list", part));
        }
        return rows;
    }

    /** Pages the rows PAGE_ROWS at a time ("page" from 1) and builds the next-page link. */
    static JsonObject pageRows(Req r, String path, JsonArray rows) {
        int page = Math.max(1, r.i("page", 1));
        JsonArray part = new JsonArray();
        for (int i = (page - 1) * PAGE_ROWS; i < Math.min(rows.size(), page * PAGE_ROWS); i++) {
            part.add(rows.get(i));
        }
        JsonObject o = ok();
        o.add("card_list", array(obj("row_list", part)));
        o.addProperty("page", page);
        if (page * PAGE_ROWS < rows.size()) {
            o.addProperty("next", r.link(path, "page", String.valueOf(page + 1)));
        }
        return o;
    }

    private static JsonObject feedOf(Req r, String path, List<JsonObject> items, String rowType, int perRow) {
        return pageRows(r, path, rows(rowType, cards(r, items, false), perRow));
    }

    private static JsonObject which(Req r) {
        String id = r.q("entity_id", "");
        boolean feed = sSite.getAsJsonObject("feeds").has(id) || !list("long", "category", id).isEmpty();
        JsonObject o = feed || video(id) != null ? ok() : fail(0, "unknown page " + id);
        if (o.get("result").getAsInt() == 1) {
            o.addProperty("page", feed ? "feed" : "detail");
            o.addProperty("eid", id);
        }
        return o;
    }

    private static JsonObject categories(Req r) {
        JsonArray data = new JsonArray();
        for (String c : distinct(all("long"), "category")) {
            data.add(obj("title", c, "image_url", r.base() + "img/" + c + ".png", "target", "fv://Filter?url=filter/" + c));
        }
        return withData(ok(), data);
    }

    private static JsonObject pcodes() {
        JsonArray data = new JsonArray();
        for (String c : distinct(all(sSite.getAsJsonArray("products")), "pcode")) {
            data.add(obj("pcode", c, "cp", "stub", "name", c));
        }
        return withData(ok(), data);
    }

    /** notice/bar: the notification bar, hot (type 1) and live (type 2) notices with their icons. */
    private static JsonObject noticeBar(Req r) {
        JsonObject bar = obj("show_type", 1, "hot", new JsonArray(), "live", new JsonArray());
        for (JsonObject n : all(sSite.getAsJsonArray("notices"))) {
            bar.getAsJsonArray(n.get("type").getAsInt() == 1 ? "hot" : "live").add(notice(r, n));
        }
        return withData(ok(), bar);
    }

    /** A notice as the app shows it, with its image on this server. */
    private static JsonObject notice(Req r, JsonObject n) {
        JsonObject item = n.deepCopy();
        item.addProperty("image_url", r.base() + "img/notice" + n.get("timestamp") + ".png");
        return item;
    }

    private static JsonObject notices(Req r) {
        JsonArray list = new JsonArray();
        int type = r.i("notice_type", -1);
        long after = r.l("notice_timestamp", 0);
        for (JsonObject n : all(sSite.getAsJsonArray("notices"))) {
            if ((type < 0 || n.get("type").getAsInt() == type) && n.get("timestamp").getAsLong() > after) {
                // each notification style shows the notice's image; md5_id tells one notice's content from another's
                JsonObject item = notice(r, n);
                item.addProperty("md5_id", Media.md5((str(n, "timestamp") + str(n, "title") + str(n, "target")).getBytes(StandardCharsets.UTF_8)));
                list.add(item);
            }
        }
        JsonObject o = ok();
        o.add("card_list", list);
        o.add("data", list);
        return o;
    }

    /** broadcast/list: the notices as broadcasts; message/feed pages own comments for its type "comment" (next link); message/act marks one read. */
    private static JsonObject messages(Req r, String tail) {
        JsonObject o = ok();
        JsonArray data = "comment".equals(r.q("type", "comment")) ? STORE.myComments() : new JsonArray(); // only comment messages are held
        switch (tail) {
            case "list":
                JsonArray casts = new JsonArray();
                for (JsonObject n : all(sSite.getAsJsonArray("notices"))) {
                    casts.add(obj("id", "b" + str(n, "timestamp"), "type", "text", "duration", 5000, "repeat_count", 1,
                            "flags", obj("home", true), "messages", array(obj("title", str(n, "title"), "desc", str(n, "lock_sub_title"),
                                    "target", str(n, "target")))));
                }
                o.add("broadcasts", casts);
                return o;
            case "act":
                JsonObject in = JsonParser.parseString(r.body.isEmpty() ? "{}" : r.body).getAsJsonObject();
                STORE.read.add(str(in, "message_id"));
                return o;
            case "info":
                int unread = 0;
                for (JsonElement m : data) {
                    unread += m.getAsJsonObject().get("read_status").getAsInt() == 0 ? 1 : 0;
                }
                o.addProperty("total", unread);
                o.add("data", array(obj("type", "comment", "type_name", "comment", "amount", unread, "type_value", 1)));
                return o;
            case "feed":
                int page = Math.max(1, r.i("page", 1));
                JsonArray part = new JsonArray();
                for (int i = (page - 1) * PAGE_SIZE; i < Math.min(data.size(), page * PAGE_SIZE); i++) {
                    part.add(data.get(i));
                }
                o.addProperty("total", data.size());
                o.add("data", part);
                if (page * PAGE_SIZE < data.size()) {
                    o.addProperty("next", r.link("message/feed", "page", String.valueOf(page + 1)));
                }
                return o;
            default:
                return o;
        }
    }

    /** meta/app: the release in site.json is offered (its update_type, its apk on this server and that file's MD5) only to an older _appver. */
    private static JsonObject appRelease(Req r, JsonObject release) {
        JsonObject o = merge(ok(), release);
        JsonObject d = o.getAsJsonObject("data");
        boolean newer = Long.parseLong(str(d, "version_code")) > r.l("_appver", Long.MAX_VALUE);
        d.addProperty("update_type", newer ? d.get("update_type").getAsInt() : 0);
        d.addProperty("apk_url", newer ? r.base() + str(d, "apk_url") : "");
        d.addProperty("apk_md5", newer ? Media.md5(Media.wav()) : ""); // media/* serves Media.wav()
        return o;
    }

    private static JsonObject extUrl(Req r) {
        String type = r.q("type", "");
        // the page as a link of the app's router form (its h5internal host opens H5Activity on the url)
        return sSite.getAsJsonObject("pages").has(type) ? withData(ok(), obj("target", "fv://h5internal?url=" + enc(r.base() + "page/" + type)))
                : fail(0, "no page " + type);
    }

    /** page/{type}: a text page from site.json; page/author/{id}: the author's H5 home page (name and videos). */
    private static byte[] page(Req r, String type) {
        JsonObject a = type.startsWith("author/") ? byId("authors", type.substring(7)) : null;
        JsonElement text = sSite.getAsJsonObject("pages").get(type);
        if (a != null) {
            StringBuilder sb = new StringBuilder(str(a, "name") + "</p><p>" + str(a, "desc"));
            for (JsonObject v : list("small", "author", str(a, "id"))) {
                sb.append("</p><p>").append(str(v, "title"));
            }
            text = new com.google.gson.JsonPrimitive(sb.toString());
        }
        return text == null ? null : ("<html><body><p>" + text.getAsString() + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- search, filter, ranking

    private static JsonObject search(Req r, String head) {
        String key = r.q("key", "").trim();
        String type = r.q("type", "0");
        if (key.isEmpty() || "2".equals(type)) {
            // one search_key row: UICardSearchKey draws each word of its image_list (show type 1), a tap searches it
            JsonArray words = new JsonArray();
            for (JsonElement w : sSite.getAsJsonArray("hot_words")) {
                words.add(obj("title", w.getAsString(), "target", "fv://Search?kw=" + enc(w.getAsString())));
            }
            return pageRows(r, head, array(obj("row_type", "search_key", "id", "search_key_0", "show_type", 1,
                    "image_list", sSite.getAsJsonArray("hot_words"), "item_list", words)));
        }
        List<JsonObject> found = findAll(key);
        if ("search2_related".equals(head)) {
            JsonObject o = ok();
            o.addProperty("title", key);
            List<JsonObject> related = found.isEmpty() ? found : list("long", "genre", str(found.get(0), "genre"));
            o.add("data", cards(r, related, false));
            return o;
        }
        if ("1".equals(type)) {
            JsonArray titles = new JsonArray();
            for (JsonObject v : found) {
                titles.add(v.get("title").getAsString());
            }
            JsonObject o = ok();
            o.addProperty("key", key);
            o.add("high_light_words", array(key));
            o.add("data", titles);
            return o;
        }
        String tab = r.q("tab_name", "");
        if (!tab.isEmpty()) {
            found = filterBy(found, "category", tab);
        }
        JsonArray found2 = cards(r, found, false);
        for (JsonElement c : found2) {
            c.getAsJsonObject().add("meta", obj("download_status", true));
        }
        JsonArray rowList = rows("list_item_long_v2", found2, 1);
        if (found.isEmpty()) {
            rowList = array(obj("row_type", "empty_list_no_data", "title", key));
        }
        JsonObject o = pageRows(r, head, rowList);
        if (r.i("need_tabs", 1) == 0) {
            JsonArray tabs = new JsonArray();
            for (String c : distinct(findAll(key), "category")) {
                tabs.add(obj("tab_name", c));
            }
            o.add("tab_filter", obj("item_list", tabs));
        }
        return o;
    }

    private static JsonObject filter(Req r, String category) {
        List<JsonObject> items = list("long", "category", category);
        Map<String, String> chosen = r.filters();
        JsonArray groups = new JsonArray();
        for (String key : new String[]{"genre", "area", "year"}) {
            JsonArray values = array(obj("id", ALL, "name", "All", "checked", ALL.equals(chosen.getOrDefault(key, ALL)) ? 1 : 0));
            for (String v : distinct(items, key)) {
                values.add(obj("id", v, "name", v, "checked", v.equals(chosen.get(key)) ? 1 : 0));
            }
            groups.add(obj("type", key, "items", values));
        }
        for (Map.Entry<String, String> f : chosen.entrySet()) {
            if (!ALL.equals(f.getValue())) {
                items = filterBy(items, f.getKey(), f.getValue());
            }
        }
        JsonObject o = feedOf(r, "filter/" + category, items, "list_item_long", 1);
        o.addProperty("query_format", r.base() + "filter/" + category + "?q=%s");
        if (r.i("page", 1) <= 1) {
            o.add("data", groups);
        }
        // the categories as tabs, each opening its filter page (the MCC filter screen's channel list)
        List<String> categories = new ArrayList<>(distinct(all("long"), "category"));
        JsonArray tabs = new JsonArray();
        for (String c : categories) {
            tabs.add(obj("id", c, "name", c, "target", "fv://Filter?url=filter/" + c));
        }
        o.add("tab_list", tabs);
        o.addProperty("select_index", Math.max(0, categories.indexOf(category)));
        return o;
    }

    private static JsonObject ranking(Req r, String category) {
        String name = r.q("ranking_name", "score");
        List<JsonObject> items = list("long", "category", category);
        items.sort((a, b) -> "hot".equals(name) && STORE.playCount(str(b, "id")) != STORE.playCount(str(a, "id"))
                ? STORE.playCount(str(b, "id")) - STORE.playCount(str(a, "id"))
                : Double.compare(b.get("score").getAsDouble(), a.get("score").getAsDouble()));
        JsonArray ranked = cards(r, items, false);
        for (int i = 0; i < ranked.size(); i++) {
            // a rank row shows name, desc, mark (the score), the poster sv, actor, vv (plays) and heat
            JsonObject row = ranked.get(i).getAsJsonObject();
            JsonObject v = items.get(i);
            int plays = STORE.playCount(str(v, "id"));
            row.addProperty("rankIndex", i + 1);
            row.addProperty("name", str(v, "title"));
            row.addProperty("desc", str(v, "desc"));
            row.addProperty("mark", str(v, "score"));
            row.addProperty("sv", str(row, "image_url"));
            row.addProperty("sh", str(row, "image_url"));
            row.addProperty("actor", castOf(v));
            row.addProperty("vv", plays);
            row.addProperty("heat", Math.round(v.get("score").getAsDouble() * 10) + plays);
        }
        JsonObject data = obj("category", category, "ranking_name", name, "ranking_list", ranked,
                "config", obj("categories", sSite.getAsJsonArray("rankings"), "play_anim", r.base() + "img/rank-playing.png",
                        "labels", obj("hot", r.base() + "img/rank-hot.png", "new", r.base() + "img/rank-new.png", "staying", r.base() + "img/rank-staying.png"),
                        "nums", array(r.base() + "img/rank-1.png", r.base() + "img/rank-2.png", r.base() + "img/rank-3.png"),
                        "heat", r.base() + "img/rank-heat.png", "vv", r.base() + "img/rank-vv.png", "vip", r.base() + "img/rank-vip.png"));
        JsonObject o = withData(ok(), data);
        o.addProperty("eid", "stub");
        return o;
    }

    // ---------------------------------------------------------------- long videos

    private static JsonObject detail(Req r, String id) {
        JsonObject v = video(id);
        if (v == null) {
            return fail(0, "no video " + id);
        }
        JsonObject o = ok();
        o.add("meta", media(r, v));
        JsonArray rows = array(obj("row_type", "text_title", "title", "Related"));
        if (!v.has("author")) { // a small video's page asks video_about for its related rows
            rows.addAll(rows("list_item_long", cards(r, related(v), false), 1));
        }
        o.add("card_list", array(obj("row_list", rows)));
        return o;
    }

    private static JsonObject mediaMeta(Req r, String id) {
        JsonObject v = video(id);
        if (v == null) {
            return fail(0, "no video " + id);
        }
        JsonObject o = ok();
        o.add("meta", media(r, v));
        return o;
    }

    private static JsonObject media(Req r, JsonObject v) {
        String id = str(v, "id");
        JsonArray eps = new JsonArray();
        for (int i = 1; i <= (v.has("episodes") ? v.get("episodes").getAsInt() : 1); i++) {
            eps.add(obj("id", id + "_" + i, "episode", i, "index", i, "name", str(v, "title") + " " + i,
                    "short_name", String.valueOf(i), "download_state", 1, "image_url", r.base() + "img/" + id + ".png",
                    "target", "fv://VideoLong?url=entity/" + id + "&episode=" + i));
        }
        JsonArray staff = new JsonArray();
        for (JsonElement c : v.has("cast") ? v.getAsJsonArray("cast") : new JsonArray()) {
            staff.add(obj("name", c.getAsString(), "target", "fv://Search?kw=" + enc(c.getAsString())));
        }
        return obj("id", id, "title", str(v, "title"), "desc", str(v, "desc"), "score", v.has("score") ? v.get("score") : new com.google.gson.JsonPrimitive(0),
                "image_url", r.base() + "img/" + id + ".png", "category", str(v, "category"),
                "category_name", str(v, "category"), "publish_date", str(v, "year"),
                "tag", obj("genre", array(str(v, "genre")), "area", array(str(v, "area")), "year", array(str(v, "year"))),
                "staff", staff, "cps", v.has("cps") ? v.getAsJsonArray("cps") : array(obj("cp", "stub", "name", "Stand-in")), "episode_list", eps,
                "episode_number", eps.size(), "total_items", String.valueOf(eps.size()), "update_number", eps.size(),
                "play_count", String.valueOf(STORE.playCount(id)), "unit_ext_data", v.has("author") ? smallExt(r, v).toString() : "{}",
                "video_orientation", v.has("author") ? 1 : 2, // Configuration.ORIENTATION_PORTRAIT : LANDSCAPE
                "video_type", v.has("author") ? 1 : 2); // MediaData.TYPE_SHORTVIDEO : TYPE_LONGVIDEO
    }

    /** A small video's unit_ext_data, as its detail page reads it: the author (name, avatar, link, follow, videos, fans) and the counts. */
    private static JsonObject smallExt(Req r, JsonObject v) {
        JsonObject s = small(r, v);
        JsonObject a = s.getAsJsonObject("user_info");
        String author = str(a, "user_id");
        return obj("title", str(a, "name"), "image_url", str(a, "avatar"), "target", str(a, "target"), "author_id", author,
                "follow", a.get("follow"), "video_count", list("small", "author", author).size(), "fans_count", a.get("followers_count"),
                "play_count", String.valueOf(STORE.playCount(str(v, "id"))), "like_count", str(s, "digg_count"),
                "comment_count", str(s, "comment_count"), "duration_text", v.get("duration").getAsInt() + "s", "cp", "Stand-in",
                "share_data", obj("is_shareable", true, "share_desc", str(v, "title"), "share_webpage_url", str(s, "share_url")));
    }

    private static JsonObject detailParts(Req r, String head) {
        String vid = r.q("vid", "");
        JsonObject v = video(vid);
        if (v == null) {
            return fail(0, "no video " + vid);
        }
        JsonArray eps = media(r, v).getAsJsonArray("episode_list");
        JsonObject o = ok();
        if ("video_about".equals(head)) {
            JsonArray rows = rows("list_item_long", cards(r, related(v), false), 1);
            o.addProperty("count", rows.size());
            o.add("data", array(obj("row_list", rows)));
        } else if ("focus".equals(head)) {
            int at = Math.max(0, Math.min(eps.size() - 1, r.i("episode", 1) - 1));
            JsonArray around = new JsonArray();
            for (int i = Math.max(0, at - 2); i < Math.min(eps.size(), at + 3); i++) {
                around.add(eps.get(i));
            }
            o.add("data", around);
        } else {
            JsonArray sums = new JsonArray();
            for (JsonElement e : eps) {
                sums.add(obj("vid", str(e.getAsJsonObject(), "id"), "desc", str(v, "desc")));
            }
            o.add("data", sums);
        }
        return o;
    }

    /** play?id={video or episode id}&cp= : one play source whose app_info.url is a served media file. */
    private static JsonObject playSource(Req r) {
        String id = r.q("id", "");
        JsonObject v = video(id);
        if (v == null) {
            return fail(0, "no video " + id);
        }
        String vid = str(v, "id");
        STORE.played(vid);
        JsonObject info = obj("cp", r.q("cp", "stub"), "video_real_cp", "stub", "vid", vid, "id", id,
                "category", str(v, "category"), "duration", v.get("duration"),
                "poster", r.base() + "img/" + vid + ".png", "app_info", obj("url", r.base() + "media/" + id + ".wav"));
        JsonObject o = ok();
        o.addProperty("id", id);
        o.addProperty("vid", vid);
        o.addProperty("category", str(v, "category"));
        o.add("play_info", array(info));
        return o;
    }

    private static JsonObject offline(Req r) {
        String id = r.q("id", "");
        if (video(id) == null) {
            return fail(0, "no video " + id);
        }
        String url = r.base() + "media/" + id + ".wav";
        return withData(ok(), obj("flvcd", obj("type", "DIRECT", "cp", "stub", "code", "", "url", url, "urls", array(url))));
    }

    // ---------------------------------------------------------------- authors and small videos

    private static JsonObject author(Req r, String id) {
        JsonObject a = byId("authors", id);
        if (a == null) {
            return fail(0, "no author " + id);
        }
        JsonObject o = ok();
        o.add("meta", obj("id", id, "title", str(a, "name"), "sub_title", str(a, "desc"),
                "image_url", r.base() + "img/" + id + ".png", "follow", STORE.follows.contains(id),
                "video_count", list("small", "author", id).size(), "fans_count", STORE.follows.contains(id) ? 1 : 0));
        o.add("tab_list", array(obj("id", id, "name", "Videos", "title", "Videos",
                "target", "fv://Feed?url=" + enc("feed/op-author?_authorid=" + id))));
        return o;
    }

    private static JsonObject authorFeed(Req r, String id) {
        JsonObject a = byId("authors", id);
        if (a == null) {
            return fail(0, "no author " + id);
        }
        JsonObject o = pageRows(r, "feed/op-author?_authorid=" + id + "&author_type=" + r.q("author_type", "2"),
                rows("huoshan_card", cards(r, list("small", "author", id), true), 2));
        o.add("meta", obj("id", id, "title", str(a, "name"), "desc", str(a, "desc"), "image_url", r.base() + "img/" + id + ".png"));
        return o;
    }

    /** The author list: for each author category a tab row (ui_title_line), then a row per author. */
    private static JsonObject authorList(Req r) {
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonObject a : all("authors")) {
            String id = str(a, "id");
            if (r.i("_alf", 0) != 2 || STORE.follows.contains(id)) {
                groups.computeIfAbsent(str(a, "category"), k -> new JsonArray()).add(obj("row_type", "ui_icon_title_desc_v3",
                        "id", id, "item_list", array(obj("id", id, "title", str(a, "name"), "sub_title", str(a, "desc"),
                                "image_url", r.base() + "img/" + id + ".png", "follow", STORE.follows.contains(id),
                                "video_count", list("small", "author", id).size(), "target", "fv://Author?url=author/" + id))));
            }
        }
        JsonArray rows = new JsonArray();
        for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
            rows.add(obj("row_type", "ui_title_line", "title", g.getKey(), "item_list", array(obj("title", g.getKey()))));
            rows.addAll(g.getValue());
        }
        JsonObject o = ok();
        o.add("card_list", array(obj("row_list", rows)));
        return o;
    }

    private static JsonObject ucenter(Req r, String tail) {
        JsonObject o = ok();
        List<JsonObject> followed = new ArrayList<>();
        for (String id : STORE.follows) {
            if (byId("authors", id) != null) {
                followed.add(byId("authors", id));
            }
        }
        switch (tail) {
            case "do_follow":
                boolean follow = r.i("follow_type", 1) == 1;
                for (JsonElement e : JsonParser.parseString(r.body.isEmpty() ? "[]" : r.body).getAsJsonArray()) {
                    String id = e.isJsonObject() ? firstString(e.getAsJsonObject(), "author_id", "authorId", "id") : e.getAsString();
                    if (follow) {
                        STORE.follows.add(id);
                    } else {
                        STORE.follows.remove(id);
                    }
                }
                o.addProperty("total", STORE.follows.size());
                return o;
            case "author_count":
                o.addProperty("total", followed.size());
                return o;
            case "follow_author":
                int from = Math.max(0, r.i("offset", 0));
                int to = Math.min(followed.size(), from + r.i("count", PAGE_SIZE));
                JsonArray items = new JsonArray();
                for (int i = from; i < to; i++) {
                    JsonObject a = followed.get(i);
                    items.add(obj("author_id", str(a, "id"), "author_name", str(a, "name"), "avatar",
                            r.base() + "img/" + str(a, "id") + ".png", "description", str(a, "desc"), "follow", true,
                            "author_type", r.i("author_type", 2), "offset", String.valueOf(i + 1),
                            "target", "fv://Author?url=author/" + str(a, "id")));
                }
                o.addProperty("hasMore", to < followed.size());
                o.addProperty("total", followed.size());
                o.add("authorList", items);
                return o;
            case "small_video_recom":
                JsonArray tabs = new JsonArray();
                for (JsonObject a : all("authors")) {
                    if (tabs.size() < r.i("count", PAGE_SIZE) && !STORE.follows.contains(str(a, "id"))) {
                        tabs.add(user(r, a));
                    }
                }
                o.add("tab_list", tabs);
                return o;
            default:
                return null;
        }
    }

    private static JsonObject huoshan(Req r, String tail) {
        JsonObject sv = byId("small", r.q("video_id", r.q("group_id", "")));
        String vid = str(sv, "id");
        JsonObject o = ok();
        switch (tail) {
            case "video_list":
                List<JsonObject> all = all("small");
                JsonArray batch = new JsonArray();
                int start = STORE.nextBatch(4, all.size());
                for (int i = 0; i < 4; i++) {
                    batch.add(small(r, all.get((start + i) % all.size())));
                }
                return withData(o, obj("video_list", batch, "has_more", true));
            case "video_info":
            case "video":
                JsonObject v = byId("small", vid);
                if (v == null) {
                    return fail(0, "no video " + vid);
                }
                if ("video_info".equals(tail)) {
                    return withData(o, obj("video_list", array(small(r, v))));
                }
                String url = r.base() + "media/" + vid + ".wav";
                return withData(o, obj("video_id", vid, "status", "10", "poster_url", r.base() + "img/" + vid + ".png",
                        "video_duration", v.get("duration"), "video_list", array(obj("main_http_url", url,
                                "backup_http_url", url, "size", Media.wav().length, "vwidth", 720, "vheight", 1280, "url_expire", 0))));
            case "author":
                JsonObject a = byId("authors", r.q("user_id", ""));
                return a == null ? fail(0, "no author") : withData(o, user(r, a));
            case "author_video":
                long before = r.l("behot_time", 0);
                JsonArray list = new JsonArray();
                for (JsonObject s : list("small", "author", r.q("user_id", ""))) {
                    if (before <= 0 || s.get("time").getAsLong() < before) {
                        list.add(small(r, s));
                    }
                }
                return withData(o, obj("video_list", list, "has_more", false));
            case "action":
                if (byId("small", vid) == null) {
                    return fail(0, "no video " + vid);
                }
                String action = r.q("action", "digg");
                if ("digg".equals(action)) {
                    STORE.digg.add(vid);
                } else if ("undigg".equals(action)) {
                    STORE.digg.remove(vid);
                }
                JsonObject s = small(r, byId("small", vid));
                return withData(o, obj("action", action, "group_id", str(sv, "gid"), "digg_count", s.get("digg_count"), "user_digg", s.get("user_digg")));
            default:
                return null;
        }
    }

    private static JsonObject user(Req r, JsonObject a) {
        String id = str(a, "id");
        return obj("user_id", id, "name", str(a, "name"), "description", str(a, "desc"),
                "avatar", r.base() + "img/" + id + ".png", "avatar_url", r.base() + "img/" + id + ".png",
                "follow", STORE.follows.contains(id), "follow_count", list("small", "author", id).size(),
                "followers_count", STORE.follows.contains(id) ? 1 : 0, "target", "fv://Author?url=author/" + id,
                "home_page", r.base() + "page/author/" + id);
    }

    private static JsonObject small(Req r, JsonObject v) {
        String id = str(v, "id");
        JsonObject a = byId("authors", str(v, "author"));
        boolean digg = STORE.digg.contains(id);
        return obj("video_id", id, "group_id", str(v, "gid"), "item_id", str(v, "gid"), "title", str(v, "title"), "duration", v.get("duration"),
                "digg_count", v.get("likes").getAsInt() + (digg ? 1 : 0), "user_digg", digg ? 1 : 0,
                "comment_count", STORE.count(str(v, "gid")), "share_count", v.get("shares"), "behot_time", v.get("time"),
                "cover_image_list", array(obj("url", r.base() + "img/" + id + ".png")),
                "video_url", r.base() + "media/" + id + ".wav", "share_url", r.base() + "huoshan/video_info?video_id=" + id,
                "target", "fv://VideoShort?url=entity_md/" + id + "&video_id=" + id + "&ext=" + enc(obj("vID", id).toString()),
                "user_info", user(r, a));
    }

    // ---------------------------------------------------------------- users

    /**
     * login: signs the device in (see the top comment) and answers the user's info with a new
     * session; refused for a session not issued here or a token not made for the account uid names.
     */
    private static JsonObject login(Req r) {
        String token = r.q("token", r.q("mi_token", ""));
        String session = r.q("_session", STORE.sessionUser(token) != null ? token : "");
        String named = r.q("uid", r.q("mi_uid", ""));
        String account = named.startsWith("basemi_")
                ? new String(Base64.getDecoder().decode(named.substring("basemi_".length())), StandardCharsets.UTF_8) : named;
        String user;
        if (!session.isEmpty()) {
            user = STORE.sessionUser(session);
            if (user == null) {
                return fail(0, "session not issued here");
            }
        } else if (account.isEmpty()) {
            user = Store.GUEST;
        } else {
            String[] parts = token.split("\\.");
            if (parts.length != 4 || !"xmt".equals(parts[0]) || !parts[2].equals(account)) {
                return fail(0, "token not made for " + account);
            }
            user = account;
        }
        String issued = STORE.signIn(r.q("_devid", ""), user);
        return withData(ok(), obj("uid", user, "nick_name", user, "token", issued, "app_token", issued));
    }

    // ---------------------------------------------------------------- VIP (no purchase)

    private static JsonObject boss(Req r, String tail) {
        switch (tail) {
            case "home":
                return feed(r, "boss-home");
            case "meta":
                return withData(ok(), obj("token", "session-" + Store.USER.get(), "pcodes", pcodes().get("data")));
            case "products":
                JsonArray groups = new JsonArray();
                // pcode is one code or, as the app sends it, a JSON array of codes (["vip"])
                String want = r.q("pcode", null);
                for (String pcode : distinct(all(sSite.getAsJsonArray("products")), "pcode")) {
                    if (want != null && !(want.startsWith("[") ? JsonParser.parseString(want).getAsJsonArray().contains(new JsonPrimitive(pcode)) : want.equalsIgnoreCase(pcode))) {
                        continue;
                    }
                    JsonArray products = new JsonArray();
                    for (JsonObject p : list(sSite.getAsJsonArray("products"), "pcode", pcode)) {
                        products.add(obj("product_id", str(p, "pid"), "product_name", str(p, "name"),
                                "real_price", p.get("price").getAsString(), // in fen, as the app reads it
                                "cp_data", obj("days", p.get("days")).toString()));
                    }
                    groups.add(obj("name", pcode, "products", products));
                }
                return withData(ok(), groups);
            case "assets":
                // 2002 (token overdue) for a token this server did not hand out; its own tokens hold nothing
                return issuedHere(r) ? withData(ok(), obj("duetime", 0, "expires", 0)) : fail(2002, "no assets");
            case "order/create":
                return issuedHere(r) ? order(r) : fail(2002, "token not issued here");
            case "order/status":
                // 1: created, not paid (nothing is ever paid here)
                return STORE.orders.contains(r.q("order_id", "")) ? obj("result", 1, "msg", "ok", "status", 1)
                        : fail(0, "no order " + r.q("order_id", ""));
            case "order/record":
                return withData(ok(), obj("record", new JsonArray()));
            case "assets/sync":
                // nothing to sync (nothing was ever bought here); 2002 for a token not issued here
                return issuedHere(r) ? ok() : fail(2002, "token not issued here");
            default:
                return fail(0, "purchase not available");
        }
    }

    /** Whether the request's token is one that boss/meta handed out. */
    private static boolean issuedHere(Req r) {
        return r.q("token", "").startsWith("session-");
    }

    /** An order of the token's user for the first product of products=[{"id":pid,"quantity":1}], to pay through the billing service. */
    private static JsonObject order(Req r) {
        String user = r.q("token", "").substring("session-".length());
        JsonElement first = JsonParser.parseString(r.q("products", "[]")).getAsJsonArray().get(0);
        List<JsonObject> product = list(sSite.getAsJsonArray("products"), "pid", str(first.getAsJsonObject(), "id"));
        if (product.isEmpty()) {
            return fail(0, "no product " + first);
        }
        String id = "o" + System.nanoTime();
        STORE.orders.add(id);
        long now = System.currentTimeMillis();
        return withData(ok(), obj("order", array(obj("orderId", id, "orderDesc", str(product.get(0), "name"),
                "orderFee", product.get(0).get("price").getAsLong(), "createTime", String.valueOf(now),
                "expireTime", String.valueOf(now + 15 * 60 * 1000), "xiaomiId", user, "marketType", "vip",
                "sender", "stub", "senderSign", "", "msgId", id, "locale", "en_US", "region", "", "returnUrl", "", "notifyUrl", ""))));
    }

    // ---------------------------------------------------------------- cards and data helpers

    /** ajax?key=k1,k2: each key (a video id, or an AjaxKey link's map_key) gives that video's card now, with its ajax_key and play count. */
    private static JsonArray ajax(Req r) {
        JsonArray out = new JsonArray();
        for (String piece : r.q("key", "").split(",")) {
            String key = piece.contains("map_key=") ? piece.replaceAll(".*map_key=([^&]*).*", "$1") : piece.trim();
            JsonObject v = byId("long", key);
            if (v != null) {
                JsonObject card = cards(r, Arrays.asList(v), false).get(0).getAsJsonObject();
                card.addProperty("ajax_key", "fv://AjaxKey?map_key=" + key);
                card.addProperty("hint_top", STORE.playCount(key) + " plays");
                out.add(card);
            }
        }
        return out;
    }

    static JsonArray cards(Req r, List<JsonObject> items, boolean small) {
        JsonArray out = new JsonArray();
        for (JsonObject v : items) {
            String id = str(v, "id");
            if (v.has("author") || small) {
                JsonObject s = small(r, v);
                JsonObject a = s.getAsJsonObject("user_info");
                // the author row of a fast_video card: sub_title, image_url_1 and target_1
                out.add(obj("id", id, "title", str(v, "title"), "image_url", r.base() + "img/" + id + ".png",
                        "target", s.get("target").getAsString(), "group_id", str(v, "gid"), "user_id", str(a, "user_id"),
                        "author_id", str(a, "user_id"), "author_name", str(a, "name"), "like_count", s.get("digg_count"),
                        "comment_count", s.get("comment_count"), "share_count", s.get("share_count"),
                        "video_url", s.get("video_url"), "duration_text", v.get("duration").getAsInt() + "s",
                        "sub_title", str(a, "name"), "image_url_1", str(a, "avatar"), "target_1", str(a, "target"),
                        "follow", a.get("follow"), "feedback", feedback(v)));
            } else {
                out.add(obj("id", id, "title", str(v, "title"), "sub_title", str(v, "desc"), "type", "video",
                        "image_url", r.base() + "img/" + id + ".png", "category", str(v, "category"),
                        "hint_bottom", String.valueOf(v.get("score")),
                        "target", "fv://VideoLong?url=entity/" + id, "feedback", feedback(v), "desc", castOf(v)));
            }
        }
        return out;
    }

    /**
     * A card's dislike labels as the dislike dialog splits them (";"): two on its quality, then
     * "what：value" ones on its author and kind.
     */
    private static String feedback(JsonObject v) {
        JsonObject a = v.has("author") ? byId("authors", str(v, "author")) : null;
        return "Low quality;Seen it;" + (a != null ? "Block author：" + str(a, "name") + ";Not interested：" + str(a, "category")
                : "Not interested：" + str(v, "category") + ";Not interested：" + str(v, "genre"));
    }

    private static String castOf(JsonObject v) {
        List<String> cast = new ArrayList<>();
        for (JsonElement c : v.has("cast") ? v.getAsJsonArray("cast") : new JsonArray()) {
            cast.add(c.getAsString());
        }
        return String.join(", ", cast);
    }

    /** Related to a long video: long videos of its genre or category; to a small one: the other small videos, its author's first. */
    private static List<JsonObject> related(JsonObject v) {
        List<JsonObject> out = new ArrayList<>();
        if (v.has("author")) {
            out.addAll(list("small", "author", str(v, "author")));
            out.remove(v);
            for (JsonObject o : all("small")) {
                if (!str(o, "author").equals(str(v, "author"))) {
                    out.add(o);
                }
            }
            return out;
        }
        for (JsonObject o : all("long")) {
            if (!str(o, "id").equals(str(v, "id")) && (str(o, "genre").equals(str(v, "genre"))
                    || str(o, "category").equals(str(v, "category")))) {
                out.add(o);
            }
        }
        return out;
    }

    static List<JsonObject> findAll(String key) {
        String k = key.toLowerCase(Locale.ROOT);
        List<JsonObject> out = new ArrayList<>();
        for (String src : new String[]{"long", "small"}) {
            for (JsonObject v : all(src)) {
                String text = (str(v, "id") + " " + str(v, "title") + " " + str(v, "desc") + " " + str(v, "genre") + " "
                        + (v.has("cast") ? v.get("cast").toString() : "")).toLowerCase(Locale.ROOT);
                if (!k.isEmpty() && text.contains(k)) {
                    out.add(v);
                }
            }
        }
        return out;
    }

    static List<JsonObject> all(String src) {
        return all(sVideos.getAsJsonArray(src));
    }

    static List<JsonObject> all(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static List<JsonObject> list(String src, String key, String value) {
        return list(sVideos.getAsJsonArray(src), key, value);
    }

    private static List<JsonObject> list(JsonArray src, String key, String value) {
        return filterBy(all(src), key, value);
    }

    /** Keeps items whose key equals value; a null value keeps items that have the key at all. */
    static List<JsonObject> filterBy(List<JsonObject> items, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : items) {
            if (v.has(key) && (value == null || str(v, key).equalsIgnoreCase(value))) {
                out.add(v);
            }
        }
        return out;
    }

    /** A long or small video by its id, an episode id ("tv1_3") or a small video's group id. */
    static JsonObject video(String id) {
        String base = id.contains("_") ? id.substring(0, id.indexOf('_')) : id;
        JsonObject v = byId("long", base);
        return v != null ? v : byId("small", base);
    }

    static JsonObject byId(String src, String id) {
        for (JsonObject v : all(src)) {
            if (str(v, "id").equals(id) || str(v, "gid").equals(id)) {
                return v;
            }
        }
        return null;
    }

    private static Set<String> distinct(List<JsonObject> items, String key) {
        Set<String> out = new TreeSet<>();
        for (JsonObject v : items) {
            if (v.has(key)) {
                out.add(str(v, key));
            }
        }
        return out;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String firstString(JsonObject o, String... keys) {
        for (String k : keys) {
            if (o.has(k)) {
                return str(o, k);
            }
        }
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isString()) {
                return e.getValue().getAsString();
            }
        }
        return "";
    }

    static JsonObject ok() {
        return obj("result", 1, "msg", "ok");
    }

    static JsonObject fail(int code, String msg) {
        return obj("result", code, "msg", msg, "errMsg", msg);
    }

    static JsonObject withData(JsonObject o, Object data) {
        o.add("data", GSON.toJsonTree(data));
        return o;
    }

    static JsonObject merge(JsonObject o, JsonObject extra) {
        for (Map.Entry<String, JsonElement> e : extra.entrySet()) {
            o.add(e.getKey(), e.getValue().deepCopy());
        }
        return o;
    }

    private static final Gson GSON = new Gson();

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    static JsonArray array(Object... items) {
        JsonArray a = new JsonArray();
        for (Object o : items) {
            a.add(GSON.toJsonTree(o));
        }
        return a;
    }

    static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One request: its route (path after any prefix), prefix, query and form fields, and body. */
    static final class Req {
        final String method;
        final String route;
        final String prefix;
        final String host;
        final String body;
        final Map<String, String> params = new LinkedHashMap<>();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            host = ex.getRequestHeaders().getFirst("Host");
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
            }
            body = new String(buf.toByteArray(), StandardCharsets.UTF_8);
            parse(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(body);
            }
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            String pre = "/";
            while (!path.isEmpty() && !TOP.contains(path.split("/")[0])) {
                int cut = path.indexOf('/');
                pre += (cut < 0 ? path : path.substring(0, cut)) + "/";
                path = cut < 0 ? "" : path.substring(cut + 1);
            }
            route = path.isEmpty() ? null : path;
            prefix = pre;
        }

        private void parse(String q) throws IOException {
            if (q == null || q.isEmpty()) {
                return;
            }
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        String q(String name, String def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : v;
        }

        int i(String name, int def) {
            try {
                return Integer.parseInt(q(name, String.valueOf(def)));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        long l(String name, long def) {
            try {
                return Long.parseLong(q(name, String.valueOf(def)));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String base() {
            return "http://" + host + prefix;
        }

        /** Absolute link to path with this request's parameters, one of them replaced. */
        String link(String path, String key, String value) {
            Map<String, String> p = new LinkedHashMap<>(params);
            p.put(key, value);
            StringBuilder sb = new StringBuilder(base()).append(path);
            char sep = path.contains("?") ? '&' : '?';
            for (Map.Entry<String, String> e : p.entrySet()) {
                if (!path.contains(e.getKey() + "=")) {
                    sb.append(sep).append(enc(e.getKey())).append('=').append(enc(e.getValue()));
                    sep = '&';
                }
            }
            return sb.toString();
        }

        /** Filter selection from q=genre:drama-area:uk. */
        Map<String, String> filters() {
            Map<String, String> f = new LinkedHashMap<>();
            for (String pair : q("q", "").split("-")) {
                int c = pair.indexOf(':');
                if (c > 0) {
                    f.put(pair.substring(0, c), pair.substring(c + 1));
                }
            }
            return f;
        }
    }
}
