// Stand-in for the platform's API (api host under /1.0/, IP lookup host under /): state in memory, seeded from seed.json.
package com.quateno.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class ApiServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final JsonObject seed;
    /** Seed times are offsets in seconds from this moment. */
    private final long t0 = System.currentTimeMillis() / 1000;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> verified = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final JsonArray feedback = new JsonArray();
    private final Random random = new Random();
    private HttpServer http;

    public ApiServer() throws IOException {
        this(System.getProperty("lubo.seed", "stubs/server/seed.json"));
    }

    public ApiServer(String seedFile) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            users.put(u.get("phone").getAsString(), newUser(u));
        }
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[api] listening on http://127.0.0.1:" + server.getPort() + "/1.0/");
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The last SMS code issued to a phone (the log shows it too). */
    public String codeFor(String phone) {
        return codes.get(phone);
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String info) {
            super(info);
            this.code = code;
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] body = readAll(ex.getRequestBody());
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (path.startsWith("/1.0/")) {
                api(ex, path.substring(5), body);
            } else if (path.equals("/athena/oc/rest/getIP")) {
                JsonObject ip = new JsonObject();
                ip.addProperty("success", true);
                ip.addProperty("data", ex.getRemoteAddress().getAddress().getHostAddress());
                send(ex, "application/json; charset=utf-8", ip.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/")) {
                send(ex, "image/png", png(name));
            } else if (path.startsWith("/vod/")) {
                send(ex, "video/mp4", bytes(name, 64 * 1024));
            } else if (path.startsWith("/apk/")) {
                send(ex, "application/vnd.android.package-archive", bytes(name, 16 * 1024));
            } else if (files.containsKey(path)) {
                send(ex, "application/octet-stream", files.get(path));
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String api, byte[] body) throws IOException {
        String[] seg = api.split("/");
        String route = seg[0] + "/" + (seg.length > 1 ? seg[1] : "");
        Map<String, String> p = new HashMap<>();
        for (int i = 2; i + 1 < seg.length; i += 2) p.put(seg[i], URLDecoder.decode(seg[i + 1], "UTF-8"));
        form(ex.getRequestURI().getRawQuery(), p);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) form(new String(body, StandardCharsets.UTF_8), p);
        String token = ex.getRequestHeaders().getFirst("ACCESS-TOKEN");
        String host = "http://" + ex.getRequestHeaders().getFirst("Host");
        JsonObject env = new JsonObject();
        try {
            JsonObject user = token == null ? null : users.get(tokens.get(token));
            JsonElement result = route(ex, route, p, body, type, user, token, host);
            env.addProperty("status", true);
            env.addProperty("errorCode", 0);
            env.addProperty("info", "成功");
            env.add("result", result);
        } catch (Fail f) {
            env.addProperty("status", false);
            env.addProperty("errorCode", f.code);
            env.addProperty("info", f.getMessage());
        }
        String json = GSON.toJson(env).replace("{host}", host);
        send(ex, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement route(HttpExchange ex, String route, Map<String, String> p, byte[] body, String type,
                              JsonObject user, String token, String host) throws IOException {
        String phone = p.get("phone");
        switch (route) {
            // account
            case "public/getRegVerCode":
                if (users.containsKey(phone)) throw new Fail(1001, "该手机号已注册");
                return sendCode(phone);
            case "Public/getforgetCode":
                if (!users.containsKey(phone)) throw new Fail(1001, "该手机号未注册");
                return sendCode(phone);
            case "public/checkVerCode":
            case "Public/checkVerCode":
                checkCode(phone, p.get("verCode"));
                verified.add(phone);
                return str("验证成功");
            case "public/register": {
                if (users.containsKey(phone)) throw new Fail(1001, "该手机号已注册");
                if (!verified.remove(phone)) throw new Fail(1003, "请先验证手机号");
                JsonObject u = new JsonObject();
                u.addProperty("phone", phone);
                u.addProperty("password", p.get("password"));
                u.addProperty("name", "");
                u.addProperty("sex", 0);
                users.put(phone, newUser(u));
                System.out.println("[api] registered " + phone);
                return str("注册成功");
            }
            case "public/login": {
                JsonObject u = users.get(p.get("account"));
                if (u == null) throw new Fail(1001, "该手机号未注册");
                if (!u.get("password").getAsString().equals(p.get("password"))) throw new Fail(1002, "密码错误");
                return signIn(u, p.get("last_ip"));
            }
            case "Public/CodeLogin": {
                JsonObject u = users.get(phone);
                if (u == null) throw new Fail(1001, "该手机号未注册");
                checkCode(phone, p.get("verCode"));
                codes.remove(phone);
                return signIn(u, p.get("last_ip"));
            }
            case "Public/updatePwd":
                if (!users.containsKey(phone)) throw new Fail(1001, "该手机号未注册");
                if (!verified.remove(phone)) throw new Fail(1003, "请先验证手机号");
                users.get(phone).addProperty("password", p.get("password"));
                return null;
            case "Personal/modPassword": {
                JsonObject u = me(user);
                if (!u.get("password").getAsString().equals(p.get("password1"))) throw new Fail(1002, "原密码错误");
                u.addProperty("password", p.get("password"));
                return str("密码修改成功");
            }
            case "public/loginOut":
                me(user).addProperty("last_ip", p.get("ip"));
                tokens.remove(token);
                return str("已退出登录");
            case "personal/manage": {
                JsonObject info = me(user).getAsJsonObject("info");
                if (ex.getRequestMethod().equals("GET")) return info;
                for (String k : new String[]{"name", "id_card_num", "address", "sos_name", "sos_phone"}) {
                    info.addProperty(k, p.get(k));
                }
                info.addProperty("sex", p.get("sex").matches("\\d+") ? Integer.parseInt(p.get("sex")) : 0);
                return str("保存成功");
            }
            case "personal/modPortrait":
                me(user).getAsJsonObject("info").addProperty("portrait", p.get("portrait"));
                return str(p.get("portrait"));
            // news and feedback
            case "personal/getNewsList": {
                me(user);
                long after = Math.min(Long.parseLong(p.get("hasReadId")), Long.parseLong(p.get("waitReadId")));
                JsonArray list = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("news")) {
                    JsonObject n = e.getAsJsonObject();
                    if (n.get("id").getAsLong() > after) list.add(n);
                }
                return list;
            }
            case "personal/readNews": {
                JsonArray read = me(user).getAsJsonArray("read");
                JsonPrimitive id = new JsonPrimitive(Long.parseLong(p.get("id")));
                if (!read.contains(id)) read.add(id);
                return new JsonPrimitive(unread(user));
            }
            case "personal/getWaitReadNewsCount":
                return new JsonPrimitive(unread(me(user)));
            case "personal/opinion": {
                if (p.get("content") == null || p.get("content").trim().isEmpty()) throw new Fail(1004, "请填写反馈内容");
                JsonObject o = new JsonObject();
                for (String k : new String[]{"type", "content", "pic", "phone", "mobileInfo", "from"}) o.addProperty(k, p.get(k));
                o.addProperty("user", me(user).get("phone").getAsString());
                feedback.add(o);
                System.out.println("[api] feedback " + o);
                return str("提交成功");
            }
            case "public/uploadFile": {
                StringBuilder urls = new StringBuilder();
                for (Map.Entry<String, byte[]> part : multipart(type, body).entrySet()) {
                    String path = "/files/" + (files.size() + 1) + "-" + part.getKey();
                    files.put(path, part.getValue());
                    urls.append(urls.length() > 0 ? "," : "").append(host).append(path);
                }
                return str(urls.toString());
            }
            // public content
            case "Public/getBanners":
                return seed.get("banners");
            case "course/getCategory":
                return seed.get("categories");
            case "public/consult": {
                JsonArray list = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("information")) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    // milliseconds, as the screens format it (open-course times are seconds)
                    o.addProperty("create_time", (t0 + o.remove("time").getAsLong()) * 1000);
                    if (o.get("id").getAsLong() > Long.parseLong(p.get("infoId"))) list.add(o);
                }
                return list;
            }
            case "Public/checkUpdateNew": {
                JsonObject up = seed.getAsJsonObject("update");
                JsonObject info = new JsonObject();
                info.addProperty("status", up.get("versionCode").getAsInt() > Integer.parseInt(p.get("nowVersion")));
                info.addProperty("updateLog", up.get("updateLog").getAsString());
                info.addProperty("downloadPath", up.get("file").getAsString());
                return info;
            }
            // courses
            case "course/getCourse":
                return seed.get("courses");
            case "course/getClasses":
                return course(Long.parseLong(p.get("courseId"))).get("classes");
            case "course/getChapterList": {
                JsonArray list = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("chapters")) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    o.remove("sections");
                    list.add(o);
                }
                return list;
            }
            case "course/getSectionList": {
                JsonArray list = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("chapters")) {
                    for (JsonElement s : e.getAsJsonObject().getAsJsonArray("sections")) {
                        JsonObject o = section(s.getAsJsonObject());
                        o.add("pid", e.getAsJsonObject().get("id"));
                        list.add(o);
                    }
                }
                return list;
            }
            case "course/comment": {
                JsonArray list = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("comments")) {
                    if (e.getAsJsonObject().get("sectionId").getAsString().equals(p.get("sectionId"))) list.add(e);
                }
                return list;
            }
            case "course/getOCL": {
                JsonArray list = new JsonArray();
                long cate = Long.parseLong(p.get("cateId")), course = Long.parseLong(p.get("courseId"));
                for (JsonElement e : seed.getAsJsonArray("openCourses")) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    if (cate != 0 && o.get("cate_id").getAsLong() != cate) continue;
                    if (course != 0 && o.get("course_id").getAsLong() != course) continue;
                    JsonArray time = o.remove("time").getAsJsonArray();
                    long start = t0 + time.get(0).getAsLong(), end = t0 + time.get(1).getAsLong(), now = now();
                    o.addProperty("start_time", start);
                    o.addProperty("end_time", end);
                    o.addProperty("live_state", now < start ? "1" : now <= end ? "2" : "3");
                    list.add(o);
                }
                return list;
            }
            case "course/isCourseLive": {
                me(user);
                JsonArray list = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("enrol")) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    o.addProperty("isLive", isLive(o.get("courseId").getAsString()) ? "1" : "0");
                    list.add(o);
                }
                return list;
            }
            case "course/Agreement": {
                JsonObject u = me(user);
                String key = p.get("courseId") + "_" + p.get("classId");
                JsonObject a = new JsonObject();
                boolean signed = u.getAsJsonObject("signed").has(key);
                a.addProperty("isAgree", signed ? 1 : 0);
                a.addProperty("fileName", signed ? "" : agreement(u, key));
                return a;
            }
            case "course/dellAgreement": {
                JsonObject u = me(user);
                String key = p.get("courseId") + "_" + p.get("classId");
                if (!agreementName(u, key).equals(p.get("path"))) throw new Fail(2005, "协议不存在");
                files.remove("/" + p.get("path"));
                u.getAsJsonObject("signed").addProperty(key, now());
                return str("签署成功");
            }
            // videos and live
            case "video/getAliPlaySTS": {
                String who = user == null ? "guest" : user.get("phone").getAsString();
                // These keys are made up here from a hash of user, expiry and a random number,
                // whereas real STS credentials come from Alibaba Cloud's STS service.
                long expire = now() + 3600;
                String sig = sha256(who + ":" + expire + ":" + random.nextLong());
                JsonObject sts = new JsonObject();
                sts.addProperty("AccessKeyId", "STS." + sig.substring(0, 20));
                sts.addProperty("AccessKeySecret", sig.substring(20, 64));
                sts.addProperty("SecurityToken", Base64.getEncoder().encodeToString((who + ":" + expire + ":" + sig).getBytes(StandardCharsets.UTF_8)));
                return sts;
            }
            case "video/getTalkFunToken": {
                String who = me(user).get("phone").getAsString();
                long expire = now() + 7200;
                JsonObject ht = new JsonObject();
                ht.addProperty("token", p.get("cid") + "." + expire + "." + sha256(p.get("cid") + ":" + who + ":" + expire).substring(0, 32));
                return ht;
            }
            // question bank
            case "Sectionexam/getChapter": {
                me(user);
                JsonArray list = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("questionChapters")) {
                    JsonObject c = e.getAsJsonObject();
                    if (!c.get("class_id").getAsString().equals(p.get("id"))) continue;
                    JsonObject o = c.deepCopy();
                    int total = 0;
                    for (JsonElement s : o.getAsJsonArray("section")) {
                        int n = s.getAsJsonObject().remove("questions").getAsJsonArray().size();
                        s.getAsJsonObject().addProperty("question_count", n);
                        total += n;
                    }
                    o.addProperty("question_count", total);
                    list.add(o);
                }
                return list;
            }
            case "Sectionexam/questionList": {
                JsonObject u = me(user);
                int kind = Integer.parseInt(p.get("type"));
                JsonArray list = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("questionChapters")) {
                    JsonObject c = e.getAsJsonObject();
                    for (JsonElement s : c.getAsJsonArray("section")) {
                        for (JsonElement q : s.getAsJsonObject().getAsJsonArray("questions")) {
                            JsonElement qid = q.getAsJsonObject().get("id");
                            boolean take = kind == 1 ? s.getAsJsonObject().get("id").getAsString().equals(p.get("id"))
                                    : c.get("class_id").getAsString().equals(p.get("class_id"))
                                    && u.getAsJsonArray(kind == 2 ? "wrong" : "collect").contains(qid);
                            if (!take) continue;
                            JsonObject o = q.getAsJsonObject().deepCopy();
                            o.addProperty("collect", u.getAsJsonArray("collect").contains(qid));
                            list.add(o);
                        }
                    }
                }
                return list;
            }
            case "Sectionexam/collection": {
                JsonArray collect = me(user).getAsJsonArray("collect");
                JsonPrimitive qid = new JsonPrimitive(Long.parseLong(p.get("qid")));
                collect.remove(qid);
                if ("collect".equals(p.get("act"))) collect.add(qid);
                return null;
            }
            case "Sectionexam/getAnwser": {
                JsonObject u = me(user);
                JsonArray wrong = u.getAsJsonArray("wrong");
                JsonObject sent = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                for (JsonElement e : sent.getAsJsonArray("answer")) {
                    JsonObject a = e.getAsJsonObject();
                    u.getAsJsonObject("answers").add(a.get("id").getAsString(), a.get("answer"));
                    JsonPrimitive qid = new JsonPrimitive(a.get("id").getAsLong());
                    wrong.remove(qid);
                    if (!strings(a.getAsJsonArray("answer")).equals(strings(question(qid).getAsJsonArray("answer")))) {
                        wrong.add(qid);
                    }
                }
                return null;
            }
            default:
                throw new Fail(404, "未知接口 " + route);
        }
    }

    // ---- state helpers

    private JsonObject newUser(JsonObject u) {
        JsonObject user = new JsonObject();
        user.add("phone", u.get("phone"));
        user.add("password", u.remove("password"));
        JsonArray classes = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("enrol")) classes.add(e.getAsJsonObject().get("classId"));
        u.add("userClass", classes);
        user.add("info", u);
        for (String k : new String[]{"read", "collect", "wrong"}) user.add(k, new JsonArray());
        user.add("answers", new JsonObject());
        user.add("signed", new JsonObject());
        return user;
    }

    private static JsonObject me(JsonObject user) {
        if (user == null) throw new Fail(3003, "请先登录");
        return user;
    }

    private JsonElement sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[sms] " + phone + " code " + code);
        return str("验证码已发送");
    }

    private void checkCode(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) throw new Fail(1003, "验证码错误");
    }

    private JsonElement signIn(JsonObject u, String ip) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.get("phone").getAsString());
        u.addProperty("last_ip", ip);
        JsonObject t = new JsonObject();
        t.addProperty("token", token);
        String name = u.getAsJsonObject("info").get("name").getAsString();
        t.addProperty("userName", name.isEmpty() ? u.get("phone").getAsString() : name);
        return t;
    }

    private int unread(JsonObject u) {
        int n = 0;
        for (JsonElement e : seed.getAsJsonArray("news")) {
            if (!u.getAsJsonArray("read").contains(e.getAsJsonObject().get("id"))) n++;
        }
        return n;
    }

    /** The name of the agreement file for a user and one course class. */
    private static String agreementName(JsonObject u, String key) {
        return "agreement/" + key + "_" + u.get("phone").getAsString() + ".pdf";
    }

    /** The agreement file issued to a user for one course class, served until it is signed. */
    private String agreement(JsonObject u, String key) {
        String name = agreementName(u, key);
        if (!u.getAsJsonObject("signed").has(key)) {
            JsonObject a = seed.getAsJsonObject("agreement");
            files.put("/" + name, (a.get("title").getAsString() + "\n\n" + a.get("text").getAsString()).getBytes(StandardCharsets.UTF_8));
        }
        return name;
    }

    private JsonObject course(long id) {
        for (JsonElement e : seed.getAsJsonArray("courses")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        }
        throw new Fail(2005, "课程不存在");
    }

    private JsonObject question(JsonPrimitive qid) {
        for (JsonElement c : seed.getAsJsonArray("questionChapters")) {
            for (JsonElement s : c.getAsJsonObject().getAsJsonArray("section")) {
                for (JsonElement q : s.getAsJsonObject().getAsJsonArray("questions")) {
                    if (q.getAsJsonObject().get("id").equals(qid)) return q.getAsJsonObject();
                }
            }
        }
        throw new Fail(2005, "题目不存在");
    }

    private JsonObject section(JsonObject s) {
        JsonObject o = s.deepCopy();
        JsonArray live = (JsonArray) o.remove("live");
        long start = live == null ? 0 : t0 + live.get(0).getAsLong();
        boolean on = live != null && start <= now() && now() <= t0 + live.get(1).getAsLong();
        o.addProperty("startTime", start * 1000); // milliseconds: the catalogue compares it with Date().time
        o.addProperty("liveStatus", on ? "1" : "0");
        o.addProperty("course_id", live == null ? 0 : live.get(2).getAsInt());
        return o;
    }

    private boolean isLive(String courseId) {
        for (JsonElement c : seed.getAsJsonArray("chapters")) {
            if (!Arrays.asList(c.getAsJsonObject().get("pid").getAsString().split(",")).contains(courseId)) continue;
            for (JsonElement s : c.getAsJsonObject().getAsJsonArray("sections")) {
                if ("1".equals(section(s.getAsJsonObject()).get("liveStatus").getAsString())) return true;
            }
        }
        return false;
    }

    private long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JsonElement str(String s) {
        return new JsonPrimitive(s);
    }

    private static Set<String> strings(JsonArray a) {
        Set<String> set = new HashSet<>();
        for (JsonElement e : a) set.add(e.getAsString());
        return set;
    }

    // ---- HTTP helpers

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** The file parts of a multipart body, by file name (or part name). */
    private static Map<String, byte[]> multipart(String type, byte[] body) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (int at = all.indexOf(boundary); ; ) {
            int next = all.indexOf(boundary, at + boundary.length());
            if (next < 0) break;
            String part = all.substring(at + boundary.length() + 2, next - 2);
            int split = part.indexOf("\r\n\r\n");
            String head = part.substring(0, split);
            String key = head.contains("filename=\"") ? "filename=\"" : "name=\"";
            int from = head.indexOf(key) + key.length();
            String name = head.substring(from, head.indexOf('"', from)).replaceAll("[^A-Za-z0-9._-]", "_");
            parts.put(name, part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1));
            at = next;
        }
        return parts;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** A small PNG of one colour, taken from the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 160, 90);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A deterministic byte pattern standing in for a media or package file. */
    private static byte[] bytes(String name, int size) {
        byte[] data = new byte[size];
        int h = name.hashCode();
        for (int i = 0; i < size; i++) data[i] = (byte) (i * 31 + h);
        return data;
    }

    private static String sha256(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
