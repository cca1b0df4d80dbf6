/*
 * Runs RemoteDao and RemoteAction over HTTP, with a BackendServer started before each test and
 * stopped after it. fetch clears answer, issues a GET through RemoteDao.select, and then pumps the
 * Robolectric main looper until a callback fills answer. A success stores a two-element array
 * (result list, tag) and an error stores a one-element array, so the tests tell the outcomes apart
 * by length. The action test uses its own JDK HttpServer so that it can count the posts it
 * receives.
 */
package com.drabenex;

import android.os.Looper;

import com.drabenex.action.RemoteAction;
import com.drabenex.callback.RemoteServiceCallback;
import com.drabenex.dao.RemoteDao;
import com.drabenex.request.Parameters;
import com.talralix.webcast.host.AppProcess;
import com.talralix.webcast.model.category;
import com.talralix.webcast.stub.server.BackendServer;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The remote list fetch: GET, JSON array into models, the HTTP Date header as the success tag, errors as Throwable; a remote action's post. */
@RunWith(RobolectricTestRunner.class)
public class RemoteJsonRequestTest {
    /**
     * BackendServer.setFailing keys on the "GetCategories_2" part of this path.
     */
    private static final String URL = "https://www.webcast.example/webcast/WebcastApp/GetCategories_2.ashx?includesamplevideos=1&getimageurl=1&newcategory=1&deviceid=-1";
    private BackendServer server;
    /**
     * answer is null until a callback runs; it has length 2 after a success and 1 after an error.
     */
    private Object[] answer;

    @Before
    public void setUp() throws Exception {
        AppProcess.start();
        server = new BackendServer();
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void fetch(String url) throws InterruptedException {
        answer = null;
        new RemoteDao<category>(RuntimeEnvironment.getApplication(), category.class).select(new Parameters(url, null, false), new RemoteServiceCallback() {
            @Override
            public void onSuccess(Object result, Object tag) {
                answer = new Object[]{result, tag};
            }

            @Override
            public void onError(Object error) {
                answer = new Object[]{error};
            }
        });
        // Waits at most 100 rounds of 50 ms, about 5 s, and idles the main looper each round so
        // that callbacks queued there can run.
        for (int i = 0; i < 100 && answer == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The test fails with "no answer" if neither callback fired within that time.
        assertNotNull("no answer", answer);
    }

    @Test
    public void parsesTheArrayIntoModelsAndTagsItWithTheDateHeader() throws Exception {
        fetch(URL);
        // The cast is unchecked; the result is expected to be the parsed list of category models.
        List<category> categories = (List<category>) answer[0];
        // The size is checked as at least three, not exactly three, so added server categories do
        // not break the test.
        assertTrue(categories.size() >= 3);
        category first = categories.get(0);
        assertNotNull(first.getCategory_id());
        assertNotNull(first.getName());
        // the tag is the server's Date header, later read back with Date(String) for datelastfetched
        assertTrue(Math.abs(new Date((String) answer[1]).getTime() - System.currentTimeMillis()) < 120_000);
    }

    @Test
    public void aServerErrorReachesTheCallbackAsThrowable() throws Exception {
        // Makes the server fail the category request, so that fetch ends in onError instead of
        // onSuccess.
        server.setFailing("GetCategories_2");
        fetch(URL);
        assertEquals(1, answer.length);
        assertTrue(answer[0] instanceof Throwable);
    }

    @Test
    public void anActionWithoutCallbackPostsOnce() throws Exception {
        AtomicInteger posts = new AtomicInteger();
        // Port 0 lets the OS choose a free port. The handler counts every request and replies 200
        // with no body (length -1).
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            posts.incrementAndGet();
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        http.start();
        try {
            // execute gets an empty parameter map and a null callback; the test checks that the
            // post is still sent.
            new RemoteAction(RuntimeEnvironment.getApplication(), "logout", "http://127.0.0.1:" + http.getAddress().getPort() + "/LogOff2", false)
                    .execute(new HashMap<String, String>(), null);
            // Runs a fixed 20 rounds of about 1 s in all, with no early exit, so a duplicated post
            // would also be counted before the assertion.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Stopping in finally with no delay frees the port even when execute throws.
            http.stop(0);
        }
        assertEquals(1, posts.get());
    }
}
