/*
 * Sends each RequestProxy kind to a local echo server and compares what reaches the callback. The
 * server answers "method query body", wrapped as {"got": ...} JSON when the path is /json, so each
 * expected string shows where the request placed the a=1 parameter. The callback records "ok" plus
 * the result, the path and contents of a returned file, or "error" plus the message.
 */
package com.lanrato.riversdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.lanrato.riversdk.core.net.NetCallback;
import com.lanrato.riversdk.core.net.NetMessage;
import com.lanrato.riversdk.proxy.RequestProxy;
import com.lanrato.riversdk.proxy.RequestProxy.Kind;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class RequestHandlersTest extends SdkTest {
    private final RequestProxy proxy = new RequestProxy();
    private final NetCallback callback = new NetCallback() {
        @Override
        public void callbackSuccess(Object result) {
            try {
                results.add(result instanceof File ? ((File) result).getPath() + " "
                        + new String(Files.readAllBytes(((File) result).toPath())) : "ok " + result);
            } catch (Exception e) {
                results.add("unreadable " + e);
            }
        }

        @Override
        public void callbackError(String error) {
            results.add("error " + error);
        }
    };

    /**
     * n is taken before the request, so until returns this call's own result even when earlier
     * results are already stored.
     */
    private String call(Kind kind, String url, String filePath, String fileName) throws Exception {
        int n = results.size() + 1;
        proxy.request(kind, new NetMessage(url, Collections.singletonMap("a", "1"), callback)
                .setFilePath(filePath).setFileName(fileName));
        return until(n);
    }

    @Test
    public void handlersSendParamsAndReportTheAnswer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String got = exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
                    + new String(exchange.getRequestBody().readAllBytes());
            byte[] answer = (exchange.getRequestURI().getPath().equals("/json")
                    ? "{\"got\":" + JSONObject.quote(got) + "}" : got).getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        String echo = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        try {
            // GET is expected to put the parameters in the query string with no body, and POST to
            // send them as the body with no query.
            assertEquals("ok GET a=1 ", call(Kind.GET, echo, null, null));
            assertEquals("ok POST null a=1", call(Kind.POST, echo, null, null));
            // With a context and showLoading set, the request is expected to show a non-cancelable
            // ProgressDialog and to have dismissed it by the time the result is reported.
            proxy.request(Kind.POST, new NetMessage(echo, null, callback).setContext(activity()).setShowLoading(true));
            assertEquals("ok POST null ", until(3));
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading instanceof ProgressDialog && shadowOf(loading).hasBeenDismissed());
            assertFalse(loading.isShowing() || shadowOf(loading).isCancelable());
            // A download is expected to be a bare GET with neither query nor body, saved under
            // filePath/fileName. An empty filePath is reported as a missing file.
            assertEquals(dir + "/dl/echo.txt GET null ", call(Kind.DOWNLOAD, echo, dir + "/dl", "echo.txt"));
            assertEquals("error file does not exist!", call(Kind.DOWNLOAD, echo, "", "echo.txt"));
            // The upload handler parses the answer as a JSON object, so the plain echo answer
            // becomes org.json's conversion error.
            assertEquals("error Value POST of type java.lang.String cannot be converted to JSONObject",
                    call(Kind.UPLOAD, echo, dir + "/dl/echo.txt", "doc"));

            File json = new File(dir, "u.json");
            Files.write(json.toPath(), "{\"x\":2}".getBytes());
            // substring(3) drops the "ok " prefix. The sent body must be multipart: a file part
            // whose field name is the fileName argument "doc" and whose filename is the file's own
            // name, then each parameter as its own part with a Content-Length header.
            String upload = call(Kind.UPLOAD, echo.replace("echo", "json"), json.getPath(), "doc");
            String sent = new JSONObject(upload.substring(3)).getString("got");
            assertTrue(sent, sent.contains("name=\"doc\"; filename=\"u.json\"") && sent.contains("{\"x\":2}")
                    && sent.contains("name=\"a\"\r\nContent-Length: 1\r\n\r\n1"));
            assertEquals("error file does not exist!", call(Kind.UPLOAD, echo, dir + "/none", "doc"));
            // Every kind must report a message with a null URL as invalid.
            for (Kind kind : Kind.values()) {
                assertEquals("error invalid netMessage", call(kind, null, null, null));
            }
        } finally {
            server.stop(0);
        }
    }
}
