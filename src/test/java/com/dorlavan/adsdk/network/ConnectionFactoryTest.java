/*
 * Tests ConnectionFactory.requestAd against a local HttpServer that is set as the JVM's HTTP
 * proxy. Each request is recorded as method, URI, appId header and form body. Every request is
 * answered with the status and body most recently given to request(). The cases are: a success
 * with code 0, three attempts ending in -2 on HTTP 500, and -4 for a non-JSON body or a
 * non-numeric code. A server code and message are passed through unchanged, and with no network
 * the code is -1 and no request is sent.
 */
package com.dorlavan.adsdk.network;

import static com.dorlavan.adsdk.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dorlavan.adsdk.ADSDK;
import com.dorlavan.adsdk.DebugHelper;
import com.dorlavan.adsdk.error.ADError;
import com.dorlavan.adsdk.provider.ADHttpConnection;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectionFactoryTest {
    private HttpServer server;
    private int status;
    private String reply;
    /**
     * The list is synchronized because the server's handler thread adds to it while the test
     * thread reads it.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private ADError error;
    private JSONObject json;

    @Before
    public void startServer() throws Exception {
        ADSDK.init(RuntimeEnvironment.getApplication(), "app-key");
        DebugHelper.getInstance().setDebug(true);
        // Binding to port 0 takes a free port, which the proxy property below then reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Each entry reads "METHOD URI appId:<header> body:<form>". Because requests arrive as
            // to a proxy, the URI is the full absolute URL, as the first test asserts.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " appId:"
                    + exchange.getRequestHeaders().getFirst("appId") + " body:"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Status and reply are read per request, so request() must set them before calling
            // requestAd.
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The standard http.proxyHost and http.proxyPort properties send plain-HTTP requests to
        // this server. That is why the ad host's name never needs to resolve.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        server.stop(0);
        // The proxy properties are cleared so the next test, or other tests in the JVM, are not
        // proxied to a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Requests interstitial ads from a server that answers every request with this status and body. */
    private void request(int status, String reply) throws InterruptedException {
        this.status = status;
        this.reply = reply;
        // Type 2 is requested, which the first test expects to see as adType=2 in the form body.
        ConnectionFactory.requestAd(2, new ProtocolJsonCallback() {
            @Override
            public void onGetJson(ADHttpConnection con, ADError err, JSONObject data) {
                error = err;
                json = data;
            }
        });
        // The wait ends only on a non-null error, so success must still deliver an ADError, with
        // code 0 as the first test asserts. The wait never ends for a callback with a null error.
        waitFor(() -> error != null);
    }

    @Test
    public void sessionParametersGoAsHeadersAndAsTheFormBody() throws Exception {
        request(200, "{\"code\":\"0\",\"message\":\"ok\",\"data\":[]}");
        assertEquals(0, error.mErrorCode);
        String sent = requests.get(0);
        assertTrue(sent, sent.startsWith("POST http://test.adserver.example/api/getAd appId:app-key body:"));
        assertTrue(sent, sent.contains("appId=app-key") && sent.contains("adType=2"));
    }

    @Test
    public void anHttpErrorStatusEndsWithMinus2AfterThreeAttempts() throws Exception {
        request(500, "");
        // HTTP 500 leads to three attempts in total before the callback, with no JSON data.
        assertEquals(-2, error.mErrorCode);
        assertNull(json);
        assertEquals(3, requests.size());
    }

    @Test
    public void aBodyThatIsNotJsonOrACodeThatIsNoNumberEndsWithMinus4() throws Exception {
        request(200, "<html>busy</html>");
        assertEquals(-4, error.mErrorCode);
        // error is reset so the second wait cannot return at once on the first request's result.
        error = null;
        request(200, "{\"code\":\"ok\"}");
        assertEquals(-4, error.mErrorCode);
    }

    @Test
    public void theServersOwnCodeReachesTheListener() throws Exception {
        request(200, "{\"code\":\"3\",\"message\":\"bad app\"}");
        assertEquals(3, error.mErrorCode);
        assertEquals("bad app", error.mErrorDes);
    }

    @Test
    public void noNetworkEndsWithMinus1WithoutARequest() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network info, the request must fail with -1 before anything reaches the
        // server.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        request(200, "{}");
        assertEquals(-1, error.mErrorCode);
        assertTrue(requests.isEmpty());
        assertEquals("网络不可用", NetErrorUtil.getErrorDesc(-1));
    }
}
