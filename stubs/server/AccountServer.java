/*
 * Stand-in for the account server the app talks to through engine/ApiService, which cannot be
 * reached from here. It serves the same eight form POSTs under /index.php/Android/Attention/ on
 * 127.0.0.1 and answers {code, msg, uid, token} with the codes the account screens branch on. It
 * also stands in for the SMS gateway: a code "sent" to a phone is printed on this console.
 * Registration carries the product serial number, which is the maker's licence check: this
 * stand-in refuses every registration and makes, accepts and stores no serial. Accounts that
 * already exist are given on the command line. Everything is held in memory only.
 *
 * Run: java stubs/server/AccountServer.java [--port P] phone:password ...   (port 8089 by default)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AccountServer {
    static final String BASE_PATH = "/index.php/Android/Attention/";

    static class Account {
        final int uid;
        String password;
        String token;
        String deviceId;

        Account(int uid, String password) {
            this.uid = uid;
            this.password = password;
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> sentCodes = new HashMap<>();
    private final Map<String, Boolean> checkedPhones = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws IOException {
        int port = 8089;
        AccountServer server = new AccountServer();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port") && i + 1 < args.length) {
                port = Integer.parseInt(args[++i]);
            } else if (args[i].matches("\\d{11}:\\w{4,16}")) {
                String[] parts = args[i].split(":", 2);
                server.accounts.put(parts[0], new Account(10001 + server.accounts.size(), parts[1]));
            } else {
                System.err.println("usage: java AccountServer.java [--port P] phone:password ...");
                System.err.println("(phone of 11 digits, password of 4 to 16 letters, digits or _)");
                System.exit(2);
            }
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(BASE_PATH, server::handle);
        http.start();
        System.out.println("Account server stand-in on http://127.0.0.1:" + port + BASE_PATH
                + " with accounts " + server.accounts.keySet() + "; SMS codes are printed here.");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
            if (!exchange.getRequestMethod().equals("POST")) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            Map<String, String> form = parseForm(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String reply;
            switch (path) {
                case "sendSms": reply = sendSms(form); break;
                case "login": reply = login(form); break;
                case "codeLogin": reply = codeLogin(form); break;
                case "checkCode": reply = checkCode(form); break;
                case "reset": reply = reset(form); break;
                case "change": reply = change(form); break;
                case "autoLogin": reply = autoLogin(form); break;
                case "reg": reply = error(403, "产品序列号校验未通过，无法注册"); break;
                default:
                    exchange.sendResponseHeaders(404, -1);
                    return;
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private String sendSms(Map<String, String> form) {
        String phone = form.getOrDefault("phone", "");
        if (!phone.matches("\\d{11}")) {
            return error(0, "手机号码不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        sentCodes.put(phone, code);
        checkedPhones.remove(phone);
        System.out.println("SMS code for " + phone + ": " + code);
        return reply(1, "验证码已发送", null);
    }

    private String login(Map<String, String> form) {
        Account account = accounts.get(form.getOrDefault("phone", ""));
        if (account == null || !account.password.equals(form.get("pass"))) {
            return error(400, "手机号码或密码错误");
        }
        String deviceId = form.getOrDefault("deviceId", "");
        if (account.deviceId != null && !account.deviceId.equals(deviceId)) {
            return error(203, "该账号在其他设备登录过，请用短信验证码登录");
        }
        account.deviceId = deviceId;
        return signIn(account);
    }

    private String codeLogin(Map<String, String> form) {
        String phone = form.getOrDefault("phone", "");
        Account account = accounts.get(phone);
        if (account == null) {
            return error(404, "该手机号码未注册");
        }
        if (!takeCode(phone, form.get("code"))) {
            return error(402, "验证码错误");
        }
        account.deviceId = form.getOrDefault("deviceId", "");
        return signIn(account);
    }

    private String checkCode(Map<String, String> form) {
        String phone = form.getOrDefault("phone", "");
        if (!accounts.containsKey(phone)) {
            return error(404, "该手机号码未注册");
        }
        if (!takeCode(phone, form.get("code"))) {
            return error(401, "验证码错误");
        }
        checkedPhones.put(phone, true);
        return reply(200, "验证成功", null);
    }

    private String reset(Map<String, String> form) {
        String phone = form.getOrDefault("phone", "");
        Account account = accounts.get(phone);
        if (account == null) {
            return error(404, "该手机号码未注册");
        }
        if (checkedPhones.remove(phone) == null) {
            return error(401, "请先验证短信验证码");
        }
        String pass = form.getOrDefault("pass", "");
        if (!pass.matches("\\w{4,16}")) {
            return error(400, "密码格式不正确");
        }
        account.password = pass;
        account.token = null;
        return reply(200, "密码已重置", null);
    }

    private String change(Map<String, String> form) {
        Account account = byUid(form.get("uid"));
        if (account == null || account.token == null) {
            return error(401, "请先登录");
        }
        if (!account.password.equals(form.get("oldPass"))) {
            return error(400, "旧密码不正确");
        }
        String newPass = form.getOrDefault("newPass", "");
        if (!newPass.matches("\\w{4,16}")) {
            return error(400, "新密码格式不正确");
        }
        account.password = newPass;
        return reply(200, "密码已修改", null);
    }

    private String autoLogin(Map<String, String> form) {
        Account account = byUid(form.get("uid"));
        String timestamp = form.getOrDefault("timestamp", "");
        if (account == null || account.token == null || timestamp.length() < 4) {
            return error(401, "登录已失效，请重新登录");
        }
        String sign = md5(account.token + timestamp.substring(timestamp.length() - 4));
        if (!sign.equals(form.get("sign"))) {
            return error(401, "登录已失效，请重新登录");
        }
        return reply(200, "登录成功", account);
    }

    /** A code is good once: the last one sent to the phone. */
    private boolean takeCode(String phone, String code) {
        String sent = sentCodes.get(phone);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        sentCodes.remove(phone);
        return true;
    }

    private String signIn(Account account) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        account.token = hex(bytes);
        return reply(200, "登录成功", account);
    }

    private Account byUid(String uid) {
        for (Account account : accounts.values()) {
            if (String.valueOf(account.uid).equals(uid)) {
                return account;
            }
        }
        return null;
    }

    private static String error(int code, String msg) {
        return reply(code, msg, null);
    }

    private static String reply(int code, String msg, Account account) {
        StringBuilder json = new StringBuilder("{\"code\":").append(code)
                .append(",\"msg\":\"").append(msg).append('"');
        if (account != null) {
            json.append(",\"uid\":").append(account.uid)
                    .append(",\"token\":\"").append(account.token).append('"');
        }
        return json.append('}').toString();
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return hex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }
}
