/*
 * Stands in for LeanCloud's AVUser: a _User object, the current user (kept in ServerStore's
 * session, so it survives a restart) and the phone-number account calls of the SDK.
 */
package com.avos.avoscloud;

import java.util.HashMap;

public class AVUser extends AVObject {
    private static AVUser current;
    private static ServerStore currentStore;

    interface Login {
        HashMap<String, Object> run() throws AVException;
    }

    public String getUsername() {
        return getString("username");
    }

    public String getMobilePhoneNumber() {
        return getString("mobilePhoneNumber");
    }

    public boolean isAuthenticated() {
        return !AVUtils.isBlankString(getString("sessionToken"));
    }

    /** The instance given to changeCurrentUser or made by a login; after a restart, rebuilt from the session. */
    public static AVUser getCurrentUser() {
        ServerStore store = ServerStore.get();
        if (currentStore != store) {
            currentStore = store;
            current = null;
            HashMap<String, Object> row = store.currentUser();
            if (row != null) {
                Class<?> cls = AVUser.class;
                try {
                    cls = Class.forName(store.sessionClass);
                } catch (Exception e) {
                    // keep a plain AVUser
                }
                current = (AVUser) newInstance(cls);
                AVUtils.copyPropertiesFromMapToAVObject(UserEndpoints.forClient(row, store.sessionToken), current);
            }
        }
        return current;
    }

    public static <T extends AVUser> T getCurrentUser(Class<T> cls) {
        AVUser user = getCurrentUser();
        if (user == null || cls.isInstance(user)) {
            return cls.cast(user);
        }
        T copy = newInstance(cls);
        AVUtils.copyPropertiesFromMapToAVObject(user.snapshot(), copy);
        return copy;
    }

    public static void changeCurrentUser(AVUser user, boolean save) {
        ServerStore store = ServerStore.get();
        getCurrentUser();
        current = user;
        store.sessionUserId = user == null ? null : user.objectId;
        store.sessionToken = user == null ? null : user.getString("sessionToken");
        store.sessionClass = user == null ? null : user.getClass().getName();
        if (save) {
            store.persist();
        }
    }

    public static void logOut() {
        changeCurrentUser(null, true);
    }

    public static void requestLoginSmsCodeInBackground(final String phone, RequestMobileCodeCallback callback) {
        AVOSCloud.async(() -> {
            UserEndpoints.userByPhone(phone);
            UserEndpoints.sendCode(phone, "login");
        }, callback::done);
    }

    public static void requestPasswordResetBySmsCodeInBackground(final String phone, RequestMobileCodeCallback callback) {
        AVOSCloud.async(() -> {
            UserEndpoints.userByPhone(phone);
            UserEndpoints.sendCode(phone, "reset");
        }, callback::done);
    }

    public static void resetPasswordBySmsCodeInBackground(final String smsCode, final String newPassword, UpdatePasswordCallback callback) {
        AVOSCloud.async(() -> UserEndpoints.resetPassword(smsCode, newPassword), callback::done);
    }

    public static <T extends AVUser> void loginBySMSCodeInBackground(final String phone, final String smsCode, LogInCallback<T> callback, Class<T> cls) {
        logIn(() -> UserEndpoints.loginByCode(phone, smsCode), callback, cls);
    }

    public static <T extends AVUser> void loginByMobilePhoneNumberInBackground(final String phone, final String password, LogInCallback<T> callback, Class<T> cls) {
        logIn(() -> UserEndpoints.loginByPassword(phone, password), callback, cls);
    }

    /** On success the new user is current before the callback runs; on failure the current user stays. */
    private static <T extends AVUser> void logIn(final Login login, final LogInCallback<T> callback, final Class<T> cls) {
        // The login itself runs on the main thread once the looper reaches this post, unlike the
        // SDK, whose InBackground calls do their network work off the main thread.
        AVOSCloud.post(() -> {
            T user = null;
            AVException error = null;
            try {
                HashMap<String, Object> result = login.run();
                user = newInstance(cls);
                AVUtils.copyPropertiesFromMapToAVObject(result, user);
                changeCurrentUser(user, true);
            } catch (AVException e) {
                error = e;
            }
            callback.done(user, error);
        });
    }
}
