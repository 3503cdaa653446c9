/*
 * Stands in for LeanCloud's AVFile. "Uploading" copies the bytes under the app's files dir
 * (avoscloud_files/) and records a _File row in ServerStore; getUrl() is then a file:// URL.
 */
package com.avos.avoscloud;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

public class AVFile {
    private final String name;
    private final File source;
    private String objectId;
    private String url;

    AVFile(String name, File source, String objectId, String url) {
        this.name = name;
        this.source = source;
        this.objectId = objectId;
        this.url = url;
    }

    public static AVFile withFile(String name, File file) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        return new AVFile(name, file, null, null);
    }

    static AVFile fromMap(Map<String, Object> map) {
        Object id = map.get("objectId") != null ? map.get("objectId") : map.get("id");
        return new AVFile(ServerStore.str(map.get("name")), null, ServerStore.str(id), ServerStore.str(map.get("url")));
    }

    HashMap<String, Object> toMap() {
        HashMap<String, Object> m = new HashMap<>();
        m.put("__type", "File");
        m.put("objectId", objectId);
        m.put("name", name);
        m.put("url", url);
        return m;
    }

    /** null until the file is saved (or when it came from a map without url). */
    public String getUrl() {
        return url;
    }

    /**
     * Ignores scaleToFit, width and height and returns the plain file URL. The SDK instead builds
     * a URL that asks the file host for a resized image.
     */
    public String getThumbnailUrl(boolean scaleToFit, int width, int height) {
        return getUrl();
    }

    /**
     * This overload also ignores quality and format along with the size arguments, so it returns
     * the same URL as getUrl().
     */
    public String getThumbnailUrl(boolean scaleToFit, int width, int height, int quality, String format) {
        return getUrl();
    }

    public void saveInBackground(SaveCallback callback) {
        AVOSCloud.async(this::saveNow, callback == null ? null : callback::done);
    }

    void saveNow() throws AVException {
        if (objectId != null) {
            return;
        }
        ServerStore store = ServerStore.get();
        HashMap<String, Object> fields = new HashMap<>();
        fields.put("name", name);
        HashMap<String, Object> row = store.insert("_File", fields);
        File dir = new File(AVOSCloud.context.getFilesDir(), "avoscloud_files");
        File target = new File(dir, row.get("objectId") + "-" + name);
        try {
            dir.mkdirs();
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            store.delete("_File", (String) row.get("objectId"));
            throw ServerStore.error(1, "文件上传失败: " + e.getMessage());
        }
        row.put("url", "file://" + target.getAbsolutePath());
        row.put("size", target.length());
        store.touch(row);
        objectId = (String) row.get("objectId");
        url = (String) row.get("url");
    }

    public void deleteInBackground(DeleteCallback callback) {
        AVOSCloud.async(() -> {
            if (objectId != null && ServerStore.get().delete("_File", objectId) && url.startsWith("file://")) {
                new File(url.substring("file://".length())).delete();
            }
            objectId = null;
            url = null;
        }, callback::done);
    }
}
