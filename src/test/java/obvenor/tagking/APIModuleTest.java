/*
 * Checks the shape of APIModule's request and both listener paths against a MockWebServer. setUp
 * starts the server and points tagking.api.url at its /insta/ path, and tearDown clears the
 * property again. Each call goes through the APIModule that a Robolectric-built MainActivity owns.
 * The listener completes a shared future with either the message or the Throwable, which searchTag
 * returns after pumping the main looper.
 */
package obvenor.tagking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CompletableFuture;

import obvenor.tagking.Network.APIModule;
import obvenor.tagking.Network.CallbackListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APIModuleTest {

    MockWebServer server = new MockWebServer();
    final CompletableFuture<Object> outcome = new CompletableFuture<>();
    final CallbackListener listener = new CallbackListener() {
        @Override
        public void onResponse(String message) {
            outcome.complete(message);
        }

        @Override
        public void onFailure(Throwable t) {
            outcome.complete(t);
        }
    };

    @Before
    public void setUp() throws Exception {
        server.start();
        // The server has to be started before url() can give its port, and the property has to be
        // set before MainActivity is built, because APIModule reads it in its constructor.
        System.setProperty("tagking.api.url", server.url("/insta/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        System.clearProperty("tagking.api.url");
    }

    /** Sends tag through the APIModule that MainActivity creates and waits for the listener. */
    Object searchTag(String tag) throws Exception {
        APIModule apiModule = Robolectric.buildActivity(MainActivity.class).setup().get().apiModule;
        apiModule.searchTag("v1", tag, listener);
        MainActivityTest.waitFor(outcome::isDone);
        // Gives null when waitFor gave up after about 4 s without an answer.
        return outcome.getNow(null);
    }

    @Test
    public void tagIsPostedWithApiKeyAndMessageComesBack() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"MESSAGE\":\"#travel  #travelgram\",\"DATA\":[\"travel\",\"travelgram\"]}"));

        assertEquals("#travel  #travelgram", searchTag("travel"));
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/insta/v1/searchTag", request.getPath());
        assertNotNull(request.getHeader("apikey"));
        assertEquals("tag=travel", request.getBody().readUtf8());
    }

    @Test
    public void unreachableServerComesBackThroughOnFailure() throws Exception {
        // With the server shut down before the call, the connection fails, so Retrofit reports
        // through onFailure and the future holds a Throwable.
        server.shutdown();

        assertTrue(searchTag("travel") instanceof Throwable);
    }
}
