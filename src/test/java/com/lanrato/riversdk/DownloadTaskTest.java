/*
 * Runs DownloadTask against a local HTTP server to check success, retry counting and removal from
 * the queue. The helper enqueues a task and starts it on the shared thread pool with a callback
 * that records "ok" or "fail". The inherited until(n) then waits for the n-th outcome. The server
 * counts requests to /img, which answers with four bytes, while other paths get the server's 404.
 */
package com.lanrato.riversdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrato.riversdk.download.DownloadInfo;
import com.lanrato.riversdk.download.DownloadTask;
import com.lanrato.riversdk.taskmanager.QueueManager;
import com.lanrato.riversdk.taskmanager.ThreadPoolManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DownloadTaskTest extends SdkTest {
    private final QueueManager queue = new QueueManager();

    /**
     * The task is queued before it runs, so the later assertions can see whether the task takes
     * itself out of the queue.
     */
    private void execute(DownloadTask task) {
        queue.add(task);
        task.execute(RuntimeEnvironment.getApplication(), ThreadPoolManager.getInstance(), queue,
                new DownloadTask.DownloadCallback() {
                    @Override
                    public void onSuccess() {
                        results.add("ok");
                    }

                    @Override
                    public void onFailure() {
                        results.add("fail");
                    }
                });
    }

    @Test
    public void fetchesRetriesAndLeavesTheQueue() throws Exception {
        final AtomicInteger hits = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img", exchange -> {
            hits.incrementAndGet();
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("data".getBytes());
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            DownloadTask ok = new DownloadTask(new DownloadInfo("icon", base + "/img"));
            execute(ok);
            assertEquals("ok", until(1));
            assertTrue(ok.isSuccess());
            // Running a finished task again is still expected to report success, but the hit count
            // below shows it makes no second request.
            execute(ok);
            assertEquals("ok", until(2));
            assertEquals(1, hits.get());
            assertFalse(queue.contains(ok));

            // /missing has no context, so it fails with 404. The expected retry count is 1 after
            // the first failure and 0 after the third, when the task must also have left the
            // queue.
            DownloadTask bad = new DownloadTask(new DownloadInfo("icon", base + "/missing"));
            execute(bad);
            assertEquals("fail", until(3));
            assertEquals(1, bad.getRetryTimes());
            execute(bad);
            assertEquals("fail", until(4));
            assertTrue(queue.contains(bad));
            execute(bad);
            assertEquals("fail", until(5));
            assertEquals(0, bad.getRetryTimes());
            assertFalse(queue.contains(bad));

            // With an empty name, the task is expected to count one retry yet neither call back
            // nor reach the server.
            DownloadTask unnamed = new DownloadTask(new DownloadInfo("", base + "/img"));
            execute(unnamed);
            // Polls up to 2 s for the retry count to change, then waits another 200 ms so that a
            // late callback or request would show in the counts.
            for (int i = 0; i < 200 && unnamed.getRetryTimes() == 0; i++) {
                Thread.sleep(10);
            }
            Thread.sleep(200);
            assertEquals(1, unnamed.getRetryTimes());
            assertEquals(5, results.size());
            assertEquals(1, hits.get());
        } finally {
            server.stop(0);
        }
    }
}
