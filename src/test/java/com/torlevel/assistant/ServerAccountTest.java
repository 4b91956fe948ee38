/*
 * Tests the app's AppRequest register, login and account-query calls against the server that
 * TestSupport starts. Each call reports through a listener, and the tests turn that callback into
 * a plain return value. A second registration of the same phone must fail. A wrong-password login
 * has no listener, so it is checked through the toast the request layer shows.
 */
package com.torlevel.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.torlevel.assistant.model.Users;
import com.torlevel.assistant.model.myAccountInfo;
import com.torlevel.assistant.network.AppRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/** The app's own request layer against the running backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerAccountTest {
    private Application app;

    @Before
    public void setUp() {
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs one AppRequest call and blocks until one of its two callbacks has stored a value. The
     * caller gets the response object on success, or the string "failed" on failure, whatever the
     * error message was.
     */
    private Object call(java.util.function.Consumer<AppRequest> request) {
        final AtomicReference<Object> result = new AtomicReference<Object>();
        request.accept(new AppRequest(app, new AppRequest.AppRequestListener() {
            @Override
            public void appRequestSuccess(Object object) {
                // A null success object is stored as "" because the wait below ends only when the
                // reference is non-null; without this, a success carrying null would never be
                // noticed.
                result.set(object == null ? "" : object);
            }

            @Override
            public void appRequestFailed(String errorMsg) {
                result.set("failed");
            }
        }));
        TestSupport.waitUntil(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void registerLoginAndQueryTheAccount() {
        final String phone = TestSupport.newPhone();
        Users registered = (Users) call(r -> r.RegisterRequest(phone, "secret1", phone, "WIFI", "", "", "register", ""));
        assertEquals(phone, registered.getUsername());
        // Registering the same phone again is expected to be rejected by the server, so
        // appRequestFailed runs and call returns "failed" rather than a Users.
        assertEquals("failed", call(r -> r.RegisterRequest(phone, "secret1", phone, "WIFI", "", "", "register", "")));

        final Users user = (Users) call(r -> r.LoginRequest("login", phone, "secret1", "", ""));
        assertNotNull(user.getTicket());
        assertTrue(user.getTicket().length() > 0);
        myAccountInfo account = (myAccountInfo) call(
                r -> r.myAccountInfoRequest("query", phone, user.getTicket()));
        assertNotNull(account.getAccount());
        assertNotNull(account.getPoint());
    }

    @Test
    public void wrongPasswordShowsTheServerReason() {
        final String phone = TestSupport.newPhone();
        call(r -> r.RegisterRequest(phone, "secret1", phone, "WIFI", "", "", "register", ""));
        // With a null listener no callback can be observed, so the outcome is read only from the
        // latest toast once one appears.
        new AppRequest(app, null).LoginRequest("login", phone, "wrong99", "", "");
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
    }
}
