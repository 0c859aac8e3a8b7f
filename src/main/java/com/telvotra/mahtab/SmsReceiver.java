/*
 * Passes the text of each received SMS to one listener registered through bindListener. The
 * listener is static, so a listener bound once reaches whatever receiver instance handles a later
 * broadcast.
 */
package com.telvotra.mahtab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

public class SmsReceiver extends BroadcastReceiver {

    private static SmsListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {

        Object[] pdus;

        try {
            Bundle data = intent.getExtras();
            pdus = (Object[]) data.get("pdus");
            // a long message arrives in several PDUs: join their bodies
            String smsBody = "";
            for (Object pdu : pdus) {
                smsBody += SmsMessage.createFromPdu((byte[]) pdu).getMessageBody();
            }

            // If no listener has been bound, or the extras lack pdus, the resulting exception is
            // only logged and the message is dropped.
            mListener.onMessageReceived(smsBody);
        } catch (Exception e) {
            Log.e("msg receive", "" + e);
        }
    }

    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }

    // interface of Sms listener
    public interface SmsListener {
        void onMessageReceived(String message);

    }
}
