/*
 * Sets the call and SMS announcer flags to false through the shared SharedPreference instance and
 * stops; a missing instance skips the writes, and any exception is swallowed.
 */
package mivovik.androidapps.calltalking.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import mivovik.androidapps.calltalking.sp.SharedPreference;

public class PrecautionService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}
	private SharedPreference mSharePref;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Switch off both the call and the sms announcer
		try{
			
			mSharePref = SharedPreference.GetInstance(getApplicationContext());
			if(mSharePref!=null){
				
				mSharePref.saveSettingsBoolean("annoucer_call", false);
				mSharePref.saveBoolean("annoucer_sms", false);
				
			}
			stopSelf();
			
		}catch(Exception e){
			
		}		
		
		// The system will not restart this service if it is killed.
		return START_NOT_STICKY;
	}

}
