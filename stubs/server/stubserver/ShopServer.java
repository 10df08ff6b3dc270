/*
 * Stand-in replacement of the platform's shop server, for development and tests. It answers the
 * shop actions the app posts to <host>/shopservice/<action>, serves <host>/images/... and
 * <host>/html/agreement.html, and stands in for the cloud printer service (/FeieServer/...).
 * Plain JDK HttpServer and fastjson; its data come from a JSON file (see sample-data.json).
 *
 * Run:   java -cp <fastjson.jar>:<classes> stubserver.ShopServer stubs/server/sample-data.json 8012
 * Tests: ShopServer s = new ShopServer(json); int port = s.start(0); ... s.stop();
 *
 * Orders and comments may be dated with "daysAgo" and "time" ("HH:mm") instead of "createTime":
 * reset() turns them into dates relative to today (never later than now), so "today" and "this
 * month" always hold data; completed orders get "successtime" 40 minutes after creation.
 * Shop orders are FwType 2 (goods of this shop); the shop's own errand orders ("my orders",
 * placed with DownOrder) are FwType 3. An order is completed when status_express is 3, failed
 * when status_express is 2 or status_user is 3 or 5, and new otherwise.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Answers the app's HTTP calls from one mutable fastjson tree held in memory. handle() gathers
 * query, form and multipart fields into a map, answers at once if breakAction() set that action,
 * then routes by path: shop actions and printer calls run under the instance lock, so they never
 * interleave with reset() or each other. Login, the SMS code pair and getpaotui need no token;
 * every other name in ACTIONS needs the one current token, and an unknown name gets 404. Replies
 * wrap status, message and data; a bad number, a missing field or bad JSON becomes a "参数错误" reply
 * with HTTP 200, while other exceptions give a 500. Uploaded pictures are written to a temporary
 * folder and served back under /images/.
 */
public class ShopServer {
    private static final String ILLEGAL = "非法操作";
    private static final String JSON_UTF8 = "application/json;charset=UTF-8";
    private static final Set<String> ACTIONS = Set.of("getOrder_new", "getOrder_Success", "getOrder_Fail",
            "updateOrderAttache", "RefundOrder", "getOrderOfToday", "getOrderOfMonth", "getOrderOfHistory",
            "getOrder_Success_Statistics", "getOrder_Success_Month", "getOrder_Success_History", "getTurnover",
            "getPusherInfo", "DownOrder", "getProductClassByShop", "addProductClass", "modifyClassName",
            "DelteClass", "getGoodByClass", "DelteProduct", "upload_good", "edit_good", "edit_good_nopic",
            "setFull_Minus", "setNotice", "upload_logo", "comment");

    private final Path images;
    private final Random random = new Random();
    private final Map<String, String> codes = new HashMap<>();
    private final List<JSONObject> printed = new ArrayList<>();
    private final Map<String, Object[]> broken = new HashMap<>();
    private HttpServer http;
    private JSONObject data;
    private String token;

