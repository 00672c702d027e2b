package mivovik.androidapps.calltalking.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;

import mivovik.androidapps.calltalking.sp.SharedPreference;

import java.util.Locale;

/**
 * Builds a TTS engine per start command. A successful onInit hands the engine to createList, which
 * stores the locale and stops the service; onDestroy shuts the engine down.
 */
public class LocaleChangeService extends Service implements TextToSpeech.OnInitListener {
	
	private TextToSpeech mTextToSpeech;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (mTextToSpeech != null) {
			mTextToSpeech.shutdown();
		}
		mTextToSpeech = new TextToSpeech(this,this);
		return START_NOT_STICKY;
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS)
			createList(this, mTextToSpeech);
		else
			stopSelf();
	}
	
	/**
	 * Stores the device locale as select_locale if the engine supports it at country level or finer,
	 * otherwise en_US, then stops the service. Locales whose check throws are skipped.
	 */
	public void createList(Context context,
			TextToSpeech t2s){
		
		boolean found = false;
		Locale[] locales = Locale.getAvailableLocales();
		Locale defaultLoc = context.getResources().getConfiguration().locale;
		
		for(Locale locale:locales){
			
			boolean available;
			try{
			available= t2s.isLanguageAvailable(locale) >= TextToSpeech.LANG_COUNTRY_AVAILABLE;
			}catch(Exception e){
				continue;
			}
			
			if(available && defaultLoc.equals(locale)){
			
				found=true;
				break;
				}
		}
		
		SharedPreference sharePref = SharedPreference.GetInstance(context);
			
		if(found){
			// Concatenation uses Locale.toString, for example "fr_FR".
			sharePref.saveSettingsString("select_locale",defaultLoc+"");
		}else{
			sharePref.saveSettingsString("select_locale","en_US");
		}
		
		stopSelf();
	}
	
	@Override
	public void onDestroy() {
		
		if(mTextToSpeech!=null){
			mTextToSpeech.stop();
			mTextToSpeech.shutdown();
		}
		
		super.onDestroy();
	}

}
