package com.prirovo.newsomatic.schoolpro.api;

import com.prirovo.newsomatic.schoolpro.AppTestRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(AppTestRunner.class)
public class APIExecutorTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void anAnswerOtherThan200ThrowsWithItsStatus() throws Exception {
        APIExecutor executor = new APIExecutor(RuntimeEnvironment.getApplication());
        try {
            executor.executeAndGet("/files/nothing.php", null,
                    new EditionHandler(RuntimeEnvironment.getApplication(), APIConstants.NewsApiTypes.NONE),
                    APIExecutor.RequestType.GET);
            fail();
        } catch (APIHandlingException e) {
            assertEquals(404, e.getStatusCode());
        } finally {
            executor.release();
        }
    }
}
