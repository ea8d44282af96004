/*
 * Checks how the activity picks, copies, downloads and updates the game client before loading its
 * index.html. A test can write one version's files under games/crushtheblock/<version>/ in a
 * temporary folder and start a GameServer on it, and can override string resources through
 * Host.settings. Results are read from files/client, the stored "version" preference and the
 * server's request log.
 */
package com.sylevo.crushtheblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ClientTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Null until serve runs, so tests without a server leave nothing to stop.
     */
    private GameServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        // Host.settings is static: a setting left here would make every later Host start the
        // configured activity.
        Host.settings.clear();
    }

    /** Serves one version of the game with the given (path, content) pairs. */
    private void serve(String version, String... files) throws IOException {
        // Files come as path and content pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last path.
        for (int i = 0; i < files.length; i += 2) {
            Path file = folder.getRoot().toPath().resolve("games/crushtheblock/" + version + "/" + files[i]);
            Files.createDirectories(file.getParent());
            Files.writeString(file, files[i + 1]);
        }
        // The server starts only after all files are written.
        server = new GameServer(folder.getRoot()).start();
    }

    private static File client(Host host, String path) {
        return new File(host.activity.getFilesDir(), "client/" + path);
    }

    private static String read(File file) throws IOException {
        return Files.readString(file.toPath());
    }

    private static String storedVersion(Host host) {
        // Null until a client version has been stored.
        return host.activity.getSharedPreferences(host.activity.getPackageName(), 0).getString("version", null);
    }

    private static String asset(String path) throws IOException {
        // The relative path assumes the module folder as the working directory.
        return Files.readString(Paths.get("src/main/assets", path));
    }

    @Test
    public void localClientLoadsTheAssets() {
        Host.settings.put(R.string.localClient, "true");
        Host host = new Host();
        assertEquals("file:///android_asset/index.html", host.lastUrl());
    }

    @Test
    public void bundledClientIsCopiedAndLoadedWhenTheServerHasItsVersion() throws IOException {
        // The server offers the same version as the bundled client, so the assets are copied
        // instead of downloaded.
        serve("1.0.0", "index.html", "served");
        Host host = new Host();
        assertTrue(host.clientLoaded());
        assertTrue(host.lastUrl().endsWith("/files/client/index.html"));
        assertEquals("1.0.0", storedVersion(host));
        assertEquals(asset("index.html"), read(client(host, "index.html")));
        assertEquals(asset("script/main.js"), read(client(host, "script/main.js")));
        assertEquals(asset("source/level.json"), read(client(host, "source/level.json")));
        // Only one request reaches the server, so no client file is fetched from it.
        assertEquals(1, server.requests.size());
    }

    @Test
    public void storedClientLoadsWhenNoServerAnswers() {
        // With no server started, the stored client is still loaded.
        Host host = new Host();
        assertTrue(host.clientLoaded());
        assertTrue(host.lastUrl().endsWith("/files/client/index.html"));
    }

    @Test
    public void aFailedUpdateOrFileCheckLoadsTheStoredClient() throws IOException {
        serve("1.0.1", "index.html", "<html>1.0.1</html>", "script", "var a;");
        Host host = new Host();
        assertTrue(host.clientLoaded());
        // The update to 1.0.1 does not go through, and the bundled 1.0.0 stays stored.
        assertEquals("1.0.0", storedVersion(host));
        server.stop();
        // Clearing the list makes clientLoaded wait for a load caused by this direct file check
        // rather than the earlier one.
        host.urls().clear();
        host.activity.updateFileCheck("crushtheblock", "live", "1.0.1");
        assertTrue(host.clientLoaded());
    }

    @Test
    public void firstRunDownloadsAndUnzipsTheClient() throws IOException {
        // A local version of 0.0.0 takes the first-run path, which fetches the whole client from
        // get-client.
        Host.settings.put(R.string.localClientVersion, "0.0.0");
        serve("1.2.0", "index.html", "<html>1.2.0</html>", "script/game.js", "var level = 2;");
        Host host = new Host();
        assertTrue(host.clientLoaded());
        assertEquals("1.2.0", storedVersion(host));
        assertEquals("<html>1.2.0</html>", read(client(host, "index.html")));
        assertEquals("var level = 2;", read(client(host, "script/game.js")));
        assertTrue(server.requests.contains("GET /get-client?name=crushtheblock&mode=live 200"));
    }

    @Test
    public void updateDownloadsChangedAndMissingFilesAndDeletesStaleOnes() throws IOException {
        serve("1.0.1", "index.html", "<html>1.0.1</html>", "script/main.js", asset("script/main.js"), "source/new.json", "{}");
        Host host = new Host();
        assertTrue(host.clientLoaded());
        assertEquals("1.0.1", storedVersion(host));
        assertEquals("<html>1.0.1</html>", read(client(host, "index.html")));
        assertEquals("{}", read(client(host, "source/new.json")));
        assertFalse(client(host, "source/level.json").exists());
        // The unchanged main.js is never requested while the changed index.html is, and
        // level.json, which the server lacks, is deleted.
        assertFalse(server.requests.contains("GET /games/crushtheblock/1.0.1/script/main.js 200"));
        assertTrue(server.requests.contains("GET /games/crushtheblock/1.0.1/index.html 200"));
    }
}
