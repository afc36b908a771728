package lending;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 借贷服务HTTP接口的替身（测试与启动用，不属于App）：JDK HttpServer，只监听127.0.0.1，只看路径不看主机。
 * GET和POST一样处理：参数取自查询串和application/x-www-form-urlencoded请求体（UTF-8）。
 * 应答都是 {"data": ..., "description": "..."}；拒绝为4xx和中文description（未登录401，未知路径404）。
 * 支付托管类接口立即生效，返回 data.redirect_url = http://127.0.0.1:端口/trust/done?op=...&isAutoClose=1，
 * 该路径回一个很小的HTML页。数据与种子见 LendingStore（种子会员 13800000000 / abc123）。
 *
 * 单独启动（端口8089）见README：mvn -q test-compile exec:java -Dexec.mainClass=lending.LendingServer
 * -Dexec.classpathScope=test
 */
public class LendingServer {

    /** updateVersion返回的版本号（App比较的是versionCode，清单里为1，相等时不提示更新） */
    public volatile int latestVersion = 1;

    /** 测试用：路径 → 原样回复的应答体（状态200），检查App对缺项应答的处理；由测试自己设置 */
    public final Map<String, String> rawReplies = new ConcurrentHashMap<String, String>();

    private final LendingStore store = new LendingStore();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer server;
    private ExecutorService executor;

    /** 在127.0.0.1的port上启动，port为0时任选空闲端口 */
    public static LendingServer start(int port) throws IOException {
        LendingServer s = new LendingServer();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "lending-server");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        LendingServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Lending stand-in server: http://127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- 给测试读取的状态

    /** 按手机号找会员（余额、银行卡、实名、邮箱、投资、红包……），没有为null */
    public LendingStore.Member member(String phone) {
        return store.member(phone);
    }

    public LendingStore.Loan loan(String id) {
        return store.loan(id);
    }

    /** 最近发给该手机号的短信验证码（注册、找回密码、绑卡） */
    public String lastSmsCode(String phone) {
        return store.lastSmsCode(phone);
    }

    public String lastEmailCode(String email) {
        return store.lastEmailCode(email);
    }

    /** 收到的意见反馈 */
    public List<String> advices() {
        synchronized (store) {
            return new ArrayList<String>(store.advices);
        }
    }

