/*
 * End-to-end tests of the file helpers. A download is served by a local HTTP server and runs
 * through DownloadFileFunction and the DownloadService it starts. Zip extraction goes through
 * UNZipFunction, and a bsdiff patch of the installed APK goes through UpdateApkFromPatchFunction.
 * Each helper reports to Lua by a numbered callback, so the tests compare the call and release
 * strings in order.
 */
package com.talmeren.dominoidonline;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;
import com.talmeren.lib.core.functions.DownloadFileFunction;
import com.talmeren.lib.core.functions.UNZipFunction;
import com.talmeren.lib.core.functions.UpdateApkFromPatchFunction;
import com.talmeren.lib.core.utils.DownloadService;

import io.sigpipe.jbsdiff.Diff;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FilesTest extends RunningGame {

    /**
     * Robolectric records the started service without running it, so this builds the service from
     * the recorded intent and starts it by hand.
     */
    private void runStartedDownload() {
        Intent started = shadowOf(game).getNextStartedService();
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void downloadSavesTheFileAndReportsRisingProgress() throws Exception {
        // 300000 random bytes from a fixed seed. This is larger than one 8 KB buffer, so several
        // progress reports are expected, and the data is the same on every run.
        byte[] body = new byte[300_000];
        new Random(1).nextBytes(body);
        // Port 0 lets the system pick a free loopback port, which is read back below to build the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/update.zip", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            File saved = new File(game.getCacheDir(), "update.zip");
            DownloadFileFunction.apply(base + "/update.zip", saved.getPath(), 51);
            runStartedDownload();
            // Release of id 51 is the last call of a download, so once it appears every progress
            // call has arrived.
            await(() -> lua().contains("release 51"));
            assertArrayEquals(body, Files.readAllBytes(saved.toPath()));
            List<String> calls = lua();
            // A successful download ends with call 100 and then the release.
            assertEquals(asList("call 51 100", "release 51"), calls.subList(calls.size() - 2, calls.size()));
            int last = 0;
            // Every call before the release, 100 included, must be strictly higher than the one
            // before it, starting above 0.
            for (String call : calls.subList(0, calls.size() - 1)) {
                int progress = Integer.parseInt(call.substring("call 51 ".length()));
                assertTrue(calls.toString(), progress > last);
                last = progress;
            }

            // The server has no context for /missing.zip, so it answers 404 and the download
            // reports -1.
            DownloadFileFunction.apply(base + "/missing.zip", new File(game.getCacheDir(), "missing.zip").getPath(), 52);
            runStartedDownload();
            await(() -> lua().contains("release 52"));
            // Slices from the first download's call count so that only the failed download's calls
            // are compared.
            assertEquals(asList("call 52 -1", "release 52"), lua().subList(calls.size(), lua().size()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void unzipExtractsFilesAndFoldersOrSendsZero() throws Exception {
        File zip = new File(game.getCacheDir(), "res.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A directory entry with no data, and a file whose parent folder has no entry of its
            // own.
            out.putNextEntry(new ZipEntry("empty/"));
            out.putNextEntry(new ZipEntry("img/card.txt"));
            out.write("ace".getBytes());
        }
        File dest = new File(game.getFilesDir(), "res");
        UNZipFunction.apply(zip.getPath(), dest.getPath(), 61);
        idle(0);
        // Success reports 1 and then releases the id.
        assertEquals(asList("call 61 1", "release 61"), lua());
        assertTrue(new File(dest, "empty").isDirectory());
        assertEquals("ace", new String(Files.readAllBytes(new File(dest, "img/card.txt").toPath())));

        // Overwrites the archive with bytes that are not a zip, so opening it fails and the result
        // is 0.
        Files.write(zip.toPath(), "not a zip".getBytes());
        UNZipFunction.apply(zip.getPath(), dest.getPath(), 62);
        idle(0);
        // Items 2 and 3 come after the two calls from the first extraction.
        assertEquals(asList("call 62 0", "release 62"), lua().subList(2, 4));
    }

    @Test
    public void patchTurnsTheInstalledApkIntoTheNewOneAndInstallsIt() throws Exception {
        // The patch is made against the file getPackageCodePath returns, which is the same file
        // PatchThread reads as the old APK.
        byte[] installed = Files.readAllBytes(new File(game.getPackageCodePath()).toPath());
        // Two bytes longer, with the first byte changed, so the patch has to encode both an edit
        // and an append.
        byte[] newer = Arrays.copyOf(installed, installed.length + 2);
        newer[installed.length] = 'v';
        newer[0] ^= 1;
        File patch = new File(game.getCacheDir(), "update.patch");
        try (OutputStream out = new FileOutputStream(patch)) {
            Diff.diff(installed, newer, out);
        }
        // The expected APK path below is built by appending the file name to this directory
        // string, hence the trailing slash.
        String dir = game.getCacheDir().getPath() + "/";
        UpdateApkFromPatchFunction.apply(patch.getPath(), dir);
        Intent[] installer = new Intent[1];
        // The patching runs off the test thread, so this polls until the installer activity has
        // been started and keeps the intent it found.
        await(() -> (installer[0] = shadowOf(game).getNextStartedActivity()) != null);
        File apk = new File(dir + "com.talmeren.dominoidonline.apk");
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals(Uri.fromFile(apk), installer[0].getData());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        assertTrue((installer[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The file handed to the installer holds exactly the patched bytes.
        assertArrayEquals(newer, Files.readAllBytes(apk.toPath()));

        Files.write(patch.toPath(), "not a patch".getBytes());
        UpdateApkFromPatchFunction.apply(patch.getPath(), dir);
        // A corrupt patch leads to two lines logged under PatchThread, the second of them the
        // message checked below, and no installer start.
        await(() -> logs("PatchThread").size() == 2);
        assertEquals("打包失败！", logs("PatchThread").get(1));
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
