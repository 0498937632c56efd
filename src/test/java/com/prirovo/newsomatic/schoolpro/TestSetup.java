package com.prirovo.newsomatic.schoolpro;

import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;

import com.prirovo.newsomatic.schoolpro.api.APIConstants;
import com.prirovo.newsomatic.schoolpro.api.APIExecutor;
import com.prirovo.newsomatic.schoolpro.api.LoginAuthHandler;
import com.prirovo.newsomatic.schoolpro.api.LoginResponse;
import com.prirovo.newsomatic.schoolpro.provider.NewsOMeticContract;
import com.prirovo.newsomatic.schoolpro.sync.GenericAccountService;
import com.prirovo.newsomatic.schoolpro.sync.SyncAdapter;

import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What tests of the jobs behind the subscription check start from: the editions a paid sync
 * stores (paid is set here, among the tests, by rewriting the server's answer), and a token the
 * server issued; and how they wait for the app's background work and see the calls it makes.
 */
public final class TestSetup {
    private TestSetup() {
    }

    /** Runs the app's sync adapter against the server with every edition answered as paid. */
    public static void paidSync() throws Exception {
        StubServer.start();
        StubServer.setRewriter(new StubServer.Rewriter() {
            @Override
            public String rewrite(String path, String answer) {
                return answer.replace("\"appactive\":\"NON\"", "\"appactive\":\"OUI\"");
            }
        });
        try {
            new SyncAdapter(RuntimeEnvironment.getApplication(), true).onPerformSync(GenericAccountService.GetAccount(),
                    new Bundle(), NewsOMeticContract.CONTENT_AUTHORITY, null, new SyncResult());
        } finally {
            StubServer.setRewriter(null);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A token the server issues for this user and password, through the app's login call. */
    public static String token(String username, String password) throws Exception {
        StubServer.start();
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", password);
        params.put("app", "member");
        LoginResponse response = (LoginResponse) new APIExecutor(RuntimeEnvironment.getApplication()).executeAndGet(
                APIConstants.NewsApiTypes.LOGIN_AUTH_URL.url, params,
                new LoginAuthHandler(RuntimeEnvironment.getApplication(), APIConstants.NewsApiTypes.LOGIN_AUTH_URL),
                APIExecutor.RequestType.POST);
        return response.getLoginValues().token;
    }

    /**
     * The server's page at a url that the app gave a web view, which draws none here: its status, a
     * space and its text; posted with the form (url-encoded) when there is one.
     */
    public static String page(String url, String form) throws Exception {
        StubServer.start();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        int status = c.getResponseCode();
        return status + " " + new Scanner(status < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8")
                .useDelimiter("\\A").next();
    }

    /** Runs the main looper while background tasks work, until done holds (about 25 s of looper time at most). */
    public static void waitFor(String what, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(what, done.call());
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        waitFor("timed out", done);
    }

    /** The API calls the server answers from now on, by file name. */
    public static List<String> recordCalls() throws Exception {
        StubServer.start();
        final List<String> calls = new CopyOnWriteArrayList<String>();
        StubServer.setRewriter(new StubServer.Rewriter() {
            @Override
            public String rewrite(String path, String answer) {
                calls.add(path.substring(path.lastIndexOf('/') + 1));
                return answer;
            }
        });
        return calls;
    }
}
