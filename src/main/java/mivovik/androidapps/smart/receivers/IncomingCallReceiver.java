/*
 * Turns phone-state broadcasts into commands for the call, notification and SMS announcer
 * services. Each broadcast reads the new state from the extras and compares it with the last state
 * seen. Ringing starts the services, and a ringing or active call that goes idle gets a stop
 * command. The new state is recorded last, in a static field that outlives each receiver instance
 * within the process.
 */
package mivovik.androidapps.smart.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import mivovik.androidapps.calltalking.service.CallAnnoucerIncomingSer;
import mivovik.androidapps.calltalking.service.CallAnnoucerNotificationSer;
import mivovik.androidapps.calltalking.service.CallAnnoucerSMSSer;
import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.calltalking.sp.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class IncomingCallReceiver extends BroadcastReceiver {

    private static final String OUTGOING_CALL_ACTION = "android.intent.action.NEW_OUTGOING_CALL";
    /**
     * Starts empty, so the first broadcast is never treated as a repeat, and an IDLE transition
     * needs an earlier OFFHOOK or RINGING.
     */
    private static String mLastState="";
    private SharedPreference mSharePref;


    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent==null)
            return;

        mSharePref = SharedPreference.GetInstance(context);

        Bundle mBundle = intent.getExtras();
        if(mBundle == null)
            return;

        String state = mBundle.getString(TelephonyManager.EXTRA_STATE);
        if(state==null)
            return;

        // May be null; only the ring path below Android O checks it.
        String incomingNumber = mBundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

        // Repeated states are dropped below Android P. On P and above a repeat goes on and can
        // start the services again.
        if (state.equals(mLastState)) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) {
                return;
            }
        }

        if(state.equals(TelephonyManager.EXTRA_STATE_RINGING))
        {
            // Each ring sends the "shut" extra to the notification and SMS services before
            // deciding whether to announce the call.
            Intent mNotificationIntent = new Intent(context, CallAnnoucerNotificationSer.class);
            mNotificationIntent.putExtra("android.calling.shut", "shut");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                context.startForegroundService(mNotificationIntent);
            } else {
                context.startService(mNotificationIntent);
            }

            Intent mSMS = new Intent(context, CallAnnoucerSMSSer.class);
            mSMS.putExtra("android.calling.shut", "shut");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                context.startForegroundService(mSMS);
            } else {
                context.startService(mSMS);
            }
            long _time = System.currentTimeMillis();
            DateFormat df = new SimpleDateFormat("HH:mm");
            // The call is announced only when the current HH:mm falls outside the slot Utils
            // checks.
            boolean is_in_range = Utils.CheckTimeinSlot(df.format(_time), context, false);
            if(!is_in_range)
            {
                // Ringing right after OFFHOOK means a second call arrived during an active one, so
                // the number is sent as a waiting call; otherwise it goes as a normal ring.
                if(mLastState!=null && mLastState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
                    Intent mIntent = new Intent(context, CallAnnoucerIncomingSer.class);
                    mIntent.putExtra("phoneNumberWait", incomingNumber);
                    mIntent.putExtra("android.mivovik.shut", "waiting");
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        context.startForegroundService(mIntent);
                    } else {
                        context.startService(mIntent);
                    }
                }else {
                    Intent mIntent = new Intent(context, CallAnnoucerIncomingSer.class);
                    mIntent.putExtra("phoneNumberRING", incomingNumber);
                    mIntent.putExtra("android.mivovik.shut", "ring");
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        context.startForegroundService(mIntent);
                    } else {
                        // Below O the ring command is skipped when no number was delivered; on O
                        // and above it is sent even with a null number.
                        if(incomingNumber!=null)
                            context.startService(mIntent);
                    }
                }
            }
        }


        // When an active call ends, "shut" goes to the call service and the call and SMS
        // announcing markers are cleared.
        if(mLastState!=null && mLastState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) && state.equals(TelephonyManager.EXTRA_STATE_IDLE)
                )
        {

            Intent mIntent = new Intent(context, CallAnnoucerIncomingSer.class);
            mIntent.putExtra("android.mivovik.shut", "shut");

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                context.startForegroundService(mIntent);
            } else {
                context.startService(mIntent);
            }
            if(mSharePref!=null) {
                mSharePref.saveSettingsBoolean("annoucer_call", false);
                mSharePref.saveBoolean("annoucer_sms",false);
            }

        }

        // The same stop as above, for a ringing call that ends without being answered.
        if(mLastState!=null && mLastState.equals(TelephonyManager.EXTRA_STATE_RINGING) && state.equals(TelephonyManager.EXTRA_STATE_IDLE)
                )
        {
            Intent mIntent = new Intent(context, CallAnnoucerIncomingSer.class);
            mIntent.putExtra("android.mivovik.shut", "shut");

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                context.startForegroundService(mIntent);
            } else {
                context.startService(mIntent);
            }
            if(mSharePref!=null) {
                mSharePref.saveSettingsBoolean("annoucer_call", false);
                mSharePref.saveBoolean("annoucer_sms",false);
            }
        }

        // Stored after all checks, so each branch compares against the previous broadcast's state.
        mLastState = state;
    }

}