    /** @param dataJson the data as JSON text (the content of a file like sample-data.json) */
    public ShopServer(String dataJson) {
        try {
            images = Files.createTempDirectory("shopserver-images");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        reset(dataJson);
    }

    public static ShopServer fromFile(String path) throws IOException {
        return new ShopServer(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    /** Replaces all data; the shop's "token", if any, is the valid session token until a login. */
    public synchronized void reset(String dataJson) {
        data = JSON.parseObject(dataJson, Feature.OrderedField);
        token = shop().getString("token");
        codes.clear();
        printed.clear();
        broken.clear();
        list("comments").forEach(ShopServer::dated);
        for (JSONObject o : list("orders")) {
            dated(o);
            complete(o);
        }
    }

    /** Listens on 127.0.0.1; port 0 takes a free port. Returns the port. */
    public synchronized int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    /** The live data: shop, classes, goods, orders, comments, pushers, paotui, printers. */
    public synchronized JSONObject data() {
        return data;
    }

    /** The current session token (null before any login unless the data set one). */
    public synchronized String token() {
        return token;
    }

    /** The verification code last "sent by SMS" to this mobile number, or null. */
    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /** Print jobs received, each with sn, times and content. */
    public synchronized List<JSONObject> printed() {
        return new ArrayList<>(printed);
    }

    /**
     * For tests: until the next reset, every request of this action (the last part of its path)
     * is answered with this HTTP status and body, as a failing server would answer; status 0 closes
     * the connection with no answer, as a failing network does.
     */
    public synchronized void breakAction(String action, int code, String body) {
        broken.put(action, new Object[]{code, body});
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: stubserver.ShopServer <data.json> <port>");
            System.exit(2);
        }
        int port = fromFile(args[0]).start(Integer.parseInt(args[1]));
        System.out.println("Shop server: http://127.0.0.1:" + port + "/paotui  (-Dshopmanager.server=http://127.0.0.1:"
                + port + "/paotui -Dshopmanager.printer=http://127.0.0.1:" + port + ")");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            params(ex, p, files);
            Object[] b;
            synchronized (this) {
                b = broken.get(path.substring(path.lastIndexOf('/') + 1));
            }
            if (b != null && (Integer) b[0] == 0) {
                ex.close();
                return;
            } else if (b != null) {
                send(ex, (Integer) b[0], JSON_UTF8, ((String) b[1]).getBytes(StandardCharsets.UTF_8));
                return;
            }
            int i;
            if ((i = path.indexOf("/shopservice/")) >= 0) {
                JSONObject r;
                synchronized (this) {
                    r = action(path.substring(i + 13), p, files);
                }
                if (r == null) send(ex, 404, "text/plain", "no such action".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, JSON_UTF8, JSON.toJSONString(r).getBytes(StandardCharsets.UTF_8));
            } else if ((i = path.indexOf("/FeieServer/")) >= 0) {
                synchronized (this) {
                    printer(ex, path.substring(i + 12), p);
                }
            } else if ((i = path.indexOf("/images/")) >= 0 && !path.contains("..")
                    && Files.isRegularFile(images.resolve(path.substring(i + 8)))) {
                send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg",
                        Files.readAllBytes(images.resolve(path.substring(i + 8))));
            } else if (path.endsWith("/html/agreement.html")) {
                send(ex, 200, "text/html;charset=UTF-8", ("<html><head><meta charset=\"utf-8\"><title>用户注册协议</title></head>"
                        + "<body><h3>商户注册协议</h3><p>1. 商户须提供真实的店铺信息和联系方式。</p><p>2. 商户对所售商品的质量负责，"
                        + "按时处理订单。</p><p>3. 平台按约定收取配送服务费用，营业收入按结算周期提现。</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query and form fields into p; multipart file parts into files (their file name into p). */
    private static void params(HttpExchange ex, Map<String, String> p, Map<String, byte[]> files) throws IOException {
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            body = out.toByteArray();
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!type.startsWith("multipart/") || !b.find()) {
            form(new String(body, StandardCharsets.UTF_8), p);
            return;
        }
        byte[] delim = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        int pos = indexOf(all, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(all, delim, start);
            if (next < 0 || all[start - 2] == '-') break;
            int head = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(all, start, head - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                byte[] content = Arrays.copyOfRange(all, head + 4, next);
                if (file.find()) {
                    files.put(name.group(1), content);
                    p.put(name.group(1), file.group(1));
                } else {
                    p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- printer cloud

    private void printer(HttpExchange ex, String action, Map<String, String> p) throws IOException {
        boolean known = list("printers").stream().anyMatch(x ->
                x.getString("sn").equals(p.get("sn")) && x.getString("key").equals(p.get("key")));
        JSONObject r = new JSONObject(true);
        String charset = "UTF-8";
        if (!known) {
            r.put("responseCode", 1);
            r.put("msg", "打印机编号或识别码错误");
        } else if (action.equals("queryPrinterStatusAction")) {
            r.put("responseCode", 0);
            r.put("msg", "在线,工作状态正常");
        } else if (action.equals("printOrderAction")) {
            JSONObject job = new JSONObject(true);
            job.put("sn", p.get("sn"));
            job.put("times", p.get("times"));
            job.put("content", p.get("printContent"));
            printed.add(job);
            System.out.println("[printer " + p.get("sn") + "] print job " + printed.size() + ":\n"
                    + String.valueOf(p.get("printContent")).replace("<BR>", "\n"));
            r.put("responseCode", 0);
            r.put("msg", "服务器接收订单成功");
            r.put("orderindex", p.get("sn") + "_" + printed.size());
            // The app reads this reply's text as ISO-8859-1 and re-decodes it as UTF-8
            // (Adapter_Business_Order), so the reply says so of its UTF-8 bytes.
            charset = "ISO-8859-1";
        } else {
            send(ex, 404, "text/plain", "no such action".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "application/json;charset=" + charset, r.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- shop actions

    private JSONObject action(String a, Map<String, String> p, Map<String, byte[]> files) throws IOException {
        JSONObject shop = shop();
        switch (a) {
            case "login": {
                if (!shop.getString("MD_LoName").equals(trim(p.get("name")))
                        || !shop.getString("MD_LoPawss").equalsIgnoreCase(trim(p.get("pwd")))) {
                    return fail("用户名或密码错误");
                }
                token = UUID.randomUUID().toString().replace("-", "");
                shop.put("token", token);
                JSONObject b = new JSONObject(true);
                b.putAll(shop);
                b.remove("MD_LoPawss");
                return ok("登录成功", b);
            }
            case "sendCode_forget": {
                String phone = trim(p.get("phone"));
                if (!phone.equals(shop.getString("MD_Phone"))) return fail("该手机号未绑定商户账号");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                System.out.println("[SMS to " + phone + "] 您的验证码是 " + code);
                return ok("验证码已发送", "");
            }
            case "setPWD_forget": {
                String phone = trim(p.get("phone"));
                if (codes.get(phone) == null || !codes.get(phone).equals(trim(p.get("code")))) return fail("验证码错误");
                if (trim(p.get("newpwd")).isEmpty()) return fail("新密码不能为空");
                shop.put("MD_LoPawss", md5(trim(p.get("newpwd"))));
                codes.remove(phone);
                return ok("密码修改成功，请重新登录", "");
            }
            case "getpaotui":
                if (!String.valueOf(shop.get("userid")).equals(p.get("businessid"))) return fail("商户不存在");
                return ok("获取成功", data.getJSONObject("paotui"));
            default:
                if (!ACTIONS.contains(a)) return null;
                if (token == null || !token.equals(p.get("token"))) return fail(ILLEGAL);
                try {
                    return shopAction(a, p, files, shop);
                } catch (NumberFormatException | NullPointerException | com.alibaba.fastjson.JSONException e) {
                    return fail("参数错误");
                }
        }
    }

    private JSONObject shopAction(String a, Map<String, String> p, Map<String, byte[]> files, JSONObject shop)
            throws IOException {
        long date = p.containsKey("date") ? Long.parseLong(p.get("date")) : System.currentTimeMillis();
        switch (a) {
            case "getOrder_new":
                return ok("获取成功", orders(o -> type(o) == 2 && !success(o) && !failed(o), "createTime"));
            case "getOrder_Success":
                return ok("获取成功", page(orders(o -> type(o) == 2 && success(o), "successtime"), p));
            case "getOrder_Fail":
                return ok("获取成功", page(orders(o -> type(o) == 2 && failed(o), "createTime"), p));
            case "updateOrderAttache": {
                JSONObject o = find("orders", "id", p.get("orderid"));
                if (o == null) return fail("订单不存在");
                o.put("attache", JSON.parseObject(p.get("attache")).toJSONString());
                return ok("订单已处理", "");
            }
            case "RefundOrder": {
                JSONObject o = find("orders", "id", p.get("orderid"));
                if (o == null) return fail("订单不存在");
                if (trim(p.get("tags")).isEmpty()) return fail("请填写原因");
                if (success(o)) return fail("订单已完成，不能取消");
                if (failed(o) || o.getIntValue("status_express") == 4) return fail("订单已取消或正在审核");
                o.put("status_user", 2);
                o.put("status_express", 4);
                o.put("refund_tags", p.get("tags"));
                return ok("申请已提交，等待审核", "");
            }
            case "getOrderOfToday": {
                List<JSONObject> l = orders(o -> mine(o) && day(o.getLongValue("createTime")).equals(LocalDate.now()), "createTime");
                JSONObject d = totals(l);
                d.put("orderList", page(l, p));
                return ok("获取成功", d);
            }
            case "getOrderOfMonth": {
                List<JSONObject> l = orders(o -> mine(o) && sameMonth(o.getLongValue("createTime"), System.currentTimeMillis()), "createTime");
                return ok("获取成功", totals(l).fluentPut("orderList", l));
            }
            case "getOrderOfHistory": {
                List<JSONObject> l = orders(this::mine, "createTime");
                return ok("获取成功", totals(l).fluentPut("orderList", l));
            }
            case "getOrder_Success_Statistics": {
                List<JSONObject> all = orders(o -> type(o) == 2 && success(o), "successtime");
                Map<String, Map<String, Integer>> byMonth = new TreeMap<>();
                double sum = 0;
                for (JSONObject o : all) {
                    LocalDate d = day(o.getLongValue("successtime"));
                    byMonth.computeIfAbsent("" + d.getYear(), k -> new TreeMap<>(Comparator.comparing(Integer::valueOf)))
                            .merge("" + d.getMonthValue(), 1, Integer::sum);
                    sum += total(o);
                }
                JSONObject history = new JSONObject(true);
                history.put("total_coast", round(sum));
                history.put("total_count", all.size());
                history.put("history_data", byMonth);
                JSONObject d = new JSONObject(true);
                d.put("history_data", history);
                d.put("month_data", all.stream().filter(o -> sameMonth(o.getLongValue("successtime"), date)).collect(Collectors.toList()));
                return ok("获取成功", d);
            }
            case "getOrder_Success_Month":
                return ok("获取成功", orders(o -> type(o) == 2 && success(o) && sameMonth(o.getLongValue("successtime"), date), "successtime"));
            case "getOrder_Success_History":
                return ok("获取成功", orders(o -> type(o) == 2 && success(o), "successtime"));
            case "getTurnover":
                return ok("获取成功", round(orders(o -> type(o) == 2 && success(o), "successtime").stream().mapToDouble(ShopServer::total).sum()));
            case "getPusherInfo": {
                JSONObject u = find("pushers", "id", p.get("pusherid"));
                return u == null ? fail("配送员不存在") : ok("获取成功", u);
            }
            case "DownOrder": {
                JSONObject w = null;
                for (Object x : data.getJSONObject("paotui").getJSONArray("businessWeightSets")) {
                    if (String.valueOf(((JSONObject) x).get("id")).equals(p.get("weight_id"))) w = (JSONObject) x;
                }
                if (w == null) return fail("请选择物品重量");
                if (trim(p.get("username")).isEmpty() || trim(p.get("userphone")).isEmpty()) return fail("请填写联系人和电话");
                JSONObject o = new JSONObject(true);
                o.put("id", nextId("orders", "id"));
                o.put("FwType", 3);
                o.put("createTime", System.currentTimeMillis());
                o.put("status_user", 0);
                o.put("status_express", 0);
                o.put("PayMoney", Double.parseDouble(p.get("PayMoney")));
                o.put("GoodsYf", Double.parseDouble(p.get("GoodsYf")));
                o.put("weight_id", w.get("id"));
                o.put("Ordercontent", p.get("Ordercontent"));
                o.put("StartAddress", p.get("StartAddress"));
                o.put("StartLocation", p.get("StartLocation"));
                JSONObject ad = new JSONObject(true);
                ad.put("realName", p.get("username"));
                ad.put("mobile", p.get("userphone"));
                ad.put("address", p.get("EndAddress"));
                ad.put("sGPRS", p.get("EndLocation"));
                o.put("address", ad);
                complete(o);
                arr("orders").add(o);
                return ok("下单成功", o);
            }
            case "getProductClassByShop":
                return ok("获取成功", sorted(list("classes"), "C_OrderIndex"));
            case "addProductClass": {
                String name = trim(p.get("class_name"));
                if (name.isEmpty()) return fail("请输入分类名称");
                JSONObject c = new JSONObject(true);
                int id = nextId("classes", "C_ID");
                c.put("C_ID", id);
                c.put("C_Title", name);
                c.put("C_OrderIndex", nextId("classes", "C_OrderIndex"));
                arr("classes").add(c);
                return ok("添加成功", id);
            }
            case "modifyClassName": {
                JSONObject c = find("classes", "C_ID", p.get("classid"));
                if (c == null) return fail("分类不存在");
                if ("1".equals(p.get("isdelete"))) return deleteClass(c);
                if (trim(p.get("class_name")).isEmpty()) return fail("请输入分类名称");
                c.put("C_Title", trim(p.get("class_name")));
                if (p.get("index") != null && p.get("index").matches("-?\\d+")) c.put("C_OrderIndex", Integer.parseInt(p.get("index")));
                return ok("修改成功", "");
            }
            case "DelteClass": {
                JSONObject c = find("classes", "C_ID", p.get("classid"));
                return c == null ? fail("分类不存在") : deleteClass(c);
            }
            case "getGoodByClass": {
                // classid 0 is the shelf list: goods off the shelf; a class lists its goods on the shelf.
                int classid = Integer.parseInt(p.get("classid"));
                return ok("获取成功", sorted(list("goods").stream().filter(g -> classid == 0 ? g.getIntValue("IsOnline") == 0
                        : g.getIntValue("classid") == classid && g.getIntValue("IsOnline") == 1).collect(Collectors.toList()), "Orderindex"));
            }
            case "DelteProduct": {
                JSONObject g = find("goods", "GoodsId", p.get("productid"));
                if (g == null) return fail("商品不存在");
                arr("goods").remove(g);
                return ok("删除成功", "");
            }
            case "upload_good": {
                if (find("classes", "C_ID", p.get("typeid")) == null) return fail("分类不存在");
                if (files.get("avatar") == null) return fail("请选择商品图片");
                JSONObject g = new JSONObject(true);
                g.put("GoodsId", nextId("goods", "GoodsId"));
                g.put("classid", Integer.parseInt(p.get("typeid")));
                g.put("IsOnline", 1);
                String error = goodFields(g, p);
                if (error != null) return fail(error);
                g.put("GoodsMinPic", save("products", "good_" + g.get("GoodsId"), files.get("avatar"), p.get("avatar")));
                arr("goods").add(g);
                return ok("添加成功", g);
            }
            case "edit_good":
            case "edit_good_nopic": {
                JSONObject g = find("goods", "GoodsId", p.get("goodid"));
                if (g == null) return fail("商品不存在");
                if (a.equals("edit_good") && files.get("avatar") == null) return fail("请选择商品图片");
                String error = goodFields(g, p);
                if (error != null) return fail(error);
                if (p.get("online") != null) g.put("IsOnline", Integer.parseInt(p.get("online")));
                if (a.equals("edit_good")) {
                    g.put("GoodsMinPic", save("products", "good_" + g.get("GoodsId"), files.get("avatar"), p.get("avatar")));
                }
                return ok("修改成功", g.getString("GoodsMinPic") == null ? "" : g.getString("GoodsMinPic"));
            }
            case "setFull_Minus":
                JSON.parseArray(p.get("full_minus"));
                shop.put("Full_Minus", p.get("full_minus"));
                return ok("设置成功", p.get("full_minus"));
            case "setNotice":
                shop.put("tips", p.get("notice"));
                return ok("设置成功", String.valueOf(p.get("notice")));
            case "upload_logo":
                if (files.get("avatar") == null) return fail("请选择图片");
                shop.put("MD_Images", save("logo", "logo_" + shop.get("MD_ID"), files.get("avatar"), p.get("avatar")));
                return ok("上传成功", shop.getString("MD_Images"));
            case "comment":
                return ok("获取成功", page(sorted(list("comments"), "-createTime"), p));
            default:
                return null;
        }
    }

    private JSONObject deleteClass(JSONObject c) {
        arr("classes").remove(c);
        arr("goods").removeIf(g -> ((JSONObject) g).getIntValue("classid") == c.getIntValue("C_ID"));
        return ok("删除成功", "");
    }

    /** Copies the posted product fields into g; returns an error message or null. */
    private static String goodFields(JSONObject g, Map<String, String> p) {
        if (trim(p.get("name")).isEmpty()) return "请输入商品名称";
        double price, bzf;
        int index;
        try {
            price = Double.parseDouble(p.get("price"));
            bzf = Double.parseDouble(p.getOrDefault("BZF", "0"));
            index = Integer.parseInt(p.getOrDefault("index", "0"));
        } catch (NumberFormatException | NullPointerException e) {
            return "价格或排序格式错误";
        }
        if (p.get("property") != null) JSON.parseArray(p.get("property"));
        g.put("Title", trim(p.get("name")));
        g.put("GoodsMarkPrice", price);
        g.put("BZF", bzf);
        g.put("Orderindex", index);
        g.put("Units", p.get("Units"));
        if (p.get("property") != null) g.put("Property", p.get("property"));
        return null;
    }

    private String save(String kind, String prefix, byte[] content, String filename) throws IOException {
        String name = prefix + "_" + System.currentTimeMillis()
                + (filename != null && filename.toLowerCase().endsWith(".png") ? ".png" : ".jpg");
        Path target = images.resolve("business/" + kind + "/" + name);
        Files.createDirectories(target.getParent());
        Files.write(target, content);
        return name;
    }

    // ---------------------------------------------------------------- data helpers

    private JSONObject shop() {
        return data.getJSONObject("shop");
    }

    private JSONArray arr(String key) {
        JSONArray a = data.getJSONArray(key);
        if (a == null) data.put(key, a = new JSONArray());
        return a;
    }

    private List<JSONObject> list(String key) {
        return arr(key).stream().map(x -> (JSONObject) x).collect(Collectors.toList());
    }

    private JSONObject find(String key, String idKey, String id) {
        return list(key).stream().filter(x -> String.valueOf(x.get(idKey)).equals(id)).findFirst().orElse(null);
    }

    private int nextId(String key, String idKey) {
        return list(key).stream().mapToInt(x -> x.getIntValue(idKey)).max().orElse(0) + 1;
    }

    /** Orders matching, newest first by the given date key. */
    private List<JSONObject> orders(Predicate<JSONObject> filter, String dateKey) {
        return sorted(list("orders").stream().filter(filter).collect(Collectors.toList()), "-" + dateKey);
    }

    /** Sorted by a numeric key, descending when the key starts with "-". */
    private static List<JSONObject> sorted(List<JSONObject> l, String key) {
        boolean desc = key.startsWith("-");
        Comparator<JSONObject> c = Comparator.comparingLong(o -> o.getLongValue(key.substring(desc ? 1 : 0)));
        l.sort(desc ? c.reversed() : c);
        return l;
    }

    /** One page (pageNum or pageNo, from 1; pageSize, default 10). */
    private static List<JSONObject> page(List<JSONObject> l, Map<String, String> p) {
        int no = Integer.parseInt(p.getOrDefault("pageNum", p.getOrDefault("pageNo", "1")));
        int size = Integer.parseInt(p.getOrDefault("pageSize", "10"));
        int from = Math.min(l.size(), Math.max(0, (no - 1) * size));
        return new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
    }

    /** totalCount and totalCoast (the sum of GoodsYf) of the shop's own orders. */
    private static JSONObject totals(List<JSONObject> l) {
        JSONObject d = new JSONObject(true);
        d.put("totalCount", l.size());
        d.put("totalCoast", round(l.stream().mapToDouble(o -> o.getDoubleValue("GoodsYf")).sum()));
        return d;
    }

    private static int type(JSONObject o) {
        return o.getIntValue("FwType");
    }

    private boolean mine(JSONObject o) {
        return type(o) == 3 || type(o) == 5;
    }

    private static boolean success(JSONObject o) {
        return o.getIntValue("status_express") == 3;
    }

    private static boolean failed(JSONObject o) {
        int u = o.getIntValue("status_user");
        return !success(o) && (o.getIntValue("status_express") == 2 || u == 3 || u == 5);
    }

    /** Goods total of an order: count x (price + packing). */
    private static double total(JSONObject o) {
        double t = 0;
        for (Object x : o.getJSONArray("ordergoods") == null ? new JSONArray() : o.getJSONArray("ordergoods")) {
            JSONObject g = (JSONObject) x;
            t += g.getIntValue("GoodsCount") * (g.getDoubleValue("GoodsPrice") + g.getDoubleValue("BaoZhuang"));
        }
        return t;
    }

    /** Dates: "daysAgo" + "time" become createTime (and successtime) in ms; other dates become ms. */
    private static void dated(JSONObject o) {
        if (!o.containsKey("daysAgo")) {
            for (String k : new String[]{"createTime", "successtime"}) {
                if (o.get(k) != null) o.put(k, o.getDate(k).getTime());
            }
            return;
        }
        ZoneId zone = ZoneId.systemDefault();
        long now = System.currentTimeMillis();
        LocalDate d = LocalDate.now().minusDays(o.getIntValue("daysAgo"));
        long dayStart = d.atStartOfDay(zone).toInstant().toEpochMilli();
        long at = d.atTime(LocalTime.parse(o.getString("time") == null ? "12:00" : o.getString("time"))).atZone(zone).toInstant().toEpochMilli();
        long created = Math.max(dayStart, Math.min(at, now - 60000));
        o.put("createTime", created);
        if (success(o) && !o.containsKey("successtime")) o.put("successtime", Math.max(created, Math.min(created + 2400000, now)));
        o.remove("daysAgo");
        o.remove("time");
    }

    /** Fills an order's number, its goods lines from the goods list and the shop, and PayMoney. */
    private void complete(JSONObject o) {
        if (o.get("OrderNumber") == null) {
            o.put("OrderNumber", new SimpleDateFormat("yyMMddHHmm").format(new Date(o.getLongValue("createTime")))
                    + String.format("%04d", o.getIntValue("id")));
        }
        JSONObject shop = shop();
        for (Object x : o.getJSONArray("ordergoods") == null ? new JSONArray() : o.getJSONArray("ordergoods")) {
            JSONObject g = (JSONObject) x;
            JSONObject src = find("goods", "GoodsId", String.valueOf(g.get("GoodsId")));
            if (src != null) {
                g.putIfAbsent("GoodsName", src.get("Title"));
                g.putIfAbsent("GoodsPrice", src.get("GoodsMarkPrice"));
                g.putIfAbsent("BaoZhuang", src.get("BZF"));
                g.putIfAbsent("Units", src.get("Units"));
            }
            if (!g.containsKey("shop")) {
                JSONObject s = new JSONObject(true);
                for (String k : new String[]{"MD_ID", "MD_Title", "MD_Address", "MD_GPRS"}) s.put(k, shop.get(k));
                g.put("shop", s);
            }
        }
        o.putIfAbsent("PayMoney", round(total(o) + o.getDoubleValue("GoodsYf")));
    }

    private static LocalDate day(long ms) {
        return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static boolean sameMonth(long a, long b) {
        return YearMonth.from(day(a)).equals(YearMonth.from(day(b)));
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok(String message, Object d) {
        JSONObject r = new JSONObject(true);
        r.put("status", true);
        r.put("message", message);
        r.put("data", d);
        return r;
    }

    private static JSONObject fail(String message) {
        JSONObject r = ok(message, "");
        r.put("status", false);
        return r;
    }
}
