/*
 * Scans each incoming SMS for standalone six-digit numbers and sends each one inside the app as a
 * local broadcast with type "sms". Every non-digit becomes a space, the text is split on spaces,
 * and only parts exactly six long are kept. For example, "Code: 123456. Ref 1234567" sends
 * "123456" and skips the seven-digit number. Several matches in one message send several
 * broadcasts.
 */
package com.obrovan.frendySupportMods;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class SmsBroadCastReceiver extends BroadcastReceiver {
    android.support.v4.content.LocalBroadcastManager localBroadcastManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(context);
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Any exception, such as a missing "pdus" extra, silently ends processing of this
                // broadcast; codes found earlier have already been sent.
                try {
                    // One byte array per message part: a long SMS is scanned part by part, so a
                    // code split across two parts is not found.
                    final Object[] pdu = (Object[]) bundle.get("pdus");
                    SmsMessage[] smsMessages = new SmsMessage[pdu.length];
                    for (int i = 0; i < smsMessages.length; i++) {
                        smsMessages[i] = SmsMessage.createFromPdu((byte[]) pdu[i]);
                        String sms = smsMessages[i].getMessageBody();
                        String out = "";

                        for (int j = 0; j < sms.length(); j++) {
                            if (Character.isDigit(sms.charAt(j))) {
                                out += sms.charAt(j);
                            } else {
                                out += " ";
                            }
                        }

                        String[] strings = out.split(" ");
                        for (int m = 0; m < strings.length; m++) {
                            if (strings[m].length() == 6) {
                                String smsotp = strings[m];
                                Intent codeIntent = new Intent("com.obrovan.VerifyPhoneNumber_3");
                                codeIntent.putExtra("smsotp", smsotp);
                                codeIntent.putExtra("type","sms");

                                localBroadcastManager.sendBroadcast(codeIntent);
                            }
                        }

                    }

                } catch (Exception e) {
                }

            }
        }
    }
}
