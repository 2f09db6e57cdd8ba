/*
 * Registers the member, user, contact and WeChat handlers, which share the static SMS, CHECKED and
 * WX_TOKENS maps and the accounts held in ServerState. A code from member/sms is checked by codeOk
 * in verify, setPwd, create and bind. member/check instead moves the code into CHECKED, so that
 * member/confirm can create the account for that phone. create drops the used code from both maps
 * and bind drops it from SMS. Accounts are made by newAccount, reached through create or bind, and
 * are answered in the user or me shape.
 */
package com.dormevio.zhiyue.apiserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the API server stand-in: the member and user calls. SMS codes it issues (printed, as
 * the SMS gateway would send them), accounts, passwords, third-party binding, contacts, shop,
 * score, daily sign-in, and WeChat's OAuth answers (a plain sign-in stand-in under wx/).
 */
public class MemberEndpoints {

    /** The last SMS code sent to each phone. */
    static final Map<String, String> SMS = new ConcurrentHashMap<String, String>();
    /** Codes found by member/check: code to phone. */
    static final Map<String, String> CHECKED = new ConcurrentHashMap<String, String>();
    /** WeChat access tokens given out: token to open id. */
    static final Map<String, String> WX_TOKENS = new ConcurrentHashMap<String, String>();
    static final SecureRandom RANDOM = new SecureRandom();

    /** The last SMS code sent to the phone, or null. */
    public static String lastSms(String phone) {
        return SMS.get(phone);
    }

