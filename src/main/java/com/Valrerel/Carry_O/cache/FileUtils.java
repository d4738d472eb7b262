package com.Valrerel.Carry_O.cache;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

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

    private static final String[] HOSTS = {
            "http://api.freight.example/",
            "http://api.service.example/",
            "http://pic.freight.example/"
    };

    private static FileUtils instance;
    private OkHttpClient client;

    public static synchronized FileUtils getInstance() {
        if (instance == null) {
            instance = new FileUtils();
        }
        return instance;
    }

    private FileUtils() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .cookieJar(new MemoryCookieJar())
                .build();
    }

    /**
     * 按 carry_o.server 改写域名, 未设置时原样返回
     */
    public static String resolve(String url) {
        String server = System.getProperty("carry_o.server");
        if (server == null || server.trim().length() == 0 || url == null) return url;
        server = server.trim();
        if (!server.endsWith("/")) server += "/";
        for (String host : HOSTS) {
            if (url.startsWith(host)) return server + url.substring(host.length());
        }
        return url;
    }

    /**
     * 异步表单 POST, 值为 null 的参数不发送
     */
    public void post(String url, Map<String, String> params, Callback callback) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) builder.add(entry.getKey(), entry.getValue());
            }
        }
        Request request = new Request.Builder().url(resolve(url)).post(builder.build()).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * 异步 multipart 上传, 值可为 String/Integer/Double/File, 为 null 的参数不发送
     */
    public void upload(String url, Map<String, Object> params, Callback callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        boolean empty = true;
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                if (value == null) continue;
                if (value instanceof File) {
                    File file = (File) value;
                    builder.addFormDataPart(entry.getKey(), file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file));
                } else {
                    builder.addFormDataPart(entry.getKey(), String.valueOf(value));
                }
                empty = false;
            }
        }
        // multipart 至少要有一段
        RequestBody body = empty ? new FormBody.Builder().build() : builder.build();
        Request request = new Request.Builder().url(resolve(url)).post(body).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * 同步 GET, 调用方负责关闭 Response
     */
    public Response get(String url) throws IOException {
        Request request = new Request.Builder().url(resolve(url)).build();
        return client.newCall(request).execute();
    }

    /**
     * 会话 Cookie, 进程内有效
     */
    private static class MemoryCookieJar implements CookieJar {
        private final Map<String, List<Cookie>> store = new HashMap<>();

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            List<Cookie> list = store.get(url.host());
            if (list == null) {
                list = new ArrayList<>();
                store.put(url.host(), list);
            }
            for (Cookie cookie : cookies) {
                for (Iterator<Cookie> it = list.iterator(); it.hasNext(); ) {
                    Cookie old = it.next();
                    if (old.name().equals(cookie.name()) && old.path().equals(cookie.path())) it.remove();
                }
                list.add(cookie);
            }
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> result = new ArrayList<>();
            List<Cookie> list = store.get(url.host());
            if (list != null) {
                long now = System.currentTimeMillis();
                for (Iterator<Cookie> it = list.iterator(); it.hasNext(); ) {
                    Cookie cookie = it.next();
                    if (cookie.expiresAt() < now) it.remove();
                    else if (cookie.matches(url)) result.add(cookie);
                }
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
            File file = new File(new File(context.getFilesDir(), "cached"), path);
            if (mkdir) {
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) parent.mkdirs();
            }
            return file;
        }

        /**
         * 写入响应内容, 完成后关闭响应
         *
         * @return 成功与否
         */
        public static boolean saveToFile(Response response, File file) {
            if (response == null) return false;
            File temp = new File(file.getPath() + ".tmp");
            InputStream in = null;
            OutputStream out = null;
            try {
                if (!response.isSuccessful() || response.body() == null) return false;
                in = response.body().byteStream();
                out = new FileOutputStream(temp);
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.close();
                out = null;
                if (file.exists() && !file.delete()) return false;
                return temp.renameTo(file);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                try {
                    if (out != null) out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (temp.exists()) temp.delete();
                response.close();
            }
        }

        /**
         * 读取缓存文件; 文件不存在时仍返回该 File (长度为 0)
         *
         * @param mkdir 是否创建上级目录
         */
        public static File load(Context context, String path, boolean mkdir) {
            return getCacheFile(context, path, mkdir);
        }
    }
}
