/*
 * Turns four system charger and battery broadcasts into BatteryService's own action codes and
 * starts the service once per broadcast with that code attached. Any other action returns before a
 * start, so the service only ever sees one of the four codes.
 */
package mivovik.androidapps.smart.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mivovik.androidapps.calltalking.service.BatteryService;

/**
 * Passes charger and battery-level broadcasts to BatteryService as its BATTERY_ACT extra.
 * Enabled and disabled by the battery settings switch.
 */
public class BatteryChargeReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or action would make the equals chain below throw, so both end the call
        // early.
        if (intent == null || intent.getAction() == null)
            return;

        String action = intent.getAction();
        String batteryAct;
        if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
            batteryAct = BatteryService.POW_CON;
        } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
            batteryAct = BatteryService.POW_DISCON;
        } else if (action.equals(Intent.ACTION_BATTERY_LOW)) {
            batteryAct = BatteryService.LOW_BATTERY;
        } else if (action.equals(Intent.ACTION_BATTERY_OKAY)) {
            batteryAct = BatteryService.OK_BATTERY;
        } else {
            // Unrecognised actions stop here, which is why no code is left unset when the intent
            // is built.
            return;
        }

        Intent mBatteryIntent = new Intent(context, BatteryService.class);
        // The chosen code travels under the BATTERY_ACT key, one service start per broadcast.
        mBatteryIntent.putExtra(BatteryService.BATTERY_ACT, batteryAct);
        // BatteryService calls startForeground, so O and later need startForegroundService.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            context.startForegroundService(mBatteryIntent);
        } else {
            context.startService(mBatteryIntent);
        }
    }
}
