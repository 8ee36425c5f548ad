/*
 * Tests CodeVerification, which checks the SMS code. The code is either typed into edt_verifyCode
 * or taken from an incoming SMS whose body starts with it, and is then sent in a
 * GetDriverSmsValidate request. On success the driver is saved through UserLocalDAO,
 * regSuccessfully is set and Profile opens. A wrong code shows the server's message and saves
 * nothing. open() recreates what HomeActivity leaves behind, and deliverPdu builds a raw PDU so
 * the SMS path goes through the platform's own parsing.
 */
package com.daltavel.citytaxisoftwareLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.daltavel.citytaxisoftwareLite.Activities.CodeVerification;
import com.daltavel.citytaxisoftwareLite.Activities.Profile;
import com.daltavel.citytaxisoftwareLite.dataaccess.UserLocalDAO;
import com.daltavel.citytaxisoftwareLite.models.DriverProfileModel;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VerificationTest extends AppTestCase {

    /** CodeVerification as HomeActivity opens it: server and org stored, the vendor code as extra. */
    private CodeVerification open() {
        // Written before the screen is built, so that its first request already goes to the fake
        // server with org 1.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("DomainName", "127.0.0.1:" + server.port()).putString("GlobalOrgId", "1").commit();
        CodeVerification screen = Robolectric.buildActivity(CodeVerification.class,
                new Intent(app, CodeVerification.class).putExtra("vendorCode", "CT100")).setup().get();
        // This start is dropped so that later nextActivity checks see only the screen's own
        // navigation.
        shadowOf(screen).getNextStartedActivity(); // the text-to-speech data check it asks for first
        return screen;
    }

    private void type(CodeVerification screen, String code) {
        EditText field = (EditText) screen.findViewById(R.id.edt_verifyCode);
        // The text is appended one character at a time, so a change listener sees every prefix.
        // The single request in typedCodeSavesDriverAndOpensProfile shows that shorter prefixes
        // send nothing.
        for (char c : code.toCharArray()) field.append(String.valueOf(c));
        idle();
    }

    /**
     * Null until a verification has succeeded.
     */
    private String regFlag() {
        return PreferenceManager.getDefaultSharedPreferences(app).getString("regSuccessfully", null);
    }

    @Test
    public void typedCodeSavesDriverAndOpensProfile() {
        CodeVerification screen = open();
        type(screen, "4321");
        assertEquals(server.requests.toString(), 1, server.requests.size());
        assertTrue(server.requests.get(0), server.requests.get(0).startsWith("GetDriverSmsValidate?flag=1&orgid=1&drivercode=CT100&smscode=4321&"));
        // The request must end with idone and idtwo both 0.
        assertTrue(server.requests.get(0), server.requests.get(0).endsWith("&idone=0&idtwo=0"));
        DriverProfileModel saved = new UserLocalDAO(app).getUserInfo();
        assertEquals("Ravi Kumar", saved.getName());
        assertEquals("101", saved.getDriverID());
        assertEquals(Profile.class.getName(), nextActivity(screen));
        assertEquals("regSuccessfully", regFlag());
    }

    @Test
    public void wrongCodeShowsServerMessageAndSavesNothing() {
        CodeVerification screen = open();
        type(screen, "1234");
        assertEquals("Wrong SMS code", ShadowToast.getTextOfLatestToast());
        // isRegistered returns a count-like int: 0 here, 1 after a successful verification.
        assertEquals(0, new UserLocalDAO(app).isRegistered());
        assertNull(nextActivity(screen));
        assertNull(regFlag());
    }

    @Test
    public void smsStartingWithCodeFillsFieldAndVerifies() {
        CodeVerification screen = open();
        // The broadcast carries the PDU array and the "3gpp" format, which
        // SmsMessage.createFromPdu needs to parse it.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{deliverPdu("9810099999", "4321 is your CityTaxi code")})
                .putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        idle();
        assertEquals(1, new UserLocalDAO(app).isRegistered());
        // The four digits at the start of the body become smscode, just as typing them would.
        assertTrue(server.requests.get(0), server.requests.get(0).contains("&smscode=4321&"));
        assertEquals(Profile.class.getName(), nextActivity(screen));
    }

    /** A GSM SMS-DELIVER PDU as the radio hands it on: no SMSC, 7-bit default alphabet. */
    private static byte[] deliverPdu(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no SMSC address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        // The address length counts digits, not bytes.
        pdu.write(from.length());
        pdu.write(0x81); // unknown numbering, ISDN plan
        // Two digits per byte, with the first digit in the low nibble. An odd count pads the last
        // high nibble with 0xF, so "12" gives 0x21 and a lone trailing "5" gives 0xF5.
        for (int i = 0; i < from.length(); i += 2) {
            int hi = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            pdu.write(hi << 4 | (from.charAt(i) - '0'));
        }
        pdu.write(0x00); // protocol id
        pdu.write(0x00); // 7-bit default alphabet
        for (int b : new int[]{0x52, 0x60, 0x21, 0x90, 0, 0, 0}) pdu.write(b); // 2025-06-12 09:00:00
        // For the 7-bit alphabet the user data length counts characters (septets), not packed
        // bytes.
        pdu.write(body.length());
        // acc holds the bits not yet written, and bits counts them.
        int acc = 0, bits = 0;
        for (char c : body.toCharArray()) { // ASCII letters, digits and space are the same septets
            // Each septet is placed above the pending bits, and a whole byte is written each time
            // eight or more are pending. For "AB": 'A' leaves 7 bits pending; 'B' makes acc 0x2141
            // with 14 bits, so 0x41 is written and 0x21 remains with 6 bits.
            acc |= (c & 0x7F) << bits;
            bits += 7;
            for (; bits >= 8; bits -= 8, acc >>>= 8) pdu.write(acc & 0xFF);
        }
        // Leftover bits fewer than eight fill one final byte, so a single character still gives
        // one byte.
        if (bits > 0) pdu.write(acc & 0xFF);
        return pdu.toByteArray();
    }
}
