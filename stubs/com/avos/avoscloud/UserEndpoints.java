/*
 * Stands in for LeanCloud's server side of accounts: SMS codes (six random digits per number,
 * written to the log under tag "AVOSCloud" and kept in the store as SmsCode rows), log-in by
 * code or password, sign-up-or-log-in by phone ("usersByMobilePhone") and password reset.
 */
package com.avos.avoscloud;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

final class UserEndpoints {
    private static final Random RANDOM = new Random();
    private static final long CODE_LIFE_MS = 10 * 60 * 1000L;

    private UserEndpoints() {
    }

    static HashMap<String, Object> findByPhone(String phone) {
        for (HashMap<String, Object> row : ServerStore.get().list("_User")) {
            if (phone != null && phone.equals(row.get("mobilePhoneNumber"))) {
                return row;
            }
        }
        return null;
    }

    /** The user with that phone number, or error 213. */
    static HashMap<String, Object> userByPhone(String phone) throws AVException {
        HashMap<String, Object> row = findByPhone(phone);
        if (row == null) {
            throw ServerStore.error(213, "手机号码未注册");
        }
        return row;
    }

    /** Replaces any earlier code of that number. The log line ends with the code. */
    static void sendCode(String phone, String purpose) {
        ServerStore store = ServerStore.get();
        for (HashMap<String, Object> row : store.list("SmsCode")) {
            if (Objects.equals(row.get("phone"), phone)) {
                store.delete("SmsCode", (String) row.get("objectId"));
            }
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        HashMap<String, Object> row = new HashMap<>();
        row.put("phone", phone);
        row.put("code", code);
        row.put("purpose", purpose);
        row.put("expires", System.currentTimeMillis() + CODE_LIFE_MS);
        store.insert("SmsCode", row);
        Log.i("AVOSCloud", "SMS code (" + purpose + ") for " + phone + ": " + code);
    }

    /** Uses up the number's code if it matches and has not expired, else error 603. */
    private static void checkCode(String phone, String code, String purpose) throws AVException {
        for (HashMap<String, Object> row : ServerStore.get().list("SmsCode")) {
            if (phone != null && phone.equals(row.get("phone")) && (purpose == null || purpose.equals(row.get("purpose")))
                    && row.get("code").equals(code) && ServerStore.toDouble(row.get("expires"), 0) > System.currentTimeMillis()) {
                ServerStore.get().delete("SmsCode", (String) row.get("objectId"));
                return;
            }
        }
        throw ServerStore.error(603, "短信验证码错误");
    }

    static void resetPassword(String code, String password) throws AVException {
        for (HashMap<String, Object> row : ServerStore.get().list("SmsCode")) {
            if ("reset".equals(row.get("purpose")) && row.get("code").equals(code)) {
                HashMap<String, Object> user = userByPhone((String) row.get("phone"));
                checkCode((String) row.get("phone"), code, "reset");
                user.put("password", password);
                ServerStore.get().touch(user);
                return;
            }
        }
        throw ServerStore.error(603, "短信验证码错误");
    }

    static HashMap<String, Object> loginByCode(String phone, String code) throws AVException {
        HashMap<String, Object> user = userByPhone(phone);
        checkCode(phone, code, null);
        return forClient(user, newToken());
    }

    static HashMap<String, Object> loginByPassword(String phone, String password) throws AVException {
        HashMap<String, Object> user = userByPhone(phone);
        if (password == null || !password.equals(user.get("password"))) {
            throw ServerStore.error(210, "手机号码和密码不匹配");
        }
        return forClient(user, newToken());
    }

    /** POST usersByMobilePhone: checks the code, then logs in the number's user or creates it. */
    static HashMap<String, Object> signUpOrLogin(Map<String, Object> body) throws AVException {
        String phone = ServerStore.str(body.get("mobilePhoneNumber"));
        checkCode(phone, ServerStore.str(body.get("smsCode")), null);
        HashMap<String, Object> user = findByPhone(phone);
        if (user == null) {
            HashMap<String, Object> fields = new HashMap<>();
            fields.put("username", phone);
            fields.put("mobilePhoneNumber", phone);
            fields.put("password", body.get("password"));
            fields.put("role", ServerStore.toInt(body.get("role"), 0));
            fields.put("certified", 0);
            fields.put("rank", 0);
            user = ServerStore.get().insert("_User", fields);
        }
        return forClient(user, newToken());
    }

    /** What the server sends about the logged-in user: the row without password, with the session token. */
    static HashMap<String, Object> forClient(HashMap<String, Object> row, String token) {
        HashMap<String, Object> user = ServerStore.copy(row);
        user.remove("password");
        user.put("sessionToken", token);
        return user;
    }

    private static String newToken() {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 25; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
