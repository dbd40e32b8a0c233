/*
 * Stand-in for the app's REST server (API host and login host in one): the endpoints of
 * qs.core.APIManager and sdk.social.HeHaManager that the app calls, plus the message centre's
 * notifications and the read-out of SMS codes for tests. Members, codes, tokens,
 * posts, comments, likes, notifications and uploaded files live in memory; places, tags, topics,
 * ads and configuration come from seed.json beside this file. Run alone, from the project folder:
 *   java -cp ~/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar stubs/server/com/pelraro/stub/server/StandInServer.java
 * (-Dstandin.host=ADDRESS picks the address; it listens on port 80 there.)
 */
package com.pelraro.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class StandInServer {
    static final String DATE = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    static final int PAGE = 20, ROWS = 10, TYPE_COMMENT = 1, TYPE_LIKE = 2;
    static final Gson GSON = new Gson();
    static HttpServer server;
    static String host;
    static JsonObject seed;

    static class Member {
        String id, area_code, mobile, password, username, profile_img = "", gender = "", created;
        boolean is_kol;
        List<String> groups = new ArrayList<>(), interest = new ArrayList<>();
    }
    static class Post { int id; String placeId, authorId, content, createdAt; List<String> tags; JsonArray images; Set<String> spam = new LinkedHashSet<>(); }
    static class Comment {
        int id = ++nextId, postId; String authorId, content, createdAt = now();
        Comment(int postId, String authorId, String content) { this.postId = postId; this.authorId = authorId; this.content = content; }
    }
    static class Like {
        int id = ++nextId; String type, userId, objectId, createdAt = now();
        Like(String type, String userId, String objectId) { this.type = type; this.userId = userId; this.objectId = objectId; }
    }
    static class Note {
        int id = ++nextId, type, postId; String toId, fromId, content, createdAt = now(); boolean read;
        Note(int type, Post p, String fromId, String content) { this.type = type; postId = p.id; toId = p.authorId; this.fromId = fromId; this.content = content; }
    }
    static class Fail extends RuntimeException {
        final int status; final String code;
        Fail(int status, String code, String detail) { super(detail); this.status = status; this.code = code; }
    }

    static final Map<String, Member> members = new LinkedHashMap<>();
    static final Map<String, String> tokens = new HashMap<>(), refreshTokens = new HashMap<>(), socialIds = new HashMap<>();
    static final Set<String> verified = new LinkedHashSet<>();
    static final Map<String, String> codes = new HashMap<>();
    static final Map<Integer, Post> posts = new LinkedHashMap<>();
    static final List<Comment> comments = new ArrayList<>();
    static final List<Like> likes = new ArrayList<>();
    static final List<Note> notes = new ArrayList<>();
    static final Map<String, byte[]> files = new HashMap<>();
    static final Random random = new Random();
    static int nextId = 1000;

    public static synchronized void start() {
        if (server != null) return;
        host = System.getProperty("standin.host", "localhost");
        try (Reader in = Files.newBufferedReader(Paths.get(System.getProperty("standin.seed", "stubs/server/seed.json")))) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
            for (Member m : GSON.fromJson(seed.get("members"), Member[].class)) members.put(m.id, m);
            server = HttpServer.create(new InetSocketAddress(host, 80), 50);
        } catch (BindException e) {
            return; // a stand-in already listens there (another class loader, or main)
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server: " + e, e);
        }
        server.createContext("/", StandInServer::handle);
        server.start();
    }

    public static void main(String[] args) {
        start();
        System.out.println("stand-in server on http://" + host + "/");
    }

    // ---- plumbing ------------------------------------------------------------------------------

    static class Req {
        String method;
        List<String> path = new ArrayList<>(), args = new ArrayList<>();
        Map<String, String> query = new HashMap<>(), form = new HashMap<>();
        Map<String, byte[]> blobs = new HashMap<>();
        HttpExchange ex;
        Member viewer;
        int status = 200;

        boolean is(String m, String pattern) {
            String[] p = pattern.split("/");
            if (!method.equals(m) || p.length != path.size()) return false;
            List<String> found = new ArrayList<>();
            for (int i = 0; i < p.length; i++) {
                if (p[i].equals("*")) found.add(path.get(i));
                else if (!p[i].equals(path.get(i))) return false;
            }
            args = found;
            return true;
        }
        String arg(int i) { return args.get(i); }
        String q(String k, String def) { return query.containsKey(k) ? query.get(k) : def; }
        int qi(String k, int def) { return query.containsKey(k) ? Integer.parseInt(query.get(k)) : def; }
        String f(String k) {
            if (!form.containsKey(k)) throw new Fail(400, "err_bad_request", "Missing " + k);
            return form.get(k);
        }
        Member me() {
            if (viewer == null) throw new Fail(401, "err_login_required", "Invalid access token");
            return viewer;
        }
    }

    static void handle(HttpExchange ex) {
        Object out;
        Req r = new Req();
        synchronized (StandInServer.class) {
            try {
                r.ex = ex;
                r.method = ex.getRequestMethod();
                for (String s : ex.getRequestURI().getPath().split("/")) if (!s.isEmpty()) r.path.add(s);
                parse(ex.getRequestURI().getRawQuery(), r.query);
                byte[] body = read(ex.getRequestBody());
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                if (type.startsWith("multipart/")) multipart(body, type.substring(type.indexOf("boundary=") + 9), r);
                else parse(new String(body, StandardCharsets.UTF_8), r.form);
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                if (auth != null && auth.startsWith("Bearer ")) r.viewer = members.get(tokens.get(auth.substring(7)));
                out = route(r);
            } catch (Fail f) {
                r.status = f.status;
                out = error(f.code, f.getMessage());
            } catch (Exception e) {
                r.status = 500;
                out = error("alert_service_unavailable", String.valueOf(e));
            }
        }
        try {
            byte[] bytes;
            if (out instanceof byte[]) {
                bytes = (byte[]) out;
                ex.getResponseHeaders().set("Content-Type", "image/jpeg");
            } else {
                bytes = GSON.toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            ex.sendResponseHeaders(r.status, bytes.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
        } catch (Exception ignored) {
            ex.close();
        }
    }

    static JsonObject error(String code, String detail) {
        return obj("errors", array(Arrays.asList(obj("code", code, "detail", detail))));
    }

    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    static void parse(String s, Map<String, String> into) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) into.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    /** Splits a multipart body; text parts go to form, parts with a filename to blobs. */
    static void multipart(byte[] body, String boundary, Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary.replace("\"", ""))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head), content = part.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            int n = headers.indexOf("name=\"");
            if (n < 0) continue;
            String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) r.blobs.put(name, bytes);
            else r.form.put(name, new String(bytes, StandardCharsets.UTF_8));
        }
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat(DATE, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    /** A JSON object from key, value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] != null) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonObject ok(Object... kv) {
        JsonObject o = obj(kv);
        o.addProperty("success", true);
        o.addProperty("status", "success");
        return o;
    }

    static <T> List<T> page(List<T> all, int offset, int limit) {
        int from = Math.min(Math.max(offset, 0), all.size());
        return all.subList(from, limit <= 0 ? all.size() : Math.min(all.size(), from + limit));
    }

    static JsonArray array(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    // ---- routes --------------------------------------------------------------------------------

    static Object route(Req r) {
        if (r.is("GET", "files/*")) {
            byte[] b = files.get(r.arg(0));
            if (b == null) throw new Fail(404, "err_not_found", "No such file");
            return b;
        }
        Object o = account(r);
        if (o == null) o = content(r);
        if (o == null) o = social(r);
        if (o == null) o = catalogue(r);
        if (o == null) throw new Fail(404, "err_not_found", "No route " + r.method + " /" + String.join("/", r.path));
        return o;
    }

    /** Login host: SMS codes, tokens, registration, login, logout, test helpers. */
    static Object account(Req r) {
        if (r.is("POST", "v1/oauth/verifyMobile") || r.is("POST", "v1/oauth/voiceCall")) {
            String key = r.f("area_code") + "-" + r.f("mobile");
            boolean registered = findMobile(r.f("area_code"), r.f("mobile")) != null;
            if (registered && !Boolean.parseBoolean(r.f("is_registered")))
                throw new Fail(400, "err_smscode_registered_mobile", "Mobile number registered before");
            if (!registered && Boolean.parseBoolean(r.f("is_registered")))
                throw new Fail(400, "err_smscode_not_registered_mobile", "User not registered before");
            codes.put(key, String.format("%06d", random.nextInt(1000000)));
            verified.remove(key);
            return ok();
        }
        if (r.is("POST", "v1/oauth/verifyCode")) {
            String key = r.f("area_code") + "-" + r.f("mobile");
            if (!r.f("verify_code").equals(codes.get(key))) throw new Fail(400, "err_smscode_verify", "Wrong verification code");
            codes.remove(key);
            verified.add(key);
            return ok();
        }
        if (r.is("POST", "v1/oauth/getCode")) {
            if (r.f("test_code").isEmpty()) throw new Fail(403, "err_bad_request", "Test code required");
            String key = r.f("area_code") + "-" + r.f("mobile");
            if (!codes.containsKey(key)) throw new Fail(404, "err_smscode_verify", "No code sent to this mobile");
            return ok("code", codes.get(key));
        }
        if (r.is("POST", "v1/auth/token")) {
            if (r.f("grant_type").equals("refresh_token")) {
                String id = refreshTokens.remove(r.f("refresh_token"));
                if (id == null || !members.containsKey(id)) throw new Fail(401, "err_login_required", "Invalid refresh token");
                return session(members.get(id), "heha");
            }
            r.f("client_id");
            r.f("client_secret");
            return obj("access_token", UUID.randomUUID().toString(), "token_type", "bearer");
        }
        if (r.is("POST", "v1/auth/heha/token")) {
            String area = r.f("area_code"), mobile = r.f("mobile"), key = area + "-" + mobile;
            Member m = findMobile(area, mobile);
            if (r.f("sign").equals("register")) {
                if (m != null) throw new Fail(400, "err_smscode_registered_mobile", "Mobile number registered before");
                if (!verified.remove(key)) throw new Fail(400, "err_smscode_verify", "Mobile number not verified");
                m = newMember("用户" + mobile.substring(Math.max(0, mobile.length() - 4)));
                m.area_code = area;
                m.mobile = mobile;
                m.password = r.f("password");
            } else {
                if (m == null) throw new Fail(400, "err_smscode_not_registered_mobile", "User not registered before");
                if (!r.f("password").equals(m.password)) throw new Fail(400, "err_login_password", "Wrong password");
            }
            return session(m, "heha");
        }
        if (r.is("POST", "v1/oauth/resetPassword")) {
            Member m = findMobile(r.f("area_code"), r.f("mobile"));
            if (m == null) throw new Fail(400, "err_smscode_not_registered_mobile", "User not registered before");
            if (!verified.remove(r.f("area_code") + "-" + r.f("mobile"))) throw new Fail(400, "err_smscode_verify", "Mobile number not verified");
            m.password = r.f("password");
            return session(m, "heha");
        }
        if (r.is("POST", "v1/auth/*/token")) {
            String openId = r.form.get("openid"), key = r.arg(0) + ":" + (openId != null ? openId : r.f("access_token"));
            boolean first = !socialIds.containsKey(key);
            if (first) socialIds.put(key, newMember(r.arg(0) + "用户" + (nextId + 1)).id);
            if (first) r.status = 201;
            return session(members.get(socialIds.get(key)), r.arg(0));
        }
        if (r.is("POST", "v1/auth/revoke")) {
            tokens.remove(r.f("token"));
            return ok();
        }
        return null;
    }

    static Member findMobile(String area, String mobile) {
        for (Member m : members.values()) if (mobile.equals(m.mobile) && area.equals(m.area_code)) return m;
        return null;
    }

    static Member newMember(String username) {
        Member m = new Member();
        m.id = String.valueOf(++nextId);
        m.username = username;
        m.created = now();
        members.put(m.id, m);
        return m;
    }

    static JsonObject session(Member m, String social) {
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        tokens.put(access, m.id);
        refreshTokens.put(refresh, m.id);
        return obj("social", social, "access_token", access, "uid", m.id, "token_type", "bearer", "refresh_token", refresh, "expires_in", 7200);
    }

    /** Posts, comments, uploads, notifications. */
    static Object content(Req r) {
        if (r.is("GET", "v1/posts")) {
            String place = r.query.get("place_id"), user = r.query.get("user_id"), tags = r.query.get("tags");
            List<Post> found = new ArrayList<>();
            for (Post p : posts.values())
                if ((place == null || place.equals(p.placeId)) && (user == null || user.equals(p.authorId))
                        && (tags == null || Arrays.stream(tags.split(",")).anyMatch(p.tags::contains)))
                    found.add(0, p);
            return obj("data", array(page(found, r.qi("offset", 0), r.qi("limit", r.qi("get", PAGE))).stream().map(p -> postJson(p, r.viewer)).collect(Collectors.toList())),
                    "total", found.size());
        }
        if (r.is("POST", "v1/posts")) {
            Member me = r.me();
            JsonObject in = JsonParser.parseString(r.f("post")).getAsJsonObject();
            Post p = new Post();
            p.id = ++nextId;
            p.authorId = me.id;
            p.placeId = in.has("target_id") ? in.get("target_id").getAsString() : null;
            if (p.placeId != null && place(p.placeId) == null) throw new Fail(400, "alert_place_required", "No such place " + p.placeId);
            p.content = in.has("content") ? in.get("content").getAsString() : "";
            p.images = r.form.containsKey("images") ? JsonParser.parseString(r.form.get("images")).getAsJsonArray() : new JsonArray();
            p.tags = r.form.containsKey("tags") ? GSON.fromJson(r.form.get("tags"), new TypeToken<List<String>>() {}.getType()) : new ArrayList<>();
            p.createdAt = now();
            posts.put(p.id, p);
            return ok("id", p.id);
        }
        if (r.is("GET", "v1/posts/*")) return postJson(post(r.arg(0)), r.viewer);
        if (r.is("DELETE", "v1/posts/*")) {
            Post p = post(r.arg(0));
            if (!p.authorId.equals(r.me().id)) throw new Fail(403, "err_bad_request", "Only the author may delete a post");
            posts.remove(p.id);
            return ok();
        }
        if (r.is("POST", "v1/posts/*/spam")) {
            post(r.arg(0)).spam.add(r.me().id);
            return ok();
        }
        if (r.is("GET", "v1/posts/*/comments")) {
            Post p = post(r.arg(0));
            List<Comment> found = comments.stream().filter(c -> c.postId == p.id).collect(Collectors.toList());
            Collections.reverse(found);
            return obj("data", array(page(found, r.qi("offset", 0), r.qi("limit", PAGE)).stream().map(c -> commentJson(c, r.viewer)).collect(Collectors.toList())),
                    "total", found.size());
        }
        if (r.is("POST", "v1/posts/*/comments")) {
            Post p = post(r.arg(0));
            Comment c = new Comment(p.id, r.me().id, r.f("comment"));
            comments.add(c);
            notify(TYPE_COMMENT, p, c.authorId, c.content);
            return ok("comment", commentJson(c, r.viewer));
        }
        if (r.is("POST", "v1/files/upload")) {
            r.me();
            byte[] b = r.blobs.get("uploadFile");
            if (b == null) throw new Fail(400, "err_bad_request", "Missing uploadFile");
            String key = UUID.randomUUID() + ".jpg";
            files.put(key, b);
            return obj("files", array(Arrays.asList(obj("Location", "http://" + host + "/files/" + key, "Bucket", "standin", "Key", key,
                    "ETag", Integer.toHexString(Arrays.hashCode(b)), "size", b.length))));
        }
        if (r.is("GET", "v1/qs/notifications/types/*")) {
            Member me = r.me();
            int type = Integer.parseInt(r.arg(0));
            List<Note> found = new ArrayList<>();
            for (Note n : notes) if (n.toId.equals(me.id) && n.type == type && posts.containsKey(n.postId)) found.add(0, n);
            List<Note> shown = page(found, r.qi("offset", 0), r.qi("limit", PAGE));
            JsonArray a = new JsonArray();
            for (Note n : shown) {
                a.add(obj("id", n.id, "type_id", n.type, "created_by", userJson(members.get(n.fromId), n.fromId, me), "content", n.content,
                        "target", postJson(posts.get(n.postId), me), "is_read", n.read, "created_at", n.createdAt, "createdAt", n.createdAt));
                n.read = true;
            }
            r.ex.getResponseHeaders().set("X-Total-Count", String.valueOf(found.size()));
            return a;
        }
        if (r.is("GET", "v1/qs/notifications/unread/count")) {
            Member me = r.me();
            return obj("total", notes.stream().filter(n -> n.toId.equals(me.id) && !n.read && posts.containsKey(n.postId)).count());
        }
        return null;
    }

    static void notify(int type, Post p, String fromId, String content) {
        if (!p.authorId.equals(fromId)) notes.add(new Note(type, p, fromId, content));
    }

    static Post post(String id) {
        Post p = id.matches("\\d+") ? posts.get(Integer.parseInt(id)) : null;
        if (p == null) throw new Fail(404, "err_not_found", "No such post " + id);
        return p;
    }

    static JsonObject postJson(Post p, Member viewer) {
        JsonObject place = p.placeId == null ? null : placeJson(place(p.placeId), null, null);
        return obj("id", p.id, "title", "", "target_id", p.placeId, "actionType", 0, "created_at", p.createdAt, "updated_by", p.authorId,
                "updated_at", p.createdAt, "place", place, "business_area", place == null ? null : place.get("business_area"),
                "is_liked_author", viewer != null && liked("members", viewer.id, p.authorId),
                "total_comments", comments.stream().filter(c -> c.postId == p.id).count(), "content", p.content, "tags", p.tags, "images", p.images,
                "created_by", userJson(members.get(p.authorId), p.authorId, viewer), "like", likeList(likesOf("posts", String.valueOf(p.id)), viewer, 0, -1, false));
    }

    static JsonObject commentJson(Comment c, Member viewer) {
        return obj("commentId", c.id, "id", String.valueOf(c.id), "content", c.content, "updated_by", c.authorId,
                "created_by", userJson(members.get(c.authorId), c.authorId, viewer), "created_at", c.createdAt, "postId", c.postId);
    }

    /** Likes on posts and members (a like on a member is a follow), member profiles and search. */
    static Object social(Req r) {
        if (r.is("POST", "v1/*/*/likes")) {
            Member me = r.me();
            String type = r.arg(0), id = r.arg(1);
            target(type, id);
            if (liked(type, me.id, id)) throw new Fail(409, "alert_liked_already", "Liked already");
            Like l = new Like(type, me.id, id);
            likes.add(l);
            if (type.equals("posts")) notify(TYPE_LIKE, post(id), me.id, "");
            return ok("like", likeJson(l, type.equals("members") ? members.get(id) : me, me));
        }
        if (r.is("DELETE", "v1/*/*/likes")) {
            Member me = r.me();
            target(r.arg(0), r.arg(1));
            if (!likes.removeIf(l -> l.type.equals(r.arg(0)) && l.objectId.equals(r.arg(1)) && l.userId.equals(me.id)))
                throw new Fail(404, "err_not_found", "Not liked");
            return ok();
        }
        if (r.is("GET", "v1/*/*/likes")) {
            target(r.arg(0), r.arg(1));
            return likeList(likesOf(r.arg(0), r.arg(1)), r.viewer, r.qi("offset", 0), r.qi("limit", PAGE), false);
        }
        if (r.is("GET", "v1/likes/members/*")) {
            String id = r.arg(0);
            return likeList(likes.stream().filter(l -> l.type.equals("members") && l.userId.equals(id)).collect(Collectors.toList()), r.viewer, 0, -1, true);
        }
        if (r.is("POST", "v1/members/check-with-mobile")) {
            boolean wanted = Boolean.parseBoolean(r.f("is_member"));
            JsonArray out = new JsonArray();
            for (JsonElement e : JsonParser.parseString(r.f("contacts")).getAsJsonArray()) {
                JsonObject c = JsonParser.parseString(e.getAsString()).getAsJsonObject();
                Member m = findMobile(c.get("areaCode").getAsString().replace("+", ""), c.get("phone").getAsString().replaceAll("[^0-9]", ""));
                if ((m != null) != wanted) continue;
                if (m != null) for (Map.Entry<String, JsonElement> u : userJson(m, m.id, r.viewer).entrySet()) c.add(u.getKey(), u.getValue());
                out.add(c);
            }
            return out;
        }
        if (r.is("GET", "v1/members/groups/*")) {
            List<JsonElement> found = new ArrayList<>();
            for (Member m : members.values()) {
                if (m.groups.contains(r.arg(0)))
                    found.add(obj("id", m.id, "username", m.username, "is_kol", m.is_kol, "created_at", m.created, "groups", m.groups, "profile_img", m.profile_img));
            }
            return array(page(found, 0, r.qi("limit", -1)));
        }
        if (r.is("GET", "v1/members")) {
            String kw = JsonParser.parseString(r.q("where", "{\"username\":{\"contains\":\"\"}}")).getAsJsonObject().getAsJsonObject("username").get("contains").getAsString().toLowerCase();
            Predicate<Member> match = m -> m.username != null && m.username.toLowerCase().contains(kw);
            List<Member> found = members.values().stream().filter(match).collect(Collectors.toList());
            return array(page(found, r.qi("skip", 0), r.qi("limit", -1)).stream().map(m -> userJson(m, m.id, r.viewer)).collect(Collectors.toList()));
        }
        if (r.is("GET", "v1/members/*")) return userJson(member(r.arg(0)), r.arg(0), r.viewer);
        if (r.is("PUT", "v1/members/*")) {
            Member m = member(r.arg(0));
            if (r.me() != m) throw new Fail(403, "err_bad_request", "Only the member may edit his profile");
            if (r.form.containsKey("username")) m.username = r.form.get("username");
            if (r.form.containsKey("gender")) m.gender = r.form.get("gender");
            if (r.form.containsKey("profile_img")) m.profile_img = r.form.get("profile_img");
            return userJson(m, m.id, m);
        }
        return null;
    }

    static Member member(String id) {
        Member m = members.get(id);
        if (m == null) throw new Fail(404, "err_not_found", "No such member " + id);
        return m;
    }

    static void target(String type, String id) {
        if (type.equals("posts")) post(id);
        else if (type.equals("members")) member(id);
        else throw new Fail(404, "err_not_found", "No such type " + type);
    }

    static boolean liked(String type, String userId, String objectId) {
        return likes.stream().anyMatch(l -> l.type.equals(type) && l.userId.equals(userId) && l.objectId.equals(objectId));
    }

    static List<Like> likesOf(String type, String objectId) {
        List<Like> found = new ArrayList<>();
        for (Like l : likes) if (l.type.equals(type) && l.objectId.equals(objectId)) found.add(0, l);
        return found;
    }

    /** LikeList; each like shows the liker, or the liked member when listing whom someone follows. */
    static JsonObject likeList(List<Like> all, Member viewer, int offset, int limit, boolean showObject) {
        return obj("likes", array(page(all, offset, limit).stream()
                        .map(l -> likeJson(l, members.get(showObject ? l.objectId : l.userId), viewer)).collect(Collectors.toList())),
                "total", all.size(), "count", all.size(), "is_liked", viewer != null && all.stream().anyMatch(l -> l.userId.equals(viewer.id)));
    }

    static JsonObject likeJson(Like l, Member shown, Member viewer) {
        return obj("id", l.id, "userId", l.userId, "objectId", l.objectId, "typeId", l.type.equals("posts") ? 1 : 2, "status", "active",
                "createdAt", l.createdAt, "updatedAt", l.createdAt, "user", userJson(shown, shown == null ? l.userId : shown.id, viewer));
    }

    static JsonObject userJson(Member m, String id, Member viewer) {
        if (m == null) return obj("id", id);
        return obj("id", id, "username", m.username, "display_name", m.username, "profile_img", m.profile_img, "is_kol", m.is_kol,
                "created", m.created, "area_code", m.area_code, "mobile", m.mobile, "gender", m.gender, "total_likes", likesOf("members", m.id).size(),
                "total_likes_other", likes.stream().filter(l -> l.type.equals("members") && l.userId.equals(m.id)).count(),
                "is_follow", viewer != null && liked("members", viewer.id, m.id), "qs", obj("interest", m.interest));
    }

    /** Seed-backed catalogue: places (with figures from posts), tags, topics, ads, configuration. */
    static Object catalogue(Req r) {
        if (r.is("GET", "v1/search/places")) {
            String lat = r.query.get("lat"), lng = r.query.get("long");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("places")) if (matches(e.getAsJsonObject(), r.q("q", ""))) found.add(placeJson(e.getAsJsonObject(), lat, lng));
            if (lat != null) found.sort((a, b) -> Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble()));
            return obj("docs", array(page(found, r.qi("start", 0), ROWS)), "numFound", found.size(), "start", r.qi("start", 0), "maxScore", 1.0);
        }
        if (r.is("GET", "v1/places/*")) {
            JsonObject p = place(r.arg(0));
            if (p == null) throw new Fail(404, "err_not_found", "No such place " + r.arg(0));
            return placeJson(p, r.query.get("lat"), r.query.get("long"));
        }
        if (r.is("GET", "v1/topics/*")) {
            for (JsonElement e : seed.getAsJsonArray("topics")) {
                JsonObject t = e.getAsJsonObject();
                if (!t.get("id").getAsString().equals(r.arg(0))) continue;
                List<String> tags = GSON.fromJson(t.get("tags"), new TypeToken<List<String>>() {}.getType());
                List<Post> found = posts.values().stream().filter(p -> p.tags.stream().anyMatch(tags::contains)).collect(Collectors.toList());
                return obj("name", t.get("name"), "tags", t.get("tags"), "total_posts", found.size(),
                        "total_likes", found.stream().mapToInt(p -> likesOf("posts", String.valueOf(p.id)).size()).sum());
            }
            throw new Fail(404, "err_not_found", "No such topic " + r.arg(0));
        }
        if (r.is("GET", "v1/search/tags") || r.is("GET", "v1.1/tags/list")) {
            String q = r.q("q", "name:"), kw = q.startsWith("name:") ? q.substring(5).toLowerCase() : q.toLowerCase();
            Set<String> recommended = new LinkedHashSet<>(GSON.fromJson(seed.get("recommended_tags"), new TypeToken<List<String>>() {}.getType()));
            Set<String> all = new LinkedHashSet<>(recommended);
            posts.values().forEach(p -> all.addAll(p.tags));
            List<JsonElement> docs = new ArrayList<>();
            for (String t : all) if (t.toLowerCase().contains(kw)) docs.add(obj("tag", t, "recommend", recommended.contains(t)));
            return obj("numFound", docs.size(), "start", r.qi("start", 0), "docs", array(page(docs, r.qi("start", 0), r.path.get(0).equals("v1.1") ? -1 : ROWS)));
        }
        if (r.is("GET", "v1/ads/home/banners") || r.is("GET", "v1/ads/discover/banners")) {
            return obj("ads", array(ads(r.path.get(2))), "rotate_time", seed.get("rotate_time"));
        }
        if (r.is("GET", "v1/ads/topic/main")) return obj("ads", seed.get("topics"));
        JsonObject config = seed.getAsJsonObject("configuration"), general = config.getAsJsonObject("general");
        if (r.is("GET", "v1/configuration/hehalife/app_version"))
            return pick(general, "aos_app_version", "aos_min_app_version", "aos_force_update_msg_sc", "aos_force_update_msg_tc", "aos_update_url");
        if (r.is("GET", "v1/configuration/*") && config.has(r.arg(0))) return config.get(r.arg(0));
        if (r.is("GET", "v1/hot/places")) return seed.get("hot_places");
        return null;
    }

    static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, from.get(k));
        return o;
    }

    static List<JsonObject> ads(String placement) {
        List<JsonObject> found = new ArrayList<>();
        String today = now().substring(0, 10);
        for (JsonElement e : seed.getAsJsonArray("ads")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("placement").getAsString().equals(placement)
                    && a.get("start_date").getAsString().compareTo(today) <= 0 && a.get("end_date").getAsString().compareTo(today) >= 0) found.add(a);
        }
        return found;
    }

    static JsonObject place(String id) {
        for (JsonElement e : seed.getAsJsonArray("places")) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** The q syntax of the search: terms joined by " AND "; name:, cat_facet:, area: or a bare name. */
    static boolean matches(JsonObject p, String q) {
        for (String term : q.split(" AND ")) {
            if (term.isEmpty()) continue;
            int colon = term.indexOf(':');
            String field = colon > 0 ? term.substring(0, colon) : "name", value = term.substring(colon + 1).toLowerCase();
            boolean ok;
            if (field.equals("cat_facet")) ok = p.get("category_id").getAsString().equals(value) || p.get("category").getAsString().toLowerCase().equals(value);
            else if (field.equals("area")) ok = p.get("area").getAsString().toLowerCase().equals(value);
            else ok = p.get("name").getAsString().toLowerCase().contains(value);
            if (!ok) return false;
        }
        return true;
    }

    static JsonObject placeJson(JsonObject seeded, String lat, String lng) {
        JsonObject o = seeded.deepCopy();
        String id = o.get("id").getAsString();
        List<Post> here = posts.values().stream().filter(p -> id.equals(p.placeId)).collect(Collectors.toList());
        Map<String, Integer> tagCounts = new LinkedHashMap<>();
        Set<String> creators = new LinkedHashSet<>();
        int likeCount = 0;
        for (Post p : here) {
            p.tags.forEach(t -> tagCounts.merge(t, 1, Integer::sum));
            creators.add(p.authorId);
            likeCount += likesOf("posts", String.valueOf(p.id)).size();
        }
        JsonArray tags = new JsonArray();
        tagCounts.forEach((t, n) -> tags.add(obj("name", t, "total", n)));
        o.add("tags", tags);
        o.addProperty("total_posts", here.size());
        o.addProperty("total_likes", likeCount);
        o.add("post_creators", array(creators.stream().map(c -> userJson(members.get(c), c, null)).collect(Collectors.toList())));
        o.addProperty("post_creators_total", creators.size());
        if (lat != null && lng != null) {
            JsonObject loc = o.getAsJsonArray("location").get(0).getAsJsonObject();
            o.addProperty("distance", km(Double.parseDouble(lat), Double.parseDouble(lng), loc.get("latitude").getAsDouble(), loc.get("longitude").getAsDouble()));
        }
        return o;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 6378.137 * 2 * Math.asin(Math.sqrt(a));
    }
}
