package com.daltavel.citytaxisoftwareLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.daltavel.citytaxisoftwareLite.Activities.CodeVerification;
import com.daltavel.citytaxisoftwareLite.Activities.HomeActivity;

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
        assertEquals("127.0.0.1:" + server.port(), prefs.getString("DomainName", null));
        assertEquals(CodeVerification.class.getName(), nextActivity(home));
    }

    @Test
    public void unknownVendorCodeShowsServerMessage() {
        HomeActivity home = submit("NOPE");
        assertNull(nextActivity(home));
        assertEquals(server.requests.toString(), 1, server.requests.size());
        assertEquals("Invalid vendor code", ShadowToast.getTextOfLatestToast());
    }
}
