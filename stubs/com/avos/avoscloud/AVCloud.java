/*
 * Stands in for LeanCloud's AVCloud (cloud function calls). The "server" side is local: each
 * function name is a static method of CloudUserFunctions or CloudDeliveryFunctions working over
 * ServerStore; an unknown name fails with code 141.
 */
package com.avos.avoscloud;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class AVCloud {
    private static final String[] FUNCTION_CLASSES = {"com.avos.avoscloud.CloudUserFunctions", "com.avos.avoscloud.CloudDeliveryFunctions"};

    /**
     * Runs the function on the main looper after this call returns and reports exactly once.
     * Params and result travel as JSON would: plain HashMap / ArrayList / Number / String / Boolean.
     */
    @SuppressWarnings("unchecked")
    public static <T> void callFunctionInBackground(final String name, final Map<String, ?> params, final FunctionCallback<T> callback) {
        AVOSCloud.post(new Runnable() {
            public void run() {
                Object result = null;
                AVException error = null;
                try {
                    result = call(name, params);
                } catch (AVException e) {
                    error = e;
                }
                if (callback != null) {
                    callback.done((T) result, error);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    static Object call(String name, Map<String, ?> params) throws AVException {
        Method method = null;
        for (String cls : FUNCTION_CLASSES) {
            try {
                Method m = Class.forName(cls).getDeclaredMethod(name, Map.class);
                if (Modifier.isStatic(m.getModifiers())) {
                    method = m;
                    break;
                }
            } catch (ClassNotFoundException | NoSuchMethodException e) {
                // look in the next class
            }
        }
        if (method == null) {
            throw new AVException(141, "Cloud function not found: " + name);
        }
        Object args = params == null ? new HashMap<String, Object>() : AVUtils.wire(params, false);
        try {
            method.setAccessible(true);
            return AVUtils.wire(method.invoke(null, args), false);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof AVException) {
                throw (AVException) e.getCause();
            }
            Log.e("AVOSCloud", "cloud function " + name + " failed", e.getCause());
            throw new AVException(1, String.valueOf(e.getCause()));
        } catch (IllegalAccessException e) {
            throw new AVException(1, e.toString());
        }
    }
}
