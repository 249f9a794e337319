/*
 * Stand-in for the merchant backend the cashier app talks to (sign-in, payments, members, flow
 * records, refunds, deposits, shift handover, adverts, app updates), for the customer's side of a
 * payment (paying a shown QR order, registering as a member) and for the speech-synthesis service
 * (tsn.baidu.com/text2audio). Not the real services: a small in-memory HTTPS server for tests and
 * trial runs; every answer is computed from the seed data (stubs/data/seed.json) and what was sent
 * before. This file: the HTTPS plumbing, sign-in check, reply envelope, and the Java accessors.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Backend {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /** /api paths that answer without a sign-in token (adverts play on the device before login). */
    private static final Set<String> OPEN = Set.of("/api/auth", "/api/mch/advert");

    private final HttpsServer server;
    private final ExecutorService pool;
    private final int port;
    private final Shop shop;
    private final List<Map<String, String>> log = new ArrayList<>();

    private Backend(HttpsServer server, ExecutorService pool, int port, Shop shop) {
        this.server = server;
        this.pool = pool;
        this.port = port;
        this.shop = shop;
    }

    /**
     * Listens on 127.0.0.1:443 (system property stub.port overrides), TLS key from the PKCS12 file
     * named by system property test.server.keystore (password changeit); fresh state from the seed.
     */
    public static Backend start() {
        try {
            int port = Integer.getInteger("stub.port", 443);
            String ks = System.getProperty("test.server.keystore");
            if (ks == null) {
                throw new IllegalStateException("system property test.server.keystore is not set");
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get(ks))) {
                store.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-backend");
                t.setDaemon(true);
                return t;
            });
            Backend b = new Backend(server, pool, port, new Shop(loadSeed(), "https://pay.example" + (port == 443 ? "" : ":" + port)));
            server.createContext("/", b::serve);
            server.setExecutor(pool);
            server.start();
            return b;
        } catch (IOException | java.security.GeneralSecurityException e) {
            throw new IllegalStateException("backend stand-in could not start: " + e, e);
        }
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Runs the stand-in alone for trials: -Dstub.port=18443 -Dtest.server.keystore=/tmp/x.p12 */
    public static void main(String[] args) throws InterruptedException {
        Backend b = start();
        System.out.println("backend stand-in listening on 127.0.0.1:" + b.port + " (" + b.baseUrl() + ")");
        Thread.currentThread().join();
    }

    /** The seed file: system property stub.seed, else stubs/data/seed.json under the working folder. */
    static Shop.Seed loadSeed() throws IOException {
        Path p = Paths.get(System.getProperty("stub.seed", "stubs/data/seed.json"));
        if (!Files.exists(p)) {
            throw new IOException("seed data not found: " + p.toAbsolutePath() + " (set -Dstub.seed)");
        }
        try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
            return GSON.fromJson(r, Shop.Seed.class);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Shop.Raw raw;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = params(ex);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (shop) {
                Map<String, String> entry = new LinkedHashMap<>(params);
                entry.put("_method", ex.getRequestMethod());
                entry.put("_path", path);
                log.add(entry);
                raw = dispatch(ex.getRequestMethod(), path, params, auth);
            }
        } catch (Shop.Refusal f) {
            status = f.http;
            raw = json(envelope(f.code, f.getMessage(), null));
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            raw = json(envelope(500, "服务器内部错误: " + e, null));
        }
        ex.getResponseHeaders().set("Content-Type", raw.type());
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, raw.body().length == 0 ? -1 : raw.body().length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(raw.body());
            }
        }
        ex.close();
    }

    /** One request against the state; the caller holds the lock. Refusals become {code != 0}. */
    private Shop.Raw dispatch(String method, String path, Map<String, String> params, String auth) {
        shop.expirePending();
        Shop.Route route = shop.route(path);
        if (route == null) {
            throw new Shop.Refusal(404, "接口不存在: " + path, 404);
        }
        Shop.Account user = null;
        if (path.startsWith("/api/") && !OPEN.contains(path)) {
            String token = auth == null ? "" : auth.replaceFirst("^(?i)bearer\\s+", "").trim();
            user = shop.tokens.get(token);
            if (user == null) {
                throw new Shop.Refusal(401, "登录已失效，请重新登录", 200);
            }
        }
        Object data = route.handle(new Shop.Req(method, path, params, user));
        return data instanceof Shop.Raw ? (Shop.Raw) data : json(envelope(0, "success", data));
    }

    static Map<String, Object> envelope(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    static Shop.Raw json(Object o) {
        return new Shop.Raw("application/json;charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    /** Query parameters plus an url-encoded form body; the last value of a repeated name wins. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (type != null && type.contains("x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            try {
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException bad) {
                into.put(k, v);
            }
        }
    }

    // ---- Java accessors for tests and the start harness (copies; changing them changes nothing) ----

    /** e.g. https://pay.example (or https://pay.example:18443 when stub.port is set). */
    public String baseUrl() {
        return shop.base;
    }

    public int port() {
        return port;
    }

    /** Every recorded order, newest first. */
    public List<Order> orders() {
        synchronized (shop) {
            List<Order> out = new ArrayList<>();
            shop.orders.values().stream().sorted(Comparator.comparingLong((Order o) -> o.seq).reversed())
                    .forEach(o -> out.add(copy(o, Order.class)));
            return out;
        }
    }

    /** The order with this id, or null. */
    public Order order(String tradeOrderId) {
        synchronized (shop) {
            Order o = shop.orders.get(tradeOrderId);
            return o == null ? null : copy(o, Order.class);
        }
    }

    /** The member with this openid (balance in cents, points, coupons with their used flag), or null. */
    public Member member(String openid) {
        synchronized (shop) {
            Member m = shop.memberByOpenid(openid);
            return m == null ? null : copy(m, Member.class);
        }
    }

    /** Confirmed shift handovers, oldest first. */
    public List<Handover> handovers() {
        synchronized (shop) {
            List<Handover> out = new ArrayList<>();
            shop.handovers.forEach(h -> out.add(copy(h, Handover.class)));
            return out;
        }
    }

    /** The parameters of every request to this path so far, oldest first (plus _method and _path). */
    public List<Map<String, String>> requests(String path) {
        synchronized (shop) {
            List<Map<String, String>> out = new ArrayList<>();
            log.stream().filter(e -> e.get("_path").equals(path)).forEach(e -> out.add(new LinkedHashMap<>(e)));
            return out;
        }
    }

    /** The customer pays a pending order (same as GET /customer/pay); returns the reply {code,msg,data} (numbers as Long). */
    public Map<String, Object> customerPay(String tradeOrderId) {
        return call("/customer/pay", Map.of("tradeOrderId", tradeOrderId == null ? "" : tradeOrderId));
    }

    /** The customer registers as a member (same as GET /customer/register); returns the reply. */
    public Map<String, Object> customerRegister(String openid, String nickname) {
        return call("/customer/register", Map.of("openid", openid == null ? "" : openid, "nickname", nickname == null ? "" : nickname));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> call(String path, Map<String, String> params) {
        Shop.Raw raw;
        synchronized (shop) {
            try {
                raw = dispatch("GET", path, params, null);
            } catch (Shop.Refusal f) {
                raw = json(envelope(f.code, f.getMessage(), null));
            }
        }
        return new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                .fromJson(new String(raw.body(), StandardCharsets.UTF_8), Map.class);
    }

    private static <T> T copy(Object o, Class<T> type) {
        return GSON.fromJson(GSON.toJson(o), type);
    }

    // ---- the records the state is made of (public fields; also the JSON shapes of the replies) ----

    /** A member: amounts in cents. */
    public static final class Member {
        public int memberId;
        public String memberNo;
        public String openid;
        public String memberName;
        public long balance;
        public long points;
        public List<Coupon> coupons = new ArrayList<>();
    }

    /** A coupon a member holds; amounts in cents; used once spent. */
    public static final class Coupon {
        public int couponId;
        public String couponNo;
        public String couponDesc;
        public long couponAmount;
        public long payAmountLimit;
        public boolean used;
    }

    /**
     * A trade order. status: 1 pending, 2 paid, -1 failed, 4 part refunded, 5 fully refunded,
     * 6 deposit held (not settled), 7 deposit returned. tradeType 1 payment, 2 recharge.
     * productType 1 cash, 2 member wallet, 3 WeChat, 4 Alipay, 5 cloud pay (QR). Amounts in cents:
     * orderAmount what was due, amount what was taken, discountAmount the difference.
     */
    public static final class Order {
        public String tradeOrderId;
        public String payOrderId;
        public String subject;
        public String createTime;
        public int tradeType;
        public int productType;
        public int depositMode;
        public int status;
        public long orderAmount;
        public long amount;
        public long discountAmount;
        public long refundTotalAmount;
        public long givePoints;
        public String storeName;
        public String operatorName;
        public int userId;
        public Integer memberId;
        public String couponNo;
        public int printCount;
        public long seq;
        public long createdAt;
    }

    /** A shift's totals (cents); id 0 while the shift is still open (preInfo). */
    public static final class Handover {
        public int id;
        public int userId;
        public String userName;
        public int storeId;
        public String workStartTime;
        public String workEndTime;
        public long countTotalOrder;
        public long sumRechargeAmount;
        public long sumDiscountAmount;
        public long sumCashAmount;
        public long sumRefundAmount;
        public long sumRealAmount;
        public String remark;
    }
}
