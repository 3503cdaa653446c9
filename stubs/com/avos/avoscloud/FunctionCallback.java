/*
 * Stands in for LeanCloud's FunctionCallback (Android SDK callback).
 */
package com.avos.avoscloud;

public abstract class FunctionCallback<T> {
    public abstract void done(T object, AVException e);
}
