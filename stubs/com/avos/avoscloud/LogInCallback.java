/*
 * Stands in for LeanCloud's LogInCallback (Android SDK callback).
 */
package com.avos.avoscloud;

public abstract class LogInCallback<T extends AVUser> {
    public abstract void done(T user, AVException e);
}
