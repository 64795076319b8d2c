package com.selrozo.quanliren;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the tests that run against the backend server of stubs/: started before each test, stopped after. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected backend.Server server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        TestSupport.tearDown(server);
    }
}
