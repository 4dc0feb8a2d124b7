// Stands in for the app's backend: the domain logic and in-memory data of the local server (see StubServer).
// Rows are Gson JsonObjects named like the app's bean fields; keys starting with "_" are internal and never sent.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Part;
import stubserver.StubServer.Req;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stubserver.StubServer.GSON;

final class Backend {
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final long DAY = 86_400_000L;
    private final JsonObject seed;
    private final JsonObject version;
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String[]> sms = new HashMap<>();
    final Map<String, String> lastSms = new HashMap<>();
    private final Map<String, Long> fetched = new HashMap<>();
    private final Map<String, Object[]> files = new HashMap<>();
    private final SecureRandom rnd = new SecureRandom();
    private int seq = 10000;

    Backend() {
        seed = loadSeed();
        long now = now();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (!e.getValue().isJsonArray()) continue;
            List<JsonObject> rows = t(e.getKey());
            for (JsonElement el : e.getValue().getAsJsonArray()) {
                JsonObject row = el.getAsJsonObject();
                row.addProperty("_ct", now - DAY * (30 - rows.size()));
                row.addProperty("_ut", now - DAY);
                rows.add(row);
            }
        }
        version = seed.getAsJsonObject("version").deepCopy();
        for (JsonObject w : t("coursewares")) files.put("/files/cw" + i(w, "id") + "/" + s(w, "name"), new Object[]{"application/pdf", StubServer.pdf(s(w, "text"))});
    }

    /** seed.json from the class path (beside this class), else from the source tree when run from the project folder. */
    private static JsonObject loadSeed() {
        try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
            String text = in != null ? new String(in.readAllBytes(), UTF_8) : Files.readString(Path.of("stubs/server/stubserver/seed.json"));
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---------------------------------------------------------------- helpers

    private List<JsonObject> t(String name) { return tables.computeIfAbsent(name, k -> new ArrayList<>()); }

    private static <T> List<T> list(Stream<T> s) { return s.collect(Collectors.toCollection(ArrayList::new)); }

    private List<JsonObject> all(String table, Predicate<JsonObject> f) { return list(t(table).stream().filter(f)); }

    private JsonObject first(String table, Predicate<JsonObject> f) { return t(table).stream().filter(f).findFirst().orElse(null); }

    private JsonObject byId(String table, int id) { return first(table, r -> i(r, "id") == id); }

    private JsonObject add(String table, JsonObject row) {
        if (!row.has("id")) row.addProperty("id", ++seq);
        row.addProperty("_ct", now());
        row.addProperty("_ut", now());
        t(table).add(row);
        return row;
    }

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) j.add((String) kv[k], GSON.toJsonTree(kv[k + 1]));
        return j;
    }

    static String s(JsonObject j, String k) {
        JsonElement e = j == null ? null : j.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject j, String k) {
        String v = s(j, k);
        try {
            return v == null || v.isEmpty() ? 0 : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double d(JsonObject j, String k) { return j.has(k) && !j.get(k).isJsonNull() ? j.get(k).getAsDouble() : 0; }

    static long l(JsonObject j, String k) { return j.has(k) && !j.get(k).isJsonNull() ? j.get(k).getAsLong() : 0; }

    private static long now() { return System.currentTimeMillis(); }

    private static String fmt(long ms, boolean iso) { return (iso ? ISO : TIME).format(Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault())); }

    private static LocalDate day(long ms) { return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate(); }

    private static ApiError err(String msg) { return new ApiError(2, msg); }

    private static String enc(String name) { return URLEncoder.encode(name, UTF_8).replace("+", "%20"); }

    /** A row as sent: internal keys dropped, createTime/updateTime formatted (iso = api.md format a, else b). */
    private static JsonObject out(JsonObject row, boolean iso) {
        JsonObject j = new JsonObject();
        row.entrySet().forEach(e -> { if (!e.getKey().startsWith("_")) j.add(e.getKey(), e.getValue().deepCopy()); });
        if (row.has("_ct")) {
            j.addProperty("createTime", fmt(l(row, "_ct"), iso));
            j.addProperty("updateTime", fmt(l(row, "_ut"), iso));
        }
        return j;
    }

    private static <T> List<T> slice(List<T> items, int num, int size) {
        int from = Math.max(0, (num - 1) * Math.max(1, size));
        return from >= items.size() ? List.of() : items.subList(from, Math.min(items.size(), from + Math.max(1, size)));
    }

    private static JsonObject page(List<JsonObject> items, int num, int size) { return o("total", items.size(), "list", slice(items, num, size)); }

    private static Stream<Integer> ints(JsonArray a) { return StreamSupport.stream(a.spliterator(), false).map(JsonElement::getAsInt); }

    private static JsonObject page(List<JsonObject> items, Req r) { return page(items, r.i("pageNum", 1), r.i("pageSize", 12)); }

    /** Only page 1 carries the items, for lists the app does not page. */
    private static JsonObject firstPage(List<JsonObject> items, Req r) { return o("total", items.size(), "list", r.i("pageNum", 1) <= 1 ? items : List.of()); }

    private static boolean mine(JsonObject row, JsonObject u) { return u != null && i(row, "userId") == i(u, "id"); }

    // ---------------------------------------------------------------- users

    private JsonObject userOpt(Req r) {
        Integer id = r.token == null ? null : tokens.get(r.token);
        return id == null ? null : byId("users", id);
    }

    private JsonObject user(Req r) {
        JsonObject u = userOpt(r);
        if (u == null) throw new ApiError(1, "登录已失效，请重新登录");
        return u;
    }

    private JsonObject userByPhone(String phone) { return phone == null ? null : first("users", u -> phone.equals(s(u, "phoneNumber"))); }

    private JsonObject login(JsonObject u) {
        String tk = UUID.randomUUID().toString().replace("-", "");
        tokens.put(tk, i(u, "id"));
        return o("token", tk);
    }

    private void checkCode(String phone, String type, String code) {
        String[] c = sms.get(phone + "|" + type);
        if (c == null || Long.parseLong(c[1]) < now() || !c[0].equals(code)) throw err("验证码错误或已过期");
        sms.remove(phone + "|" + type);
    }

    private String newInviteCode() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789", code;
        do {
            StringBuilder sb = new StringBuilder();
            for (int k = 0; k < 6; k++) sb.append(chars.charAt(rnd.nextInt(chars.length())));
            code = sb.toString();
        } while (inviteOwner(code) != null);
        return code;
    }

    private JsonObject inviteOwner(String code) { return first("users", u -> code.equalsIgnoreCase(s(u, "inviteCode"))); }

    /** Seconds studied: the sum of the user's furthest positions, over all videos or those of one category. */
    private int studySeconds(JsonObject u, int jobId) {
        return t("progress").stream().filter(p -> mine(p, u))
                .filter(p -> jobId == 0 || i(byId("courses", i(p, "coursePackageId")), "jobId") == jobId)
                .mapToInt(p -> i(p, "maxProgressTime")).sum();
    }

    private List<JsonObject> ranked() {
        List<JsonObject> us = new ArrayList<>(t("users"));
        us.sort(Comparator.comparingInt((JsonObject u) -> -studySeconds(u, 0)).thenComparingInt(u -> i(u, "id")));
        return us;
    }

    private int commission(JsonObject u) { return (int) Math.round(t("commissions").stream().filter(c -> mine(c, u)).mapToDouble(c -> d(c, "commissionMoney")).sum()); }

    private JsonObject userOut(JsonObject u) {
        JsonObject j = out(u, false);
        JsonObject inviter = byId("users", i(u, "_inviter"));
        j.addProperty("maxProgressTime", studySeconds(u, 0));
        j.addProperty("ranking", String.valueOf(ranked().indexOf(u) + 1));
        j.addProperty("distributionCommission", commission(u));
        j.addProperty("inviteCodeOther", inviter == null ? "" : s(inviter, "inviteCode"));
        return j;
    }

    void addCoins(String phone, int coins) {
        JsonObject u = userByPhone(phone);
        if (u == null) throw new IllegalArgumentException("no user with phone " + phone);
        u.addProperty("coin", i(u, "coin") + coins);
    }

    private void charge(JsonObject u, int price) {
        if (i(u, "coin") < price) throw new ApiError(60, "积分不足，请先充值");
        u.addProperty("coin", i(u, "coin") - price);
    }

    // ---------------------------------------------------------------- courses

    private List<JsonObject> sections(int courseId) {
        List<JsonObject> l = all("sections", x -> i(x, "coursePackageId") == courseId);
        l.sort(Comparator.comparingInt(x -> i(x, "sort")));
        return l;
    }

    private boolean owns(JsonObject u, int courseId) { return first("purchases", p -> mine(p, u) && i(p, "coursePackageId") == courseId) != null; }

    private boolean marked(String table, JsonObject u, int courseId) { return first(table, x -> mine(x, u) && i(x, "coursePackageId") == courseId) != null; }

    private JsonObject progress(JsonObject u, String vid) { return first("progress", p -> mine(p, u) && vid.equals(s(p, "videoId"))); }

    private long latest(JsonObject u, int courseId) {
        return t("progress").stream().filter(p -> mine(p, u) && i(p, "coursePackageId") == courseId).mapToLong(p -> l(p, "_ut")).max().orElse(0);
    }

    /** A course package with every field any course bean reads (Course, CourseContentBean, CoursePackage, MyCourse/MyCollect). */
    private JsonObject courseOut(JsonObject c, JsonObject u, boolean iso) {
        int id = i(c, "id");
        JsonObject j = out(c, iso);
        List<JsonObject> secs = sections(id);
        int total = secs.stream().mapToInt(x -> i(x, "duration")).sum();
        int watched = u == null ? 0 : secs.stream().mapToInt(x -> {
            JsonObject p = progress(u, s(x, "videoId"));
            return p == null ? 0 : Math.min(i(p, "maxProgressTime"), i(x, "duration"));
        }).sum();
        long last = u == null ? 0 : latest(u, id);
        j.addProperty("type", i(c, "level"));
        j.addProperty("coverPath", s(c, "coverUrl"));
        j.addProperty("profilePath", s(c, "teacherIcoUrl"));
        j.addProperty("boolPay", i(c, "gold") == 0 || owns(u, id) ? 1 : 0);
        j.addProperty("boolCollect", marked("collects", u, id) ? 1 : 0);
        j.addProperty("boolMakeAppoint", marked("appoints", u, id) ? 1 : 0);
        j.addProperty("makeAppointNums", all("appoints", x -> i(x, "coursePackageId") == id).size());
        j.addProperty("gradeAmount", all("comments", x -> i(x, "courseId") == id).size());
        j.addProperty("durations", total);
        j.addProperty("duration", total);
        j.addProperty("scale", total == 0 ? 0 : watched * 100 / total);
        j.addProperty("latestTime", last == 0 ? null : fmt(last, false));
        for (String k : new String[]{"payType", "teachingGrade", "unlockSize", "unlockCount", "doubleUpper", "isInte", "boolMemberSee", "playLimit", "materialId"}) j.addProperty(k, 0);
        j.addProperty("overDate", "");
        return j;
    }

    private List<JsonObject> courses(Predicate<JsonObject> f, JsonObject u, boolean iso) {
        List<JsonObject> l = all("courses", f);
        l.sort(Comparator.comparingInt(c -> i(c, "sort")));
        return list(l.stream().map(c -> courseOut(c, u, iso)));
    }

    private JsonObject course(int id) {
        JsonObject c = byId("courses", id);
        if (c == null) throw err("课程不存在");
        return c;
    }

    /** A request filter: absent, "0" and "null" mean no filter. */
    private static boolean match(Req r, String key, JsonObject row, String field) {
        String v = r.s(key);
        return v == null || v.equals("0") || r.i(key, -1) == i(row, field);
    }

    private boolean nameMatch(JsonObject c, String name) {
        JsonObject major = byId("majors", i(c, "majorId"));
        return Stream.of(s(c, "name"), s(c, "subhead"), s(c, "teacherName"), s(major, "name")).anyMatch(v -> v != null && v.contains(name));
    }

    private JsonObject media(String vid) {
        JsonObject sec = first("sections", x -> vid.equals(s(x, "videoId")));
        if (sec != null) return sec;
        JsonObject q = first("questions", x -> vid.equals(s(x, "videoId")));
        return q == null ? null : o("videoId", vid, "duration", i(q, "videoDuration"), "coursePackageId", 0);
    }

    /** PlayBean (and LiveBean) for a section: the vid is the key for progress, the media is served by this server. */
    private JsonObject playOut(JsonObject sec) {
        String vid = s(sec, "videoId"), url = "{base}/media/" + vid + ".wav";
        JsonObject c = byId("courses", i(sec, "coursePackageId"));
        return o("vid", vid, "playURL", url, "duration", String.valueOf(i(sec, "duration")), "mediaType", c != null && i(c, "playType") == 3 ? "audio" : "video",
                "accessKeyId", "local-access-key", "accessKeySecret", "local-access-secret", "securityToken", "local-sts-token",
                "access_key", "local-live-key", "access_token", "local-live-token", "liveUrl", url, "liveVideoUrl", url, "miniprogramUrl", "", "playbackOutUrl", url);
    }

    private JsonObject fileOut(JsonObject w) {
        JsonObject j = out(w, false);
        j.remove("text");
        j.addProperty("path", "{base}/files/cw" + i(w, "id") + "/" + enc(s(w, "name")));
        return j;
    }

    private JsonObject bookOut(JsonObject b, boolean attachments) {
        JsonObject j = out(b, true);
        j.remove("attachments");
        if (attachments) j.add("commodityAttachementVOS", GSON.toJsonTree(attachments(b)));
        return j;
    }

    private List<JsonObject> attachments(JsonObject b) {
        List<JsonObject> l = new ArrayList<>();
        JsonArray a = b.has("attachments") ? b.getAsJsonArray("attachments") : new JsonArray();
        if (a.size() == 0) a.add(s(b, "fileUrl"));
        for (int k = 0; k < a.size(); k++) {
            String url = a.get(k).getAsString();
            l.add(o("id", i(b, "id") * 100 + k, "commodityId", i(b, "id"), "fileUrl", url, "filePath", url, "createTime", fmt(l(b, "_ct"), true), "updateTime", fmt(l(b, "_ut"), true)));
        }
        return l;
    }

    private JsonObject buyOut(JsonObject p, int goodsId) {
        String at = fmt(l(p, "_ct"), false);
        return o("id", i(p, "id"), "coursePackageId", goodsId, "userId", i(p, "userId"), "gold", i(p, "gold"), "buyTime", at, "createTime", at, "updateTime", at);
    }

    private JsonObject buyCourse(JsonObject u, JsonObject c, int price, String via) {
        if (owns(u, i(c, "id"))) throw err("您已购买该课程");
        charge(u, price);
        return add("purchases", o("userId", i(u, "id"), "coursePackageId", i(c, "id"), "gold", price, "via", via));
    }

    private JsonObject groupOut(JsonObject g) {
        JsonObject lead = byId("users", i(g, "_leader"));
        List<JsonObject> members = new ArrayList<>();
        for (JsonElement m : g.getAsJsonArray("_members")) {
            JsonObject mu = byId("users", m.getAsInt());
            members.add(o("id", m.getAsInt(), "userId", m.getAsInt(), "avatarUrl", s(mu, "avatarUrl"), "nickName", s(mu, "nickName"),
                    "coursePackageId", i(g, "coursePackageId"), "type", m.getAsInt() == i(g, "_leader") ? 1 : 0));
        }
        return o("id", i(g, "id"), "userId", i(lead, "id"), "avatarUrl", s(lead, "avatarUrl"), "nickName", s(lead, "nickName"),
                "needPersons", i(g, "needPersons"), "remainingTime", fmt(l(g, "_deadline"), false), "list", members);
    }

    private JsonObject address(JsonObject u, int id) {
        JsonObject a = first("addresses", x -> mine(x, u) && i(x, "id") == id);
        if (a == null) throw err("收货地址不存在");
        return a;
    }

    private void makeDefault(JsonObject u, JsonObject a) {
        t("addresses").stream().filter(x -> mine(x, u)).forEach(x -> x.addProperty("boolDefault", x == a ? 1 : 0));
    }

    // ---------------------------------------------------------------- question bank

    private List<JsonObject> questions(Predicate<JsonObject> f) {
        List<JsonObject> l = all("questions", f);
        l.sort(Comparator.comparingInt((JsonObject q) -> i(q, "chapterId")).thenComparingInt(q -> i(q, "sort")));
        return l;
    }

    private List<JsonObject> questionsById(Stream<Integer> ids) { return list(ids.distinct().map(id -> byId("questions", id)).filter(Objects::nonNull)); }

    private JsonObject exOut(JsonObject q, JsonObject u, JsonObject answers) {
        JsonObject j = out(q, false);
        j.remove("options");
        j.remove("videoDuration");
        String a = answers == null ? null : s(answers, s(q, "id"));
        j.addProperty("optionJson", GSON.toJson(q.get("options")));
        j.addProperty("userStandardAnswer", a == null || a.isEmpty() ? null : a);
        j.addProperty("boolCollec", first("qcollects", x -> mine(x, u) && i(x, "questionId") == i(q, "id")) != null ? 1 : 0);
        j.addProperty("description", "");
        return j;
    }

    /** BaseBeanList of questions; id and indexId name the saved answer record to resume (null = none). */
    private JsonObject exList(List<JsonObject> qs, JsonObject u, JsonObject rec) {
        JsonObject answers = rec == null ? null : rec.getAsJsonObject("_answers");
        return o("total", qs.size(), "list", list(qs.stream().map(q -> exOut(q, u, answers))),
                "id", rec == null ? null : s(rec, "id"), "indexId", rec == null ? null : String.valueOf(i(rec, "indexId")));
    }

    private JsonObject record(JsonObject u, String key) { return first("records", x -> mine(x, u) && key.equals(s(x, "_key"))); }

    private static Set<Integer> indices(String a) {
        Set<Integer> set = new TreeSet<>();
        Matcher m = Pattern.compile("\\d+").matcher(a == null ? "" : a);
        while (m.find()) set.add(Integer.parseInt(m.group()));
        return set;
    }

    private JsonObject chapterOut(JsonObject ch) {
        int id = i(ch, "id");
        String n = String.valueOf(all("questions", q -> i(q, "chapterId") == id).size());
        JsonObject j = out(ch, false);
        j.addProperty("sectionNum", n);
        j.addProperty("questionNum", n);
        j.addProperty("practiceNum", t("history").stream().filter(h -> i(h, "questionType") == 0 && i(h, "courseQuestionSectionId") == id).map(h -> i(h, "userId")).distinct().count());
        j.addProperty("updateTime", fmt(l(ch, "_ut"), true));
        return j;
    }

    private List<JsonObject> chapters(int jobId) {
        List<JsonObject> l = all("chapters", ch -> jobId == 0 || i(ch, "jobId") == jobId);
        l.sort(Comparator.comparingInt((JsonObject ch) -> i(ch, "jobId")).thenComparingInt(ch -> i(ch, "sort")));
        return l;
    }

    /** Error-book or collected entries of the user (table "errors" or "qcollects"). */
    private List<JsonObject> marks(String table, JsonObject u, Predicate<JsonObject> f) { return all(table, x -> mine(x, u) && f.test(x)); }

    private void addError(JsonObject u, JsonObject q, String qt) {
        JsonObject e = first("errors", x -> mine(x, u) && i(x, "questionId") == i(q, "id") && qt.equals(s(x, "qt")));
        if (e == null) add("errors", o("userId", i(u, "id"), "questionId", i(q, "id"), "jobId", i(q, "jobId"), "chapterId", i(q, "chapterId"), "qt", qt, "rights", 0));
        else {
            e.addProperty("rights", 0);
            e.addProperty("_ct", now());
        }
    }

    /** A right answer in a review session: after answerNum right reviews the question leaves the error book. */
    private void reviewedRight(JsonObject u, JsonObject q, String sec) {
        int need = Math.max(1, i(u, "answerNum"));
        for (JsonObject e : marks("errors", u, x -> i(x, "questionId") == i(q, "id"))) {
            e.addProperty("rights", i(e, "rights") + 1);
            if (i(e, "rights") >= need) t("errors").remove(e);
        }
        JsonObject exam = sec == null ? null : first("exams", x -> mine(x, u) && s(x, "id").equals(sec));
        if (exam != null) exam.getAsJsonArray("_wrong").remove(GSON.toJsonTree(i(q, "id")));
    }

    /** Grades a session from the stored standard answers and records it (resume record, error book, exam record, history). */
    private JsonObject submit(Req r, String qt) {
        JsonObject u = user(r);
        String sec = r.s("courseQuestionSectionId"), job = r.s("jobId");
        boolean review = "1".equals(r.s("boolErrorQuestion")), exam = qt.equals("4") || qt.equals("5");
        int right = 0, wrong = 0, blank = 0, score = 0, full = 0;
        JsonObject answers = new JsonObject();
        JsonArray wrongIds = new JsonArray();
        JsonElement vos = r.json.get("submitAnswerVos");
        for (JsonElement e : vos != null && vos.isJsonArray() ? vos.getAsJsonArray() : new JsonArray()) {
            JsonObject v = e.getAsJsonObject(), q = byId("questions", i(v, "questionId"));
            if (q == null) continue;
            String a = Objects.requireNonNullElse(s(v, "userAnswer"), "").trim();
            answers.addProperty(s(q, "id"), a);
            full += i(q, "score");
            if (job == null) job = s(q, "jobId");
            if (a.isEmpty()) blank++;
            else if (indices(a).equals(indices(s(q, "standardAnswer")))) {
                right++;
                score += i(q, "score");
                if (review) reviewedRight(u, q, sec);
            } else {
                wrong++;
                wrongIds.add(i(q, "id"));
                if (!review && !exam && !qt.equals("online")) addError(u, q, qt);
            }
        }
        int total = right + wrong + blank, fraction = full > 0 ? score : total == 0 ? 0 : Math.round(100f * right / total);
        String session = qt + ":" + (qt.equals("0") ? sec : job);
        String duration = r.s("duration");
        if (duration == null || duration.equals("0")) {
            long secs = Math.max(0, (now() - fetched.getOrDefault(i(u, "id") + "|" + session, now())) / 1000);
            duration = String.format("%02d:%02d", secs / 60, secs % 60);
        }
        if (!review) {
            String name = switch (qt) {
                case "0" -> s(byId("chapters", r.i("courseQuestionSectionId", 0)), "sectionName");
                case "2" -> "每日一练";
                case "3" -> "全部试题";
                case "4" -> "模拟考试";
                case "5" -> "考试";
                default -> s(byId("courses", i(u, "_online")), "name") + " 测评";
            };
            String key = qt.equals("2") ? "2:" + job + ":" + LocalDate.now() : qt.equals("3") ? "3:" + job : qt.equals("0") ? "0:" + sec : null;
            if (key != null) {
                JsonObject rec = record(u, key);
                if (rec == null) rec = add("records", o("userId", i(u, "id"), "_key", key, "_answers", new JsonObject(), "questionType", qt, "jobId", job, "sectionId", sec));
                JsonObject saved = rec.getAsJsonObject("_answers");
                answers.entrySet().forEach(en -> saved.add(en.getKey(), en.getValue()));
                rec.addProperty("indexId", r.i("indexId", 0));
                rec.addProperty("_ut", now());
            }
            if (exam) add("exams", o("userId", i(u, "id"), "jobId", job, "examType", qt.equals("4") ? "0" : "1", "sectionName", name, "fraction", fraction, "_wrong", wrongIds));
            add("history", o("userId", i(u, "id"), "questionType", qt.equals("online") ? 1 : Integer.parseInt(qt), "name", name, "fraction", fraction,
                    "courseQuestionSectionId", qt.equals("0") ? sec : null, "coursePackageId", qt.equals("online") ? i(u, "_online") : null, "jobId", job));
        }
        return o("fraction", fraction, "answerNum", right, "answerIncorrectlyNum", wrong, "unAnsweredNum", blank, "duration", duration);
    }

    // ---------------------------------------------------------------- study plans, payments

    private List<JsonObject> ownedCourses(JsonObject u) {
        return list(t("purchases").stream().filter(p -> mine(p, u)).map(p -> i(p, "coursePackageId")).distinct().map(id -> byId("courses", id)).filter(Objects::nonNull));
    }

    private JsonObject planOut(JsonObject p, JsonObject u) {
        JsonObject j = out(p, false);
        j.addProperty("endTime", fmt(l(p, "_end"), false));
        j.add("coursePackageList", GSON.toJsonTree(list(Stream.of(s(p, "coursePackageId").split(",")).map(id -> byId("courses", Integer.parseInt(id))).map(c -> courseOut(c, u, false)))));
        return j;
    }

    private JsonObject createOrder(Req r, String payType) {
        JsonObject u = user(r), plan = byId("rechargePlans", r.i("itemId", 0));
        if (plan == null) throw err("充值项不存在");
        String no = "R" + DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(LocalDateTime.now()) + (++seq);
        return add("orders", o("userId", i(u, "id"), "outTradeNo", no, "rechargeName", s(plan, "rechargeName"), "rechargePrice", d(plan, "rechargePrice"),
                "rechargeValue", i(plan, "rechargeValue"), "rechargeType", i(plan, "rechargeType"), "payMoneyTotal", (int) Math.round(d(plan, "rechargePrice")),
                "payType", payType, "status", "0", "remarks", ""));
    }

    private JsonObject order(String orderId) {
        JsonObject order = first("orders", x -> orderId.equals(s(x, "outTradeNo")) || orderId.equals(s(x, "id")));
        if (order == null) throw new IllegalArgumentException("no order " + orderId);
        return order;
    }

    void closeOrder(String orderId) {
        JsonObject order = order(orderId);
        if ("0".equals(s(order, "status"))) order.addProperty("status", "2");
    }

    void markOrderPaid(String orderId) {
        JsonObject order = order(orderId);
        if (!"0".equals(s(order, "status"))) return;
        order.addProperty("status", "1");
        order.addProperty("_ut", now());
        JsonObject u = byId("users", i(order, "userId")), inviter = byId("users", i(u, "_inviter"));
        u.addProperty("coin", i(u, "coin") + i(order, "rechargeValue"));
        if (inviter != null) add("commissions", o("userId", i(inviter, "id"), "sourceUserId", i(u, "id"), "nickName", s(u, "nickName"), "userRechargeOrderId", i(order, "id"),
                "level", 1, "status", 1, "rechargeMoney", (int) Math.round(d(order, "rechargePrice")),
                "commissionMoney", (float) (d(order, "rechargePrice") * seed.get("commissionRate").getAsDouble())));
    }

    void setVersion(int versionNo, String name, String content, boolean force) {
        version.addProperty("versionNo", versionNo);
        version.addProperty("versionName", name);
        version.addProperty("content", content);
        version.addProperty("status", force ? 1 : 0);
    }

    /** Files this server hosts: placeholder images, section media, H5 pages, courseware and uploads. Null = not a file. */
    Object[] file(String path) {
        if (path.startsWith("/img/")) return new Object[]{"image/png", StubServer.png(path)};
        if (path.startsWith("/media/")) {
            JsonObject m = media(path.substring(7).replaceFirst("\\.wav$", ""));
            return m == null ? null : new Object[]{"audio/wav", StubServer.wav(Math.min(i(m, "duration"), 900))};
        }
        if (path.startsWith("/h5/")) {
            String html = s(seed.getAsJsonObject("pages"), path.substring(4));
            return html == null ? null : new Object[]{"text/html; charset=utf-8", ("<html><body>" + html + "</body></html>").getBytes(UTF_8)};
        }
        return files.get(path);
    }

    // ---------------------------------------------------------------- routes

    void routes(Map<String, Function<Req, Object>> m) {
        // Accounts and profile
        m.put("POST /account/checkPhone", r -> o("result", userByPhone(r.s("phone")) != null ? 1 : 0));
        m.put("POST /sendSMS/sendByType", r -> {
            String phone = r.s("phoneNumber"), type = Objects.requireNonNullElse(r.s("smsType"), "0");
            if (phone == null) throw err("请输入手机号");
            JsonObject owner = userByPhone(phone), u = type.equals("2") ? user(r) : null;
            if (type.equals("0") && owner != null) throw err("该手机号已注册");
            if (type.equals("1") && owner == null) throw err("该手机号未注册");
            if (type.equals("2") && owner != null && owner != u) throw err("该手机号已被使用");
            String code = String.format("%06d", rnd.nextInt(1_000_000));
            sms.put(phone + "|" + type, new String[]{code, String.valueOf(now() + 10 * 60_000)});
            lastSms.put(phone, code);
            System.out.println("[stub-server] SMS to " + phone + " (type " + type + "): " + code);
            return new JsonObject();
        });
        m.put("POST /account/doRegister", r -> {
            String phone = r.s("phone");
            if (phone == null) throw err("请输入手机号");
            if (userByPhone(phone) != null) throw err("该手机号已注册");
            checkCode(phone, "0", r.s("verificationCode"));
            return login(add("users", o("phoneNumber", phone, "account", phone, "internationalCallingCode", "86", "nickName", "学员" + phone.substring(Math.max(0, phone.length() - 4)),
                    "avatarPath", "", "avatarUrl", "{base}/img/avatar-default.png", "coin", 0, "inviteCode", newInviteCode(), "answerNum", "1",
                    "openId", "0", "unionId", "0", "followWeixin", "0", "auroraId", "", "gender", 0, "birthday", "", "trueName", "", "email", "",
                    "majorIds", "", "boolBan", 0, "boolPay", 0, "boolQuestion", 0, "_inviter", 0)));
        });
        m.put("POST /account/doLoginByPhone", r -> {
            JsonObject u = userByPhone(r.s("phone"));
            if (u == null) throw err("该手机号未注册");
            checkCode(r.s("phone"), "1", r.s("verificationCode"));
            return login(u);
        });
        m.put("POST /userinfo/changePhone", r -> {
            JsonObject u = user(r), other = userByPhone(r.s("phone"));
            if (other != null && other != u) throw err("该手机号已被使用");
            checkCode(r.s("phone"), "2", r.s("verificationCode"));
            u.addProperty("phoneNumber", r.s("phone"));
            u.addProperty("account", r.s("phone"));
            return null;
        });
        m.put("GET /userinfo/getPersonalInfo", r -> userOut(user(r)));
        m.put("POST /userinfo/savePersonalInfo", r -> {
            JsonObject u = user(r);
            for (String k : new String[]{"avatarPath", "nickName", "answerNum", "openId", "unionId"}) if (r.s(k) != null) u.addProperty(k, r.s(k));
            if (r.s("avatarPath") != null) u.addProperty("avatarUrl", r.s("avatarPath"));
            u.addProperty("_ut", now());
            return null;
        });
        m.put("POST /userinfo/updateOrAddAuroraId", r -> {
            user(r).addProperty("auroraId", Objects.requireNonNullElse(r.s("auroraId"), ""));
            return "";
        });
        m.put("POST /userinfo/saveInviteCode", r -> {
            JsonObject u = user(r), inviter = r.s("inviteCode") == null ? null : inviteOwner(r.s("inviteCode"));
            if (inviter == null) throw err("邀请码不存在");
            if (inviter == u) throw err("不能填写自己的邀请码");
            if (i(u, "_inviter") != 0) throw err("已绑定邀请码");
            u.addProperty("_inviter", i(inviter, "id"));
            u.addProperty("_bind", now());
            return null;
        });
        m.put("POST /staticFile/upload", r -> {
            JsonObject u = userOpt(r);
            List<Part> parts = new ArrayList<>(r.files);
            parts.sort(Comparator.comparingInt(p -> p.name().replaceAll("\\D", "").isEmpty() ? 0 : Integer.parseInt(p.name().replaceAll("\\D", ""))));
            List<JsonObject> res = new ArrayList<>();
            for (Part p : parts) {
                int id = ++seq;
                files.put("/files/" + id + "/" + p.filename(), new Object[]{p.type(), p.data()});
                res.add(out(add("uploads", o("id", id, "name", p.filename(), "path", "{base}/files/" + id + "/" + enc(p.filename()), "courseId", 0, "userId", u == null ? 0 : i(u, "id"))), false));
            }
            return res;
        });
        m.put("POST /feedback/submitFeedBack", r -> {
            JsonObject u = userOpt(r);
            if (r.s("describe") == null) throw err("请填写反馈内容");
            add("feedback", o("userId", u == null ? 0 : i(u, "id"), "describe", r.s("describe"), "filePaths", Objects.requireNonNullElse(r.s("filePaths"), "")));
            return null;
        });

        // Catalog and home
        m.put("POST /major/bigList", r -> {
            List<JsonObject> l = all("categories", x -> true);
            l.sort(Comparator.comparingInt(x -> i(x, "sort")));
            return firstPage(list(l.stream().map(x -> out(x, false))), r);
        });
        m.put("POST /major/list", r -> firstPage(list(t("majors").stream().filter(x -> match(r, "jobId", x, "jobId")).map(x -> out(x, false))), r));
        m.put("POST /homePage/banner/list", r -> {
            List<JsonObject> l = all("banners", b -> r.s("bannerType") == null || r.i("bannerType", -1) == i(b, "bannerType"));
            l.sort(Comparator.comparingInt(b -> i(b, "sort")));
            return firstPage(list(l.stream().map(b -> out(b, false))), r);
        });
        m.put("POST /homePage/index", r -> {
            JsonObject u = userOpt(r), home = seed.getAsJsonObject("home").deepCopy();
            String[] keys = {"boutiqueCourses", "recommendCourses", "specialCourses", "freeCourses"};
            for (int k = 0; k < keys.length; k++) {
                int level = k + 1;
                home.add(keys[k], GSON.toJsonTree(courses(c -> i(c, "level") == level, u, false)));
            }
            home.add("commodityInfoList", GSON.toJsonTree(list(t("books").stream().map(b -> bookOut(b, false)))));
            String nowText = fmt(now(), false);
            home.add("noticeCourses", GSON.toJsonTree(courses(c -> i(c, "playType") == 2 && s(c, "startTime").compareTo(nowText) > 0, u, false)));
            return home;
        });
        m.put("POST /coursePackage/list", r -> {
            JsonObject u = userOpt(r);
            String name = r.s("name");
            if (name != null && u != null) {
                JsonObject h = first("searches", x -> mine(x, u) && name.equals(s(x, "search")));
                if (h == null) add("searches", o("userId", i(u, "id"), "search", name, "total", 1));
                else {
                    h.addProperty("total", i(h, "total") + 1);
                    h.addProperty("_ut", now());
                }
            }
            return page(courses(c -> match(r, "type", c, "level") && match(r, "playType", c, "playType") && match(r, "jobId", c, "jobId")
                    && match(r, "majorId", c, "majorId") && match(r, "liveType", c, "liveType") && (name == null || nameMatch(c, name)), u, false), r);
        });
        m.put("GET /search/getHistorySearch", r -> {
            JsonObject u = userOpt(r);
            List<JsonObject> l = all("searches", x -> mine(x, u));
            l.sort(Comparator.comparingLong(x -> -l(x, "_ut")));
            return page(list(l.stream().map(x -> out(x, false))), r);
        });
        m.put("POST /coursePackage/section/list", r -> {
            JsonObject c = byId("courses", r.i("id", 0));
            List<JsonObject> l = c == null ? List.of() : list(sections(i(c, "id")).stream().map(x -> {
                JsonObject j = out(x, true);
                j.addProperty("chapterId", 0);
                j.addProperty("coverPath", s(c, "coverUrl"));
                j.addProperty("filePath", "{base}/media/" + s(x, "videoId") + ".wav");
                j.addProperty("h5Link", "");
                j.addProperty("isH5", 0);
                j.addProperty("isFree", i(c, "gold") == 0 || i(x, "freeDuration") > 0 ? 1 : 0);
                return j;
            }));
            return page(l, r.i("pageNum", 1), r.i("pageSize", 30));
        });
        m.put("POST /coursePackage/getIntroduce", r -> {
            JsonObject c = course(r.i("id", 0));
            c.addProperty("playCount", i(c, "playCount") + 1);
            return courseOut(c, userOpt(r), false);
        });
        m.put("POST /coursePackage/freeSectionPlayInchapter", r -> {
            List<JsonObject> secs = sections(i(course(r.i("id", 0)), "id"));
            if (secs.isEmpty()) throw err("该课程暂无章节");
            return playOut(secs.stream().filter(x -> i(x, "freeDuration") > 0).findFirst().orElse(secs.get(0)));
        });
        m.put("POST /coursePackage/playSectionVideo", r -> {
            JsonObject sec = r.s("videoId") == null ? null : media(r.s("videoId"));
            if (sec == null) throw err("视频不存在");
            return playOut(sec);
        });
        m.put("GET /playVideo/get", r -> {
            JsonObject u = userOpt(r), p = u == null || r.s("videoId") == null ? null : progress(u, r.s("videoId"));
            return p == null ? o("videoId", r.s("videoId"), "playCurrentTime", 0, "maxProgressTime", 0) : out(p, false);
        });
        m.put("POST /playVideo/update", r -> {
            JsonObject u = userOpt(r), sec = r.s("videoId") == null ? null : media(r.s("videoId"));
            if (sec == null) throw err("视频不存在");
            if (u == null) return "";
            JsonObject p = progress(u, r.s("videoId"));
            if (p == null) p = add("progress", o("userId", i(u, "id"), "videoId", r.s("videoId"), "coursePackageId", i(sec, "coursePackageId"), "maxProgressTime", 0));
            int pos = Math.max(0, r.i("playCurrentTime", 0));
            p.addProperty("playCurrentTime", pos);
            p.addProperty("maxProgressTime", Math.max(pos, i(p, "maxProgressTime")));
            p.addProperty("_ut", now());
            return "";
        });
        m.put("POST /CollectWare/list", r -> list(t("coursewares").stream().filter(w -> i(w, "courseId") == r.i("coursePackageId", 0)).map(this::fileOut)));
        m.put("GET /CollectWare/get", r -> {
            JsonObject w = byId("coursewares", r.i("id", 0));
            if (w == null) throw err("课件不存在");
            return fileOut(w);
        });
        m.put("GET /collectNote/list", r -> {
            List<JsonObject> l = all("notes", x -> i(x, "courseId") == r.i("coursePackageId", 0));
            l.sort(Comparator.comparingLong(x -> -l(x, "_ct")));
            int size = Math.max(1, r.i("size", 12)), current = Math.max(1, r.i("current", 1));
            List<JsonObject> records = list(slice(l, current, size).stream().map(x -> {
                JsonObject j = out(x, false), a = byId("users", i(x, "userId"));
                j.addProperty("nickName", s(a, "nickName"));
                j.addProperty("avatarUrl", s(a, "avatarUrl"));
                return j;
            }));
            return o("records", records, "total", l.size(), "size", size, "current", current, "pages", (l.size() + size - 1) / size, "orders", List.of(),
                    "countId", "", "maxLimit", 0, "hitCount", false, "optimizeCountSql", true, "searchCount", true);
        });
        m.put("POST /collectNote/add", r -> {
            JsonObject u = user(r);
            if (r.s("content") == null) throw err("请输入笔记内容");
            add("notes", o("userId", i(u, "id"), "courseId", i(course(r.i("coursePackageId", 0)), "id"), "content", r.s("content"), "status", 0));
            return "";
        });
        m.put("POST /collectNote/delete", r -> {
            JsonObject u = user(r), n = byId("notes", r.i("id", 0));
            if (n == null || !mine(n, u)) throw err("只能删除自己的笔记");
            t("notes").remove(n);
            return "";
        });
        m.put("POST /comment/getCommentList", r -> {
            List<JsonObject> l = all("comments", x -> i(x, "courseId") == r.i("courseId", 0));
            l.sort(Comparator.comparingLong(x -> -l(x, "_ct")));
            return o("total", l.size(), "list", r.i("current", 1) > 1 ? List.of() : list(l.stream().map(x -> {
                JsonObject j = out(x, false), a = byId("users", i(x, "userId"));
                j.addProperty("userName", s(a, "nickName"));
                j.addProperty("userProfile", s(a, "avatarUrl"));
                j.addProperty("isVip", 0);
                return j;
            })));
        });
        m.put("POST /comment/sendComment", r -> {
            JsonObject u = user(r);
            if (r.s("content") == null) throw err("请输入评论内容");
            add("comments", o("userId", i(u, "id"), "courseId", i(course(r.i("courseId", 0)), "id"), "content", r.s("content")));
            return "";
        });
        for (String[] k : new String[][]{{"POST /collec/bool", "collects", "boolCollect"}, {"POST /makeAppoint/bool", "appoints", "boolMakeAppoint"}}) {
            m.put(k[0], r -> {
                JsonObject u = user(r), c = course(r.i("coursePackageId", 0));
                t(k[1]).removeIf(x -> mine(x, u) && i(x, "coursePackageId") == i(c, "id"));
                if (r.i(k[2], 0) == 1) add(k[1], o("userId", i(u, "id"), "coursePackageId", i(c, "id")));
                return "";
            });
        }
        m.put("POST /userinfo/my/collect", r -> {
            JsonObject u = user(r);
            List<JsonObject> l = all("collects", x -> mine(x, u));
            l.sort(Comparator.comparingLong(x -> -l(x, "_ct")));
            return page(list(l.stream().map(x -> byId("courses", i(x, "coursePackageId"))).filter(c -> c != null && match(r, "playType", c, "playType")).map(c -> courseOut(c, u, true))), r);
        });
        m.put("POST /userinfo/my/course", r -> {
            JsonObject u = user(r);
            List<JsonObject> l = list(ownedCourses(u).stream().filter(c -> match(r, "playType", c, "playType") && match(r, "jobId", c, "jobId")));
            l.sort(Comparator.comparingLong((JsonObject c) -> -latest(u, i(c, "id")))
                    .thenComparingLong(c -> -l(first("purchases", p -> mine(p, u) && i(p, "coursePackageId") == i(c, "id")), "_ct")));
            return page(list(l.stream().map(c -> courseOut(c, u, false))), r);
        });

        // Seckill, group buy, books, purchase
        m.put("POST /coursePackage/secondKillTime/list", r -> {
            LocalTime now = LocalTime.now();
            return firstPage(list(t("killTimes").stream().map(k -> {
                JsonObject j = out(k, false);
                LocalTime from = LocalTime.parse(s(k, "startTime")), to = LocalTime.parse(s(k, "endTime"));
                j.addProperty("title", now.isBefore(from) ? "即将开始" : now.isBefore(to) ? "抢购中" : "已结束");
                return j;
            })), r);
        });
        m.put("POST /coursePackage/secondKillCourse/list", r -> {
            JsonObject slot = first("killTimes", k -> s(k, "startTime").equals(r.s("startTime")));
            return page(slot == null ? List.of() : courses(c -> i(c, "level") == 5 && i(c, "killTimeId") == i(slot, "id"), userOpt(r), false), r);
        });
        m.put("POST /group/groupPerson", r -> page(list(t("groups").stream()
                .filter(g -> i(g, "coursePackageId") == r.i("id", 0) && i(g, "needPersons") > 0 && l(g, "_deadline") > now()).map(this::groupOut)), r));
        m.put("POST /userBuyCourseRecord/goldBuyGoods", r -> {
            JsonObject u = user(r);
            if (r.i("type", 0) != 3) {
                JsonObject c = course(r.i("id", 0));
                return buyOut(buyCourse(u, c, i(c, "level") == 5 ? i(c, "seckillGold") : i(c, "gold"), "buy"), i(c, "id"));
            }
            JsonObject b = byId("books", r.i("id", 0));
            if (b == null) throw err("图书不存在");
            if (i(b, "stock") <= 0) throw err("库存不足");
            JsonObject a = r.s("receiveInfoId") != null ? address(u, r.i("receiveInfoId", 0)) : first("addresses", x -> mine(x, u) && i(x, "boolDefault") == 1);
            if (a == null) throw err("请先添加收货地址");
            charge(u, i(b, "coinPrice"));
            b.addProperty("stock", i(b, "stock") - 1);
            b.addProperty("orderCount", i(b, "orderCount") + 1);
            JsonObject order = add("bookOrders", o("userId", i(u, "id"), "commodityInfoId", i(b, "id"), "name", s(b, "name"), "payTotal", i(b, "coinPrice"), "gold", i(b, "coinPrice"),
                    "payType", "0", "receiveName", s(a, "receiveName"), "receivePhone", s(a, "receivePhone"), "receiveAddress", s(a, "receiveArea") + " " + s(a, "receiveAddress"), "remarks", ""));
            return buyOut(order, i(b, "id"));
        });
        m.put("POST /userBuyCourseRecord/createGroup", r -> {
            JsonObject u = user(r), c = course(r.i("coursePackageId", 0));
            JsonObject p = buyCourse(u, c, i(c, "groupGold"), "group");
            JsonArray members = new JsonArray();
            members.add(i(u, "id"));
            add("groups", o("coursePackageId", i(c, "id"), "needPersons", Math.max(0, i(c, "groupWorkNums") - 1), "_leader", i(u, "id"), "_members", members, "_deadline", now() + DAY));
            return buyOut(p, i(c, "id"));
        });
        m.put("POST /userBuyCourseRecord/joinGroup", r -> {
            JsonObject u = user(r), c = course(r.i("coursePackageId", 0)), g = byId("groups", r.i("userId", 0));
            if (g == null || i(g, "coursePackageId") != i(c, "id") || i(g, "needPersons") <= 0 || l(g, "_deadline") <= now()) throw err("该团已结束");
            if (g.getAsJsonArray("_members").contains(GSON.toJsonTree(i(u, "id")))) throw err("您已在该团中");
            JsonObject p = buyCourse(u, c, i(c, "groupGold"), "group");
            g.getAsJsonArray("_members").add(i(u, "id"));
            g.addProperty("needPersons", i(g, "needPersons") - 1);
            return buyOut(p, i(c, "id"));
        });
        m.put("POST /commodityInfo/list", r -> {
            List<JsonObject> l = all("books", b -> true);
            l.sort(Comparator.comparingInt(b -> i(b, "sort")));
            return page(list(l.stream().map(b -> bookOut(b, false))), r);
        });
        m.put("POST /commodityInfo/getIntroduce", r -> {
            JsonObject b = byId("books", r.i("id", 0));
            if (b == null) throw err("图书不存在");
            return bookOut(b, true);
        });
        m.put("POST /userinfo/my/goods", r -> {
            JsonObject u = user(r);
            List<JsonObject> l = all("bookOrders", x -> mine(x, u));
            l.sort(Comparator.comparingLong(x -> -l(x, "_ct")));
            return page(list(l.stream().map(x -> {
                JsonObject j = out(x, false);
                j.add("commodityAttachementVOS", GSON.toJsonTree(attachments(byId("books", i(x, "commodityInfoId")))));
                return j;
            })), r);
        });

        // Addresses
        m.put("GET /userReceiveInfo/list", r -> {
            JsonObject u = user(r);
            List<JsonObject> l = all("addresses", x -> mine(x, u));
            l.sort(Comparator.comparingInt((JsonObject x) -> -i(x, "boolDefault")).thenComparingLong(x -> l(x, "_ct")));
            return firstPage(list(l.stream().map(x -> out(x, false))), r);
        });
        m.put("POST /userReceiveInfo/saveOrUpdate", r -> {
            JsonObject u = user(r);
            JsonObject a = r.s("id") != null ? address(u, r.i("id", 0)) : add("addresses", o("userId", i(u, "id"), "boolDefault", 0));
            for (String k : new String[]{"receiveName", "receivePhone", "receiveArea", "receiveAddress"}) a.addProperty(k, Objects.requireNonNullElse(r.s(k), ""));
            a.addProperty("_ut", now());
            if (r.i("boolDefault", 0) == 1 || all("addresses", x -> mine(x, u)).size() == 1) makeDefault(u, a);
            return null;
        });
        m.put("GET /userReceiveInfo/setDefault", r -> {
            JsonObject u = user(r);
            makeDefault(u, address(u, r.i("id", 0)));
            return null;
        });
        m.put("GET /userReceiveInfo/remove", r -> {
            JsonObject u = user(r);
            t("addresses").remove(address(u, r.i("id", 0)));
            return null;
        });

        // Question bank
        Function<Req, Object> chapterList = r -> page(list(chapters(r.i("jobId", 0)).stream().map(this::chapterOut)), r);
        m.put("GET /makeQuestion/chapterExercise/list", chapterList);
        m.put("POST /makeQuestion/chapterExercise/list", chapterList);
        m.put("POST /makeQuestion/chapterExercise/question/get", r -> {
            JsonObject u = user(r);
            int id = r.i("id", 0);
            fetched.put(i(u, "id") + "|0:" + id, now());
            return exList(questions(q -> i(q, "chapterId") == id), u, record(u, "0:" + id));
        });
        m.put("POST /makeQuestion/chapterExercise/question/submit", r -> submit(r, "0"));
        m.put("GET /makeQuestion/everyDate/question/get", r -> {
            JsonObject u = user(r);
            String qt = String.valueOf(r.s("questionType")), job = r.s("jobId");
            List<JsonObject> pool = questions(q -> job == null || s(q, "jobId").equals(job));
            fetched.put(i(u, "id") + "|" + qt + ":" + job, now());
            switch (qt) {
                case "2" -> {
                    JsonObject plan = first("plans", p -> mine(p, u));
                    int n = plan != null ? i(plan, "makeNum") : seed.get("dailySize").getAsInt();
                    Collections.shuffle(pool, new Random(Objects.hash(i(u, "id"), job, LocalDate.now().toString())));
                    List<JsonObject> daily = new ArrayList<>(pool.subList(0, Math.min(n, pool.size())));
                    daily.sort(Comparator.comparingInt((JsonObject q) -> i(q, "chapterId")).thenComparingInt(q -> i(q, "sort")));
                    return exList(daily, u, record(u, "2:" + job + ":" + LocalDate.now()));
                }
                case "3" -> { return exList(pool, u, record(u, "3:" + job)); }
                case "4" -> {
                    Collections.shuffle(pool, rnd);
                    return exList(pool.subList(0, Math.min(seed.get("mockSize").getAsInt(), pool.size())), u, null);
                }
                case "5" -> { return exList(pool, u, null); }
                default -> throw err("题目类型错误");
            }
        });
        m.put("POST /makeQuestion/everyDate/question/submit", r -> {
            String qt = String.valueOf(r.s("questionType"));
            if (!Set.of("2", "3", "4", "5").contains(qt)) throw err("题目类型错误");
            return submit(r, qt);
        });
        m.put("GET /makeQuestion/questionType/questionCollect/get", r -> {
            JsonObject u = user(r);
            String table = "2".equals(r.s("type")) ? "qcollects" : "errors", qt = r.s("questionType");
            return exList(questionsById(marks(table, u, x -> (qt == null || qt.equals(s(x, "qt"))) && match(r, "jobId", x, "jobId")).stream().map(x -> i(x, "questionId"))), u, null);
        });
        m.put("GET /makeQuestion/questionType/list", r -> {
            JsonObject u = user(r);
            List<JsonObject> items = new ArrayList<>();
            if ("3".equals(r.s("type"))) {
                List<JsonObject> l = all("exams", x -> mine(x, u) && match(r, "jobId", x, "jobId") && x.getAsJsonArray("_wrong").size() > 0);
                l.sort(Comparator.comparingLong(x -> -l(x, "_ct")));
                for (JsonObject x : l) items.add(o("id", i(x, "id"), "sectionName", s(x, "sectionName"), "questionNum", String.valueOf(x.getAsJsonArray("_wrong").size()),
                        "examType", s(x, "examType"), "createTime", fmt(l(x, "_ct"), false), "boolPass", null));
            } else {
                String table = "2".equals(r.s("type")) ? "qcollects" : "errors";
                for (JsonObject ch : chapters(r.i("jobId", 0))) {
                    List<JsonObject> l = marks(table, u, x -> "0".equals(s(x, "qt")) && i(x, "chapterId") == i(ch, "id"));
                    if (!l.isEmpty()) items.add(o("id", i(ch, "id"), "sectionName", s(ch, "sectionName"), "questionNum", String.valueOf(l.size()),
                            "createTime", fmt(l.stream().mapToLong(x -> l(x, "_ct")).max().orElse(0), false)));
                }
            }
            return page(items, r);
        });
        m.put("POST /makeQuestion/questionType/list", r -> {
            JsonObject u = user(r), c = course(r.i("coursePackageId", 0));
            int type = r.i("questionType", 1);
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject ch : chapters(i(c, "jobId"))) {
                int id = i(ch, "id");
                JsonObject rec = record(u, "0:" + id);
                int n = type == 3 ? (rec == null ? 0 : all("questions", q -> i(q, "chapterId") == id).size())
                        : marks(type == 2 ? "qcollects" : "errors", u, x -> "0".equals(s(x, "qt")) && i(x, "chapterId") == id).size();
                if (n > 0) items.add(o("id", id, "courseQuestionSectionId", id, "coursePackageId", i(c, "id"), "sectionName", s(ch, "sectionName"), "questionNum", n,
                        "schedule", rec == null ? 0 : (int) rec.getAsJsonObject("_answers").entrySet().stream().filter(e -> !e.getValue().getAsString().isEmpty()).count(),
                        "indexId", rec == null ? null : i(rec, "indexId"), "createTime", fmt(rec == null ? l(ch, "_ct") : l(rec, "_ut"), false)));
            }
            return page(items, r);
        });
        m.put("GET /makeQuestion/questionType/question/get", r -> {
            JsonObject u = user(r);
            String type = String.valueOf(r.s("type"));
            int sec = r.i("courseQuestionSectionId", 0);
            if (type.equals("3")) {
                JsonObject exam = first("exams", x -> mine(x, u) && i(x, "id") == sec);
                if (exam == null) throw err("考试记录不存在");
                return exList(questionsById(ints(exam.getAsJsonArray("_wrong"))), u, null);
            }
            return exList(questionsById(marks(type.equals("2") ? "qcollects" : "errors", u, x -> "0".equals(s(x, "qt")) && i(x, "chapterId") == sec).stream().map(x -> i(x, "questionId"))), u, null);
        });
        m.put("POST /makeQuestion/questionType/questionRecord/get", r -> {
            JsonObject u = user(r), exam = first("exams", x -> mine(x, u) && i(x, "id") == r.i("id", 0));
            if (exam == null) throw err("考试记录不存在");
            return list(questionsById(ints(exam.getAsJsonArray("_wrong"))).stream().map(q -> exOut(q, u, null)));
        });
        m.put("POST /makeQuestion/questionType/questionRecord/clear", r -> {
            JsonObject u = user(r), rec = first("records", x -> mine(x, u) && i(x, "id") == r.i("id", 0));
            if (rec == null) throw err("答题记录不存在");
            t("records").remove(rec);
            return "";
        });
        m.put("POST /collec/question/bool", r -> {
            JsonObject u = user(r), q = byId("questions", r.i("questionId", 0));
            if (q == null) throw err("题目不存在");
            t("qcollects").removeIf(x -> mine(x, u) && i(x, "questionId") == i(q, "id"));
            if (r.i("boolCollect", 0) == 1) add("qcollects", o("userId", i(u, "id"), "questionId", i(q, "id"), "jobId", r.i("jobId", i(q, "jobId")),
                    "chapterId", i(q, "chapterId"), "qt", Objects.requireNonNullElse(r.s("questionType"), "0"), "sectionId", r.s("courseQuestionSectionId")));
            return "";
        });
        m.put("GET /makeQuestion/errorQuestion/get", r -> {
            JsonObject u = user(r);
            List<JsonObject> l = marks("errors", u, x -> match(r, "jobId", x, "jobId"));
            return o("errorNum", l.size(), "todayErrorNum", l.stream().filter(x -> day(l(x, "_ct")).equals(LocalDate.now())).count(), "answerNum", i(u, "answerNum"));
        });
        m.put("POST /makeQuestion/onlineEvaluation", r -> {
            JsonObject c = course(r.i("coursePackageId", 0)), u = userOpt(r);
            if (u != null) u.addProperty("_online", i(c, "id"));
            int n = all("questions", q -> i(q, "jobId") == i(c, "jobId")).size();
            return o("id", i(c, "id"), "coursePackageId", i(c, "id"), "minute", 30, "questionNum", n, "qualifiedNum", (int) Math.ceil(n * 0.6));
        });
        m.put("POST /makeQuestion/onlineEvaluation/question/get", r -> {
            JsonObject u = user(r), c = byId("courses", i(u, "_online"));
            int job = c == null ? i(t("categories").get(0), "id") : i(c, "jobId");
            fetched.put(i(u, "id") + "|online:" + job, now());
            return exList(questions(q -> i(q, "jobId") == job), u, null);
        });
        m.put("POST /makeQuestion/onlineEvaluation/question/submit", r -> submit(r, "online"));
        m.put("POST /userinfo/my/question", r -> {
            JsonObject u = user(r);
            List<JsonObject> l = all("history", x -> mine(x, u) && i(x, "questionType") == r.i("questionType", 0));
            l.sort(Comparator.comparingLong(x -> -l(x, "_ct")));
            return page(list(l.stream().map(x -> out(x, true))), r);
        });

        // Study plans, medals, ranking, version, app start
        m.put("GET /studyPlan/bool", r -> {
            JsonObject u = user(r);
            return !ownedCourses(u).isEmpty() && first("plans", p -> mine(p, u)) == null ? "1" : "0";
        });
        m.put("GET /studyPlan/list", r -> {
            JsonObject u = user(r);
            List<JsonObject> l = all("plans", p -> mine(p, u));
            l.sort(Comparator.comparingLong(p -> -l(p, "_ct")));
            return firstPage(list(l.stream().map(p -> planOut(p, u))), r);
        });
        m.put("GET /studyPlan/buyCourse", r -> {
            JsonObject u = user(r);
            List<JsonObject> owned = ownedCourses(u), l = new ArrayList<>();
            for (JsonObject cat : t("categories")) {
                List<JsonObject> cs = list(owned.stream().filter(c -> i(c, "jobId") == i(cat, "id")).map(c -> courseOut(c, u, false)));
                if (!cs.isEmpty()) l.add(o("id", i(cat, "id"), "name", s(cat, "name"), "introduce", s(cat, "introduce"), "sort", i(cat, "sort"), "boolQuestionBank", 1, "coursePackageList", cs));
            }
            return firstPage(l, r);
        });
        m.put("POST /studyPlan/save", r -> {
            JsonObject u = user(r);
            List<JsonObject> cs = list(Stream.of(Objects.requireNonNullElse(r.s("coursePackageId"), "").split(",")).filter(x -> x.trim().matches("\\d+"))
                    .map(x -> byId("courses", Integer.parseInt(x.trim()))).filter(Objects::nonNull));
            if (cs.isEmpty()) throw err("请选择课程");
            int hours = Math.max(1, r.i("hours", 1));
            String week = Objects.requireNonNullElse(r.s("week"), "0,1,2,3,4,5,6");
            Set<Integer> days = new HashSet<>(list(Stream.of(week.split(",")).filter(x -> x.trim().matches("[0-6]")).map(x -> Integer.parseInt(x.trim()))));
            if (days.isEmpty()) throw err("请选择学习日");
            int seconds = cs.stream().flatMap(c -> sections(i(c, "id")).stream()).mapToInt(x -> i(x, "duration")).sum();
            long need = Math.max(1, (long) Math.ceil(seconds / (hours * 3600.0)));
            LocalDate d = LocalDate.now();
            for (long done = 0; ; d = d.plusDays(1)) if (days.contains(d.getDayOfWeek().getValue() - 1) && ++done >= need) break;
            Set<Integer> jobs = new HashSet<>(list(cs.stream().map(c -> i(c, "jobId"))));
            add("plans", o("userId", i(u, "id"), "coursePackageId", String.join(",", list(cs.stream().map(c -> s(c, "id")))), "hours", hours,
                    "makeNum", Objects.requireNonNullElse(r.s("makeNum"), "20"), "week", week, "status", 0,
                    "sectionNum", cs.stream().mapToInt(c -> sections(i(c, "id")).size()).sum(), "questionNum", all("questions", q -> jobs.contains(i(q, "jobId"))).size(),
                    "_end", d.atTime(23, 59, 59).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));
            return "";
        });
        m.put("POST /studyPlan/delete", r -> {
            JsonObject u = user(r);
            if (!t("plans").removeIf(p -> mine(p, u) && i(p, "id") == r.i("id", 0))) throw err("学习计划不存在");
            return "";
        });
        m.put("GET /userinfo/medal/list", r -> {
            JsonObject u = user(r);
            int job = r.i("jobId", 0);
            double hours = studySeconds(u, job) / 3600.0;
            return page(list(t("medals").stream().filter(x -> i(x, "scale") <= hours).map(x -> o("id", job + "-" + i(x, "id"), "jobId", String.valueOf(job),
                    "userId", s(u, "id"), "medalName", s(x, "medalName"), "medalContent", s(x, "medalContent"), "scale", i(x, "scale"), "grade", s(x, "grade"),
                    "pushType", "0", "courseId", "", "createTime", fmt(now(), false), "updateTime", fmt(now(), false)))), r);
        });
        m.put("GET /userinfo/ranking/list", r -> page(list(ranked().stream().map(this::userOut)), r));
        m.put("GET /version/update", r -> version.deepCopy());
        m.put("GET /app-start", r -> firstPage(list(t("appStart").stream().map(x -> o("imgUrl", s(x, "imgUrl")))), r));

        // Coins, recharge, distribution
        m.put("GET /recharge/listRechargeInfo", r -> {
            JsonObject u = user(r);
            List<JsonObject> plans = all("rechargePlans", x -> true);
            plans.sort(Comparator.comparingInt(x -> i(x, "sort")));
            return o("coin", i(u, "coin"), "rechargeConfigList", list(plans.stream().map(x -> out(x, false))));
        });
        m.put("POST /recharge/alipay/createOrder", r -> {
            JsonObject order = createOrder(r, "alipay");
            return o("body", "app_id=local&method=alipay.trade.app.pay&out_trade_no=" + s(order, "outTradeNo") + "&total_amount=" + s(order, "rechargePrice")
                            + "&subject=" + enc(s(order, "rechargeName")), "outTradeNo", s(order, "outTradeNo"), "merchantOrderNo", s(order, "id"),
                    "totalAmount", s(order, "rechargePrice"), "success", true, "code", "10000", "msg", "Success");
        });
        m.put("POST /recharge/wxpay/createOrder", r -> {
            JsonObject order = createOrder(r, "wxpay");
            return o("appId", "local-wx-app", "partnerId", "local-partner", "prepayId", s(order, "outTradeNo"), "packageValue", "Sign=WXPay",
                    "nonceStr", UUID.randomUUID().toString().replace("-", ""), "timeStamp", String.valueOf(now() / 1000), "sign", UUID.randomUUID().toString().replace("-", ""));
        });
        m.put("GET /recharge/listBill", r -> {
            JsonObject u = user(r);
            List<JsonObject> l = all("orders", x -> mine(x, u));
            l.sort(Comparator.comparingLong(x -> -l(x, "_ct")));
            return page(list(l.stream().map(x -> out(x, true))), r);
        });
        m.put("GET /distributionCore/index", r -> {
            JsonObject u = user(r);
            return o("distributionCommission", commission(u), "coin", i(u, "coin"), "inviteCode", s(u, "inviteCode"));
        });
        m.put("GET /weiXinMinApp/getUnlimited", r -> {
            JsonObject u = user(r);
            return o("data", r.i("type", 0) == 1 ? "{base}/img/qr-course-" + i(course(r.i("id", 0)), "id") + ".png" : "{base}/img/qr-invite-" + s(u, "inviteCode") + ".png");
        });
        m.put("GET /distributionCore/myTeam", r -> {
            JsonObject u = user(r);
            List<JsonObject> l = all("users", x -> i(x, "_inviter") == i(u, "id"));
            l.sort(Comparator.comparingLong(x -> -l(x, "_bind")));
            return page(list(l.stream().map(x -> o("userId", i(x, "id"), "avatarUrl", s(x, "avatarUrl"), "nickName", s(x, "nickName"), "birthday", s(x, "birthday"),
                    "gender", i(x, "gender"), "bindInviteCodeTime", fmt(l(x, "_bind"), false)))), r);
        });
        m.put("GET /distributionCore/order", r -> {
            JsonObject u = user(r);
            List<JsonObject> l = all("commissions", x -> mine(x, u) && (r.s("level") == null || r.i("level", 1) == i(x, "level")));
            l.sort(Comparator.comparingLong(x -> -l(x, "_ct")));
            return page(list(l.stream().map(x -> out(x, false))), r);
        });
        m.put("GET /distributionCore/myTeamInvite", r -> {
            String code = s(user(r), "inviteCode");
            return o("title", "邀请好友一起学习", "content", "注册后填写我的邀请码：" + code, "imgUrl", "{base}/img/invite-" + code + ".png",
                    "url", "{base}/h5/invite?code=" + code, "inviteCode", code);
        });
    }
}
