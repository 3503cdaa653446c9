package com.zalvenex.commonlib.network;

import java.util.ArrayList;

/**
 * Callback of BenRequestManager: onRequestEnd4Object for a single result or a completion,
 * onRequestEnd4Array for a list. e is null on success (usually an AVException otherwise).
 */
public abstract class BenRequestHandler {
    public abstract void onRequestEnd4Object(Object object, Exception e);

    public abstract void onRequestEnd4Array(ArrayList list, Exception e);
}
