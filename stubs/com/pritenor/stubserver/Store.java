/*
 * Part of the content-server stand-in (see StubServer): what clients store while it runs, kept in
 * memory and read back (comments and replies, comment likes, follows, small-video diggs,
 * favourites, play records, play counts, feedback), and the sessions that login hands out. What a
 * user stores is kept apart per user: a request is from the user its device last signed in as
 * (USER, set per request), or from the guest.
 */
package com.pritenor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.AbstractList;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import static com.pritenor.stubserver.StubServer.fail;
import static com.pritenor.stubserver.StubServer.obj;
import static com.pritenor.stubserver.StubServer.ok;
import static com.pritenor.stubserver.StubServer.str;
import static com.pritenor.stubserver.StubServer.withData;

final class Store {
    private static final int PAGE = 10;
    static final String GUEST = "guest";
    /** The user the request being answered on this thread is from (StubServer.handle sets it). */
    static final ThreadLocal<String> USER = ThreadLocal.withInitial(() -> GUEST);
    /** thread id (vid, group_id or parent comment id) -> comments, newest first; comment ids are numbers (read as long) */
    private final Map<String, List<JsonObject>> comments = new ConcurrentHashMap<>();
    private final UserSet liked = new UserSet();
    final UserSet follows = new UserSet();
    final UserSet digg = new UserSet();
    final UserSet read = new UserSet();
    final UserList feedback = new UserList();
    private final PerUser<Map<String, JsonObject>> favouritesByUser = new PerUser<>(() -> Collections.synchronizedMap(new LinkedHashMap<String, JsonObject>()));
    private final PerUser<Map<String, JsonObject>> recordsByUser = new PerUser<>(() -> Collections.synchronizedMap(new LinkedHashMap<String, JsonObject>()));
    private final Map<String, Integer> plays = new ConcurrentHashMap<>();
    /** ids of the VIP orders created (none is ever paid) */
    final Set<String> orders = ConcurrentHashMap.newKeySet();
    /** session (the app_token login answers) -> user; device (_devid) -> the session it signed in with last */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> devices = new ConcurrentHashMap<>();
    private int seq;
    private int batch;

    synchronized void clear() {
        comments.clear();
        liked.values.clear();
        follows.values.clear();
        digg.values.clear();
        read.values.clear();
        feedback.values.clear();
        favouritesByUser.clear();
        recordsByUser.clear();
        plays.clear();
        orders.clear();
        sessions.clear();
        devices.clear();
        seq = 0;
        batch = 0;
    }

