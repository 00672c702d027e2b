/*
 * Reacts to the incoming-SMS broadcast by checking notification access and the current time, then
 * starting CallAnnoucerNotificationSer with a "shut" extra and handing the SMS extras to
 * CallAnnoucerOutSer.
 */
package mivovik.androidapps.smart.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import mivovik.androidapps.calltalking.service.CallAnnoucerNotificationSer;
import mivovik.androidapps.calltalking.service.CallAnnoucerOutSer;
import mivovik.androidapps.calltalking.sp.Utils;

import java.text.SimpleDateFormat;

public class IncomingSMSReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Calling equals on the literal, after the null checks, ignores any other action delivered
        // to this receiver.
        if(intent != null && intent.getAction() != null &&
                ("android.provider.Telephony.SMS_RECEIVED").equals(intent.getAction())  )
        {
            // Bundle object to store the received SMS
            Bundle mData = intent.getExtras();
            Intent mServiceSmsLoging = new Intent(context, CallAnnoucerOutSer.class);

            // With notification access on, the SMS app's notification announces the message.
            if (mData != null && !Utils.isNotificationListenerSettingsOn(context))
            {
                long time = System.currentTimeMillis();
                // HH gives a 24-hour clock in the default time zone, so 9:05 pm formats as "21:05"
                // for the slot check.
                SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("HH:mm" );
                boolean inSilentHours = Utils.CheckTimeinSlot(mSimpleDateFormat.format(time),context, false );
                if (!inSilentHours)
                {
                    // This service is started before the SMS one, and only when the slot check
                    // returns false.
                    Intent mShutServiceAccess = new Intent(context , CallAnnoucerNotificationSer.class );
                    mShutServiceAccess.putExtra("android.calling.shut","shut");
                    context.startService(mShutServiceAccess);
                    // pass the received SMS extras to the service CallAnnoucerOutSer
                    mServiceSmsLoging.putExtras(mData);
                    context.startService(mServiceSmsLoging);
                }
            }
        }
    }
}
