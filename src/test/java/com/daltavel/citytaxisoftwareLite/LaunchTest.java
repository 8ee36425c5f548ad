/*
 * SplashScreen chooses its next screen by whether a driver is stored locally. With none it opens
 * HomeActivity; once UserLocalDAO.saveUser has stored one it opens UserDashboard. HomeActivity
 * refuses an empty vendor code with a toast, no navigation and no server request.
 */
package com.daltavel.citytaxisoftwareLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.daltavel.citytaxisoftwareLite.Activities.HomeActivity;
import com.daltavel.citytaxisoftwareLite.Activities.SplashScreen;
import com.daltavel.citytaxisoftwareLite.Activities.UserDashboard;
import com.daltavel.citytaxisoftwareLite.dataaccess.UserLocalDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestCase {

    @Test
    public void splashOpensHomeWithoutDriverAndDashboardWithOne() {
        assertEquals(HomeActivity.class.getName(), nextActivity(Robolectric.setupActivity(SplashScreen.class)));

        // A saved user with only a code, an id and a name, and the rest empty, is enough for a
        // fresh SplashScreen to choose the dashboard.
        new UserLocalDAO(app).saveUser("VC1", "7", "Ravi", "", "", "", "", "", "", "", "");
        assertEquals(UserDashboard.class.getName(), nextActivity(Robolectric.setupActivity(SplashScreen.class)));
    }

    @Test
    public void emptyVendorCodeIsRefusedWithoutRequest() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ((EditText) home.findViewById(R.id.vendorcode)).setText("");
        ((Button) home.findViewById(R.id.btn_submit)).performClick();
        idle();
        assertEquals("Please Enter Code", ShadowToast.getTextOfLatestToast());
        assertNull(nextActivity(home));
        // The empty check must happen before any network call, since the fake server must record
        // nothing.
        assertTrue(server.requests.isEmpty());
    }
}
