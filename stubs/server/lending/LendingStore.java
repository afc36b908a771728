/*
 * Keeps one in-memory lending back end: each operation takes the request's parameter map, and the
 * member where one is needed, then either returns a Reply of a data map built by obj, or throws a
 * Refusal carrying an HTTP status and a Chinese message. Register and login issue a random hex
 * login_token that byToken later maps back to the member; SMS codes are keyed by phone, and card
 * binding goes through a ticket holding its own code, which bindCardAdvance consumes. An
 * investment runs collectTrade, then invest, then addTender, which lowers the loan's remaining
 * amount and the balance, adds flows, uses up any investment packet and may reward the inviter.
 * Member, tender, packet, card and message ids come from one shared counter, so the first one
 * issued is 1001.
 */
package lending;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 借贷服务HTTP接口的替身（测试与启动用，不属于App）：内存中的数据和业务。
 * 会员、标的、投资记录、红包、银行卡、资金流水、消息、邀请、自动投标；短信和支付托管只是替身：
 * 验证码打印为 "SMS 手机号 验证码"（邮箱为 "EMAIL 邮箱 验证码"）并可由测试读取，托管操作立即生效。
 * 字段名照App的Bean和调用处读取的键。各操作方法都同步在本对象上；Member、Loan等的公开字段供测试读取和预置。
 *
 * 启动时的种子数据：
 * - 会员 13800000000 / abc123：已实名（张三）、已设支付密码、两张卡（工商银行已开通快捷支付，招商银行未开通）、
 *   邮箱未绑定、自动投标未签约；充值100000后投资了标102（5000）和标104（10000），余额85000.00；
 *   12条消息（3条未读）；邀请25人、23条邀请奖励记录；红包与新会员相同。
 * - 标：101（类3，30天，可投60000）、102（类11，3个月）、103（类12，6个月）、104（类13，12个月）、
 *   105（类11，1个月，已满标）、106（类3，15天，只剩50元，低于起投100）。
 * - 公告12条、专题25条、banner 3个。
 * - 每个新会员注册时得到5个红包：可用（状态2）投资红包10元（满1000、≥30天）、投资红包50元（满5000、≥90天）、
 *   现金红包5元；已使用（状态3）投资红包20元；已过期（状态1）现金红包8元。类型1为投资红包，2为现金红包。
 */
public class LendingStore {

    /** 拒绝：4xx状态和中文说明 */
    static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** 一次应答的data和description */
    static class Reply {
        final Object data;
        final String description;

        Reply(Object data, String description) {
            this.data = data;
            this.description = description;
        }
    }

    public static class Member {
        public String id;
        public String phone;
        public String memberName;
        public String password;
        public String realName;
        public String certNo;
        public String email;
        public boolean payPassword;
        public boolean withhold;
        /** 自动投标：-1未签约（协议页），0关闭，1开启 */
        public int auto = -1;
        /** 自动投标条件：0未设置，1-3对应设置页的三类 */
        public int autoConfig;
        public String autoAmount;
        public String autoKeep;
        /** 余额，两位小数 */
        public BigDecimal balance = money2(BigDecimal.ZERO);
        public String referrer;
        public boolean referrerRewarded;
        public int invitedCount;
        public final List<Card> cards = new ArrayList<Card>();
        public final List<Tender> tenders = new ArrayList<Tender>();
        public final List<Packet> packets = new ArrayList<Packet>();
        public final List<Flow> flows = new ArrayList<Flow>();
        public final List<Message> messages = new ArrayList<Message>();
        public final List<Spread> spreads = new ArrayList<Spread>();
        String pendingEmail;
    }

    public static class Card {
        public String id;
        public String bankCode;
        public String bankName;
        public String account;
        public String phone;
        public boolean quickpay;
    }

    public static class Loan {
        public String id;
        public String categoryId;
        public String name;
        public BigDecimal total;
        /** 剩余可投，两位小数 */
        public BigDecimal remaining;
        public String apr;
        /** 期限：类3为天，其他为月 */
        public int period;
        /** "2" 按月付息到期还本（月），"3" 到期还本付息（天） */
        public String repayType;
        public BigDecimal min;
        public BigDecimal max;
        public String awardProportion;
        public String additionalApr = "0";
        public int additionalStatus;
        public int mobileExclusive;
        public int activityStatus;
        public int vipStatus;
        public String monitorUrl = "";
        public long addTime;
        public final List<Tender> tenders = new ArrayList<Tender>();
    }

    public static class Tender {
        public String id;
        public Loan loan;
        /** 种子里的其他投资人为null */
        public Member member;
        public String memberName;
        public BigDecimal amount;
        public BigDecimal interest;
        public BigDecimal award;
        public Packet packet;
        public long addTime;
    }

    public static class Packet {
        public String id;
        /** 1投资红包，2现金红包 */
        public int type;
        public String name;
        public BigDecimal amount;
        public String minMoney;
        public String period;
        public String endTime;
        /** 1已过期，2可用，3已使用 */
        public int status;
    }

    public static class Flow {
        /** tender / recharge / profit / draw */
        public String type;
        public String name;
        public BigDecimal money;
        public long addTime;
    }

    public static class Message {
        public String id;
        public String title;
        public String contents;
        public long sendTime;
        /** 1未读，2已读 */
        public int status;
    }

    public static class Spread {
        public String name;
        public String award;
        public long addTime;
    }

    /** 绑卡票据：新卡或给已有卡开通快捷支付 */
    static class Ticket {
        Member member;
        Card card;
        String bankCode;
        String account;
        String phone;
        String code;
    }

