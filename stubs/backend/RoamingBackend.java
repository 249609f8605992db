/*
 * Stand-in for the operator's server (the roaming.php web service the app calls), for runs and tests
 * where that server can't be had. A small HTTP server on the JDK alone (com.sun.net.httpserver) that
 * answers POST (form-encoded) /roaming.php/<method> on a loopback port, computing every reply from
 * its own state and the request. Point the app at it with the Java system property roaming.url
 * (read by UrlHelper.ROOT_URL), set to getBaseUrl().
 *
 * It can't send texts: each one-time code and captcha is printed on the console and can be read
 * through otp(phone) / captcha(key). Buying a Wi-Fi roaming package is billing: regPackage answers
 * unpaid unless setPaid(phone, true) was called. Data files (rates, notes, guidelines, packages, hotspots,
 * seed accounts and usage) are read from the folder named by the system property roaming.backend.data,
 * by default stubs/backend relative to the working directory (the project root).
 *
 * Alone: mvn -q compile && java -cp target/classes backend.RoamingBackend 8080
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class RoamingBackend {

    public static final String DATA_PROPERTY = "roaming.backend.data";
    private volatile long lastRequestAt;
    private static final String PATH = "/roaming.php/";
    /** Number the operator's texts come from; register returns it as data.sender. */
    private static final String SMS_SENDER = "+176";
    private static final long CODE_LIFETIME_MS = 5 * 60 * 1000L;
    private static final int MAX_CODES_PER_DAY = 5;
    private static final int MAX_OTP_FAILURES = 3;
    private static final int PAGE_SIZE = 10;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter SHORT = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    private static final DateTimeFormatter PACKAGE_DATE = DateTimeFormatter.ofPattern("ddMMyyyy HHmmss");
    /** Every field the app reads from a getAllRates row (a missing one aborts its parse). */
    private static final String[] RATE_FIELDS = {"id", "mc_code", "mn_code", "type", "area", "price_call_vnd1",
            "price_call_vnd2", "price_call_vnd3", "price_call_vnd5", "price_sms_vnd", "price_recieve_sms_vnd",
            "price_data_vnd", "price_ussd_callback", "group1", "group_start_date", "group_end_date",
            "group_country_start_date", "group_country_end_date", "zone_call_start_date", "zone_call_end_date",
            "zone_data_start_date", "zone_data_end_date", "country_id", "country_name", "network_id", "network_name",
            "dcode", "zone_call", "zone_data", "price_call_vnd4", "post_price_call_block_vnd", "price_call_video_vnd1",
            "price_call_video_vnd2", "price_call_video_vnd3", "price_call_video_vnd4", "price_call_video_vnd5",
            "post_price_video_block_vnd", "post_block_vnd", "exc_rate", "price_datadaily_vnd", "block_ussd_callback",
            "is_delete", "pref_rates_vi", "pref_rates_en", "from_date", "to_date", "create_date", "price_sms_trip"};
    /** Wi-Fi package allowances: reply field suffix, in the order of Subscription.max/used. */
    private static final String[] ALLOWANCES = {"Data", "VoiceIn", "VoiceOut", "SMSIn", "SMSOut"};

    private static class Account {
        String phone, password, process;
        boolean postpaid, paid, wifiActive;
        Subscription subscription;
    }

    private static class Code {
        final String code, password;
        final long expires;
        int failures;
        String captcha;

        Code(String code, String password) {
            this.code = code;
            this.password = password;
            this.expires = System.currentTimeMillis() + CODE_LIFETIME_MS;
        }
    }

    private static class Subscription {
        String code;
        LocalDateTime start, end;
        double[] max = new double[ALLOWANCES.length], used = new double[ALLOWANCES.length];
    }

    private static class Usage {
        String phone, kind, detail;
        LocalDateTime at;
        double volume;
        long charge;
    }

    private final Random random = new SecureRandom();
    private final File dataDir;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Code> registrations = new HashMap<>();
    private final Map<String, Code> resets = new HashMap<>();
    private final Map<String, String[]> captchaSessions = new HashMap<>();
    private final Map<String, Integer> codesSent = new HashMap<>();
    private final Set<String> voiceRoaming = new HashSet<>();
    private final Set<String> dataRoaming = new HashSet<>();
    private final List<Usage> usage = new ArrayList<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    private final List<Map<String, String>> rates, rateNotes, guide, packages, packageNotes, hotspots;
    private HttpServer server;
    private ExecutorService pool;

    private RoamingBackend(File dataDir) throws IOException {
        this.dataDir = dataDir;
        rates = table("rates.txt");
        rateNotes = table("rate_notes.txt");
        guide = table("guide.txt");
        packages = table("packages.txt");
        packageNotes = table("package_notes.txt");
        hotspots = table("hotspots.txt");
        for (Map<String, String> a : table("accounts.txt")) {
            addAccount(a.get("phone"), a.get("password"), "postpaid".equals(a.get("subscriber_type")));
        }
        LocalDateTime now = LocalDateTime.now();
        for (Map<String, String> u : table("usage.txt")) {
            YearMonth month = YearMonth.from(now).plusMonths(Integer.parseInt(u.get("month_offset")));
            LocalDateTime at = month.atDay(Math.min(Integer.parseInt(u.get("day")), month.lengthOfMonth()))
                    .atTime(java.time.LocalTime.parse(u.get("time")));
            addUsage(u.get("phone"), at.isAfter(now) ? now : at, u.get("kind"), u.get("detail"),
                    Double.parseDouble(u.get("volume")), Long.parseLong(u.get("charge")));
        }
    }

    // ------------------------------------------------------------------ start, stop, test API

    /** Starts on a free loopback port. */
    public static RoamingBackend start() throws IOException {
        return start(0);
    }

    /** Starts on the given loopback port (0 = a free one). */
    public static RoamingBackend start(int port) throws IOException {
        RoamingBackend backend = new RoamingBackend(new File(System.getProperty(DATA_PROPERTY, "stubs/backend")));
        backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        backend.pool = Executors.newCachedThreadPool();
        backend.server.setExecutor(backend.pool);
        backend.server.createContext(PATH, backend::handle);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for the roaming.url property: http://127.0.0.1:PORT/roaming.php/ */
    public String getBaseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort() + PATH;
    }

    /** The one-time code last texted to this phone (register or password reset), or null. */
    public synchronized String otp(String phone) {
        Code code = resets.get(phone(phone));
        if (code == null) code = registrations.get(phone(phone));
        return code == null ? null : code.code;
    }

    /** The text of a captcha: by the sessionId getCaptcha gave, or by phone for a password reset. */
    public synchronized String captcha(String sessionIdOrPhone) {
        String[] session = captchaSessions.get(sessionIdOrPhone);
        if (session != null) return session[0];
        Code reset = resets.get(phone(sessionIdOrPhone));
        return reset == null ? null : reset.captcha;
    }

    /** Billing: marks whether this subscriber has paid, which regPackage needs. Nothing else sets it. */
    public synchronized void setPaid(String phone, boolean paid) {
        account(phone).paid = paid;
    }

    /** Adds (or replaces) an account and returns a token of it, as signin would. */
    public synchronized String addAccount(String phone, String password, boolean postpaid) {
        Account account = new Account();
        account.phone = phone(phone);
        account.password = password;
        account.postpaid = postpaid;
        accounts.put(account.phone, account);
        return newToken(account.phone);
    }

    /**
     * Adds a usage and charge record. kind: callOut, callIn, callback (volume in seconds), sms, smsTrip
     * (count), data (MB) or other (a charge outside those, e.g. a daily fee).
     */
    public synchronized void addUsage(String phone, LocalDateTime at, String kind, String detail, double volume, long charge) {
        Usage u = new Usage();
        u.phone = phone(phone);
        u.at = at;
        u.kind = kind;
        u.detail = detail;
        u.volume = volume;
        u.charge = charge;
        usage.add(u);
    }

    /** Uses part of the subscriber's Wi-Fi package. kind: Data (MB), VoiceIn, VoiceOut (minutes), SMSIn, SMSOut. */
    public synchronized void usePackage(String phone, String kind, double amount) {
        Subscription s = account(phone).subscription;
        if (s == null) throw new IllegalStateException("no Wi-Fi package for " + phone);
        for (int i = 0; i < ALLOWANCES.length; i++) {
            if (ALLOWANCES[i].equals(kind)) s.used[i] += amount;
        }
    }

    /** Reports sent with sendReportCus: topic_leve1, topic_leve2, email_customer, content_report, time. */
    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    /** Voice roaming registration of a subscriber (phone of an account, or the IMSI a not-logged-in app sent). */
    public synchronized boolean isVoiceRoaming(String subscriber) {
        return voiceRoaming.contains(subscriberKey(subscriber));
    }

    public synchronized boolean isDataRoaming(String subscriber) {
        return dataRoaming.contains(subscriberKey(subscriber));
    }

    public static void main(String[] args) throws IOException {
        RoamingBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[backend] stand-in for the operator's server at " + backend.getBaseUrl()
                + " (data: " + backend.dataDir.getAbsolutePath() + ")");
        System.out.println("[backend] run the app with -Droaming.url=" + backend.getBaseUrl()
                + " (an emulator reaches this host as 10.0.2.2)");
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        lastRequestAt = System.currentTimeMillis();
        try {
            String method = exchange.getRequestURI().getPath().substring(PATH.length());
            Map<String, String> p = new HashMap<>();
            form(exchange.getRequestURI().getRawQuery(), p);
            form(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), p);
            if ("captcha".equals(method)) {
                byte[] image;
                synchronized (this) {
                    String[] session = captchaSessions.get(p.get("sessionId"));
                    image = session == null ? null : jpeg(session[0]);
                }
                send(exchange, image == null ? 404 : 200, "image/jpeg", image == null ? new byte[0] : image);
                return;
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            Map<String, Object> reply;
            synchronized (this) {
                reply = call(method, p, host != null ? host : "127.0.0.1:" + getPort());
            }
            String body = reply == null ? json(reply("404", "Unknown method " + method)) : json(reply);
            System.out.println("[backend] " + method + " " + (body.length() > 160 ? body.substring(0, 160) + "..." : body));
            send(exchange, reply == null ? 404 : 200, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "application/json; charset=UTF-8",
                    json(reply("500", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        } finally {
            lastRequestAt = System.currentTimeMillis();
        }
    }

    /** When the last request came or was answered (System.currentTimeMillis), so a test can wait for quiet. */
    public long lastRequestAt() {
        return lastRequestAt;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Form fields; some callers send raw bodies (dates with spaces and '/'), so a bad escape is kept as is. */
    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            into.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // ------------------------------------------------------------------ the methods

    private Map<String, Object> call(String method, Map<String, String> p, String host) {
        boolean en = "en".equalsIgnoreCase(first(p, "language", "lang", "type"));
        Account account = accountByToken(p.get("token"));
        switch (method) {
            case "signin": {
                if (!validPhone(phone(p.get("phone")))) return notSubscriber(en);
                Account a = accounts.get(phone(p.get("phone")));
                if (a == null) return reply("18", t(en, "Thuê bao chưa có tài khoản", "The account does not exist"));
                if (!a.password.equals(p.get("password")))
                    return reply("19", t(en, "Sai mật khẩu", "Wrong password"));
                return reply("0", t(en, "Đăng nhập thành công", "Signed in"), "token", newToken(a.phone), "phone", a.phone);
            }
            case "validateToken":
                if (account == null) return unauthenticated(en);
                return reply("0", "OK", "token", p.get("token"), "phone", account.phone);
            case "register": {
                String phone = phone(p.get("phone"));
                if (!validPhone(phone)) return notSubscriber(en);
                if (accounts.containsKey(phone))
                    return reply("23", t(en, "Thuê bao đã có tài khoản", "The account already exists"));
                if (!countCode(phone)) return tooManyCodes(en, phone);
                Code code = new Code(otpCode(), p.get("password"));
                registrations.put(phone, code);
                text(phone, "register", code.code);
                return reply("0", t(en, "Mã xác thực đã được gửi", "A verification code was sent"),
                        "data", obj("sender", SMS_SENDER));
            }
            case "otpVerification": {
                String phone = phone(p.get("phone"));
                Code code = registrations.get(phone);
                if (code == null || expired(code) || !code.code.equals(digits(p.get("key_code"))))
                    return reply("14", t(en, "Mã xác thực không đúng", "Invalid verification code"));
                registrations.remove(phone);
                String password = p.get("password") != null ? p.get("password") : code.password;
                String token = addAccount(phone, password, false);
                return reply("0", t(en, "Đăng ký tài khoản thành công", "Your account is registered"),
                        "token", token, "phone", phone);
            }
            case "receivePassword":
            case "sentOtpResetPass": {
                String phone = phone(p.get("phone"));
                if (!validPhone(phone)) return notSubscriber(en);
                if (!accounts.containsKey(phone)) return noAccount(en);
                if (!countCode(phone)) return tooManyCodes(en, phone);
                Code code = new Code(otpCode(), null);
                resets.put(phone, code);
                text(phone, "password reset", code.code);
                return reply("0", t(en, "Mã xác thực đã được gửi", "A verification code was sent"));
            }
            case "changePassWithOtpCode": {
                String phone = phone(p.get("phone"));
                if (!validPhone(phone)) return notSubscriber(en);
                Account a = accounts.get(phone);
                if (a == null) return noAccount(en);
                Code code = resets.get(phone);
                if (code == null) return reply("14", t(en, "Mã xác thực không đúng", "Invalid verification code"));
                if (code.captcha != null && !code.captcha.equals(trim(p.get("captcha")))) return captchaNeeded(en, phone, code);
                if (expired(code) || !code.code.equals(digits(p.get("otp")))) {
                    if (++code.failures >= MAX_OTP_FAILURES) return captchaNeeded(en, phone, code);
                    return reply("14", t(en, "Mã xác thực không đúng", "Invalid verification code"));
                }
                resets.remove(phone);
                a.password = p.get("password");
                return reply("0", t(en, "Đổi mật khẩu thành công", "Your password was changed"));
            }
            case "changePassword":
                if (account == null) return unauthenticated(en);
                account.password = p.get("password");
                return reply("0", t(en, "Đổi mật khẩu thành công", "Your password was changed"));
            case "getCaptcha": {
                String sessionId = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                String text = captchaText();
                captchaSessions.put(sessionId, new String[]{text, trim(p.get("msidn"))});
                System.out.println("[backend] captcha for session " + sessionId + ": " + text);
                return reply("0", "OK", "captcha", "http://" + host + PATH + "captcha?sessionId=" + sessionId,
                        "sessionId", sessionId);
            }
            case "regRoaming": {
                String key;
                if ("2".equals(p.get("type"))) {
                    String[] session = captchaSessions.remove(trim(p.get("sessionId")));
                    key = trim(p.get("msidn"));
                    if (session == null || !session[0].equals(trim(p.get("captcha"))) || !session[1].equals(key))
                        return reply("17", t(en, "Mã xác nhận không đúng", "The captcha is wrong"));
                } else {
                    if (account == null) return unauthenticated(en);
                    key = account.phone;
                }
                if (!voiceRoaming.add(key))
                    return reply("24", t(en, "Thuê bao đã đăng ký chuyển vùng quốc tế", "Roaming is already registered"));
                return reply("0", t(en, "Đăng ký chuyển vùng quốc tế thành công", "Roaming registered"));
            }
            case "checkRegRoaming": {
                String key = "2".equals(p.get("type")) ? trim(p.get("msidn")) : account != null ? account.phone : null;
                if (key == null) return unauthenticated(en);
                return reply("0", "OK", "status", voiceRoaming.contains(key) ? 1 : 0);
            }
            case "checkRoaming": {
                // type 2: a subscriber not signed in, known by the IMSI in msidn
                String key = "2".equals(p.get("type")) ? trim(p.get("msidn")) : account != null ? account.phone : null;
                if (key == null || key.isEmpty()) return unauthenticated(en);
                if (dataRoaming.contains(key))
                    return reply("51", t(en, "Thuê bao đã đăng ký chuyển vùng thoại và data", "Voice and data roaming are registered"));
                if (voiceRoaming.contains(key))
                    return reply("50", t(en, "Thuê bao đã đăng ký chuyển vùng thoại", "Voice roaming is registered"));
                return reply("52", t(en, "Thuê bao chưa đăng ký chuyển vùng quốc tế. Đăng ký ngay?",
                        "Roaming is not registered. Register now?"));
            }
            case "unregRoaming": {
                String key = "2".equals(p.get("type")) ? trim(p.get("msidn")) : account != null ? account.phone : null;
                if (key == null) return unauthenticated(en);
                if (!voiceRoaming.remove(key))
                    return reply("20", t(en, "Thuê bao chưa đăng ký chuyển vùng quốc tế", "Roaming is not registered"));
                dataRoaming.remove(key);
                return reply("0", t(en, "Hủy chuyển vùng quốc tế thành công", "Roaming cancelled"));
            }
            case "regDataRoaming":
                if (account == null) return unauthenticated(en);
                if (!voiceRoaming.contains(account.phone))
                    return reply("52", t(en, "Cần đăng ký chuyển vùng quốc tế trước", "Register roaming first"));
                if (!dataRoaming.add(account.phone))
                    return reply("24", t(en, "Thuê bao đã đăng ký chuyển vùng data", "Data roaming is already registered"));
                return reply("0", t(en, "Đăng ký chuyển vùng data thành công", "Data roaming registered"));
            case "unRegDataRoaming":
                if (account == null) return unauthenticated(en);
                if (!dataRoaming.remove(account.phone))
                    return reply("20", t(en, "Thuê bao chưa đăng ký chuyển vùng data", "Data roaming is not registered"));
                return reply("0", t(en, "Hủy chuyển vùng data thành công", "Data roaming cancelled"));
            case "getSumRoaming":
                if (account == null) return unauthenticated(en);
                return reply("0", "OK", "data", sum(account.phone));
            case "searchDetalRoaming":
                if (account == null) return unauthenticated(en);
                return chargeDetail(account, p, en);
            case "checkNewRates":
                return changedSince(rates, "create_date", since(p.get("updateAt")), null)
                        || changedSince(rateNotes, "updated", since(p.get("updateAt")), null)
                        ? reply("0", t(en, "Có bảng giá mới", "New rates available"))
                        : reply("29", t(en, "Bảng giá đã mới nhất", "The rates are up to date"));
            case "getAllRates":
                return allRates(since(p.get("updateAt")), en);
            case "GetCategoryManual":
                return categories(lang(p));
            case "GetDetailManual": {
                List<Object> items = new ArrayList<>();
                for (Map<String, String> g : guide) {
                    if ("item".equals(g.get("kind")) && lang(p).equals(g.get("lang")) && g.get("parent").equals(trim(p.get("id"))))
                        items.add(obj("id", g.get("id"), "name", g.get("name"), "content", g.get("content")));
                }
                return items.isEmpty() ? reply("1", "không có dữ liệu") : reply("0", "OK", "data", items);
            }
            case "getHotspots":
                return reply("0", "OK", "data", new ArrayList<Object>(hotspots));
            case "checkNewGuideLine":
                return changedSince(guide, "updated", since(p.get("updateAt")), lang(p))
                        ? reply("0", t(en, "Có hướng dẫn mới", "New guidelines available"))
                        : reply("29", t(en, "Hướng dẫn đã mới nhất", "The guidelines are up to date"));
            case "sendReportCus": {
                Map<String, String> report = new LinkedHashMap<>();
                for (String field : new String[]{"topic_leve1", "topic_leve2", "email_customer", "content_report"})
                    report.put(field, p.get(field));
                report.put("time", LocalDateTime.now().format(DATE));
                reports.add(report);
                System.out.println("[backend] report: " + report);
                return reply("0", t(en, "Cảm ơn bạn đã gửi phản ánh", "Thank you, your report was sent"));
            }
            case "getPackageInfor":
                if (account == null) return unauthenticated(en);
                return packageInfo(account);
            case "regPackage":
                if (account == null) return unauthenticated(en);
                return buyPackage(account, p.get("packageCode"), en);
            case "activeSub":
                if (account == null) return unauthenticated(en);
                account.wifiActive = true;
                return reply("0", t(en, "Kích hoạt tài khoản Wi-Fi roaming thành công", "Your Wi-Fi roaming account is active"));
            case "updateProcess":
                if (account == null) return unauthenticated(en);
                if (p.get("process") != null) account.process = p.get("process");
                return reply("0", "OK", "process", account.process);
            case "checkValidate":
                if (account == null) {
                    Map<String, Object> r = unauthenticated(en);
                    r.put("description", r.get("message"));
                    return r;
                }
                String type = account.postpaid ? t(en, "Thuê bao trả sau", "Postpaid") : t(en, "Thuê bao trả trước", "Prepaid");
                return reply(account.postpaid ? "1" : "0", type, "description", type);
            default:
                return null;
        }
    }

    private Map<String, Object> captchaNeeded(boolean en, String phone, Code code) {
        code.captcha = captchaText();
        System.out.println("[backend] captcha for password reset of " + phone + ": " + code.captcha);
        return reply("17", t(en, "Mã xác thực không đúng, hãy nhập mã captcha", "Invalid code; enter the captcha"),
                "captcha", Base64.getEncoder().encodeToString(jpeg(code.captcha)));
    }

    private Map<String, Object> sum(String phone) {
        YearMonth month = YearMonth.now();
        Map<String, Double> volume = new HashMap<>();
        Map<String, Long> charge = new HashMap<>();
        for (Usage u : usage) {
            String kind = Arrays.asList("callOut", "callIn", "callback", "sms", "smsTrip", "data").contains(u.kind) ? u.kind : "other";
            if (u.phone.equals(phone) && YearMonth.from(u.at).equals(month)) {
                volume.merge(kind, u.volume, Double::sum);
                charge.merge(kind, u.charge, Long::sum);
            }
        }
        Map<String, Object> sum = obj("date", LocalDateTime.now().format(SHORT),
                "callOutVol", volume("callOut", volume.getOrDefault("callOut", 0.0)),
                "callOutCharge", charge.getOrDefault("callOut", 0L),
                "callInVol", volume("callIn", volume.getOrDefault("callIn", 0.0)),
                "callInCharge", charge.getOrDefault("callIn", 0L),
                "callbackVol", volume("callback", volume.getOrDefault("callback", 0.0)),
                "callbackCharge", charge.getOrDefault("callback", 0L),
                "smsVol", volume("sms", volume.getOrDefault("sms", 0.0)),
                "smsCharge", charge.getOrDefault("sms", 0L),
                "smsTripVol", volume("smsTrip", volume.getOrDefault("smsTrip", 0.0)),
                "smsTripCharge", charge.getOrDefault("smsTrip", 0L),
                "dataVol", volume("data", volume.getOrDefault("data", 0.0)),
                "dataCharge", charge.getOrDefault("data", 0L),
                // the app adds the kinds above to totalCharge itself, so totalCharge holds the rest
                "totalCharge", charge.getOrDefault("other", 0L));
        // a month without trip SMS sends no trip SMS fields
        if (!charge.containsKey("smsTrip")) sum.keySet().removeAll(Arrays.asList("smsTripVol", "smsTripCharge"));
        return sum;
    }

    private Map<String, Object> chargeDetail(Account account, Map<String, String> p, boolean en) {
        YearMonth month;
        try {
            month = YearMonth.of(Integer.parseInt(trim(p.get("year"))), Integer.parseInt(trim(p.get("month"))));
        } catch (RuntimeException e) {
            return reply("1", t(en, "Tháng không hợp lệ", "Invalid month"));
        }
        List<Usage> rows = new ArrayList<>();
        long total = 0;
        for (Usage u : usage) {
            if (u.phone.equals(account.phone) && YearMonth.from(u.at).equals(month)) {
                rows.add(u);
                total += u.charge;
            }
        }
        if (rows.isEmpty()) return reply("29", t(en, "Không có dữ liệu", "No data"));
        rows.sort((a, b) -> a.at.compareTo(b.at));
        int pages = (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        int page;
        try {
            page = Math.max(1, Math.min(pages, Integer.parseInt(trim(p.get("page")))));
        } catch (RuntimeException e) {
            page = 1;
        }
        StringBuilder html = new StringBuilder("<html><body><table border='1' cellpadding='4' style='border-collapse:collapse;width:100%'><tr><th>")
                .append(t(en, "Thời gian", "Time")).append("</th><th>").append(t(en, "Dịch vụ", "Service"))
                .append("</th><th>").append(t(en, "Chi tiết", "Detail")).append("</th><th>").append(t(en, "Lưu lượng", "Volume"))
                .append("</th><th>").append(t(en, "Cước (đ)", "Charge (VND)")).append("</th></tr>");
        for (Usage u : rows.subList((page - 1) * PAGE_SIZE, Math.min(rows.size(), page * PAGE_SIZE))) {
            html.append("<tr><td>").append(u.at.format(SHORT)).append("</td><td>").append(escape(u.kind))
                    .append("</td><td>").append(escape(u.detail)).append("</td><td>").append(volume(u.kind, u.volume))
                    .append("</td><td align='right'>").append(u.charge).append("</td></tr>");
        }
        html.append("</table></body></html>");
        return reply("0", "OK", "data", obj("totalAmont", String.valueOf(total), "service_type", account.postpaid ? "2" : "1",
                "content", html.toString(), "totalPage", pages));
    }

    private Map<String, Object> allRates(LocalDateTime since, boolean en) {
        List<Object> rateList = new ArrayList<>();
        for (Map<String, String> r : rates) {
            if (!parseDate(r.get("create_date")).isAfter(since)) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            for (String field : RATE_FIELDS) row.put(field, r.getOrDefault(field, ""));
            if (en && !r.getOrDefault("country_name_en", "").isEmpty()) row.put("country_name", r.get("country_name_en"));
            rateList.add(row);
        }
        List<Object> vi = new ArrayList<>(), eng = new ArrayList<>();
        for (Map<String, String> n : rateNotes) {
            if (!parseDate(n.get("updated")).isAfter(since)) continue;
            ("en".equals(n.get("lang")) ? eng : vi).add(obj("id", n.get("id"), "par_value", n.get("par_value"),
                    "is_delete", n.get("is_delete")));
        }
        if (rateList.isEmpty() && vi.isEmpty() && eng.isEmpty())
            return reply("29", t(en, "Bảng giá đã mới nhất", "The rates are up to date"));
        return reply("0", "OK", "data", obj("rate", rateList, "note", obj("noteVI", vi, "noteEN", eng)));
    }

    private Map<String, Object> categories(String lang) {
        List<Object> tree = children("0", lang);
        return tree.isEmpty() ? reply("1", "không có dữ liệu") : reply("0", "OK", "data", tree);
    }

    private List<Object> children(String parent, String lang) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> g : guide) {
            if (!"cat".equals(g.get("kind")) || !lang.equals(g.get("lang")) || !parent.equals(g.get("parent"))) continue;
            Map<String, Object> node = obj("id", g.get("id"), "name", g.get("name"));
            List<Object> child = children(g.get("id"), lang);
            if (!child.isEmpty()) node.put("child", child);
            list.add(node);
        }
        return list;
    }

    private Map<String, Object> packageInfo(Account account) {
        Subscription s = account.subscription;
        Object remain = null;
        if (s != null && s.end.isAfter(LocalDateTime.now())) {
            Map<String, Object> r = obj("packageCode", s.code, "startDate", s.start.format(PACKAGE_DATE),
                    "endDate", s.end.format(PACKAGE_DATE),
                    "remainDay", (double) Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), s.end.toLocalDate())),
                    "numberDay", (double) ChronoUnit.DAYS.between(s.start.toLocalDate(), s.end.toLocalDate()));
            for (int i = 0; i < ALLOWANCES.length; i++) {
                r.put("remain" + ALLOWANCES[i], s.max[i] < 0 ? -1.0 : Math.max(0, s.max[i] - s.used[i]));
                r.put("number" + ALLOWANCES[i], s.max[i]);
            }
            remain = r;
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, String> k : packages) {
            Map<String, Object> item = obj("id", Integer.parseInt(k.get("id")));
            for (String field : new String[]{"code", "name_vi", "name_en", "duration", "price", "description_vi", "description_en",
                    "basic_infor_vi", "basic_infor_en", "detail_infor_vi", "detail_infor_en", "note_vi", "note_en", "pck_type"})
                item.put(field, k.get(field));
            list.add(item);
        }
        List<Object> vi = new ArrayList<>(), eng = new ArrayList<>();
        for (Map<String, String> n : packageNotes)
            ("en".equals(n.get("lang")) ? eng : vi).add(obj("par_value", n.get("text"), "description", n.get("order")));
        return reply("0", "OK", "data", obj("remainInfor", remain, "listOfPackage", list, "note", obj("noteVI", vi, "noteEN", eng)));
    }

    private Map<String, Object> buyPackage(Account account, String code, boolean en) {
        if (!account.wifiActive)
            return reply("2", t(en, "Cần kích hoạt tài khoản Wi-Fi roaming", "Activate your Wi-Fi roaming account first"));
        Map<String, String> pack = null;
        for (Map<String, String> k : packages) if (k.get("code").equals(code)) pack = k;
        if (pack == null) return reply("4", t(en, "Gói cước không tồn tại", "No such package"));
        if (!account.paid)
            return reply("3", t(en, "Chưa thanh toán được gói cước", "The package has not been paid for"));
        LocalDateTime now = LocalDateTime.now();
        Subscription s = account.subscription;
        if ("1".equals(pack.get("pck_type"))) {
            s = new Subscription();
            s.code = pack.get("code");
            s.start = now;
            s.end = now.plusDays(Long.parseLong(pack.get("duration")));
            for (int i = 0; i < ALLOWANCES.length; i++) s.max[i] = Double.parseDouble(pack.get("number" + ALLOWANCES[i]));
            account.subscription = s;
        } else {
            if (s == null || !s.end.isAfter(now))
                return reply("5", t(en, "Cần có gói cước chính trước", "Buy a main package first"));
            for (int i = 0; i < ALLOWANCES.length; i++) {
                double more = Double.parseDouble(pack.get("number" + ALLOWANCES[i]));
                if (s.max[i] >= 0 && more != 0) s.max[i] = more < 0 ? -1 : s.max[i] + more;
            }
        }
        return reply("0", t(en, "Mua gói cước thành công", "Package bought"));
    }

    // ------------------------------------------------------------------ helpers

    private Account account(String phone) {
        Account a = accounts.get(phone(phone));
        if (a == null) throw new IllegalArgumentException("no account " + phone);
        return a;
    }

    private Account accountByToken(String token) {
        String phone = token == null ? null : tokens.get(token);
        return phone == null ? null : accounts.get(phone);
    }

    private String newToken(String phone) {
        String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        tokens.put(token, phone);
        return token;
    }

    private String subscriberKey(String subscriber) {
        return accounts.containsKey(phone(subscriber)) ? phone(subscriber) : subscriber;
    }

    /** Counts a code texted to this phone today; false once the day's quota is used. */
    private boolean countCode(String phone) {
        String key = phone + "@" + LocalDate.now();
        int sent = codesSent.getOrDefault(key, 0);
        if (sent >= MAX_CODES_PER_DAY) return false;
        codesSent.put(key, sent + 1);
        return true;
    }

    private void text(String phone, String purpose, String code) {
        System.out.println("[backend] SMS from " + SMS_SENDER + " to " + phone + " (" + purpose + "): code " + code);
    }

    private String otpCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private String captchaText() {
        return String.format("%05d", random.nextInt(100000));
    }

    private static boolean expired(Code code) {
        return System.currentTimeMillis() > code.expires;
    }

    private Map<String, Object> unauthenticated(boolean en) {
        return reply("401", t(en, "Phiên đăng nhập không hợp lệ", "Please sign in again"));
    }

    private Map<String, Object> notSubscriber(boolean en) {
        return reply("7", t(en, "Số điện thoại không phải thuê bao của nhà mạng", "Not a subscriber of the operator"));
    }

    private Map<String, Object> noAccount(boolean en) {
        return reply("18", t(en, "Thuê bao chưa có tài khoản", "The account does not exist"));
    }

    private Map<String, Object> tooManyCodes(boolean en, String phone) {
        return reply("16", t(en, "Đã gửi quá số lần mã xác thực hôm nay cho " + phone, "Too many codes sent to " + phone + " today"));
    }

    /** Digits only, 84... as 0..., a 9-digit number with its leading 0. */
    private static String phone(String s) {
        String d = digits(s);
        if (d.startsWith("84") && d.length() >= 11) d = "0" + d.substring(2);
        if (d.length() == 9 && !d.startsWith("0")) d = "0" + d;
        return d;
    }

    private static boolean validPhone(String phone) {
        return phone.startsWith("0") && phone.length() >= 10 && phone.length() <= 11;
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static String first(Map<String, String> p, String... keys) {
        for (String key : keys) if (p.get(key) != null) return p.get(key);
        return null;
    }

    private static String lang(Map<String, String> p) {
        return "en".equalsIgnoreCase(p.get("type")) ? "en" : "vi";
    }

    private static String t(boolean en, String vi, String english) {
        return en ? english : vi;
    }

    private static LocalDateTime since(String updateAt) {
        return parseDate(updateAt);
    }

    private static LocalDateTime parseDate(String s) {
        String v = trim(s);
        try {
            return LocalDateTime.parse(v, DATE);
        } catch (RuntimeException e) {
            try {
                return LocalDate.parse(v, DAY).atStartOfDay();
            } catch (RuntimeException e2) {
                return LocalDateTime.of(1970, 1, 1, 0, 0);
            }
        }
    }

    private static boolean changedSince(List<Map<String, String>> rows, String column, LocalDateTime since, String lang) {
        for (Map<String, String> r : rows) {
            if ((lang == null || lang.equals(r.get("lang"))) && parseDate(r.get(column)).isAfter(since)) return true;
        }
        return false;
    }

    private static String volume(String kind, double v) {
        if (kind.startsWith("call")) return String.format("%d:%02d", (long) v / 60, (long) v % 60);
        if (kind.startsWith("sms")) return String.valueOf((long) v);
        if ("data".equals(kind)) return String.format(Locale.ROOT, "%.2f", v);
        return v == 0 ? "" : String.valueOf(v);
    }

    private static String escape(String s) {
        return trim(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, Object> reply(String errorCode, String message, Object... more) {
        Map<String, Object> r = obj("errorCode", errorCode, "message", message);
        r.putAll(obj(more));
        return r;
    }

    private static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    private static String json(Object v) {
        StringBuilder b = new StringBuilder();
        json(v, b);
        return b.toString();
    }

    private static void json(Object v, StringBuilder b) {
        if (v == null) {
            b.append("null");
        } else if (v instanceof Number || v instanceof Boolean) {
            b.append(v);
        } else if (v instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                b.append(sep);
                json(String.valueOf(e.getKey()), b);
                b.append(':');
                json(e.getValue(), b);
                sep = ",";
            }
            b.append('}');
        } else if (v instanceof List) {
            b.append('[');
            String sep = "";
            for (Object o : (List<?>) v) {
                b.append(sep);
                json(o, b);
                sep = ",";
            }
            b.append(']');
        } else {
            b.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c == '\n') b.append("\\n");
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }

    /** Rows of a '|'-separated data file; the first line that isn't blank or a # comment names the columns. */
    private List<Map<String, String>> table(String name) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        String[] header = null;
        for (String line : Files.readAllLines(new File(dataDir, name).toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] cells = line.split("\\|", -1);
            if (header == null) {
                header = cells;
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < header.length; i++)
                row.put(header[i].trim(), i < cells.length ? cells[i].trim().replace("\\n", "\n") : "");
            rows.add(row);
        }
        return Collections.unmodifiableList(rows);
    }

    /** A captcha picture: the digits drawn as seven-segment figures over noise, as a JPEG. */
    private byte[] jpeg(String text) {
        int[] segments = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        BufferedImage image = new BufferedImage(30 * text.length() + 20, 56, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xF2F2E6));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        Random noise = new Random(text.hashCode());
        for (int i = 0; i < 12; i++) {
            g.setColor(new Color(150 + noise.nextInt(90), 150 + noise.nextInt(90), 150 + noise.nextInt(90)));
            g.drawLine(noise.nextInt(image.getWidth()), noise.nextInt(56), noise.nextInt(image.getWidth()), noise.nextInt(56));
        }
        g.setColor(new Color(0x1F3A93));
        for (int i = 0; i < text.length(); i++) {
            int mask = segments[text.charAt(i) - '0'], x = 12 + 30 * i, y = 8 + noise.nextInt(6), w = 18, h = 18, s = 4;
            if ((mask & 1) != 0) g.fillRect(x, y, w, s);
            if ((mask & 2) != 0) g.fillRect(x + w - s, y, s, h);
            if ((mask & 4) != 0) g.fillRect(x + w - s, y + h, s, h);
            if ((mask & 8) != 0) g.fillRect(x, y + 2 * h - s, w, s);
            if ((mask & 16) != 0) g.fillRect(x, y + h, s, h);
            if ((mask & 32) != 0) g.fillRect(x, y, s, h);
            if ((mask & 64) != 0) g.fillRect(x, y + h - s / 2, w, s);
        }
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
