/*
 * Stands in for LeanCloud's UpdatePasswordCallback (Android SDK callback).
 */
package com.avos.avoscloud;

public abstract class UpdatePasswordCallback {
    public abstract void done(AVException e);
}
