/*
 * NotificationActivis shows its "msg" and "time" extras unchanged in txtname and tvTime. When it
 * is started without extras, both fields are empty strings rather than "null".
 */
package com.daltavel.citytaxisoftwareLite;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.daltavel.citytaxisoftwareLite.Activities.NotificationActivis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageScreenTest extends AppTestCase {

    /**
     * Reads a view's text by id; the cast fails if that id is not a TextView.
     */
    private String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsPushedMessageAndItsTime() {
        Intent pushed = new Intent(app, NotificationActivis.class)
                .putExtra("msg", "BookingId : 1001 dispatch successfully").putExtra("time", "2025-06-12 09:30:00");
        NotificationActivis screen = Robolectric.buildActivity(NotificationActivis.class, pushed).setup().get();
        assertEquals("BookingId : 1001 dispatch successfully", text(screen, R.id.txtname));
        assertEquals("2025-06-12 09:30:00", text(screen, R.id.tvTime));
    }

    @Test
    public void withoutExtrasBothAreEmpty() {
        // setupActivity starts it with a plain intent that has no extras.
        NotificationActivis screen = Robolectric.setupActivity(NotificationActivis.class);
        assertEquals("", text(screen, R.id.txtname));
        assertEquals("", text(screen, R.id.tvTime));
    }
}
