/*
 * Tests that the token-refresh service posts a form-encoded registration body over HTTP. Each test
 * starts a local server, points the "registration.url" system property at it, and reads posted
 * bodies from a shared queue. The server is stopped after every test.
 */
package com.altarix.SnowBrosLite;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SnowbrosFirebaseInstanceIDServiceTest {
    private final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so the URL below must read the bound port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Bodies are queued as text so tests can wait for them with a timeout.
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            // A length of -1 sends no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("registration.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void tokenEventPostsTokenAndCountry() throws Exception {
        Robolectric.buildService(SnowbrosFirebaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        // The expected token comes from the same single instance that the service reads.
        assertEquals("akey=SnowBrosLite&rid=" + FirebaseInstanceId.getInstance().getToken()
                + "&country=US&appos=android", bodies.poll(10, SECONDS));
    }

    @Test
    public void postEncodesUtf8AndOnlyLogsFailure() throws Exception {
        SnowbrosFirebaseInstanceIDService service = Robolectric.setupService(SnowbrosFirebaseInstanceIDService.class);
        // The method returns null even when the post succeeds.
        assertNull(service.getInputStreamFromUrl("\u00e9", "key", "KR"));
        // The character é must arrive as its UTF-8 bytes, percent-encoded as %C3%A9.
        assertEquals("akey=key&rid=%C3%A9&country=KR&appos=android", bodies.poll(10, SECONDS));
        // Once the server is stopped, the next post fails, and the method still returns null
        // instead of throwing.
        server.stop(0);
        assertNull(service.getInputStreamFromUrl("token", "key", "KR"));
    }
}