    static final String[] BANK_CODES = {"COMM", "ICBC", "CCB", "CMB", "CITIC", "CEB", "CMBC",
            "SZPAB", "GDB", "CIB", "HXB", "BOC", "ABC", "BOS", "PSBC", "SPDB"};
    static final String[] BANK_NAMES = {"交通银行", "工商银行", "建设银行", "招商银行", "中信银行", "光大银行", "民生银行",
            "平安银行", "广发银行", "兴业银行", "华夏银行", "中国银行", "农业银行", "上海银行", "邮储银行", "浦发银行"};

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Member> members = new LinkedHashMap<String, Member>();
    private final Map<String, Member> tokens = new HashMap<String, Member>();
    private final Map<String, Loan> loans = new LinkedHashMap<String, Loan>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, String> emailCodes = new HashMap<String, String>();
    private final Map<String, Ticket> tickets = new HashMap<String, Ticket>();
    private final List<Map<String, Object>> banners = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> notices = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> specials = new ArrayList<Map<String, Object>>();
    final List<String> advices = new ArrayList<String>();
    final List<Map<String, String>> borrows = new ArrayList<Map<String, String>>();
    private int seq = 1000;

    LendingStore() {
        seed();
    }

    // ---------------------------------------------------------------- 测试读取

    synchronized Member member(String phone) {
        return members.get(phone);
    }

    synchronized Loan loan(String id) {
        return loans.get(id);
    }

    synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    synchronized String lastEmailCode(String email) {
        return emailCodes.get(email);
    }

    /** login_token找到会员，找不到为null */
    synchronized Member byToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    // ---------------------------------------------------------------- 注册、登录、密码

    synchronized Reply sendSms(Map<String, String> p) {
        String phone = need(p, "phone", "请输入正确的手机号");
        if (!phone.matches("1\\d{10}")) {
            throw new Refusal(400, "请输入正确的手机号");
        }
        if ("1".equals(p.get("is_check"))) {
            if ("reg".equals(p.get("type")) && members.containsKey(phone)) {
                throw new Refusal(400, "该手机号已注册");
            }
            if ("pwd".equals(p.get("type")) && !members.containsKey(phone)) {
                throw new Refusal(400, "该手机号尚未注册");
            }
        }
        sms(phone);
        return new Reply(obj(), "验证码已发送");
    }

    synchronized Reply register(Map<String, String> p) {
        String phone = need(p, "phone", "请输入正确的手机号");
        if (!phone.matches("1\\d{10}")) {
            throw new Refusal(400, "请输入正确的手机号");
        }
        if (members.containsKey(phone)) {
            throw new Refusal(400, "该手机号已注册");
        }
        checkSms(phone, p.get("phone_code"));
        String password = need(p, "password", "请输入密码");
        checkPassword(password);
        String referrer = p.get("referrer");
        Member inviter = null;
        if (referrer != null && referrer.trim().length() > 0) {
            inviter = findMember(referrer.trim());
            if (inviter == null) {
                throw new Refusal(400, "邀请人不存在");
            }
        }
        smsCodes.remove(phone);
        Member m = newMember(phone, password);
        if (inviter != null) {
            m.referrer = inviter.phone;
            inviter.invitedCount++;
        }
        addMessage(m, "欢迎注册", "恭喜您注册成功，红包已放入您的卡包。", 1);
        return new Reply(loginInfo(m, issueToken(m)), "注册成功");
    }

    synchronized Reply login(Map<String, String> p) {
        String name = need(p, "member_name", "请输入账号");
        Member m = findMember(name);
        if (m == null) {
            throw new Refusal(400, "用户不存在");
        }
        if (!m.password.equals(p.get("password"))) {
            throw new Refusal(400, "密码错误");
        }
        return new Reply(loginInfo(m, issueToken(m)), "登录成功");
    }

    synchronized Reply recoverPassword(Map<String, String> p) {
        String phone = need(p, "username", "请输入手机号");
        Member m = members.get(phone);
        if (m == null) {
            throw new Refusal(400, "该手机号尚未注册");
        }
        checkSms(phone, p.get("code"));
        String password = need(p, "new_password", "请输入新密码");
        if (!password.equals(p.get("confirm_password"))) {
            throw new Refusal(400, "两次输入的密码不一致");
        }
        checkPassword(password);
        smsCodes.remove(phone);
        m.password = password;
        return new Reply(obj(), "密码重置成功");
    }

    synchronized Reply editPassword(Member m, Map<String, String> p) {
        if (!m.password.equals(p.get("password"))) {
            throw new Refusal(400, "原密码错误");
        }
        String password = need(p, "new_password", "请输入新密码");
        if (!password.equals(p.get("confirm_password"))) {
            throw new Refusal(400, "两次输入的新密码不一致");
        }
        checkPassword(password);
        m.password = password;
        return new Reply(obj(), "登录密码修改成功");
    }

    // ---------------------------------------------------------------- 账户、认证

    synchronized Reply memberCenter(Member m) {
        BigDecimal invested = BigDecimal.ZERO;
        for (Tender t : m.tenders) {
            invested = invested.add(t.amount);
        }
        BigDecimal profit = BigDecimal.ZERO;
        for (Flow f : m.flows) {
            if ("profit".equals(f.type)) {
                profit = profit.add(f.money);
            }
        }
        String today = date(System.currentTimeMillis());
        BigDecimal dueToday = BigDecimal.ZERO;
        for (Tender t : m.tenders) {
            for (Map<String, Object> plan : plans(t)) {
                if (today.equals(plan.get("recover_time"))) {
                    dueToday = dueToday.add(new BigDecimal((String) plan.get("amount")));
                }
            }
        }
        List<Object> cards = new ArrayList<Object>();
        boolean quick = false;
        for (Card c : m.cards) {
            cards.add(card(c));
            quick |= c.quickpay;
        }
        String total = fmt(m.balance.add(invested));
        return new Reply(obj("trust_account", m.realName == null ? "" : m.phone,
                "total_amount", total, "save_amount", fmt(dueToday), "amount_total", total,
                "interest_award", fmt(profit), "balance_amount", fmt(m.balance),
                "is_email", m.email == null ? 0 : 1, "is_phone", 1, "is_realname", m.realName == null ? 0 : 1,
                "is_paypassword", m.payPassword ? 1 : 0, "is_openauto", 1, "is_auto", m.auto, "is_assess", 0,
                "isQuickpay", quick ? 1 : 0, "is_withhold_authoity", m.withhold ? 1 : 0,
                "member_name", m.memberName, "user_level", "1", "avatar", "",
                "count", unread(m), "bankList", cards), "");
    }