    /** A new session for the user, which the device's requests are from until it signs in again or out. */
    String signIn(String device, String user) {
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, user);
        if (!device.isEmpty()) {
            devices.put(device, session);
        }
        return session;
    }

    void signOut(String device) {
        String session = devices.remove(device);
        if (session != null) {
            sessions.remove(session);
        }
    }

    /** The user of a session issued here, or null. */
    String sessionUser(String session) {
        return sessions.get(session);
    }

    /** The user the device signed in as last, or the guest. */
    String userOf(String device) {
        String session = devices.get(device);
        String user = session == null ? null : sessions.get(session);
        return user == null ? GUEST : user;
    }

    /** One value per user, made on first use; each request reaches its own user's. */
    static final class PerUser<T> {
        private final Map<String, T> byUser = new ConcurrentHashMap<>();
        private final Supplier<T> make;

        PerUser(Supplier<T> make) {
            this.make = make;
        }

        T mine() {
            return byUser.computeIfAbsent(USER.get(), k -> make.get());
        }

        void clear() {
            byUser.clear();
        }
    }

    /** A set per user (follows, likes, diggs, read messages): each request sees its own user's. */
    static final class UserSet extends AbstractSet<String> {
        final PerUser<Set<String>> values = new PerUser<>(() -> Collections.synchronizedSet(new LinkedHashSet<String>()));

        private Set<String> mine() {
            return values.mine();
        }

        @Override
        public Iterator<String> iterator() {
            return mine().iterator();
        }

        @Override
        public int size() {
            return mine().size();
        }

        @Override
        public boolean contains(Object o) {
            return mine().contains(o);
        }

        @Override
        public boolean add(String s) {
            return mine().add(s);
        }

        @Override
        public boolean remove(Object o) {
            return mine().remove(o);
        }

        @Override
        public void clear() {
            mine().clear();
        }
    }

    /** A list per user (feedback): each request sees its own user's. */
    static final class UserList extends AbstractList<String> {
        final PerUser<List<String>> values = new PerUser<>(() -> new CopyOnWriteArrayList<String>());

        private List<String> mine() {
            return values.mine();
        }

        @Override
        public String get(int index) {
            return mine().get(index);
        }

        @Override
        public int size() {
            return mine().size();
        }

        @Override
        public void add(int index, String s) {
            mine().add(index, s);
        }

        @Override
        public String remove(int index) {
            return mine().remove(index);
        }

        @Override
        public void clear() {
            mine().clear();
        }
    }

    synchronized int nextBatch(int size, int total) {
        int start = batch;
        batch = (batch + size) % total;
        return start;
    }

    void played(String vid) {
        plays.merge(vid, 1, Integer::sum);
    }

    int playCount(String vid) {
        return plays.getOrDefault(vid, 0);
    }

    int count(String thread) {
        return thread(thread).size();
    }

    private List<JsonObject> thread(String id) {
        return comments.computeIfAbsent(id, k -> new CopyOnWriteArrayList<>());
    }

    Object comment(StubServer.Req r, String tail) {
        switch (tail) {
            case "get":
            case "get_sub":
                String id = "get".equals(tail) ? r.q("vid", r.q("group_id", "")) : r.q("comment_id", "");
                List<JsonObject> all = thread(id);
                boolean byPage = r.params.containsKey("page_no");
                int size = byPage ? PAGE : r.i("count", PAGE);
                int page = Math.max(1, r.i("page_no", 1));
                int from = byPage ? (page - 1) * size : Math.max(0, r.i("offset", 0));
                JsonArray part = new JsonArray();
                for (int i = from; i < Math.min(all.size(), from + size); i++) {
                    JsonObject c = view(all.get(i));
                    if (byPage) { // CoreApi's comment/get (page_no) reads "at" in milliseconds, SmallVideoApi's in seconds
                        c.addProperty("at", c.get("at").getAsLong() * 1000);
                    }
                    part.add(c);
                }
                return withData(ok(), obj("page_no", page, "page_size", size, "has_more", from + size < all.size(),
                        "all_comment_num", all.size(), "page_data", part, "hot_comment", new JsonArray(), "ban_comment", false));
            case "send":
            case "send_sub":
                JsonObject in = r.params.containsKey("text") || r.body.isEmpty() ? new JsonObject()
                        : JsonParser.parseString(r.body).getAsJsonObject();
                String text = r.q("text", str(in, "content"));
                if (text.trim().isEmpty()) {
                    return fail(0, "empty comment");
                }
                String parent = r.q("id", str(in, "comment_id"));
                String owner = parent.isEmpty() ? r.q("group_id", str(in, "vid")) : parent;
                JsonObject c;
                synchronized (this) {
                    c = obj("id", String.valueOf(900000 + ++seq), "vid", owner, "uid", USER.get(), "uname", GUEST.equals(USER.get()) ? "me" : USER.get(), "uicon", "",
                            "content", text, "at", System.currentTimeMillis() / 1000, "to_uid", r.q("reply_user_id", str(in, "to_user_id")),
                            "to_comment_id", r.q("reply_comment_id", ""));
                }
                thread(owner).add(0, c);
                if (!parent.isEmpty()) {
                    for (List<JsonObject> list : comments.values()) {
                        for (JsonObject p : list) {
                            if (str(p, "id").equals(parent)) {
                                p.addProperty("sub_num", count(parent));
                            }
                        }
                    }
                }
                JsonObject o = withData(ok(), view(c));
                o.getAsJsonObject("data").addProperty("text", text);
                long millis = c.get("at").getAsLong() * 1000;
                o.getAsJsonObject("data").addProperty("create_time", millis);
                o.getAsJsonObject("data").addProperty("at", millis); // in milliseconds, as comment/get's by page
                if (!r.q("group_id", "").isEmpty()) {
                    o.getAsJsonObject("data").addProperty("group_id", r.q("group_id", ""));
                }
                return o;
            case "send_like":
                String cid = r.q("comment_id", "");
                boolean like = r.params.containsKey("like") ? r.i("like", 1) == 1 : "digg".equals(r.q("action", "digg"));
                if (like) {
                    liked.add(cid);
                } else {
                    liked.remove(cid);
                }
                JsonObject likeOk = withData(ok(), obj("comment_id", cid, "user_digg", like ? 1 : 0, "digg_count", liked.contains(cid) ? 1 : 0));
                likeOk.addProperty("digg_count", liked.contains(cid) ? 1 : 0);
                return likeOk;
            case "del":
                String target = r.q("reply_id", r.q("id", ""));
                boolean removed = false;
                for (List<JsonObject> list : comments.values()) {
                    for (JsonObject p : list) {
                        if (str(p, "id").equals(target)) {
                            removed |= list.remove(p);
                        }
                    }
                }
                comments.remove(target);
                JsonObject del = removed ? withData(ok(), obj("ret", 0, "id", target)) : fail(0, "no comment " + target);
                del.addProperty("ret", removed ? 0 : 1);
                return del;
            default:
                return null;
        }
    }

    private JsonObject view(JsonObject c) {
        JsonObject v = c.deepCopy();
        String id = str(c, "id");
        v.addProperty("like_num", liked.contains(id) ? 1 : 0);
        v.addProperty("liked", liked.contains(id));
        v.addProperty("isPraised", liked.contains(id));
        v.addProperty("sub_num", count(id));
        return v;
    }

    /** Own comments as the message center's comment cards (its commenter, time in milliseconds), newest first. */
    JsonArray myComments() {
        List<JsonObject> mine = new ArrayList<>();
        for (List<JsonObject> list : comments.values()) {
            for (JsonObject c : list) {
                if (!USER.get().equals(str(c, "uid"))) {
                    continue;
                }
                mine.add(obj("card_type", "message_comment", "id", str(c, "id"), "timestamp", c.get("at").getAsLong() * 1000, "vid", str(c, "vid"),
                        "comment_id", str(c, "id"), "comment_content", str(c, "content"), "read_status", read.contains(str(c, "id")) ? 1 : 0,
                        "user_info", obj("uid", str(c, "uid"), "nickname", str(c, "uname"), "avatar", str(c, "uicon"))));
            }
        }
        mine.sort((a, b) -> Long.compare(Long.parseLong(str(b, "id")), Long.parseLong(str(a, "id"))));
        JsonArray out = new JsonArray();
        mine.forEach(out::add);
        return out;
    }

    /** GET bookmarks: the stored favourites; POST bookmarks {id, action}: action 1 adds, 0 removes (ids may be comma separated). */
    Object bookmarks(StubServer.Req r) {
        Map<String, JsonObject> favourites = favouritesByUser.mine();
        if ("POST".equals(r.method)) {
            JsonObject in = JsonParser.parseString(r.body).getAsJsonObject();
            for (String id : str(in, "id").split(",")) {
                JsonObject v = StubServer.video(id.trim());
                boolean mini = v != null && v.has("author");
                if (in.get("action").getAsInt() == 0) {
                    favourites.remove(id.trim());
                } else if (v != null) {
                    favourites.put(id.trim(), obj("eid", id.trim(), "title", str(v, "title"), "sub_title", str(v, "desc"),
                            "category", mini ? "mini" : str(v, "category"), "poster", r.base() + "img/" + id.trim() + ".png",
                            "score", v.get("score"), "total_num", v.get("episodes"), "update_num", v.get("episodes"),
                            "target", mini ? "fv://VideoShort?url=entity_md/" + id.trim() + "&video_id=" + id.trim()
                                    : "fv://VideoLong?url=entity/" + id.trim(), "save_time", System.currentTimeMillis()));
                } else {
                    return fail(0, "no video " + id);
                }
            }
            return ok();
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject f : favourites.values()) {
            // type short: the short videos only, long: the others, none: all
            if (r.q("type", "").isEmpty() || "short".equals(r.q("type", "")) == "mini".equals(str(f, "category"))) {
                list.add(f);
            }
        }
        return withData(ok(), list);
    }

    /** play_record: send_record stores the posted records by id, get_record pages them, del_record removes ids. */
    Object records(StubServer.Req r, String tail) {
        Map<String, JsonObject> records = recordsByUser.mine();
        switch (tail) {
            case "send_record":
                for (JsonElement e : JsonParser.parseString(r.body).getAsJsonArray()) {
                    JsonObject rec = e.getAsJsonObject();
                    String key = StubServer.firstString(rec, "video_id", "videoId", "eid", "vid", "video", "id");
                    records.remove(key);
                    records.put(key, rec);
                }
                return ok();
            case "del_record":
                for (JsonElement e : JsonParser.parseString(r.body).getAsJsonArray()) {
                    synchronized (records) {
                        records.values().removeIf(rec -> e.getAsString().equals(str(rec, "video")) || e.getAsString().equals(str(rec, "video_id")));
                    }
                }
                return ok();
            case "get_record":
                List<JsonObject> all = new ArrayList<>();
                synchronized (records) {
                    for (JsonObject rec : records.values()) {
                        JsonObject v = StubServer.video(str(rec, "video").isEmpty() ? str(rec, "video_id") : str(rec, "video"));
                        int type = v == null ? 0 : v.has("author") ? 2 : 1;
                        if (r.i("video_type", 0) == 0 || r.i("video_type", 0) == type) {
                            all.add(0, v == null ? rec : StubServer.merge(obj("user_id", r.q("uid", "guest"), "video_type", type,
                                    "title", str(v, "title"), "poster", r.base() + "img/" + str(v, "id") + ".png", "duration", v.get("duration"),
                                    "category", str(v, "category"), "sub_title", str(v, "desc"), "total_num", v.has("episodes") ? v.get("episodes") : 1), rec));
                        }
                    }
                }
                int page = Math.max(0, r.i("page_no", 0));
                List<JsonObject> part = all.subList(Math.min(all.size(), page * PAGE), Math.min(all.size(), (page + 1) * PAGE));
                JsonObject o = withData(ok(), part);
                o.addProperty("has_next", (page + 1) * PAGE < all.size());
                o.addProperty("total_count", all.size());
                o.addProperty("page_no", page);
                return o;
            default:
                return null;
        }
    }
}