    /** 收到的借款申请（amount, member_name, phone, period, name） */
    public List<Map<String, String>> borrowApplications() {
        synchronized (store) {
            return new ArrayList<Map<String, String>>(store.borrows);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (rawReplies.containsKey(path)) {
                send(ex, 200, "application/json; charset=utf-8", rawReplies.get(path));
                return;
            }
            if (path.startsWith("/trust/done")) {
                send(ex, 200, "text/html; charset=utf-8", "<html><body><p>操作成功</p></body></html>");
                return;
            }
            Map<String, String> p = new HashMap<String, String>();
            parse(ex.getRequestURI().getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            if (type == null || type.contains("x-www-form-urlencoded")) {
                parse(body, p);
            }
            int status = 200;
            JsonObject reply = new JsonObject();
            try {
                LendingStore.Reply r = route(path, p);
                reply.add("data", gson.toJsonTree(r.data));
                reply.addProperty("description", r.description);
            } catch (LendingStore.Refusal refusal) {
                status = refusal.status;
                reply.add("data", new JsonObject());
                reply.addProperty("description", refusal.getMessage());
            }
            send(ex, status, "application/json; charset=utf-8", gson.toJson(reply));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", "{\"data\":{},\"description\":\"服务器错误\"}");
        }
    }

    private LendingStore.Reply route(String path, Map<String, String> p) {
        LendingStore s = store;
        switch (path) {
            case "/phone/public/sendSms": return s.sendSms(p);
            case "/phone/public/reg": return s.register(p);
            case "/phone/member/login": return s.login(p);
            case "/phone/member/editRecoverPwd": return s.recoverPassword(p);
            case "/phone/member/editPwd": return s.editPassword(member(p), p);
            case "/phone/trust/setRealName": return s.setRealName(member(p), p);
            case "/phone/member/memberCenter": return s.memberCenter(member(p));
            case "/phone/member/updateVersion":
                return new LendingStore.Reply(LendingStore.obj("version", latestVersion,
                        "url", "http://app.example/download/loanapp.apk"), "");
            case "/phone/index/index": return s.index(s.byToken(p.get("login_token")));
            case "/phone/articles/noticeList": return s.notices(p);
            case "/phone/tender/index": return s.loanList(s.byToken(p.get("login_token")), p);
            case "/phone/credit/specialcreditlog": return s.specials(p);
            case "/phone/tender/investData": return s.investData(s.byToken(p.get("login_token")), p);
            case "/phone/tender/investInterest": return s.investInterest(p);
            case "/phone/tender/tenderList": return s.tenderList(p);
            case "/phone/bounty/list": return s.packets(member(p), p);
            case "/phone/trust/useBountyCollectTrade": return s.useCashPacket(member(p), p);
            case "/phone/tender/myTenderList": return s.myTenders(member(p), p);
            case "/phone/tender/tenderInfo": return s.tenderInfo(member(p), p);
            case "/phone/member/accountLog": return s.accountLog(member(p), p);
            case "/phone/member/messageLog": return s.messages(member(p), p);
            case "/phone/message/messageRead": return s.readMessage(member(p), p);
            case "/phone/spread/mySpreadAll": return s.spreadAll(member(p));
            case "/phone/spread/mySpreadLog": return s.spreadLog(member(p), p);
            case "/phone/bank/index": return s.bankIndex(member(p));
            case "/phone/trust/bindingBankCard": return s.bindCard(member(p), p);
            case "/phone/bank/trustAddBank": return s.trustAddBank(member(p), p);
            case "/phone/trust/bindingBankCardAdvance": return s.bindCardAdvance(member(p), p);
            case "/phone/member/phoneautolog": return s.autoLog(member(p));
            case "/phone/member/auto/changeAuto": return s.changeAuto(member(p), p);
            case "/phone/member/phoneauto": return s.autoSetting(member(p), p);
            case "/phone/approve/sendApproveEmail": return s.sendEmail(member(p), p);
            case "/phone/approve/approveEmail": return s.approveEmail(member(p), p);
            case "/phone/member/applySubmit": return s.borrow(p);
            case "/phone/common/member/advise": return s.advise(p);
            // 支付托管：立即生效，返回自动关闭的地址
            case "/phone/trust/setPayPassword": s.setPayPassword(member(p)); return trust("setPayPassword");
            case "/phone/trust/modifyPayPassword": s.checkPayPassword(member(p)); return trust("modifyPayPassword");
            case "/phone/trust/findPayPassword": s.checkPayPassword(member(p)); return trust("findPayPassword");
            case "/phone/trust/showMemberInfosSina": member(p); return trust("showMemberInfosSina");
            case "/phone/trust/createHostingDeposit": s.deposit(member(p), p); return trust("deposit");
            case "/phone/trust/createHostingWithdraw": s.withdraw(member(p), p); return trust("withdraw");
            case "/phone/trust/handleWithholdAuthority": s.withhold(member(p)); return trust("withhold");
            case "/phone/trust/createHostingCollectTrade": s.collectTrade(member(p), p); return trust("collectTrade");
            default:
                throw new LendingStore.Refusal(404, "接口不存在");
        }
    }

    private LendingStore.Member member(Map<String, String> p) {
        LendingStore.Member m = store.byToken(p.get("login_token"));
        if (m == null) {
            throw new LendingStore.Refusal(401, "请先登录");
        }
        return m;
    }

    private LendingStore.Reply trust(String op) {
        return new LendingStore.Reply(LendingStore.obj("redirect_url",
                "http://127.0.0.1:" + port() + "/trust/done?op=" + op + "&isAutoClose=1"), "操作成功");
    }

    private static void parse(String text, Map<String, String> p) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!key.isEmpty()) {
                p.put(key, value);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
