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

    /** key: the file's full URL ("http://127.0.0.1:8080/pic/7/123"). */
    public static void put(String key, byte[] data) {
        FILES.put(URI.create(key).getPath(), data);
    }

    /** The bytes stored under that URL or URL path ("/pic/7/123"), or null. */
    public static byte[] get(String url) {
        return FILES.get(URI.create(url).getPath());
    }
}
