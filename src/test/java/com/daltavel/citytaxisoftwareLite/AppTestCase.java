package com.daltavel.citytaxisoftwareLite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.daltavel.citytaxisoftwareLite.dataaccess.DatabaseHelper;
import com.daltavel.citytaxisoftwareLite.dataaccess.UserLocalDAO;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.DispatchServer;

/**
 * What every test starts from: a new install (the app's one database handle dropped), the
 * replacement dispatch server with its seed, the proxy setting that sends the app's fixed
 * address to it, and AsyncTasks run in order on the main looper, so idle() finishes a screen's
 * work.
 */
public abstract class AppTestCase {

    protected Application app;
    protected DispatchServer server;

    @Before
    public void newInstall() throws Exception {
        app = RuntimeEnvironment.getApplication();
        newProcess();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = DispatchServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /** Drops DatabaseHelper's instance, as a new process starts without it. */
    protected static void newProcess() throws Exception {
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** What sign-up and SMS verification leave: the server's domain and org, the saved driver. */
    protected void signIn() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("DomainName", "127.0.0.1:" + server.port())
                .putString("GlobalOrgId", "1")
                .putString("regSuccessfully", "regSuccessfully").commit();
        Map<String, String> d = server.driver;
        new UserLocalDAO(app).saveUser("CT100", d.get("DriverID"), d.get("Name"), d.get("Address"),
                d.get("AlternateMobileNo"), d.get("MobileNo"), d.get("IMNo"), d.get("PanNo"), d.get("DLNo"),
                d.get("DLExpiryDate"), d.get("DriverImages"));
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for work on the app's own threads. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    /** Runs what ends in the app's System.exit, stopping there: the process end is the host's. */
    @SuppressWarnings("removal")
    protected void stoppingAtProcessExit(Runnable work) {
        SecurityManager host = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit"); }
        });
        try {
            work.run();
        } finally {
            System.setSecurityManager(host);
        }
    }

    /** Class name of the next activity the screen started, or null when it started none. */
    protected String nextActivity(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}
