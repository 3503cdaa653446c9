/*
 * Stands in for LeanCloud's DeleteCallback (Android SDK callback).
 */
package com.avos.avoscloud;

public abstract class DeleteCallback {
    public abstract void done(AVException e);
}
