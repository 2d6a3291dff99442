package zenvivik.com.cn.superattention2.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import zenvivik.com.cn.superattention2.AppHost;
import zenvivik.com.cn.superattention2.R;

/**
 * The account server for the account screens' tests, played by a MockWebServer at the address the
 * app is pointed at, with a fresh preference file for every test.
 */
public abstract class AccountHost extends AppHost {
    protected static final String RETRY = "操作失败，请重试";

    protected MockWebServer server;

    @Before
    public void startServer() throws IOException, InterruptedException {
        HttpUrl url = HttpUrl.get(API_URL);
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (true) {
            server = new MockWebServer();
            try {
                server.start(InetAddress.getByName(url.host()), url.port());
                return;
            } catch (BindException e) {
                // The server of an earlier run may still hold the port for a moment.
                if (System.nanoTime() > deadline) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    @After
    public void stopServer() throws IOException {
        server.shutdown();
    }

    /** Queues the server's next answer. */
    protected void answer(String json) {
        server.enqueue(new MockResponse().setBody(json));
    }

    /** Queues an HTTP error as the server's next answer. */
    protected void answerStatus(int status) {
        server.enqueue(new MockResponse().setResponseCode(status));
    }

    /**
     * Waits, running the main looper, for the server to take the next request, checks its path and
     * returns its form fields.
     */
    protected Map<String, String> request(String path) throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        RecordedRequest request;
        do {
            idle(0);
            request = server.takeRequest(5, TimeUnit.MILLISECONDS);
        } while (request == null && System.nanoTime() < deadline);
        assertNotNull("no request for " + path, request);
        assertEquals("POST", request.getMethod());
        assertEquals(HttpUrl.get(API_URL).encodedPath() + path, request.getPath());
        Map<String, String> form = new HashMap<>();
        for (String pair : request.getBody().readUtf8().split("&")) {
            String[] parts = pair.split("=", 2);
            form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    /** Runs what is due on the main looper until the condition holds, without moving the clock. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        while (true) {
            idle(0);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > deadline) {
                fail("waited in vain for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The activity the app last asked to start, left in place for follow(). */
    protected static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    protected static void waitForStart(Class<? extends Activity> cls) {
        waitFor(cls.getSimpleName(), () -> started() != null);
        assertEquals(cls.getName(), started().getComponent().getClassName());
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.isShown());
        view.performClick();
        idle(0);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).isShown();
    }

    /** The message in the info overlay, or null while it is hidden. */
    protected static String info(Activity activity) {
        return shown(activity, R.id.vgInfo) ? text(activity, R.id.tvInfo) : null;
    }

    protected static void waitForInfo(Activity activity, String message) {
        waitFor("\"" + message + "\"", () -> message.equals(info(activity)));
    }

    /** Taps the info overlay away, as a user would. */
    protected static void dismissInfo(Activity activity) {
        tap(activity, R.id.vgInfo);
        idle(300);
        assertEquals(View.GONE, activity.findViewById(R.id.vgInfo).getVisibility());
    }
}
