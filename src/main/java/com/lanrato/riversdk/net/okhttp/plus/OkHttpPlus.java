/*
 * Turns a url, params and an optional file into OkHttp calls and reports each outcome through
 * callback methods posted to the main looper. get, post and upload return a RequestBuilder tied to
 * this instance's client. Its enqueue builds the Request and, on OkHttp's thread, lets the
 * callback's converter read the body before onSuccess is posted. download streams a body straight
 * to a file. Both paths post onUIStart first, then any progress, then onSuccess or onFailure, then
 * onUIFinish. All of these posts go to the single main-thread queue, so they arrive in the order
 * they were posted.
 */
package com.lanrato.riversdk.net.okhttp.plus;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.netcallback.FileDownloadCallback;
import com.lanrato.riversdk.netcallback.ResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * The SDK's HTTP client over OkHttp: get/post/upload builders and file download. Calls run on
 * OkHttp's threads; every callback is posted to the Android main thread. A non-2xx answer is a
 * failure.
 */
public class OkHttpPlus {

    private static final String TAG = "OkHttpPlus";
    /**
     * Content type given to every uploaded file part, whatever the file really contains.
     */
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    /**
     * Request kinds chosen by get, post and upload; build treats any kind other than GET or POST
     * as an upload.
     */
    private static final int GET = 0;
    private static final int POST = 1;
    private static final int UPLOAD = 2;

    /**
     * Shared by every builder and download of this instance, so all of them use one connection
     * pool and one set of timeouts.
     */
    private final OkHttpClient client;

    public OkHttpPlus() {
        // Default client: 15 s to connect, and 30 s allowed between reads or between writes.
        this(new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build());
    }

    /**
     * The given client is used as is, which allows custom timeouts or interceptors.
     */
    public OkHttpPlus(OkHttpClient client) {
        this.client = client;
    }

    /** Params go in the query. */
    public RequestBuilder get() {
        return new RequestBuilder(GET);
    }

    /** Params go in a form body. */
    public RequestBuilder post() {
        return new RequestBuilder(POST);
    }

    /** Multipart: the file part named by the pair's first, plus the params. */
    public RequestBuilder upload() {
        return new RequestBuilder(UPLOAD);
    }

