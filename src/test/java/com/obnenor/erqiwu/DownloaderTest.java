/*
 * Tests X5MyDownloader against an HTTP server that runs inside the test on the loopback address,
 * on a port chosen when it starts. Before each test the server is set up to answer by path: a full
 * body, a chunked reply, an empty reply, or an HTTP 500. Download records the progress, finish and
 * failure callbacks, and a latch lets run block until one of finish or failure arrives. The server
 * is stopped after each test, so every test uses a fresh port.
 */
package com.obnenor.erqiwu;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.utils.X5MyDownloader;

import org.junit.*;
import org.robolectric.RuntimeEnvironment;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

/** X5MyDownloader, subclassed as a caller does, against a server of the test's own on 127.0.0.1. */
public class DownloaderTest extends AppTest {
    /**
     * Refilled from a fixed seed before each test, so the served bytes and the bytes compared
     * against are always the same.
     */
    private static final byte[] BODY = new byte[100_000];
    private HttpServer server;

    static class Download extends X5MyDownloader {
        /**
         * A copy-on-write list and volatile fields, because the callbacks may run on a thread
         * other than the one that asserts.
         */
        final List<Integer> progress = new CopyOnWriteArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        volatile String path;
        volatile String failure;

        Download(String url) {
            super(RuntimeEnvironment.getApplication());
            setDownloadUrl(url);
        }

        Download run() throws InterruptedException {
            startDownload();
            // Fails the test if neither onFinished nor onFailed arrives within 10 seconds.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return this;
        }

        @Override public void onProgress(int p) { progress.add(p); }
        @Override public void onFinished(String p) { path = p; done.countDown(); }
        /**
         * String.valueOf turns a null message into "null", so any failure leaves failure non-null.
         */
        @Override public void onFailed(String m) { failure = String.valueOf(m); done.countDown(); }
    }

    @Before
    public void startServer() throws Exception {
        new Random(7).nextBytes(BODY);
        // Port 0 lets the system pick a free port; url reads back the real one.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath();
            // The length passed to sendResponseHeaders picks the reply. /game.bin and /error.bin
            // declare 100000 bytes. /chunked.bin passes 0, which HttpServer sends as chunked with
            // no declared length. Any other path passes -1, meaning no body. A body is written
            // only when the length is not negative.
            long length = name.equals("/game.bin") || name.equals("/error.bin") ? BODY.length : name.equals("/chunked.bin") ? 0 : -1;
            exchange.sendResponseHeaders(name.equals("/error.bin") ? 500 : 200, length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (length >= 0) out.write(BODY);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + name;
    }

    private static File stored(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    @Test
    public void downloadSavesTheFileWithRisingProgress() throws Exception {
        Download d = new Download(url("/game.bin")).run();
        assertNull(d.failure);
        assertEquals(stored("game.bin").getAbsolutePath(), d.path);
        assertArrayEquals(BODY, Files.readAllBytes(stored("game.bin").toPath()));
        // A TreeSet sorts the values and drops repeats, so the list equals its sorted,
        // de-duplicated copy only if it is strictly rising. For example [10, 50, 100] passes, but
        // [10, 10, 100] fails.
        assertEquals(new ArrayList<>(new TreeSet<>(d.progress)), d.progress);
        assertEquals(100, (int) d.progress.get(d.progress.size() - 1));
    }

    @Test
    public void failurePathsAndMissingUrl() throws Exception {
        int closedPort;
        // Binds and then closes a socket so the port is known and nothing listens on it, which
        // makes the connection fail.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // Covers a chunked reply without a length, an empty reply, a 500 status, and a refused
        // connection. Each must call onFailed and never onFinished.
        for (String url : new String[]{url("/chunked.bin"), url("/empty.bin"), url("/error.bin"), "http://127.0.0.1:" + closedPort + "/gone.bin"}) {
            Download d = new Download(url).run();
            assertNotNull(url, d.failure);
            assertNull(url, d.path);
        }
        // No partial file may be left behind for the chunked or the 500 case.
        assertFalse(stored("chunked.bin").exists());
        assertFalse(stored("error.bin").exists());
        // A null URL fails at once, inside startDownload, rather than through onFailed.
        assertThrows(IllegalStateException.class, () -> new Download(null).startDownload());
    }
}
