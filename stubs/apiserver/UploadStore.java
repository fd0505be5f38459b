// Stands in for the upload storage's file store (the Qiniu bucket behind com.qiniu.android): the
// upload stand-in puts the bytes here, and the API server stand-in serves them under /pic/.
package apiserver;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UploadStore {
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<String, byte[]>();

    private UploadStore() {
    }

    /** key: a full URL ("http://127.0.0.1:8080/pic/7/123"), a path ("/pic/7/123") or a bare key ("7/123"). */
    public static void put(String key, byte[] data) {
        FILES.put(path(key), data.clone());
    }

    /** The bytes stored under that URL path (same forms as put), or null. */
    public static byte[] get(String path) {
        return FILES.get(path(path));
    }

    private static String path(String key) {
        if (key.startsWith("http://") || key.startsWith("https://")) {
            return URI.create(key).getPath();
        }
        return key.startsWith("/") ? key : "/pic/" + key;
    }
}
