// Stand-in replacement of the app's own server (/icmsService/...) for local runs and tests.
// Keeps users, balances, trades, recharges, coupons and feedback in memory, as the app sends them.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class AppServer implements HttpHandler {

    static final String ROOT = "/icmsService";
    static final String API = ROOT + "/interactiveMobile/";
    static final long DAY = 24L * 3600 * 1000;
    static final int COUPON_VALUE = 1000; // fen taken off a trade that uses a coupon
    static final List<String> FIELDS = Arrays.asList("id", "pwd", "user", "name", "regtime", "regtimes", "accountvalide",
            "accountvalides", "balance", "balances", "flage", "licenseplateno", "vehicleframeno", "province", "city", "address",
            "reserve7", "vehicleprovince", "vehiclecity", "vehicletype", "engineno", "sex", "headpath");
    static final List<String> EDITABLE = Arrays.asList("name", "sex", "province", "city", "address", "reserve7",
            "licenseplateno", "vehicleframeno", "vehicleprovince", "vehiclecity", "vehicletype", "engineno");

    static class User {
        final Map<String, Object> info = new LinkedHashMap<String, Object>();
        long balance; // fen
        final List<Map<String, Object>> trades = new ArrayList<Map<String, Object>>(); // newest first
        final List<Map<String, Object>> credits = new ArrayList<Map<String, Object>>();
        final List<Coupon> coupons = new ArrayList<Coupon>();
    }

    static class Coupon {
        String id;
        long created, expires;
        boolean shared, consumed;
    }

    private final File filesDir;
    private final Properties conf = new Properties();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<String, User>(); // by phone
    private final Map<String, String> regCodes = new HashMap<String, String>();
    private final Map<String, String> resetCodes = new HashMap<String, String>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>(); // path under ROOT -> file
    private final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
    private int nextUser = 1001, nextTrade = 1, nextCredit = 1, nextCoupon = 100001;

    public AppServer(File baseDir) throws IOException {
        filesDir = new File(baseDir, "files");
        InputStreamReader in = new InputStreamReader(new FileInputStream(new File(baseDir, "data/app.properties")), Http.UTF8);
        conf.load(in);
        in.close();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith(API)) {
                Map<String, byte[]> files = new HashMap<String, byte[]>();
                Map<String, String> p = Http.params(ex, files);
                Http.sendJson(ex, api(path.substring(API.length()), p, files));
            } else if (path.startsWith(ROOT + "/") && !path.contains("..")) {
                String rel = path.substring(ROOT.length());
                byte[] up = upload(rel);
                if (up != null) {
                    Http.send(ex, 200, "image/jpeg", up);
                } else {
                    Http.sendFile(ex, new File(filesDir, rel));
                }
            } else {
                Http.send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(Http.UTF8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Http.sendJson(ex, fail(500, "服务器内部错误: " + e));
        }
    }

    private synchronized byte[] upload(String rel) {
        return uploads.get(rel);
    }

    synchronized Map<String, Object> api(String action, Map<String, String> p, Map<String, byte[]> files) {
        String phone = p.get("user");
        User u = phone == null ? null : users.get(phone);
        if (action.equals("user/checkUserRegedit")) {
            return checkUserRegedit(phone, u, "reset".equals(p.get("type")));
        } else if (action.equals("user/userRegister")) {
            return register(phone, u, p.get("pwd"), p.get("code"));
        } else if (action.equals("apk/getApkVersion")) {
            return ok(Json.obj("version", conf.getProperty("apk.version"), "dowloadurl", conf.getProperty("apk.dowloadurl")));
        } else if (action.equals("adv/queryAdvertPic")) {
            return ok(new ArrayList<String>(Arrays.asList(conf.getProperty("adv.pics").split(","))));
        } else if (action.equals("feedback")) {
            return feedback(p);
        } else if (action.equals("feedback/query")) { // not used by the app: lets tests read what a user sent
            List<Map<String, Object>> sent = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> f : feedback) {
                if (String.valueOf(f.get("userid")).equals(p.get("userid"))) {
                    sent.add(f);
                }
            }
            return ok(sent);
        } else if (!action.matches("(user|trade|credit|discount)/\\w+")) {
            return fail(404, "未知接口: " + action);
        } else if (u == null) {
            Map<String, Object> f = fail(300, "用户不存在，请重新登录");
            return action.equals("discount/getdiscount") ? with(f, "resultObject", Json.obj("blstatu", "0")) : f;
        } else if (action.equals("user/userlogin")) {
            return u.info.get("pwd").equals(p.get("pwd")) ? ok(Json.obj("userinfo", userinfo(u))) : fail(301, "密码错误");
        } else if (action.equals("user/userBalance")) {
            return ok(userinfo(u));
        } else if (action.equals("user/userUpdateInfo")) {
            return updateInfo(u, p, files.get("photo"));
        } else if (action.equals("user/userRestPwd")) {
            return resetPwd(phone, u, p);
        } else if (action.equals("trade/queryTradeRecordByUser")) {
            return ok(page(u.trades, p));
        } else if (action.equals("trade/saveTradeRecord")) {
            return saveTrade(u, p);
        } else if (action.equals("credit/queryCreditRecordByUser")) {
            return ok(page(u.credits, p));
        } else if (action.equals("credit/saveCreditRecord")) {
            return saveCredit(u, p);
        } else if (action.equals("discount/getdiscount")) {
            return getDiscount(u, p);
        } else if (action.equals("discount/querydiscount")) {
            List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
            for (Coupon c : u.coupons) {
                all.add(coupon(c));
            }
            return ok(page(all, p));
        } else if (action.equals("discount/sharediscount")) {
            Coupon c = findCoupon(u, p.get("couponid"));
            if (c == null) {
                return fail(404, "优惠券不存在");
            }
            c.shared = true;
            return ok(coupon(c));
        }
        return fail(404, "未知接口: " + action);
    }

    private Map<String, Object> checkUserRegedit(String phone, User u, boolean reset) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return fail(400, "手机号码格式不正确");
        } else if (!reset && u != null) {
            return fail(302, "该手机号已注册");
        } else if (reset && u == null) {
            return fail(300, "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        (reset ? resetCodes : regCodes).put(phone, code);
        SmsGateway.send(phone, (reset ? "您正在重置密码，验证码：" : "您的注册验证码：") + code);
        return ok(Json.obj("code", code));
    }

    private Map<String, Object> register(String phone, User u, String pwd, String code) {
        if (phone == null || !phone.matches("1\\d{10}") || pwd == null || pwd.isEmpty()) {
            return fail(400, "手机号码或密码不正确");
        } else if (u != null) {
            return fail(302, "该手机号已注册");
        } else if (code == null || !code.equals(regCodes.get(phone))) {
            return fail(303, "验证码错误");
        }
        regCodes.remove(phone);
        u = new User();
        for (String f : FIELDS) {
            u.info.put(f, null);
        }
        u.info.put("id", String.valueOf(nextUser++));
        u.info.put("pwd", pwd);
        u.info.put("user", phone);
        u.info.put("name", phone);
        u.info.put("regtime", time(System.currentTimeMillis()));
        u.info.put("accountvalide", "1");
        users.put(phone, u);
        return ok(Json.obj("userinfo", userinfo(u)));
    }

    private Map<String, Object> updateInfo(User u, Map<String, String> p, byte[] photo) {
        String newPhone = p.get("newuser"); // moves the account to a new phone, with the code sent to it by checkUserRegedit
        if (newPhone != null) {
            if (!newPhone.matches("1\\d{10}")) {
                return fail(400, "手机号码格式不正确");
            } else if (users.containsKey(newPhone)) {
                return fail(302, "该手机号已注册");
            } else if (p.get("code") == null || !p.get("code").equals(regCodes.get(newPhone))) {
                return fail(303, "验证码错误");
            }
            regCodes.remove(newPhone);
            users.remove(u.info.get("user"));
            u.info.put("user", newPhone);
            users.put(newPhone, u);
        }
        for (String f : EDITABLE) {
            if (p.containsKey(f)) {
                u.info.put(f, p.get(f));
            }
        }
        if (photo != null) {
            String rel = "/headpic/" + u.info.get("id") + ".jpg";
            uploads.put(rel, photo);
            u.info.put("headpath", rel);
        }
        return ok(Json.obj("userinfo", userinfo(u)));
    }

    private Map<String, Object> resetPwd(String phone, User u, Map<String, String> p) {
        String pwd = p.get("pwd");
        String code = p.get("code");
        String old = p.get("oldpwd");
        if (pwd == null || pwd.isEmpty()) {
            return fail(400, "新密码不能为空");
        } else if (code != null && !code.equals(resetCodes.get(phone))) {
            return fail(303, "验证码错误");
        } else if (old != null && !old.equals(u.info.get("pwd"))) {
            return fail(301, "原密码错误");
        }
        resetCodes.remove(phone);
        u.info.put("pwd", pwd);
        return ok(Json.obj());
    }

    private Map<String, Object> saveTrade(User u, Map<String, String> p) {
        long amount = number(p.get("amount"), 0);
        if (amount <= 0) {
            return fail(400, "交易金额不正确");
        }
        Coupon c = null;
        if (p.get("couponid") != null) {
            c = findCoupon(u, p.get("couponid"));
            if (c == null) {
                return fail(404, "优惠券不存在");
            } else if (c.consumed || c.expires < System.currentTimeMillis()) {
                return fail(405, "优惠券不可用");
            }
        }
        long charge = c == null ? amount : Math.max(0, amount - COUPON_VALUE);
        if (charge > u.balance) {
            return fail(402, "余额不足");
        }
        if (c != null) {
            c.consumed = true;
        }
        u.balance -= charge;
        long now = System.currentTimeMillis();
        String number = p.get("tradenumber") != null ? p.get("tradenumber") : "T" + stamp(now) + nextTrade;
        Map<String, Object> t = Json.obj("id", String.valueOf(nextTrade++), "tradetimes", time(now), "tradenumber", number,
                "tradeamounts", String.valueOf(charge), "accountbalances", String.valueOf(u.balance));
        u.trades.add(0, t);
        return ok(t);
    }

    private Map<String, Object> saveCredit(User u, Map<String, String> p) {
        long amount = number(p.get("amount"), 0);
        if (amount <= 0) {
            return fail(400, "充值金额不正确");
        }
        u.balance += amount;
        long now = System.currentTimeMillis();
        String serial = p.get("creditserial") != null ? p.get("creditserial") : "C" + stamp(now) + nextCredit;
        Map<String, Object> r = Json.obj("id", String.valueOf(nextCredit++), "credittimes", time(now), "creditserial", serial,
                "creditamount", yuan(amount), "creditbalance", yuan(u.balance));
        u.credits.add(0, r);
        return ok(r);
    }

    private Map<String, Object> getDiscount(User u, Map<String, String> p) {
        if (p.get("pwd") != null && !p.get("pwd").equals(u.info.get("pwd"))) {
            return with(fail(301, "密码错误"), "resultObject", Json.obj("blstatu", "2"));
        }
        Coupon c = new Coupon();
        c.id = String.valueOf(nextCoupon++);
        long now = System.currentTimeMillis();
        long days = number(p.get("days"), 30); // days < 0 makes an overdue coupon, for tests
        c.expires = now + days * DAY;
        c.created = days < 0 ? c.expires - 30 * DAY : now;
        u.coupons.add(0, c);
        return ok(Json.obj("blstatu", "1", "discount", coupon(c)));
    }

    private Coupon findCoupon(User u, String id) {
        for (Coupon c : u.coupons) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    private Map<String, Object> coupon(Coupon c) {
        boolean overdue = !c.consumed && c.expires < System.currentTimeMillis();
        return Json.obj("couponid", c.id, "amount", String.valueOf(COUPON_VALUE / 100), "createtimes", time(c.created),
                "expiretimes", time(c.expires), "sharestatu", c.shared ? "1" : "0", "overdue", overdue ? "1" : "0",
                "consume", c.consumed ? "1" : "0");
    }

    private Map<String, Object> feedback(Map<String, String> p) {
        User u = null;
        for (User each : users.values()) {
            if (each.info.get("id").equals(p.get("userid"))) {
                u = each;
            }
        }
        if (u == null) {
            return fail(300, "用户不存在，请重新登录");
        } else if (p.get("content") == null || p.get("content").trim().isEmpty()) {
            return fail(400, "反馈内容不能为空");
        }
        feedback.add(Json.obj("userid", p.get("userid"), "callno", p.get("callno"), "content", p.get("content"),
                "time", time(System.currentTimeMillis())));
        return ok(Json.obj());
    }

    private Map<String, Object> userinfo(User u) {
        Map<String, Object> m = new LinkedHashMap<String, Object>(u.info);
        m.put("balance", yuan(u.balance));
        m.put("balances", String.valueOf(u.balance));
        return m;
    }

    /** One page (page from 1, pageSize default 21) of a newest-first list; past the end it is empty. */
    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int page = (int) Math.max(1, number(p.get("page"), 1));
        int size = (int) Math.max(1, number(p.get("pageSize"), 21));
        int from = Math.min(all.size(), (page - 1) * size);
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static Map<String, Object> ok(Object result) {
        return Json.obj("status", 200, "message", "ok", "resultObject", result);
    }

    static Map<String, Object> fail(int status, String message) {
        return Json.obj("status", status, "message", message);
    }

    private static Map<String, Object> with(Map<String, Object> m, String key, Object value) {
        m.put(key, value);
        return m;
    }

    private static long number(String s, long dflt) {
        try {
            return s == null ? dflt : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static String yuan(long fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    private static String stamp(long ms) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(ms));
    }
}
