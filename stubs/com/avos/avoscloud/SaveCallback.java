/*
 * Stands in for LeanCloud's SaveCallback (Android SDK callback).
 */
package com.avos.avoscloud;

public abstract class SaveCallback {
    public abstract void done(AVException e);
}
