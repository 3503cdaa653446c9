/*
 * Stands in for LeanCloud's RequestMobileCodeCallback (Android SDK callback).
 */
package com.avos.avoscloud;

public abstract class RequestMobileCodeCallback {
    public abstract void done(AVException e);
}
