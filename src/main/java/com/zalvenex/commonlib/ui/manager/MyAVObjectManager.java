package com.zalvenex.commonlib.ui.manager;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.SaveCallback;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.util.MD5Utils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Saves an object built from a parameter map: every value is put into target, a java.io.File
 * value as an AVFile (uploaded with the object, named by the MD5 of the local file name).
 * The handler gets the saved target, or null and the error.
 */
public class MyAVObjectManager {
    private static MyAVObjectManager instance;

    public static synchronized MyAVObjectManager getIntance() {
        if (instance == null)
            instance = new MyAVObjectManager();
        return instance;
    }

    public void request(Map<String, Object> params, boolean hasFile, final AVObject target,
                        final BenRequestHandler handler) throws IOException {
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof File) {
                File file = (File) value;
                value = AVFile.withFile(MD5Utils.md5(file.getName()), file);
            }
            target.put(entry.getKey(), value);
        }
        target.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                handler.onRequestEnd4Object(e == null ? target : null, e);
            }
        });
    }
}
