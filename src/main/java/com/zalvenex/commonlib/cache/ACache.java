/*
 * Stores values on disk, one file per key, under the app's cache directory. Each file is named
 * after the MD5 of its key. String entries start with an expiry time in milliseconds and a space,
 * while Serializable entries hold raw Java serialization. Each read returns null when the entry is
 * missing, expired or can't be decoded. getAsString on a serialized entry therefore gives null,
 * and getAsObject on a string entry does too.
 */
package com.zalvenex.commonlib.cache;

import android.content.Context;

import com.zalvenex.commonlib.util.MD5Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;

/**
 * A small disk cache in the app's cache dir, one file per key. Strings are stored with their
 * expiry time ("0" = never), so an expired string reads as null. An empty key names no entry:
 * nothing is stored or read under it.
 */
public class ACache {
    /**
     * Shared instance, rebuilt when a context reports a different cache directory.
     */
    private static ACache instance;
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        // Creates the directory if needed, so later writes can open files in it.
        dir.mkdirs();
    }

    public static synchronized ACache get(Context ctx) {
        File dir = new File(ctx.getCacheDir(), "ACache");
        if (instance == null || !instance.dir.equals(dir))
            instance = new ACache(dir);
        return instance;
    }

    public void put(String key, String value) {
        // A null value is stored as the text "null", because string concatenation turns null into
        // that word.
        write(key, ("0 " + value).getBytes(UTF_8));
    }

    public void put(String key, String value, int saveTimeSeconds) {
        // The 1000L keeps the product a long, so large second counts don't overflow an int.
        // Example: now = 5,000 ms and saveTimeSeconds = 60 give an expiry of 65,000.
        long expiry = System.currentTimeMillis() + saveTimeSeconds * 1000L;
        write(key, (expiry + " " + value).getBytes(UTF_8));
    }

    public void put(String key, Serializable value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            // If serialization fails, the stack trace is printed, nothing is written, and any
            // older entry stays.
            write(key, bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAsString(String key) {
        byte[] data = read(key);
        if (data == null)
            return null;
        String text = new String(data, UTF_8);
        // With no space, indexOf gives -1 and substring(0, -1) throws, so the catch returns null.
        int space = text.indexOf(' ');
        try {
            long expiry = Long.parseLong(text.substring(0, space));
            // Expiry 0 never expires. Example: expiry 65,000 read at 70,000 is past, so the file
            // is removed and null returned.
            if (expiry != 0 && System.currentTimeMillis() > expiry) {
                file(key).delete();
                return null;
            }
            return text.substring(space + 1);
        } catch (Exception e) {
            return null;
        }
    }

    public Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null)
            return null;
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            Object value = in.readObject();
            in.close();
            return value;
        } catch (Exception e) {
            return null;
        }
    }

    private File file(String key) {
        // Hashing the key gives a usable file name for any key text.
        return new File(dir, MD5Utils.md5(key));
    }

    private void write(String key, byte[] data) {
        // An empty key writes nothing. A null key throws here, outside the try.
        if (key.isEmpty())
            return;
        try {
            // FileOutputStream truncates the file, so a new value replaces the old one completely.
            FileOutputStream out = new FileOutputStream(file(key));
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private byte[] read(String key) {
        File f = file(key);
        if (key.isEmpty() || !f.exists())
            return null;
        try {
            FileInputStream in = new FileInputStream(f);
            // The buffer is sized from the file length. The loop stops when the buffer is full or
            // the stream ends.
            byte[] data = new byte[(int) f.length()];
            int off = 0, n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0)
                off += n;
            in.close();
            return data;
        } catch (Exception e) {
            return null;
        }
    }
}