    synchronized Reply setRealName(Member m, Map<String, String> p) {
        if (m.realName != null) {
            throw new Refusal(400, "您已完成实名认证");
        }
        String name = need(p, "real_name", "请输入真实姓名");
        String cert = need(p, "cert_no", "请输入身份证号");
        if (!cert.matches("\\d{15}|\\d{17}[\\dXx]")) {
            throw new Refusal(400, "身份证号格式不正确");
        }
        m.realName = name;
        m.certNo = cert;
        return new Reply(obj(), "实名认证成功");
    }

    synchronized Reply sendEmail(Member m, Map<String, String> p) {
        String email = need(p, "email", "请输入正确邮箱");
        if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
            throw new Refusal(400, "请输入正确邮箱");
        }
        String code = code6();
        emailCodes.put(email, code);
        m.pendingEmail = email;
        System.out.println("EMAIL " + email + " " + code);
        return new Reply(obj(), "验证码已发送至邮箱");
    }

    synchronized Reply approveEmail(Member m, Map<String, String> p) {
        String email = need(p, "email", "请输入正确邮箱");
        if (!email.equals(m.pendingEmail)) {
            throw new Refusal(400, "请先获取邮箱验证码");
        }
        String code = emailCodes.get(email);
        if (code == null || !code.equals(p.get("code"))) {
            throw new Refusal(400, "验证码错误");
        }
        emailCodes.remove(email);
        m.pendingEmail = null;
        m.email = email;
        return new Reply(obj(), "邮箱绑定成功");
    }

    // ---------------------------------------------------------------- 银行卡

    synchronized Reply bankIndex(Member m) {
        List<Object> list = new ArrayList<Object>();
        for (Card c : m.cards) {
            list.add(card(c));
        }
        return new Reply(obj("is_bind", m.cards.isEmpty() ? 0 : 1, "bank_info", list), "");
    }

    synchronized Reply bindCard(Member m, Map<String, String> p) {
        String code = need(p, "bank_code", "请选择银行");
        if (bankName(code) == null) {
            throw new Refusal(400, "不支持该银行");
        }
        String account = need(p, "bank_account_no", "请输入银行卡号");
        if (!account.matches("\\d{12,19}")) {
            throw new Refusal(400, "银行卡号不正确");
        }
        for (Card c : m.cards) {
            if (c.account.equals(account)) {
                throw new Refusal(400, "该银行卡已绑定");
            }
        }
        Ticket t = new Ticket();
        t.member = m;
        t.bankCode = code;
        t.account = account;
        t.phone = phoneParam(p);
        return new Reply(obj("ticket", ticket(t)), "验证码已发送");
    }

    synchronized Reply trustAddBank(Member m, Map<String, String> p) {
        Card card = null;
        for (Card c : m.cards) {
            if (c.id.equals(p.get("id"))) {
                card = c;
            }
        }
        if (card == null) {
            throw new Refusal(400, "银行卡不存在");
        }
        if (card.quickpay) {
            throw new Refusal(400, "该银行卡已开通快捷支付");
        }
        Ticket t = new Ticket();
        t.member = m;
        t.card = card;
        t.account = card.account;
        t.phone = phoneParam(p);
        return new Reply(obj("ticket", ticket(t), "bank_account_no", card.account), "验证码已发送");
    }

    synchronized Reply bindCardAdvance(Member m, Map<String, String> p) {
        Ticket t = tickets.get(p.get("ticket"));
        if (t == null || t.member != m) {
            throw new Refusal(400, "请先获取验证码");
        }
        if (!t.code.equals(p.get("valid_code"))) {
            throw new Refusal(400, "验证码错误");
        }
        if (!t.account.equals(p.get("bank_account_no"))) {
            throw new Refusal(400, "银行卡号不一致");
        }
        tickets.remove(p.get("ticket"));
        if (t.card != null) {
            t.card.quickpay = true;
            t.card.phone = t.phone;
            return new Reply(obj(), "快捷支付开通成功");
        }
        addCard(m, t.bankCode, t.account, t.phone, true);
        return new Reply(obj(), "银行卡绑定成功");
    }

    // ---------------------------------------------------------------- 支付托管（立即生效）

    synchronized void setPayPassword(Member m) {
        m.payPassword = true;
    }

    synchronized void checkPayPassword(Member m) {
        if (!m.payPassword) {
            throw new Refusal(400, "请先设置支付密码");
        }
    }

    synchronized void deposit(Member m, Map<String, String> p) {
        checkTrade(m);
        BigDecimal amount = amount(p.get("amount"));
        m.balance = m.balance.add(amount);
        addFlow(m, "recharge", "充值", amount, System.currentTimeMillis());
    }

    synchronized void withdraw(Member m, Map<String, String> p) {
        checkTrade(m);
        BigDecimal amount = amount(p.get("amount"));
        if (amount.compareTo(new BigDecimal("50000")) > 0) {
            throw new Refusal(400, "提现单笔限额5万");
        }
        if (amount.compareTo(m.balance) > 0) {
            throw new Refusal(400, "账户余额不足");
        }
        m.balance = m.balance.subtract(amount);
        addFlow(m, "draw", "提现", amount, System.currentTimeMillis());
    }

    synchronized void withhold(Member m) {
        m.withhold = true;
        if (m.auto == -1) {
            m.auto = 0;
        }
    }

    /** 投资：id=标id，amount，可选bountry_id */
    synchronized void collectTrade(Member m, Map<String, String> p) {
        Loan loan = loans.get(p.get("id"));
        if (loan == null) {
            throw new Refusal(404, "标的不存在");
        }
        BigDecimal amount = amount(p.get("amount"));
        Packet packet = null;
        String bountyId = p.get("bountry_id");
        if (bountyId != null && bountyId.length() > 0) {
            packet = ownPacket(m, bountyId);
            if (packet.type != 1 || packet.status != 2) {
                throw new Refusal(400, "该红包不可用");
            }
            if (amount.compareTo(new BigDecimal(packet.minMoney)) < 0) {
                throw new Refusal(400, "投资金额未达到红包使用条件");
            }
            if (days(loan) < Integer.parseInt(packet.period)) {
                throw new Refusal(400, "该标期限不满足红包使用条件");
            }
        }
        invest(m, loan, amount, packet, System.currentTimeMillis());
    }

    /** 使用现金红包：金额进余额 */
    synchronized Reply useCashPacket(Member m, Map<String, String> p) {
        checkTrade(m);
        Packet packet = ownPacket(m, p.get("bounty_id"));
        if (packet.status != 2) {
            throw new Refusal(400, "该红包不可用");
        }
        if (packet.type != 2) {
            throw new Refusal(400, "投资红包请在投资时使用");
        }
        packet.status = 3;
        m.balance = m.balance.add(packet.amount);
        addFlow(m, "profit", "现金红包", packet.amount, System.currentTimeMillis());
        return new Reply(obj(), "红包使用成功");
    }

    // ---------------------------------------------------------------- 标、投资

    synchronized Reply index(Member viewer) {
        List<Object> notes = new ArrayList<Object>();
        for (int i = 0; i < 3 && i < notices.size(); i++) {
            notes.add(notices.get(i));
        }
        List<Object> recommend = new ArrayList<Object>();
        for (Loan loan : sortedLoans("")) {
            if (recommend.size() < 4 && loan.remaining.signum() > 0) {
                recommend.add(loanJson(loan, viewer));
            }
        }
        return new Reply(obj("banner", banners, "noticelist", notes, "loan", recommend), "");
    }

    synchronized Reply loanList(Member viewer, Map<String, String> p) {
        List<Object> list = new ArrayList<Object>();
        for (Loan loan : sortedLoans(p.get("order"))) {
            list.add(loanJson(loan, viewer));
        }
        return new Reply(page(p, list, "loanList"), "");
    }

    synchronized Reply investData(Member viewer, Map<String, String> p) {
        return new Reply(loanJson(needLoan(p.get("loan_id")), viewer), "");
    }

    synchronized Reply investInterest(Map<String, String> p) {
        BigDecimal amount = amount(p.get("amount"));
        int period;
        try {
            period = Integer.parseInt(p.get("period"));
        } catch (NumberFormatException e) {
            throw new Refusal(400, "期限不正确");
        }
        BigDecimal[] r = income(amount, period, p.get("apr"), p.get("repay_type"), p.get("award_scale"));
        return new Reply(obj("interest_award", fmt(r[0].add(r[1]))), "");
    }

    synchronized Reply tenderList(Map<String, String> p) {
        Loan loan = needLoan(p.get("loan_id"));
        List<Object> list = new ArrayList<Object>();
        for (Tender t : newestFirst(loan.tenders)) {
            list.add(obj("add_time", time(t.addTime), "member_name", t.memberName, "amount", fmt(t.amount)));
        }
        return new Reply(list, "");
    }

    synchronized Reply myTenders(Member m, Map<String, String> p) {
        List<Object> list = new ArrayList<Object>();
        for (Tender t : newestFirst(m.tenders)) {
            list.add(tenderJson(t));
        }
        return new Reply(page(p, list, "items"), "");
    }

    synchronized Reply tenderInfo(Member m, Map<String, String> p) {
        for (Tender t : m.tenders) {
            if (t.id.equals(p.get("id"))) {
                return new Reply(obj("tender_info", tenderJson(t), "loan_info", loanJson(t.loan, m),
                        "recover_info", plans(t), "bountry", t.packet == null ? obj() : packetJson(t.packet)), "");
            }
        }
        throw new Refusal(404, "投资记录不存在");
    }

    // ---------------------------------------------------------------- 红包、流水、消息、邀请

    synchronized Reply packets(Member m, Map<String, String> p) {
        boolean tenderOnly = "1".equals(p.get("show_tender_bounty"));
        List<Object> list = new ArrayList<Object>();
        for (Packet packet : m.packets) {
            if (String.valueOf(packet.status).equals(p.get("status")) && (!tenderOnly || packet.type == 1)) {
                list.add(packetJson(packet));
            }
        }
        return new Reply(obj("bountylist", list), "");
    }

    synchronized Reply accountLog(Member m, Map<String, String> p) {
        String type = p.get("type");
        List<Object> list = new ArrayList<Object>();
        for (int i = m.flows.size() - 1; i >= 0; i--) {
            Flow f = m.flows.get(i);
            if (type == null || type.length() == 0 || type.equals(f.type)) {
                list.add(obj("name", f.name, "money", fmt(f.money), "add_time", time(f.addTime)));
            }
        }
        return new Reply(page(p, list, "accountlist"), "");
    }

    synchronized Reply messages(Member m, Map<String, String> p) {
        List<Object> list = new ArrayList<Object>();
        for (int i = m.messages.size() - 1; i >= 0; i--) {
            Message msg = m.messages.get(i);
            list.add(obj("id", msg.id, "title", msg.title, "contents", msg.contents,
                    "send_time", msg.sendTime, "status", msg.status));
        }
        return new Reply(page(p, list, "messageList"), "");
    }

    synchronized Reply readMessage(Member m, Map<String, String> p) {
        for (Message msg : m.messages) {
            if (msg.id.equals(p.get("id"))) {
                msg.status = 2;
                return new Reply(obj(), "");
            }
        }
        throw new Refusal(404, "消息不存在");
    }

    synchronized Reply spreadAll(Member m) {
        BigDecimal income = BigDecimal.ZERO;
        for (Spread s : m.spreads) {
            income = income.add(new BigDecimal(s.award));
        }
        double value = money2(income).doubleValue();
        return new Reply(obj("person_count", m.invitedCount, "income", value, "tender_income", value,
                "share_title", "注册即送红包，一起来理财",
                "share_description", "我在用示例理财，注册即送红包，快来一起赚收益吧！",
                "share_icon", "http://app.example/images/share_icon.png",
                "share_pageUrl", "http://mobile.invite.example/mobile/register_active/register_activity.html?invite_phone="
                        + mask(m.phone)), "");
    }

    synchronized Reply spreadLog(Member m, Map<String, String> p) {
        List<Object> list = new ArrayList<Object>();
        for (int i = m.spreads.size() - 1; i >= 0; i--) {
            Spread s = m.spreads.get(i);
            list.add(obj("spreaded_member_name", s.name, "add_time", time(s.addTime), "award", s.award));
        }
        return new Reply(page(p, list, "tenderlist"), "");
    }

    // ---------------------------------------------------------------- 自动投标、借款、反馈

    synchronized Reply autoLog(Member m) {
        int ranking = 0;
        BigDecimal line = BigDecimal.ZERO;
        if (m.auto == 1) {
            for (Member other : members.values()) {
                if (other.auto == 1) {
                    ranking++;
                    if (other == m) {
                        break;
                    }
                    line = line.add(other.balance);
                }
            }
        }
        // 调用处以 parseData(data) 读取 data.data
        return new Reply(obj("data", obj("config", m.autoConfig, "isauto", m.auto == 1 ? 1 : 0,
                "balanceAmount", fmt(m.balance), "ranking", String.valueOf(ranking), "line", fmt(line))), "");
    }

    synchronized Reply changeAuto(Member m, Map<String, String> p) {
        if ("open".equals(p.get("type"))) {
            if (!m.withhold) {
                throw new Refusal(400, "请先开通委托扣款");
            }
            if (m.autoConfig == 0) {
                throw new Refusal(400, "请先设置自动投标条件");
            }
            m.auto = 1;
            return new Reply(obj(), "自动投标已开启");
        }
        if ("close".equals(p.get("type"))) {
            m.auto = m.auto == -1 ? -1 : 0;
            return new Reply(obj(), "自动投标已关闭");
        }
        throw new Refusal(400, "参数错误");
    }

    synchronized Reply autoSetting(Member m, Map<String, String> p) {
        BigDecimal amount = amount(p.get("amount"));
        if (amount.remainder(BigDecimal.TEN).signum() != 0) {
            throw new Refusal(400, "单笔投资金额必须为10的整数倍");
        }
        BigDecimal keep;
        try {
            keep = money2(new BigDecimal(p.get("account_amount_balance")));
        } catch (RuntimeException e) {
            throw new Refusal(400, "请输入账户保留金额");
        }
        if (!"1".equals(p.get("apr")) && !"2".equals(p.get("apr")) && !"3".equals(p.get("apr"))) {
            throw new Refusal(400, "请选择自动投资内容");
        }
        m.autoConfig = Integer.parseInt(p.get("apr"));
        m.autoAmount = fmt(amount);
        m.autoKeep = fmt(keep);
        if (m.auto == -1) {
            m.auto = 0;
        }
        return new Reply(obj(), "自动投标设置成功");
    }

    synchronized Reply borrow(Map<String, String> p) {
        Map<String, String> apply = new LinkedHashMap<String, String>();
        for (String key : new String[]{"amount", "member_name", "phone", "period", "name"}) {
            apply.put(key, need(p, key, "请填写完整信息后提交"));
        }
        borrows.add(apply);
        return new Reply(obj(), "借款申请已提交，我们会尽快与您联系");
    }

    synchronized Reply advise(Map<String, String> p) {
        advices.add(need(p, "content", "请输入您的反馈意见"));
        return new Reply(obj(), "感谢您的反馈");
    }

    synchronized Reply notices(Map<String, String> p) {
        return new Reply(page(p, new ArrayList<Object>(notices), "noticelist"), "");
    }

    synchronized Reply specials(Map<String, String> p) {
        return new Reply(page(p, new ArrayList<Object>(specials), "list"), "");
    }

    // ---------------------------------------------------------------- 内部

    private void invest(Member m, Loan loan, BigDecimal amount, Packet packet, long when) {
        if (loan.remaining.signum() == 0) {
            throw new Refusal(400, "该标已满标");
        }
        if (amount.compareTo(loan.remaining) > 0) {
            throw new Refusal(400, "投资金额大于可投金额");
        }
        if (amount.compareTo(loan.min) < 0 && amount.compareTo(loan.remaining) != 0) {
            throw new Refusal(400, "投资金额低于起投金额");
        }
        if (amount.compareTo(m.balance) > 0) {
            throw new Refusal(400, "账户余额不足");
        }
        Tender t = addTender(loan, m, mask(m.phone), amount, when);
        m.balance = m.balance.subtract(amount);
        addFlow(m, "tender", "投资" + loan.name, amount, when);
        if (packet != null) {
            t.packet = packet;
            packet.status = 3;
            m.balance = m.balance.add(packet.amount);
            addFlow(m, "profit", "投资红包奖励", packet.amount, when);
        }
        m.tenders.add(t);
        addMessage(m, "投资成功", "您已成功投资" + loan.name + " " + fmt(amount) + "元。", 1);
        // 邀请奖励：好友单笔投资满1000元（一个月及以上的标），邀请人得10元投资红包，最多400元
        Member inviter = m.referrer == null ? null : members.get(m.referrer);
        if (inviter != null && !m.referrerRewarded && amount.compareTo(new BigDecimal("1000")) >= 0
                && days(loan) >= 30 && inviter.spreads.size() < 40) {
            m.referrerRewarded = true;
            addSpread(inviter, mask(m.phone), when);
            addPacket(inviter, 1, "10", "1000", "30", 30, 2);
        }
    }

    private Tender addTender(Loan loan, Member m, String name, BigDecimal amount, long when) {
        Tender t = new Tender();
        t.id = String.valueOf(++seq);
        t.loan = loan;
        t.member = m;
        t.memberName = name;
        t.amount = money2(amount);
        BigDecimal[] r = income(amount, loan.period, loan.apr, loan.repayType, loan.awardProportion);
        t.interest = r[0];
        t.award = r[1];
        t.addTime = when;
        loan.remaining = loan.remaining.subtract(t.amount);
        loan.tenders.add(t);
        return t;
    }

    /** [利息, 奖励]；repay_type "3" 期限为天，其他为月 */
    private static BigDecimal[] income(BigDecimal amount, int period, String apr, String repayType, String awardScale) {
        BigDecimal rate;
        try {
            rate = new BigDecimal(apr).divide(new BigDecimal(100));
        } catch (RuntimeException e) {
            throw new Refusal(400, "利率不正确");
        }
        BigDecimal interest = "3".equals(repayType)
                ? amount.multiply(rate).multiply(new BigDecimal(period)).divide(new BigDecimal(365), 2, RoundingMode.HALF_UP)
                : amount.multiply(rate).divide(new BigDecimal(12), 2, RoundingMode.HALF_UP).multiply(new BigDecimal(period));
        BigDecimal award = BigDecimal.ZERO;
        if (awardScale != null && awardScale.length() > 0) {
            try {
                award = amount.multiply(new BigDecimal(awardScale)).divide(new BigDecimal(100));
            } catch (RuntimeException e) {
                throw new Refusal(400, "奖励比例不正确");
            }
        }
        return new BigDecimal[]{money2(interest), money2(award)};
    }

    /** 回款计划：按月付息到期还本，或到期一次还本付息 */
    private List<Map<String, Object>> plans(Tender t) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Calendar c = Calendar.getInstance();
        if ("3".equals(t.loan.repayType)) {
            c.setTimeInMillis(t.addTime);
            c.add(Calendar.DAY_OF_MONTH, t.loan.period);
            list.add(obj("period_no", "1", "period", "1", "recover_time", date(c.getTimeInMillis()),
                    "amount", fmt(t.amount.add(t.interest)), "status_name", "待回款"));
            return list;
        }
        int n = t.loan.period;
        BigDecimal each = t.interest.divide(new BigDecimal(n), 2, RoundingMode.HALF_UP);
        for (int i = 1; i <= n; i++) {
            c.setTimeInMillis(t.addTime);
            c.add(Calendar.MONTH, i);
            BigDecimal amount = i == n ? t.amount.add(each) : each;
            list.add(obj("period_no", String.valueOf(i), "period", String.valueOf(n),
                    "recover_time", date(c.getTimeInMillis()), "amount", fmt(amount), "status_name", "待回款"));
        }
        return list;
    }

    private Map<String, Object> loanJson(Loan loan, Member viewer) {
        BigDecimal credited = loan.total.subtract(loan.remaining);
        String progress = new DecimalFormat("0.#").format(
                credited.multiply(new BigDecimal(100)).divide(loan.total, 1, RoundingMode.DOWN));
        boolean days = "3".equals(loan.categoryId);
        String category = days ? "短期理财" : "11".equals(loan.categoryId) ? "车贷"
                : "12".equals(loan.categoryId) ? "信用贷" : "质押物按揭";
        return obj("category_id", loan.categoryId, "id", loan.id, "name", loan.name, "type", "1",
                "serialno", "DL" + loan.id, "amount", fmt(loan.total), "credited_amount", fmt(credited),
                "wait_amount", loan.remaining.doubleValue(), "apr", loan.apr, "period", String.valueOf(loan.period),
                "progress", progress, "repay_type", loan.repayType,
                "repay_type_name", "3".equals(loan.repayType) ? "到期还本付息" : "按月付息，到期还本",
                "tender_amount_max", loan.max.doubleValue(), "tender_amount_min", loan.min.doubleValue(),
                "status", loan.remaining.signum() > 0 ? "3" : "4", "category_name", category,
                "period_name", loan.period + (days ? "天" : "个月"), "monitor_url", loan.monitorUrl,
                "balance_amount", viewer == null ? 0.0 : viewer.balance.doubleValue(),
                "additional_apr", loan.additionalApr, "additional_status", loan.additionalStatus,
                "tender_count", String.valueOf(loan.tenders.size()), "award_proportion", loan.awardProportion,
                "mobile_exclusive", loan.mobileExclusive, "sale_date", String.valueOf(loan.addTime / 1000),
                "activity_status", loan.activityStatus, "is_preview", 0, "vip_status", loan.vipStatus);
    }

    private Map<String, Object> tenderJson(Tender t) {
        boolean open = t.loan.remaining.signum() > 0;
        String income = fmt(t.interest.add(t.award));
        return obj("add_time", time(t.addTime), "amount", fmt(t.amount), "ind", t.id, "award_interest", income,
                "loan_name", t.loan.name, "tender_id", t.id, "status_name", open ? "投标中" : "回款中",
                "status_type", open ? 1 : 2, "id", t.id, "recover_income", "0.00", "recover_income_all", income);
    }

    private Map<String, Object> card(Card c) {
        String masked = c.account.substring(0, 4) + " **** **** " + c.account.substring(c.account.length() - 4);
        return obj("bank_card_id", c.id, "status", "1", "name", c.bankName, "account", masked, "bank_id", c.bankCode,
                "id", c.id, "bank_img", "http://app.example/images/bank/" + c.bankCode + ".png",
                "is_quickpay", c.quickpay ? 1 : 0, "bank_nid", c.bankCode);
    }

    private Map<String, Object> packetJson(Packet packet) {
        return obj("type", packet.type, "bounty_id", packet.id, "name", packet.name,
                "amount", packet.amount.stripTrailingZeros().toPlainString(), "end_time", packet.endTime,
                "bounty_tender_min_money", packet.minMoney, "bounty_tender_period", packet.period);
    }

    private Map<String, Object> loginInfo(Member m, String token) {
        return obj("id", m.id, "role", "1", "name", m.memberName, "status", "1", "phone", m.phone,
                "lastlogin_ip", "127.0.0.1", "lastlogin_time", time(System.currentTimeMillis()),
                "email", m.email == null ? "" : m.email, "trust_account", m.realName == null ? "" : m.phone,
                "login_token", token, "count", String.valueOf(unread(m)));
    }

    private List<Loan> sortedLoans(String order) {
        List<Loan> list = new ArrayList<Loan>(loans.values());
        Comparator<Loan> cmp;
        if ("apr_up".equals(order) || "apr_down".equals(order)) {
            cmp = Comparator.comparing((Loan l) -> new BigDecimal(l.apr));
        } else if ("period_up".equals(order) || "period_down".equals(order)) {
            cmp = Comparator.comparingInt(LendingStore::days);
        } else {
            // 默认：可投的在前，按id
            cmp = Comparator.comparing((Loan l) -> l.remaining.signum() == 0).thenComparing(l -> Integer.parseInt(l.id));
        }
        if (order != null && order.endsWith("_down")) {
            cmp = cmp.reversed();
        }
        Collections.sort(list, cmp);
        return list;
    }

    private static List<Tender> newestFirst(List<Tender> tenders) {
        List<Tender> list = new ArrayList<Tender>(tenders);
        Collections.reverse(list);
        list.sort(Comparator.comparingLong((Tender t) -> t.addTime).reversed());
        return list;
    }

    private static int days(Loan loan) {
        return "3".equals(loan.categoryId) ? loan.period : loan.period * 30;
    }

    private static Map<String, Object> page(Map<String, String> p, List<Object> all, String key) {
        int page = intParam(p, "page", 1);
        int size = intParam(p, "epage", 10);
        int from = Math.min(all.size(), (page - 1) * size);
        int to = Math.min(all.size(), from + size);
        return obj(key, new ArrayList<Object>(all.subList(from, to)), "total_pages", (all.size() + size - 1) / size);
    }

    private static int intParam(Map<String, String> p, String key, int def) {
        try {
            int v = Integer.parseInt(p.get(key));
            return v > 0 ? v : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private Member newMember(String phone, String password) {
        Member m = new Member();
        m.id = String.valueOf(++seq);
        m.phone = phone;
        m.memberName = phone;
        m.password = password;
        members.put(phone, m);
        addPacket(m, 1, "10", "1000", "30", 30, 2);
        addPacket(m, 1, "50", "5000", "90", 60, 2);
        addPacket(m, 2, "5", "0", "0", 30, 2);
        addPacket(m, 1, "20", "2000", "30", 30, 3);
        addPacket(m, 2, "8", "0", "0", -5, 1);
        return m;
    }

    private void addPacket(Member m, int type, String amount, String minMoney, String period, int validDays, int status) {
        Packet packet = new Packet();
        packet.id = String.valueOf(++seq);
        packet.type = type;
        packet.amount = new BigDecimal(amount);
        packet.name = amount + "元" + (type == 1 ? "投资红包" : "现金红包");
        packet.minMoney = minMoney;
        packet.period = period;
        packet.endTime = date(System.currentTimeMillis() + validDays * 86400000L);
        packet.status = status;
        m.packets.add(packet);
    }

    private void addCard(Member m, String bankCode, String account, String phone, boolean quickpay) {
        Card c = new Card();
        c.id = String.valueOf(++seq);
        c.bankCode = bankCode;
        c.bankName = bankName(bankCode);
        c.account = account;
        c.phone = phone;
        c.quickpay = quickpay;
        m.cards.add(c);
    }

    private void addFlow(Member m, String type, String name, BigDecimal money, long when) {
        Flow f = new Flow();
        f.type = type;
        f.name = name;
        f.money = money2(money);
        f.addTime = when;
        m.flows.add(f);
    }

    private void addMessage(Member m, String title, String contents, int status) {
        Message msg = new Message();
        msg.id = String.valueOf(++seq);
        msg.title = title;
        msg.contents = contents;
        msg.sendTime = System.currentTimeMillis() / 1000;
        msg.status = status;
        m.messages.add(msg);
    }

    private void addSpread(Member inviter, String name, long when) {
        Spread s = new Spread();
        s.name = name;
        s.award = "10.00";
        s.addTime = when;
        inviter.spreads.add(s);
    }

    private Packet ownPacket(Member m, String id) {
        for (Packet packet : m.packets) {
            if (packet.id.equals(id)) {
                return packet;
            }
        }
        throw new Refusal(404, "红包不存在");
    }

    private Loan needLoan(String id) {
        Loan loan = id == null ? null : loans.get(id);
        if (loan == null) {
            throw new Refusal(404, "标的不存在");
        }
        return loan;
    }

    private void checkTrade(Member m) {
        if (m.realName == null) {
            throw new Refusal(400, "请先实名认证");
        }
        boolean quick = false;
        for (Card c : m.cards) {
            quick |= c.quickpay;
        }
        if (!quick) {
            throw new Refusal(400, "请开通快捷支付");
        }
        if (!m.payPassword) {
            throw new Refusal(400, "请设置支付密码");
        }
    }

    private Member findMember(String name) {
        Member m = members.get(name);
        if (m == null) {
            for (Member other : members.values()) {
                if (other.memberName.equals(name)) {
                    m = other;
                }
            }
        }
        return m;
    }

    private String issueToken(Member m) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, m);
        return token;
    }

    private String ticket(Ticket t) {
        t.code = sms(t.phone);
        String id = Long.toHexString(random.nextLong());
        tickets.put(id, t);
        return id;
    }

    private String sms(String phone) {
        String code = code6();
        smsCodes.put(phone, code);
        System.out.println("SMS " + phone + " " + code);
        return code;
    }

    private void checkSms(String phone, String code) {
        String sent = smsCodes.get(phone);
        if (sent == null) {
            throw new Refusal(400, "请先获取验证码");
        }
        if (!sent.equals(code)) {
            throw new Refusal(400, "验证码错误");
        }
    }

    private static void checkPassword(String password) {
        if (!password.matches("(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{6,16}")) {
            throw new Refusal(400, "密码须为6-16位字母和数字组合");
        }
    }

    private static String phoneParam(Map<String, String> p) {
        String phone = need(p, "phone_no", "请输入正确手机号");
        if (!phone.matches("1\\d{10}")) {
            throw new Refusal(400, "请输入正确手机号");
        }
        return phone;
    }

    private String code6() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private static int unread(Member m) {
        int count = 0;
        for (Message msg : m.messages) {
            if (msg.status == 1) {
                count++;
            }
        }
        return count;
    }

    private static String bankName(String code) {
        for (int i = 0; i < BANK_CODES.length; i++) {
            if (BANK_CODES[i].equals(code)) {
                return BANK_NAMES[i];
            }
        }
        return null;
    }

    private static String need(Map<String, String> p, String key, String message) {
        String v = p.get(key);
        if (v == null || v.trim().length() == 0) {
            throw new Refusal(400, message);
        }
        return v.trim();
    }

    private static BigDecimal amount(String s) {
        BigDecimal v;
        try {
            v = new BigDecimal(s.trim());
        } catch (RuntimeException e) {
            throw new Refusal(400, "请输入正确的金额");
        }
        if (v.signum() <= 0 || v.scale() > 2) {
            throw new Refusal(400, "请输入正确的金额");
        }
        return money2(v);
    }

    static BigDecimal money2(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP);
    }

    private static String fmt(BigDecimal v) {
        return money2(v).toPlainString();
    }

    private static String mask(String phone) {
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    // ---------------------------------------------------------------- 种子

    private void seed() {
        long now = System.currentTimeMillis();
        long day = 86400000L;
        addLoan("101", "3", "新手专享·30天", "100000", "60000", "9.0", 30, "3", "100", "10000", "0", now - 3 * day);
        addLoan("102", "11", "车贷宝·3个月 第12期", "200000", "150000", "10.5", 3, "2", "100", "50000", "0.5", now - 2 * day);
        addLoan("103", "12", "信用宝·6个月 第5期", "300000", "300000", "11.0", 6, "2", "1000", "100000", "0", now - day);
        addLoan("104", "13", "房抵宝·12个月 第3期", "500000", "260000", "12.5", 12, "2", "1000", "200000", "1.0", now - 5 * day);
        addLoan("105", "11", "车贷宝·1个月 第8期", "100000", "0", "8.5", 1, "2", "100", "50000", "0", now - 10 * day);
        addLoan("106", "3", "短期宝·15天", "50000", "50", "7.2", 15, "3", "100", "50000", "0", now - 4 * day);
        Loan l101 = loans.get("101");
        l101.additionalApr = "1.0";
        l101.additionalStatus = 1;
        l101.mobileExclusive = 1;
        loans.get("103").activityStatus = 1;
        loans.get("104").vipStatus = 1;
        loans.get("104").monitorUrl = "http://app.example/mobile/monitor/monitor.html?loan_id=104";

        for (int i = 1; i <= 3; i++) {
            banners.add(obj("image", "http://app.example/images/banner" + i + ".jpg",
                    "jumpurl", "http://app.example/mobile/activity/activity" + i + ".html"));
        }
        String[] titles = {"关于系统升级维护的公告", "春节期间充值提现安排", "新手专享标上线公告", "平台风控体系升级公告",
                "关于调整提现到账时间的公告", "邀请好友活动规则更新", "车贷宝产品说明", "关于银行卡快捷支付的说明",
                "平台运营数据月报", "关于防范电信诈骗的提示", "客服热线服务时间调整", "平台正式上线公告"};
        for (int i = 0; i < titles.length; i++) {
            String d = date(now - i * 3 * day);
            notices.add(obj("id", String.valueOf(i + 1), "title", titles[i], "is_highlight", i < 2 ? "1" : "0",
                    "upd_time", d, "add_time", d, "summary", titles[i] + "，详情请查看公告全文。"));
        }
        for (int i = 1; i <= 25; i++) {
            specials.add(obj("title", "理财专题第" + i + "期", "upd_time", date(now - i * day),
                    "image", "http://app.example/images/special" + i + ".jpg",
                    "jumpurl", "http://app.example/mobile/special/special.html?id=" + i));
        }

        Member demo = newMember("13800000000", "abc123");
        demo.realName = "张三";
        demo.certNo = "110101199003071234";
        demo.payPassword = true;
        addCard(demo, "ICBC", "6222020200112233445", "13800000000", true);
        addCard(demo, "CMB", "6225880011223344", "13800000000", false);
        deposit(demo, params("amount", "100000"));
        demo.flows.get(0).addTime = now - 3 * day;
        invest(demo, loans.get("102"), new BigDecimal("5000.00"), null, now - 36 * 3600000L);
        invest(demo, loans.get("104"), new BigDecimal("10000.00"), null, now - 20 * 3600000L);
        String[] msgTitles = {"充值成功", "投资成功", "回款通知", "活动通知", "系统通知", "红包到账"};
        demo.messages.clear();
        for (int i = 0; i < 12; i++) {
            addMessage(demo, msgTitles[i % msgTitles.length], msgTitles[i % msgTitles.length] + "：这是第" + (i + 1) + "条消息。",
                    i >= 9 ? 1 : 2);
            demo.messages.get(i).sendTime = (now - (12 - i) * day) / 1000;
        }
        demo.invitedCount = 25;
        String[] friends = {"139****5678", "186****2233", "135****9012", "158****3344", "177****6655"};
        for (int i = 0; i < 23; i++) {
            addSpread(demo, friends[i % friends.length], now - (30 - i) * day);
        }
    }

    private static Map<String, String> params(String key, String value) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        return map;
    }

    private void addLoan(String id, String category, String name, String total, String remaining, String apr,
                         int period, String repayType, String min, String max, String award, long addTime) {
        Loan loan = new Loan();
        loan.id = id;
        loan.categoryId = category;
        loan.name = name;
        loan.total = money2(new BigDecimal(total));
        loan.remaining = loan.total;
        loan.apr = apr;
        loan.period = period;
        loan.repayType = repayType;
        loan.min = money2(new BigDecimal(min));
        loan.max = money2(new BigDecimal(max));
        loan.awardProportion = award;
        loan.addTime = addTime;
        loans.put(id, loan);
        // 其他投资人的记录，合计为已投金额
        String[] names = {"139****5678", "186****2233", "135****9012", "158****3344", "177****6655"};
        BigDecimal left = loan.total.subtract(new BigDecimal(remaining));
        for (int i = 0; left.signum() > 0; i++) {
            BigDecimal part = left.min(new BigDecimal(i % 2 == 0 ? "20000" : "10000"));
            addTender(loan, null, names[i % names.length], part, addTime + i * 3600000L);
            left = left.subtract(part);
        }
    }
}
