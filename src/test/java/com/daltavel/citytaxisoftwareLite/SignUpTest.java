/*
 * Covers submitting a vendor code on HomeActivity. The known code "CT100" makes the app store the
 * org id and the fake server's address in the default preferences, open CodeVerification and
 * report a GCM key. An unknown code shows the server's message, and a device with no network gets
 * a fixed toast with no request. submit types the code, clicks, runs idle() and returns the
 * activity for navigation checks.
 */
package com.daltavel.citytaxisoftwareLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.daltavel.citytaxisoftwareLite.Activities.CodeVerification;
import com.daltavel.citytaxisoftwareLite.Activities.HomeActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends AppTestCase {

    private HomeActivity submit(String vendorCode) {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ((EditText) home.findViewById(R.id.vendorcode)).setText(vendorCode);
        home.findViewById(R.id.btn_submit).performClick();
        idle();
        return home;
    }

    @Test
    public void seededVendorCodeStoresServerAndOpensVerification() {
        HomeActivity home = submit("CT100");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("1", prefs.getString("GlobalOrgId", null));
        // DomainName is stored as host:port with no scheme, pointing at the fake server's port for
        // this run.
        assertEquals("127.0.0.1:" + server.port(), prefs.getString("DomainName", null));
        assertEquals(CodeVerification.class.getName(), nextActivity(home));
    }

    @Test
    public void vendorCodeScreenWorksForTargetsThatRefuseWorldReadablePrefs() {
        // Set before submit, so the flow runs under the rule that, for targets of 24 and up,
        // refuses world-readable preferences with a SecurityException. It must still reach
        // CodeVerification.
        app.getApplicationInfo().targetSdkVersion = 24; // from Android 7 on
        assertEquals(CodeVerification.class.getName(), nextActivity(submit("CT100")));
    }

    @Test
    public void unknownVendorCodeShowsServerMessage() {
        HomeActivity home = submit("NOPE");
        assertNull(nextActivity(home));
        // Exactly one request: an unknown code gets no retry and no follow-up call.
        assertEquals(server.requests.toString(), 1, server.requests.size());
        assertEquals("Invalid vendor code", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void acceptedCodeReportsGcmRegistrationForTheDriver() throws Exception {
        submit("CT100");
        // The assertion expects the test's own register() call to give the same token the app
        // reported to the server.
        String token = GoogleCloudMessaging.getInstance(app).register("839201457726"); // the server's sender id
        assertEquals(token, server.gcmKey());
        // The last request must be SetDriverGcmKey. The prefix ends in "&", so the token must
        // match in full while other parameters may follow.
        String sent = server.requests.get(server.requests.size() - 1);
        assertTrue(sent, sent.startsWith("SetDriverGcmKey?orgid=1&drivercode=CT100&gcmRegKey=" + token + "&"));
    }

    @Test
    public void offlineCodeShowsToastAndSendsNothing() {
        // A null active network makes the app's connectivity check see the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HomeActivity home = submit("CT100");
        assertEquals("NetWork Not Available Please Check Internet Connection & Try Again!",
                ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests.isEmpty());
        assertNull(nextActivity(home));
    }
}