    /**
     * Saves the body of url to callback's dir/fileName (fileName defaults to the url's last
     * segment), replacing any file there.
     */
    public void download(final String url, final FileDownloadCallback callback) {
        // Posted even when the caller is on the main thread, so it runs after the caller returns,
        // yet still ahead of everything this download posts later.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onUIStart();
            }
        });
        Request request;
        try {
            // An unparsable url makes Request.Builder.url throw; the failure is then reported with
            // no partial file to remove.
            request = new Request.Builder().url(url).build();
        } catch (Exception e) {
            downloadFailed(callback, e, null);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downloadFailed(callback, e, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String name = callback.getFileName();
                if (StringUtils.isEmpty(name)) {
                    name = response.request().url().pathSegments().get(response.request().url().pathSize() - 1);
                }
                // Computed before the try so that the catch can delete whatever was written under
                // this name.
                final File target = new File(callback.getDir(), StringUtils.isEmpty(name) ? "download" : name);
                // try-with-resources closes the body, releasing the connection, both on success
                // and on every exception.
                try (ResponseBody body = response.body()) {
                    // A non-2xx status is thrown into the catch below before any output stream is
                    // opened, so the error body is never written to disk.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    // contentLength is -1 when the server sends no length, and Meter then counts
                    // bytes without reporting.
                    Meter meter = new Meter(body.contentLength()) {
                        @Override
                        void report(Progress progress) {
                            callback.onUIProgress(progress);
                        }
                    };
                    // Both streams close before success is posted. The 8 KB buffer means progress
                    // is checked at most once per chunk read.
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            meter.add(n);
                        }
                    }
                } catch (Exception e) {
                    // Deletes the partly written target, so a failed download does not leave a
                    // truncated file under that name.
                    downloadFailed(callback, e, target);
                    return;
                }
                // Posted only after the copy loop ends and the streams close, so onSuccess
                // receives a complete file, and it comes after every progress post made on this
                // thread.
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(target);
                        callback.onUIFinish();
                    }
                });
            }
        });
    }

    /**
     * Shared failure path for download: it logs, deletes the partial file when one is given
     * (ignoring the result), and then posts onFailure followed by onUIFinish.
     */
    private static void downloadFailed(final FileDownloadCallback callback, final Exception e, File partial) {
        LogHelper.e(TAG, "download failed: " + e);
        if (partial != null) {
            partial.delete();
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(e);
                callback.onUIFinish();
            }
        });
    }

    /**
     * Failure path for enqueue. onUIFinish follows onFailure, so a callback such as
     * BaseRequest.Task still hides the loading dialog it showed in onUIStart.
     */
    private static <T> void failed(final ResultCallback<T> callback, final Throwable e) {
        LogHelper.e(TAG, "request failed: " + e);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(e);
                callback.onUIFinish();
            }
        });
    }

    /**
     * Creates a new Handler on the main looper for each call. Posting always queues the runnable,
     * even from the main thread, and runnables posted from one thread run in the order they were
     * posted.
     */
    static void runOnMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * An inner class, so each builder uses the client of the OkHttpPlus that created it. The
     * setters return this and may be called in any order before enqueue.
     */
    public class RequestBuilder {
        private final int kind;
        private String url;
        private Object tag;
        private Map<String, String> params;
        /**
         * first is the multipart field name (file when empty), and second is the file to send;
         * this is read only for uploads.
         */
        private Pair<String, File> file;

        RequestBuilder(int kind) {
            this.kind = kind;
        }

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public RequestBuilder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public RequestBuilder file(Pair<String, File> file) {
            this.file = file;
            return this;
        }

        /**
         * Nothing is sent until this is called. Each call builds a fresh Request from the
         * builder's current fields.
         */
        public <T> void enqueue(final ResultCallback<T> callback) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onUIStart();
                }
            });
            Request request;
            try {
                // Build errors, such as a bad url or a missing upload file, go through the same
                // failed path as network errors, after the onUIStart already posted.
                request = build(callback);
            } catch (Exception e) {
                failed(callback, e);
                return;
            }
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    failed(callback, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    final T result;
                    // The converter runs here on OkHttp's thread while the body is still open, and
                    // it must read everything it needs before the body closes at the end of this
                    // block.
                    try (ResponseBody body = response.body()) {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code() + " " + response.message());
                        }
                        // Any exception from the converter, runtime ones included, is caught below
                        // and reported as a failure instead of escaping to OkHttp.
                        result = callback.getConverter().convert(body);
                    } catch (Exception e) {
                        failed(callback, e);
                        return;
                    }
                    // Read after the try, where the status is already known to be in 200..299.
                    final int code = response.code();
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(code, result);
                            callback.onUIFinish();
                        }
                    });
                }
            });
        }

        private Request build(ResultCallback<?> callback) throws IOException {
            // HttpUrl.parse returns null for anything that is not a well-formed http or https url,
            // such as a bare path, so such urls fail here with a clear message.
            HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
            if (httpUrl == null) {
                throw new IllegalArgumentException("invalid url: " + url);
            }
            Request.Builder builder = new Request.Builder().tag(tag);
            if (kind == GET) {
                HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
                if (params != null) {
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        urlBuilder.addQueryParameter(e.getKey(), e.getValue());
                    }
                }
                return builder.url(urlBuilder.build()).get().build();
            }
            if (kind == POST) {
                FormBody.Builder form = new FormBody.Builder();
                if (params != null) {
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        // A null value is sent as an empty field rather than dropped, so the key
                        // still reaches the server.
                        form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
                    }
                }
                return builder.url(httpUrl).post(form.build()).build();
            }
            // Every kind other than GET and POST reaches this point. The file must exist as a
            // regular file, otherwise the IOException is reported through failed.
            if (file == null || file.second == null || !file.second.isFile()) {
                throw new IOException("upload file does not exist");
            }
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    multipart.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
            }
            // A pair of ("", f) or (null, f) sends the part under the name file, while ("avatar",
            // f) sends it under avatar.
            String partName = StringUtils.isEmpty(file.first) ? "file" : file.first;
            // The part's filename is the file's own name, for example a.png, and its content type
            // is octet-stream.
            multipart.addFormDataPart(partName, file.second.getName(), RequestBody.create(file.second, OCTET_STREAM));
            // Only uploads are wrapped for progress; get and post bodies report no progress.
            return builder.url(httpUrl).post(withProgress(multipart.build(), callback)).build();
        }
    }

    /** Reports upload progress as the body is written. */
    private static RequestBody withProgress(final RequestBody body, final ResultCallback<?> callback) {
        // Delegates the content type and length to the multipart body, so the headers match the
        // bytes written.
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // A new Meter on each writeTo call, sized by the full multipart length including
                // boundaries and params, so percentages cover the whole body and not just the
                // file.
                final Meter meter = new Meter(contentLength()) {
                    @Override
                    void report(Progress progress) {
                        callback.onUIProgress(progress);
                    }
                };
                // Wraps the real sink, so each write adds its byteCount only after super.write
                // returns; a write that throws is not counted.
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        meter.add(byteCount);
                    }
                });
                body.writeTo(counting);
                // Without this flush, bytes still held in the Okio buffer would never reach sink,
                // and the request body would be cut short.
                counting.flush();
            }
        };
    }

    /** Counts bytes and posts a Progress each time the whole percentage changes (known totals only). */
    private abstract static class Meter {
        /**
         * A total of zero or less, meaning the length is unknown, turns off reporting, though done
         * keeps counting.
         */
        private final long total;
        private long done;
        /**
         * No computed percent can equal -1, so the first add with a known total always posts.
         */
        private long lastPercent = -1;

        Meter(long total) {
            this.total = total;
        }

        void add(long bytes) {
            done += bytes;
            if (total <= 0) {
                return;
            }
            // Integer division: with a total of 20000 and chunks of 8192, the percent is 40, then
            // 81, then 100, giving three posts. Runs of small chunks post only when the whole
            // percent changes.
            long percent = done * 100 / total;
            if (percent != lastPercent) {
                lastPercent = percent;
                // Built here on the counting thread, so the main-thread report sees the counts as
                // they were at this moment.
                final Progress progress = new Progress(done, total);
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        report(progress);
                    }
                });
            }
        }

        /**
         * Runs on the main thread, once for each posted Progress.
         */
        abstract void report(Progress progress);
    }
}
