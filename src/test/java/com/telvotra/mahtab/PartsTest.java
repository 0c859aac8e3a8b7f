/*
 * Tests three standalone helpers: JSONParser's request encoding and failure handling, ImgLoad's
 * choice between a cached file and a download, and EmojiRatingBar's tap handling. The JSONParser
 * test runs a local HttpServer that records every request as method, raw query and body, and then
 * compares those records with the expected form encoding.
 */
package com.telvotra.mahtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

public class PartsTest extends AppTestBase {

    @Test
    public void jsonParserEncodesGetQueriesAndPostFormsAndGivesNullOnFailure() throws Exception {
        final List<String> seen = new ArrayList<>();
        // Port 0 lets the system choose a free port, which is read back when the base URL is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each request is logged as "METHOD query body"; the path /missing answers 404 with a
        // valid but empty JSON object.
        server.createContext("/", exchange -> {
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = (exchange.getRequestURI().getPath().equals("/missing") ? "{}" : "{\"ok\":true}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Persian words with spaces, and a name and value holding & and =, test that both names
        // and values are encoded.
        List<NameValuePair> params = Arrays.asList(new BasicNameValuePair("keyWord", "ماه و ستاره"), new BasicNameValuePair("a&b", "1=2"));
        try {
            JSONObject got = new JSONParser().getJSONFromUrl(base + "/get", "GET", params);
            assertEquals(true, got.getBoolean("ok"));
            new JSONParser().getJSONFromUrl(base + "/post", "POST", params);
            // A 404 yields null even though its body is valid JSON.
            assertNull(new JSONParser().getJSONFromUrl(base + "/missing", "GET", null));
            // A string that is not a URL also yields null instead of an exception.
            assertNull(new JSONParser().getJSONFromUrl("35/1", "GET", null));
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop(0);
        }
        // Form encoding: UTF-8 percent escapes, spaces as +, and & and = escaped inside names and
        // values.
        String encoded = "keyWord=%D9%85%D8%A7%D9%87+%D9%88+%D8%B3%D8%AA%D8%A7%D8%B1%D9%87&a%26b=1%3D2";
        // GET puts the parameters in the query and sends an empty body, hence the trailing space.
        assertEquals("GET " + encoded + " ", seen.get(0));
        // POST sends the same encoded pairs as the body, leaving the raw query null.
        assertEquals("POST null " + encoded, seen.get(1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imgLoadTakesTheCachedCopyAndOtherwiseTheUrl() throws Exception {
        String cached = "http://fandoghestan.ir/uploads/image/vidio/1.png";
        String remote = "http://fandoghestan.ir/uploads/image/vidio/2.png";
        // cachedFile maps a URL to its cache path; copying a real image there makes the first URL
        // count as cached.
        File file = ImgLoad.cachedFile(cached);
        file.getParentFile().mkdirs();
        Files.copy(new File("src/main/res/drawable/icn_book.png").toPath(), file.toPath());
        ImageView fromCache = new ImageView(RuntimeEnvironment.getApplication());
        ImageView fromUrl = new ImageView(RuntimeEnvironment.getApplication());
        fromCache.setLayoutParams(new ViewGroup.LayoutParams(16, 16));
        fromUrl.setLayoutParams(new ViewGroup.LayoutParams(16, 16));
        new ImgLoad().loadImageFCash(cached, fromCache);
        new ImgLoad().loadImageFCash(remote, fromUrl);
        waitFor(() -> fromCache.getDrawable() != null && fromUrl.getDrawable() != null);
        // The backend must see the uncached URL and never the cached one, which is read from disk.
        assertTrue(backend.requests().contains(remote));
        assertTrue(!backend.requests().contains(cached));
    }

    @Test
    public void emojiRatingBarTakesATapUnlessDisabled() {
        EmojiRatingBar bar = new EmojiRatingBar(RuntimeEnvironment.getApplication(), null);
        assertEquals(0, bar.getRating());
        // Child 1 is the second emoji, which sets rating 2, one more than the child index.
        bar.getChildAt(1).performClick();
        assertEquals(2, bar.getRating());
        // Disabled, the bar still takes setRating from code but ignores taps, so the rating stays
        // 5.
        bar.setEnabled(false);
        bar.setRating(5);
        bar.getChildAt(0).performClick();
        assertEquals(5, bar.getRating());
    }
}