    static void register(ApiServer server, ServerState state) {
        server.on("member/sms", request -> {
            String phone = request.text("phone");
            if (phone == null || !phone.matches("1\\d{10}")) {
                return ApiServer.message(1, "手机号格式不正确");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            SMS.put(phone, code);
            System.out.println("SMS to " + phone + ": " + code);
            return ApiServer.message(0, "验证码已发送");
        });
        server.on("member/verify", request -> codeOk(request)
                ? ApiServer.message(0, "验证成功") : ApiServer.message(1, "验证码错误"));
        server.on("member/setPwd", request -> {
            ServerState.Account account = ofPhone(state, request.text("phone"));
            if (!codeOk(request)) {
                return ApiServer.message(1, "验证码错误");
            }
            if (account == null) {
                return ApiServer.message(1, "该手机号尚未注册");
            }
            account.password = request.text("password");
            return ApiServer.message(0, "密码已设置");
        });
        server.on("member/chgPwd", request -> {
            ServerState.Account account = signedIn(request);
            if (account.password == null || !account.password.equals(request.text("old"))) {
                return ApiServer.message(1, "原密码错误");
            }
            account.password = request.text("password");
            return ApiServer.message(0, "密码已修改");
        });
        server.on("member/check", request -> check(request.text("code"))
                ? ApiServer.message(0, "验证成功") : ApiServer.message(1, "验证码无效"));
        server.on("member/create", request -> {
            String phone = request.text("phone");
            if (!codeOk(request)) {
                return startupError("验证码错误");
            }
            return create(state, request, phone);
        });
        server.on("member/confirm", request -> {
            String phone = CHECKED.get(String.valueOf(request.text("code")));
            return phone == null ? startupError("验证码无效") : create(state, request, phone);
        });
        server.on("member/bind", request -> {
            String phone = request.text("phone");
            ServerState.Account account = request.text("targetId") == null ? request.account()
                    : state.accounts.get(request.text("targetId"));
            if (!codeOk(request)) {
                return ApiServer.message(1, "验证码错误");
            }
            if (account == null) {
                return ApiServer.message(1, "账号不存在");
            }
            if (ofPhone(state, phone) != null) {
                return ApiServer.message(1, "该手机号已被使用");
            }
            SMS.remove(phone);
            account.phone = phone;
            account.name = request.text("nick");
            account.password = request.text("password");
            ObjectNode answer = ApiServer.message(0, "绑定成功");
            answer.put("token", state.issueToken(account));
            answer.set("me", me(state, account));
            return answer;
        });
        server.on("user/me", request -> me(state, signedIn(request)));
        server.on("user/get", request -> {
            ServerState.Account account = state.accounts.get(String.valueOf(request.text("userId")));
            return account == null ? null : user(account);
        });
        server.on("user/bind", request -> bind(state, request, request.text("user"), null));
        server.on("user/bind/profile", request -> bind(state, request, request.text("name"), request.text("avatar")));
        server.on("contact/get", request -> {
            ServerState.Account account = request.text("userId") == null ? request.account()
                    : state.accounts.get(request.text("userId"));
            return account == null ? null : account.contact;
        });
        server.on("contact/update", request -> {
            ServerState.Account account = signedIn(request);
            account.contact = new java.util.LinkedHashMap<String, Object>();
            for (String name : new String[] {"cnName", "address", "mobile"}) {
                account.contact.put(name, request.text(name));
            }
            return account.contact;
        });
        server.on("user/shop", request -> {
            signedIn(request).shop = request.number("shop");
            return ApiServer.message(0, "ok");
        });
        server.on("user/score", request -> {
            signedIn(request).score = request.body.path("score").path("score").asInt();
            return ApiServer.message(0, "ok");
        });
        server.on("user/sign", request -> {
            ServerState.Account account = signedIn(request);
            String today = LocalDate.now().toString();
            if (account.signDays.contains(today)) {
                return ApiServer.message(1, "今天已经签到过了");
            }
            account.signDays.add(today);
            return ApiServer.message(0, "签到成功");
        });
        // WeChat's own access_token call also checks appid and secret and accepts each code only
        // once. This handler ignores any appid and secret and accepts any non-empty code, even a
        // repeated one, as long as grant_type is authorization_code. It derives the open id as "o"
        // plus the code.
        server.on("wx/sns/oauth2/access_token", request -> {
            String code = request.text("code");
            ObjectNode answer = ApiServer.MAPPER.createObjectNode();
            if (code == null || code.isEmpty() || !"authorization_code".equals(request.text("grant_type"))) {
                answer.put("errcode", 40029);
                answer.put("errmsg", "授权码无效");
                return answer;
            }
            String accessToken = "wx" + state.newId();
            WX_TOKENS.put(accessToken, "o" + code);
            answer.put("access_token", accessToken);
            answer.put("expires_in", 7200);
            answer.put("refresh_token", "r" + accessToken);
            answer.put("openid", "o" + code);
            answer.put("scope", "snsapi_userinfo");
            return answer;
        });
        // WeChat's userinfo call answers the account's real nickname, sex and picture URL, plus
        // fields such as province, city and privilege. This handler only checks that the token
        // maps to the given open id. It then answers a fixed prefix followed by the open id
        // without its leading "o", sex 0 and an empty headimgurl.
        server.on("wx/sns/userinfo", request -> {
            String openId = request.text("openid");
            ObjectNode answer = ApiServer.MAPPER.createObjectNode();
            if (openId == null || !openId.equals(WX_TOKENS.get(String.valueOf(request.text("access_token"))))) {
                answer.put("errcode", 40001);
                answer.put("errmsg", "access_token 无效");
                return answer;
            }
            answer.put("openid", openId);
            answer.put("nickname", "微信用户" + openId.substring(1));
            answer.put("sex", 0);
            answer.put("headimgurl", "");
            return answer;
        });
    }

    /** Whether the request's code is the last one sent to its phone. */
    static boolean codeOk(ApiServer.Request request) {
        String code = SMS.get(String.valueOf(request.text("phone")));
        return code != null && code.equals(request.text("code"));
    }

    /** Marks an issued code as checked (an upstream SMS answer), keeping the phone it was sent to. */
    static boolean check(String code) {
        for (Map.Entry<String, String> sms : SMS.entrySet()) {
            if (sms.getValue().equals(code)) {
                CHECKED.put(code, sms.getKey());
                return true;
            }
        }
        return false;
    }

    static ServerState.Account ofPhone(ServerState state, String phone) {
        for (ServerState.Account account : state.accounts.values()) {
            if (phone != null && phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    static ServerState.Account signedIn(ApiServer.Request request) {
        ServerState.Account account = request.account();
        if (account == null) {
            throw new IllegalStateException("请先登录");
        }
        return account;
    }

    static ObjectNode startupError(String message) {
        ObjectNode answer = ApiServer.MAPPER.createObjectNode();
        answer.put("result", 1);
        answer.put("message", message);
        return answer;
    }

    /** A new account for the phone, signed in: AppStartup-shaped. */
    static ObjectNode create(ServerState state, ApiServer.Request request, String phone) {
        if (ofPhone(state, phone) != null) {
            return startupError("该手机号已被使用");
        }
        SMS.remove(phone);
        CHECKED.values().remove(phone);
        ServerState.Account account = newAccount(state, request.text("nick"), request.text("avatar"));
        account.phone = phone;
        account.password = request.text("password");
        ObjectNode answer = ApiServer.MAPPER.createObjectNode();
        answer.put("result", 0);
        answer.put("message", "注册成功");
        answer.put("token", state.issueToken(account));
        answer.set("me", me(state, account));
        return answer;
    }

    static ServerState.Account newAccount(ServerState state, String name, String avatar) {
        ServerState.Account account = new ServerState.Account();
        account.id = state.newId();
        account.name = name;
        account.avatar = avatar;
        account.imToken = "im" + account.id;
        state.accounts.put(account.id, account);
        return account;
    }

    /**
     * Signs in with a third-party account: the account already bound to it, else the signed-in
     * account (which gets it bound), else a new account. One without a phone must bind one first.
     */
    static ObjectNode bind(ServerState state, ApiServer.Request request, String name, String avatar) {
        String provider = request.text("provider");
        String openId = request.text("openId");
        ServerState.Account account = null;
        for (ServerState.Account each : state.accounts.values()) {
            if (openId != null && openId.equals(each.vendors.get(provider))) {
                account = each;
            }
        }
        if (account == null) {
            account = request.account() != null ? request.account() : newAccount(state, name, avatar);
            account.vendors.put(provider, openId);
        }
        ObjectNode answer = ApiServer.MAPPER.createObjectNode();
        answer.put("needBindPhone", account.phone == null);
        if (account.phone != null) {
            answer.put("token", state.issueToken(account));
        }
        answer.set("me", me(state, account));
        return answer;
    }

    /** A user as anyone may see it. */
    static ObjectNode user(ServerState.Account account) {
        ObjectNode node = ApiServer.MAPPER.createObjectNode();
        node.put("id", account.id);
        node.put("name", account.name);
        node.put("avatar", account.avatar);
        node.put("anonymous", account.anonymous);
        node.put("blocked", account.blocked);
        node.set("vendors", ApiServer.MAPPER.valueToTree(account.vendors));
        return node;
    }

    /** The user as the user sees it: with IM token, shop, score, and the app's clips when it has some. */
    static ObjectNode me(ServerState state, ServerState.Account account) {
        ObjectNode node = user(account);
        node.put("imToken", account.imToken);
        node.put("shop", account.shop);
        node.putObject("score").put("score", account.score);
        JsonNode clips = state.seed.get("clips");
        if (clips != null) {
            node.set("navi", clips);
        }
        return node;
    }
}
