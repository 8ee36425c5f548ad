package com.android.internal.telephony;

/**
 * The app's own copy of the phone's hidden telephony interface, so that Blocker compiles. The
 * phone hands in the object through TelephonyManager.getITelephony.
 */
public interface ITelephony {

	boolean endCall();
}
