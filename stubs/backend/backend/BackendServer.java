// A stand-in for the hiring platform's REST backend, used only by tests and by the app's start
// under Robolectric. It follows the backend contract read off the app (shared api.md) and keeps all state in memory.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class BackendServer {

    /** A refusal the user should read: answered as {"status":400,"msg":...}. */
    private static class Refusal extends RuntimeException {
        Refusal(String msg) {
            super(msg);
        }
    }

    private final HttpServer server;
    private final Random random = new Random();

    private JSONObject account;                 // phone, email, password (hash)
    private JSONObject company;                 // the profile
    private final Map<String, JSONObject> candidates = new HashMap<>(); // user id -> {info, highlight, workExperience}
    private final List<JSONObject> jobs = new ArrayList<>();           // Job shape plus nothing else
    private final Map<String, String> jobState = new HashMap<>();      // id -> draft | published | unpublished
    private final List<JSONObject> applications = new ArrayList<>();   // id, job, user, interviewTimeId, status, applyTs, reportDate, offer
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, String> codes = new HashMap<>();
    private final JSONArray registrations = new JSONArray();
    private final JSONArray feedback = new JSONArray();
    private String pushId;
    private int nextId = 1;

    public BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json")) {
            JSONObject seed = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
            account = seed.getJSONObject("account");
            company = seed.getJSONObject("company");
            JSONArray list = seed.getJSONArray("candidates");
            for (int i = 0; i < list.length(); i++) {
                JSONObject c = list.getJSONObject(i);
                candidates.put(c.getJSONObject("info").getString("id"), c);
            }
        } catch (Exception e) {
            throw new IOException("cannot read /backend/seed.json", e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.start();
        System.out.println("backend listening on " + s.url());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public synchronized JSONArray registrations() {
        return registrations;
    }

    public synchronized JSONArray feedback() {
        return feedback;
    }

    public synchronized String pushId() {
        return pushId;
    }

    public synchronized JSONObject company() {
        return company;
    }

    /** Same as POST /apply: a new application at status 0; returns its id. */
    public synchronized String apply(String jobId, String userId, String interviewTimeId) {
        if (findJob(jobId) == null || !candidates.containsKey(userId)) {
            throw new Refusal("职位或用户不存在");
        }
        try {
            JSONObject a = new JSONObject();
            String id = String.valueOf(nextId++);
            a.put("id", id);
            a.put("job", jobId);
            a.put("user", userId);
            a.put("interviewTimeId", interviewTimeId == null ? "" : interviewTimeId);
            a.put("status", 0);
            a.put("applyTs", System.currentTimeMillis() / 1000);
            applications.add(a);
            return id;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String body;
        synchronized (this) {
            try {
                String method = ex.getRequestMethod();
                String path = ex.getRequestURI().getPath();
                JSONObject params = "GET".equals(method) ? query(ex.getRequestURI().getRawQuery()) : body(ex);
                if (path.startsWith("/company/") && !tokens.contains(String.valueOf(ex.getRequestHeaders().getFirst("token")))) {
                    code = 401;
                    body = "{}";
                } else {
                    JSONObject content = route(method, path, params);
                    if (content == null) {
                        code = 404;
                        body = "";
                    } else {
                        JSONObject answer = new JSONObject();
                        answer.put("status", 200);
                        answer.put("content", content);
                        body = answer.toString();
                    }
                }
            } catch (Refusal r) {
                body = "{\"status\":400,\"msg\":" + JSONObject.quote(r.getMessage()) + "}";
            } catch (Exception e) {
                e.printStackTrace();
                code = 500;
                body = "";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Answers the content object, or null for an unknown path. */
    private JSONObject route(String m, String path, JSONObject p) throws Exception {
        String[] s = path.substring(1).split("/");
        int n = s.length;
        if (m.equals("POST") && path.equals("/getverifycode")) return getVerifyCode(p);
        if (m.equals("POST") && path.equals("/company")) return register(p);
        if (m.equals("POST") && path.equals("/companyLogin")) return login(p);
        if (m.equals("POST") && path.equals("/apply")) {
            JSONObject c = new JSONObject();
            c.put("id", apply(p.optString("job"), p.optString("user"), p.optString("interviewTimeId")));
            return c;
        }
        if (n < 2 || !s[0].equals("company")) return null;
        String a = s[1];
        if (n == 2) {
            if (m.equals("PUT") && a.equals("jpush")) {
                pushId = p.optString("registrationId");
                return new JSONObject();
            }
            if (m.equals("GET") && a.equals("profile")) return company;
            if (m.equals("PUT") && a.equals("profile")) {
                company.put("info", p.optString("info"));
                company.put("locationInfo", p.optString("locationInfo"));
                return new JSONObject();
            }
            if (m.equals("GET") && a.equals("badges")) return badges();
            if (m.equals("PUT") && a.equals("password")) {
                if (!account.optString("password").equals(p.optString("oldPassword"))) throw new Refusal("原密码错误");
                account.put("password", p.optString("newPassword"));
                return new JSONObject();
            }
            if (m.equals("POST") && a.equals("feedback")) {
                feedback.put(p.optString("msg"));
                return new JSONObject();
            }
            return null;
        }
        String b = s[2];
        if (a.equals("job")) {
            if (n == 3 && m.equals("GET") && (b.equals("draft") || b.equals("current") || b.equals("expired"))) return jobList(b);
            if (n == 3 && m.equals("POST") && b.equals("draft")) return saveDraft(p);
            if (n == 4 && m.equals("POST") && (s[3].equals("publish") || s[3].equals("unpublish"))) {
                JSONObject job = mustJob(b);
                if (s[3].equals("publish")) {
                    jobState.put(b, "published");
                    job.put("releaseDate", today());
                } else {
                    jobState.put(b, "unpublished");
                }
                return new JSONObject();
            }
            if (n == 4 && m.equals("DELETE") && b.equals("draft")) {
                JSONObject job = mustJob(s[3]);
                if (!"draft".equals(jobState.get(s[3]))) throw new Refusal("只能删除草稿");
                jobs.remove(job);
                jobState.remove(s[3]);
                return new JSONObject();
            }
            return null;
        }
        if (n == 3 && a.equals("calendar") && m.equals("GET")) return calendar(b);
        if (n == 3 && a.equals("interview")) {
            if (m.equals("GET")) {
                int[] st;
                switch (b) {
                    case "apply": st = new int[]{0}; break;
                    case "interview": st = new int[]{1}; break;
                    case "pass": st = new int[]{2}; break;
                    case "reject": st = new int[]{4, 5, 6, 8}; break;
                    default: return null;
                }
                return interviewList(st, p.optString("job"), p.optString("inter"));
            }
            if (m.equals("PUT")) {
                JSONObject app = mustApplication(b);
                app.put("status", p.optInt("status"));
                if (p.has("reportDate")) app.put("reportDate", p.optString("reportDate"));
                return new JSONObject();
            }
            return null;
        }
        if (n == 3 && a.equals("offer")) {
            JSONObject app = mustApplication(b);
            if (m.equals("POST")) {
                JSONObject offer = new JSONObject();
                offer.put("entryTs", p.optLong("entryTs"));
                offer.put("salary", p.optInt("salary"));
                offer.put("contact", p.optString("contact"));
                offer.put("tel", p.optString("tel"));
                offer.put("note", p.optString("note"));
                offer.put("comment", p.optString("comment"));
                app.put("offer", offer);
                app.put("status", 2);
                return new JSONObject();
            }
            if (m.equals("GET")) {
                if (!app.has("offer")) throw new Refusal("暂无录用信息");
                return app.getJSONObject("offer");
            }
            return null;
        }
        if (n == 3 && a.equals("resume") && m.equals("GET")) {
            JSONObject c = candidates.get(b);
            if (c == null) throw new Refusal("用户不存在");
            JSONObject r = new JSONObject(c.toString());
            String comment = "";
            JSONObject app = findApplication(p.optString("applyid"));
            if (app != null && app.has("offer")) comment = app.getJSONObject("offer").optString("comment");
            r.put("comment", comment);
            return r;
        }
        return null;
    }

    // ---- endpoints ----

    private JSONObject getVerifyCode(JSONObject p) {
        String phone = p.optString("phone");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        // The code is only printed and kept in codes for lastCode; no SMS is sent, whereas the
        // real service texts it to the phone.
        System.out.println("[SMS] verification code for " + phone + ": " + code);
        return new JSONObject();
    }

    private JSONObject register(JSONObject p) throws Exception {
        String code = codes.get(p.optString("phone"));
        if (code == null || !code.equals(p.optString("verifyCode"))) throw new Refusal("验证码错误");
        JSONObject r = new JSONObject();
        r.put("companyName", p.optString("companyName"));
        r.put("contact", p.optString("contact"));
        r.put("phone", p.optString("phone"));
        r.put("inviteCode", p.optString("inviteCode"));
        registrations.put(r);
        return new JSONObject();
    }

    private JSONObject login(JSONObject p) throws Exception {
        String email = p.optString("email");
        String phone = p.optString("phone");
        boolean known = email.length() > 0 ? email.equals(account.optString("email"))
                : phone.length() > 0 && phone.equals(account.optString("phone"));
        if (!known || !account.optString("password").equals(p.optString("password"))) {
            throw new Refusal("用户名或密码错误");
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        JSONObject c = new JSONObject();
        c.put("token", token);
        return c;
    }

    private JSONObject badges() throws Exception {
        int[] st = new int[9];
        for (JSONObject a : applications) {
            int s = a.optInt("status");
            if (s >= 0 && s < st.length) st[s]++;
        }
        JSONObject c = new JSONObject();
        c.put("job_draft", countJobs("draft"));
        c.put("job_active", countJobs("current"));
        c.put("job_finished", countJobs("expired"));
        c.put("status_apply", st[0]);
        c.put("status_interview", st[1]);
        c.put("status_pass", st[2]);
        c.put("status_other", st[4] + st[5] + st[6] + st[8]);
        return c;
    }

    private JSONObject saveDraft(JSONObject p) throws Exception {
        JSONObject job = new JSONObject();
        String id = String.valueOf(nextId++);
        job.put("id", id);
        job.put("job", p.optString("job"));
        job.put("salaryLow", p.optInt("salaryLow"));
        job.put("salaryHigh", p.optInt("salaryHigh"));
        job.put("detailContent", p.optString("detailContent"));
        job.put("requirement", p.optString("requirement"));
        job.put("type", p.optInt("type"));
        job.put("customInfo", p.optString("customInfo"));
        job.put("highlight", p.optString("highlight"));
        job.put("releaseDate", p.optString("releaseDate"));
        job.put("expireDate", p.optString("expireDate"));
        JSONArray times = new JSONArray();
        JSONArray in = p.optJSONArray("interviewTime");
        for (int i = 0; in != null && i < in.length(); i++) {
            JSONObject t = in.getJSONObject(i);
            JSONObject o = new JSONObject();
            o.put("id", String.valueOf(nextId++));
            o.put("date", t.optString("date"));
            o.put("startTime", t.optString("startTime"));
            o.put("endTime", t.optString("endTime"));
            o.put("qty", t.optInt("qty"));
            times.put(o);
        }
        job.put("interviewTime", times);
        jobs.add(job);
        jobState.put(id, "draft");
        return jobOut(job);
    }

    private JSONObject jobList(String state) throws Exception {
        JSONArray data = new JSONArray();
        for (int i = jobs.size() - 1; i >= 0; i--) {
            if (state.equals(stateOf(jobs.get(i)))) data.put(jobOut(jobs.get(i)));
        }
        JSONObject c = new JSONObject();
        c.put("data", data);
        return c;
    }

    private JSONObject interviewList(int[] statuses, String job, String inter) throws Exception {
        JSONArray data = new JSONArray();
        for (int i = applications.size() - 1; i >= 0; i--) {
            JSONObject a = applications.get(i);
            int status = a.optInt("status");
            boolean match = false;
            for (int s : statuses) match |= s == status;
            if (!match) continue;
            if (job.length() > 0 && !job.equals(a.optString("job"))) continue;
            if (inter.length() > 0 && !inter.equals(a.optString("interviewTimeId"))) continue;
            JSONObject o = new JSONObject();
            o.put("id", a.optString("id"));
            o.put("user", candidates.get(a.optString("user")).getJSONObject("info"));
            o.put("job", jobOut(findJob(a.optString("job"))));
            o.put("applyTs", a.optLong("applyTs"));
            o.put("interviewTimeId", a.optString("interviewTimeId"));
            String txt = null;
            int color = 2;
            switch (status) {
                case 2: txt = "已录用"; color = 1; break;
                case 4: txt = "已拒绝"; break;
                case 5: txt = "面试未通过"; break;
                case 6: txt = "爽约"; break;
                case 8: txt = "未报到"; break;
            }
            if (txt != null) {
                JSONObject bObj = new JSONObject();
                bObj.put("txt", txt);
                bObj.put("color", color);
                JSONObject st = new JSONObject();
                st.put("B", bObj);
                o.put("statusText", st);
            }
            data.put(o);
        }
        JSONObject c = new JSONObject();
        c.put("data", data);
        return c;
    }

    private JSONObject calendar(String month) throws Exception {
        Map<Integer, JSONArray> days = new TreeMap<>();
        for (JSONObject job : jobs) {
            if (!"current".equals(stateOf(job))) continue;
            JSONArray times = job.getJSONArray("interviewTime");
            for (int i = 0; i < times.length(); i++) {
                JSONObject t = times.getJSONObject(i);
                String date = t.optString("date");
                if (date.length() != 8 || !date.startsWith(month)) continue;
                int count = 0;
                for (JSONObject a : applications) {
                    if (a.optInt("status") == 1 && t.optString("id").equals(a.optString("interviewTimeId"))) count++;
                }
                JSONObject e = new JSONObject();
                e.put("date", date);
                e.put("startTime", t.optString("startTime"));
                e.put("endTime", t.optString("endTime"));
                e.put("job", job.optString("job"));
                e.put("count", count);
                e.put("qty", t.optInt("qty"));
                int day = Integer.parseInt(date.substring(6, 8));
                if (!days.containsKey(day)) days.put(day, new JSONArray());
                days.get(day).put(e);
            }
        }
        JSONArray data = new JSONArray();
        for (Map.Entry<Integer, JSONArray> d : days.entrySet()) {
            JSONObject o = new JSONObject();
            o.put("day", (int) d.getKey());
            o.put("events", d.getValue());
            data.put(o);
        }
        JSONObject c = new JSONObject();
        c.put("data", data);
        return c;
    }

    // ---- helpers ----

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    /** draft, current or expired. */
    private String stateOf(JSONObject job) {
        String s = jobState.get(job.optString("id"));
        if ("draft".equals(s)) return "draft";
        if ("published".equals(s) && job.optString("expireDate").compareTo(today()) >= 0) return "current";
        return "expired";
    }

    private int countJobs(String state) {
        int n = 0;
        for (JSONObject j : jobs) if (state.equals(stateOf(j))) n++;
        return n;
    }

    private JSONObject jobOut(JSONObject job) throws Exception {
        JSONObject o = new JSONObject(job.toString());
        int n = 0;
        for (JSONObject a : applications) if (job.optString("id").equals(a.optString("job"))) n++;
        o.put("interviewInt", n);
        return o;
    }

    private JSONObject findJob(String id) {
        for (JSONObject j : jobs) if (j.optString("id").equals(id)) return j;
        return null;
    }

    private JSONObject mustJob(String id) {
        JSONObject j = findJob(id);
        if (j == null) throw new Refusal("职位不存在");
        return j;
    }

    private JSONObject findApplication(String id) {
        for (JSONObject a : applications) if (a.optString("id").equals(id)) return a;
        return null;
    }

    private JSONObject mustApplication(String id) {
        JSONObject a = findApplication(id);
        if (a == null) throw new Refusal("申请不存在");
        return a;
    }

    private static JSONObject query(String raw) throws Exception {
        JSONObject p = new JSONObject();
        if (raw == null) return p;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return p;
    }

    private static JSONObject body(HttpExchange ex) throws Exception {
        String s = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        return s.isEmpty() ? new JSONObject() : new JSONObject(s);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int r; (r = in.read(buf)) > 0; ) out.write(buf, 0, r);
        return out.toByteArray();
    }
}
