/*
 * Sends HTTP requests through one shared OkHttpClient whose cookie jar keeps the session in
 * memory, and maps local file paths for the image cache. Every URL passes through resolve first,
 * so the carry_o.server system property can send all three known hosts to one server. post and
 * upload run asynchronously and call back on OkHttp's worker threads, while get blocks and hands
 * the open Response to the caller. CachedFileLoader turns a server-relative path into a file under
 * the app's files dir, and saveToFile streams a response body into it.
 */
package com.Valrerel.Carry_O.cache;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * {@link FileUtils}
 *  - 网络请求 (表单 POST, 文件上传, 同步 GET), 会话 Cookie 保存在内存中
 *  - 系统属性 carry_o.server (如 http://127.0.0.1:8089) 设置时, 三个服务域名指向该地址
 */
public class FileUtils {

    /**
     * Prefixes rewritten by resolve. A URL is matched against these in order, and only the first
     * matching prefix is replaced.
     */
    private static final String[] HOSTS = {
            "https://api.freight.example/",
            "https://api.service.example/",
            "https://pic.freight.example/"
    };

    private static FileUtils instance;
    private OkHttpClient client;

    /**
     * Synchronized, so concurrent first calls still build only one client, and with it one cookie
     * store.
     */
    public static synchronized FileUtils getInstance() {
        if (instance == null) {
            instance = new FileUtils();
        }
        return instance;
    }

    private FileUtils() {
        // Every request from this instance shares this cookie jar, so a cookie saved from one
        // response goes out on later requests to a matching URL.
        client = new OkHttpClient.Builder().cookieJar(new MemoryCookieJar()).build();
    }

    /**
     * 按 carry_o.server 改写域名, 未设置时原样返回
     */
    public static String resolve(String url) {
        String server = System.getProperty("carry_o.server");
        if (server == null) return url;
        for (String host : HOSTS) {
            if (url.startsWith(host)) return server + "/" + url.substring(host.length());
        }
        return url;
    }

    /**
     * 异步表单 POST, 值为 null 的参数不发送
     */
    public void post(String url, Map<String, String> params, Callback callback) {
        FormBody.Builder builder = new FormBody.Builder();
        // A null map sends an empty form body.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) builder.add(entry.getKey(), entry.getValue());
            }
        }
        Request request = new Request.Builder().url(resolve(url)).post(builder.build()).build();
        // enqueue returns at once, and the callback runs on an OkHttp background thread, not the
        // UI thread.
        client.newCall(request).enqueue(callback);
    }

    /**
     * 异步 multipart 上传, 值可为 String/Integer/Double/File, 为 null 的参数不发送
     */
    public void upload(String url, Map<String, Object> params, Callback callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Unlike post, params is iterated without a null check, so callers must pass a map.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof File) {
                File file = (File) value;
                builder.addFormDataPart(entry.getKey(), file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
            } else if (value != null) {
                // Non-file values are sent as text through String.valueOf, so an Integer 3 is sent
                // as "3".
                builder.addFormDataPart(entry.getKey(), String.valueOf(value));
            }
        }
        Request request = new Request.Builder().url(resolve(url)).post(builder.build()).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * 同步 GET, 调用方负责关闭 Response
     */
    public Response get(String url) throws IOException {
        Request request = new Request.Builder().url(resolve(url)).build();
        // execute blocks until the response headers arrive, so this must not run on Android's main
        // thread.
        return client.newCall(request).execute();
    }

    /**
     * 会话 Cookie, 按域名与名称保存, 进程内有效
     */
    private static class MemoryCookieJar implements CookieJar {
        /**
         * Keyed by domain + "/" + name. A later cookie with the same domain and name replaces the
         * earlier one, whatever its path.
         */
        private final Map<String, Cookie> store = new HashMap<>();

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            for (Cookie cookie : cookies) store.put(cookie.domain() + "/" + cookie.name(), cookie);
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> result = new ArrayList<>();
            for (Cookie cookie : store.values()) {
                // 服务器以过期的同名 Cookie 结束会话
                if (cookie.matches(url) && cookie.expiresAt() > System.currentTimeMillis()) result.add(cookie);
            }
            return result;
        }
    }

    /**
     * 服务端图片的本地缓存: 相对路径 path 对应 files/cached/path
     */
    public static class CachedFileLoader {

        /**
         * 缓存文件
         *
         * @param path  服务端相对路径
         * @param mkdir 是否创建上级目录 (写入前为 true)
         */
        public static File getCacheFile(Context context, String path, boolean mkdir) {
            // A path such as img/a.jpg maps to files/cached/img/a.jpg.
            File file = new File(new File(context.getFilesDir(), "cached"), path);
            // The result of mkdirs is not checked. If the folder cannot be made, the error shows
            // up only when the file is opened.
            if (mkdir) file.getParentFile().mkdirs();
            return file;
        }

        /**
         * 写入响应内容, 完成后关闭响应
         *
         * @return 成功与否
         */
        public static boolean saveToFile(Response response, File file) {
            // Binding the response here closes it on every exit, including the early false return.
            try (Response r = response) {
                // When the response is not successful, returns before the output stream opens, so
                // the target file is neither created nor truncated.
                if (!r.isSuccessful()) return false;
                try (OutputStream out = new FileOutputStream(file)) {
                    InputStream in = r.body().byteStream();
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                // An IOException during the copy returns false, and any bytes already written stay
                // in the file.
                return false;
            }
        }

        /**
         * 读取缓存文件; 文件不存在时仍返回该 File (长度为 0)
         *
         * @param mkdir 是否创建上级目录
         */
        public static File load(Context context, String path, boolean mkdir) {
            // Same result as getCacheFile. Callers should check exists() or length() before using
            // the file.
            return getCacheFile(context, path, mkdir);
        }
    }
}
