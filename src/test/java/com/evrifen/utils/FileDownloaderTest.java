/*
 * Checks FileDownloader against local HTTP servers, reading what it reports through the natives
 * recorded in MagicMissle and what it saves under external storage. A Jetty server serves a fixed
 * 5000-byte file with Last-Modified. servePlain swaps in a JDK server that sends no Last-Modified
 * and can cut its answer short. Each test starts a download, waits for its DownloadTask thread to
 * end, and then compares the recorded calls and the saved bytes. A partial file next to a .txt
 * holding its Last-Modified is the state from which a download resumes.
 */
package com.evrifen.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Random;

import magicmissle.MagicMissle;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    private final byte[] data = new byte[5000];
    /**
     * Port 0 lets Jetty pick a free port, which is read from the connector once the server has
     * started.
     */
    private final Server server = new Server(0);
    private HttpServer plain;
    private String url;

    @Before
    public void serve() throws Exception {
        MagicMissle.calls.clear();
        // Seed 1 makes the data the same on every run.
        new Random(1).nextBytes(data);
        Path root = Files.createTempDirectory("served");
        Files.write(root.resolve("data.bin"), data);
        ResourceHandler files = new ResourceHandler();
        files.setBaseResourceAsString(root.toString());
        server.setHandler(files);
        server.start();
        url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
    }

    @After
    public void stop() throws Exception {
        server.stop();
        if (plain != null) {
            plain.stop(0);
        }
    }

    @Test
    public void download() throws Exception {
        String calls = download("data.bin", "data.bin");
        assertTrue(calls, calls.startsWith("[ResponeFileSize 5000, "));
        // The last call must be a progress of 1.0 followed by a speed.
        assertTrue(calls, calls.matches(".*DownloadProgress 1\\.0 [0-9.]+\\]"));
        assertArrayEquals(data, Files.readAllBytes(saved("data.bin")));

        // A server that sends no Last-Modified.
        url = servePlain();
        download("plain.bin", "plain.bin");
        assertArrayEquals(data, Files.readAllBytes(saved("plain.bin")));
    }

    @Test
    public void resume() throws Exception {
        // Reads the real Last-Modified of data.bin so that the partial file written below matches
        // the server's copy.
        String lastModified = new URL(url + "data.bin").openConnection().getHeaderField("Last-Modified");
        Files.write(saved("data.bin"), Arrays.copyOf(data, 2000));
        Files.writeString(saved("data.bin.txt"), lastModified);
        download("data.bin", "data.bin");
        assertArrayEquals(data, Files.readAllBytes(saved("data.bin")));
        // The speeds reported, in KB a second, add up to what was fetched: only the missing part.
        double fetched = MagicMissle.calls.stream().filter(call -> call.startsWith("DownloadProgress"))
                .mapToDouble(call -> Double.parseDouble(call.split(" ")[2])).sum() * 1024;
        // 5000 minus the 2000 bytes already saved leaves 3000; the tolerance of 1 absorbs rounding
        // in the float speeds.
        assertEquals(3000, fetched, 1);

        // A zeroed partial file with a stale date: appending to it would leave zeros in the
        // result, so matching data proves the download starts over.
        Files.write(saved("data.bin"), new byte[2000]);
        Files.writeString(saved("data.bin.txt"), "Thu, 01 Jan 1970 00:00:00 GMT");
        download("data.bin", "data.bin");
        assertArrayEquals(data, Files.readAllBytes(saved("data.bin")));

        MagicMissle.calls.clear();
        // The file is now complete, so only its size and a single progress of 1.0 at speed 0.0 are
        // reported.
        assertEquals("[ResponeFileSize 5000, DownloadProgress 1.0 0.0]", download("data.bin", "data.bin"));
    }

    @Test
    public void errors() throws Exception {
        assertEquals("[ResponeError -404]", download("missing.bin", "missing.bin"));
        assertFalse(saved("missing.bin").toFile().exists());
        assertFalse(saved("missing.bin.txt").toFile().exists());

        MagicMissle.calls.clear();
        server.stop();
        // A stopped server refuses the connection, and this is reported as 999.
        assertEquals("[ResponeError 999]", download("data.bin", "data.bin"));

        MagicMissle.calls.clear();
        url = servePlain();
        String calls = download("short.bin", "short.bin");
        // The check uses contains rather than equals because progress may be reported before the
        // body ends.
        assertTrue(calls, calls.contains("ResponeError 999"));
    }

    /** Serves the data with no Last-Modified; short.bin's answer ends after 2000 of its 5000 bytes. */
    private String servePlain() throws IOException {
        plain = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        plain.createContext("/", exchange -> {
            // The promised length is always 5000, so writing only 2000 bytes ends the body early.
            exchange.sendResponseHeaders(200, data.length);
            exchange.getResponseBody().write(data, 0, exchange.getRequestURI().getPath().equals("/short.bin") ? 2000 : data.length);
            exchange.close();
        });
        plain.start();
        return "http://localhost:" + plain.getAddress().getPort() + "/";
    }

    /** Starts a download as the game does and waits, a bounded time, for its thread to end. */
    private String download(String path, String saveName) throws InterruptedException {
        FileDownloader.DownloadFile(url + path, saveName);
        // Polls every 100 ms, at most 100 times (about ten seconds), while any DownloadTask thread
        // is alive; a download still running after that is not waited for.
        for (int i = 0; i < 100 && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(thread -> thread instanceof FileDownloader.DownloadTask); i++) {
            Thread.sleep(100);
        }
        return MagicMissle.calls.toString();
    }

    private static Path saved(String name) {
        return new File(Environment.getExternalStorageDirectory(), name).toPath();
    }
}
