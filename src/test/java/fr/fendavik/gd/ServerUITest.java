/*
 * Checks how ServerUI.handlePostRequest turns each kind of backend answer into a result or an
 * exception. An object answer is returned, an empty body gives RejectedRequestException, a token
 * answer TokenException, a true answer AcceptedRequestException, and a request cancelled in flight
 * ServerException. Each test prepares one request and then sends it.
 */
package fr.fendavik.gd;

import static org.junit.Assert.assertEquals;

import fr.fendavik.gd.exception.AcceptedRequestException;
import fr.fendavik.gd.exception.RejectedRequestException;
import fr.fendavik.gd.exception.ServerException;
import fr.fendavik.gd.exception.TokenException;
import fr.fendavik.gd.tools.ServerUI;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerUITest extends AppTestBase {

    /**
     * JUnit builds a new test instance for each method, so every test starts with its own
     * ServerUI.
     */
    private final ServerUI server = new ServerUI();

    @Test
    public void anObjectAnswerIsReturned() throws Exception {
        server.prepareNewPhoneRequest("1", "android", "{}", "160.0", "800.0", "480.0");
        // A phone registration answers with an id whose first character is 'P'.
        assertEquals('P', server.handlePostRequest().getString("value").charAt(0));
    }

    @Test(expected = RejectedRequestException.class)
    public void anEmptyBodyIsRejected() throws Exception {
        // No account exists for this mail, so the backend answers with an empty body.
        server.prepareGetTokenRequest("nobody@example.com", "abc123", "P-test");
        server.handlePostRequest();
    }

    @Test(expected = TokenException.class)
    public void aTokenAnswerIsATokenError() throws Exception {
        createAccount("rules@example.com", "abc123");
        // The account exists but "stale" is not its token, so the backend gives a token answer.
        server.prepareGetUserInfosRequest("rules@example.com", "P-test", "stale");
        server.handlePostRequest();
    }

    @Test(expected = AcceptedRequestException.class)
    public void aTrueAnswerIsAnAcceptance() throws Exception {
        createAccount("reset@example.com", "abc123");
        server.prepareResetPswdRequest("reset@example.com", "P-test");
        server.handlePostRequest();
    }

    @Test(expected = ServerException.class)
    public void aRequestCancelledInFlightIsAServerError() throws Throwable {
        server.prepareNewPhoneRequest("1", "android", "{}", "160.0", "800.0", "480.0");
        FutureTask<JSONObject> request = new FutureTask<>(server::handlePostRequest);
        // The stand-in answers under its own lock, so holding it keeps the request in flight
        synchronized (BACKEND) {
            int before = requestCount();
            new Thread(request).start();
            while (requestCount() == before) Thread.sleep(10);
            server.cancelPostRequest();
            try {
                request.get(10, TimeUnit.SECONDS);
            } catch (ExecutionException e) {
                // Unwrapping the task's failure lets the expected ServerException match; a timeout
                // would instead fail the test with a TimeoutException.
                throw e.getCause();
            }
        }
    }
}
