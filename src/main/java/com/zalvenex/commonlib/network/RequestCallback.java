/*
 * Abstract callback that reports the end of a request as a single object or a list, with the error
 * and a caller tag.
 */
package com.zalvenex.commonlib.network;

import com.avos.avoscloud.AVException;

import java.util.ArrayList;

public abstract class  RequestCallback {
    public abstract void onRequestEnd4Object(Object object, AVException avException, Object tag);

    public abstract void onRequestEnd4Array(ArrayList arrayList, AVException avException, Object tag);
}
