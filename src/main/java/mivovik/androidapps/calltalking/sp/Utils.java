/*
 * Holds app-wide static helpers and the mutable static state they share: theme resources picked
 * from a stored preference, text-to-speech language lists, a language-change notification, package
 * icon and name lookups, widget refresh, dp/px conversion, silent-hours checks and an ad-display
 * counter. The static fields act as a shared cache. checkVersion sets the SDK flags, selectTheme
 * fills the theme style, drawable and color fields, and createList fills the three language
 * collections and the default locale, so each must run before code reads the fields it writes.
 * Until then those fields keep their initial values, for example blue styles with colors of 0 and
 * a null DEFAULT_LOCALE. The remaining helpers mostly read from Context, PackageManager,
 * SharedPreferences and system settings, and several catch exceptions and return null, false or a
 * fallback instead of throwing.
 */
package mivovik.androidapps.calltalking.sp;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.app.NotificationCompat;

import mivovik.androidapps.smart.annoucer.R;
import mivovik.androidapps.smart.annoucer.SplashScreen;
import mivovik.androidapps.smart.widget.SmartWidgetProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Utils {

  public static final boolean DEBUG = false;
  
  public static final String PACKAGE_NAME = "pkgname";
  public static final String PACKAGE_TRACK = "pkgtrack";
  public static final String PACKAGE_INSTALLED = "install";
  public static final String PACKAGE_UNINSTALLED = "uninstall";
  public static final String SANNOUCER = "SmartAnnouncer";
  
  public static final int OVERLAY_PERMISSION_REQ_CODE = 1234; 
  public static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
  public static final String PRIVACY_URL = "https://announcer.example/privacy-policy.html";

  
  public static final int SDK_VERSION = Build.VERSION.SDK_INT;
  
  
  public static boolean mIstTime=true;
  
  /**
   * Parallel lists filled by createList: index i of listItemsEntry is the readable label for the
   * Locale.toString() value at index i of listItemsValue, and listItemLocale maps that same value
   * back to its Locale.
   */
  public static List<String> listItemsEntry = new ArrayList<String>();
  public static List<String> listItemsValue = new ArrayList<String>();
  public static HashMap<String,Locale> listItemLocale = new HashMap<String,Locale>();
  
  public static boolean sAndroidL = false;
  public static boolean sAndroidICS = false;
  public static boolean sAndroidGB = false;
  
  public static String DEFAULT_LANG="en_US";
  /**
   * Stays null until createList runs, which always sets it to the device locale or Locale.US.
   */
  public static Locale DEFAULT_LOCALE=null;
  
  public static int sDialogTheme;
  
  /**
   * Starts at 0 as a static int, so the first showAds call returns true.
   */
  public static int sAdsCounter ;
  
  public static int sStatusBarColor;
  public static int sActionBarColor;
  public static int sAccentColor;
  public static int sPlayDrawable=R.drawable.playtest;
  public static int sButtonDrawable=R.drawable.buttonselector;
  
  public static int[] mResourceDrawable = {R.drawable.battery_blue,R.drawable.timer_main_blue,R.drawable.system_app_blue,R.drawable.smsanouce_blue
		  ,R.drawable.callanouce_blue,R.drawable.data_blue,R.drawable.speakericon_blue,R.drawable.language_settings,R.drawable.profile_setting,
		  R.drawable.change_theme_main,R.drawable.rate_us_blue};
  
  /**
   * Order matters: selectTheme and getThemeColor compare by index 0 to 4, and the stored
   * "theme_select" value must equal one of these strings exactly to take effect.
   */
  public static String[] sThemeAvaliable = {"Blue","Red","Green","Pink","Yellow"};
  
  public static int sThemeSelected = R.style.AppTheme_Default;
  public static int sThemeSelectedFits = R.style.AppTheme_Default_FitSystem;
  public static int sThemeSelectedDialog = R.style.AppTheme_Dialog_blue;

  /**
   * Sets exactly one flag, based on the fixed SDK level. API 21 and up gives sAndroidL with the
   * Material dialog theme, API 11 to 20 gives sAndroidICS with Holo, and anything older sets only
   * sAndroidGB, leaving sDialogTheme at 0. Until this runs all three flags read false.
   */
  public static void checkVersion(){

    if(SDK_VERSION >= Build.VERSION_CODES.LOLLIPOP){
      sAndroidL = true;
      sDialogTheme = android.R.style.Theme_Material_Light_Dialog;
    }else if(SDK_VERSION >= Build.VERSION_CODES.HONEYCOMB){
      sAndroidICS = true;
      sDialogTheme = android.R.style.Theme_Holo_Light_Dialog;
    }else {
      sAndroidGB = true;
    }
  }

  /**
   * Builds a new Typeface from the bundled asset on each call. A missing or unreadable asset
   * yields null, so callers must handle a null font.
   */
  public static Typeface getFont(Context context){
	    try {
	        return Typeface.createFromAsset(context.getResources().getAssets(),
	           "Roboto-Condensed.ttf");
	    } catch (Exception e) {
	        // No op
	        return null;
	    }
  }
  
  /**
   * Each of the six color keys holds a six-digit hex string with no leading '#'.
   */
  public static Bundle getAdMobExtras()
  {
    Bundle extras = new Bundle();
    extras.putString("color_bg","FFFFFF");
    extras.putString("color_bg_top", "FFFFFF");
    extras.putString("color_border", "FFFFFF");
    extras.putString("color_link", "000080");
    extras.putString("color_text", "808080");
    extras.putString("color_url", "008000");

    return extras;
  }

  /**
   * Reads "theme_select" (default "Blue") and, on a name match, sets the play and button
   * drawables, the three style ids and three resolved colors together. A stored name that matches
   * none of the five leaves every field at its previous value. API 23 and up resolves colors with
   * getColor(id, null), which takes no theme. Older levels use the one-argument form.
   */
  public static void selectTheme(Context context){
    String theme = SharedPreference.GetInstance(context).getSettingsStringDefault("theme_select", sThemeAvaliable[0]);
    if(theme != null){
      if(theme.equals(sThemeAvaliable[0])){
        sButtonDrawable=R.drawable.buttonselector;
        sPlayDrawable=R.drawable.playtest;
        sThemeSelected = R.style.AppTheme_Default;
        sThemeSelectedFits = R.style.AppTheme_Default_FitSystem;
        sThemeSelectedDialog = R.style.AppTheme_Dialog_blue;
        if(SDK_VERSION < Build.VERSION_CODES.M){
          sStatusBarColor = context.getResources().getColor(R.color.blueDarkPrimaryColor);
          sActionBarColor = context.getResources().getColor(R.color.bluePrimaryColor);
          sAccentColor = context.getResources().getColor(R.color.blueAccentColor);
        }else{
          sStatusBarColor = context.getResources().getColor(R.color.blueDarkPrimaryColor,null);
          sActionBarColor = context.getResources().getColor(R.color.bluePrimaryColor,null);
          sAccentColor = context.getResources().getColor(R.color.blueAccentColor,null);
        }
      }else if(theme.equals(sThemeAvaliable[1])){
        sPlayDrawable=R.drawable.playtestred;
        sButtonDrawable=R.drawable.buttonselectorred;
        sThemeSelected = R.style.AppTheme_Red;
        sThemeSelectedFits = R.style.AppTheme_Red_FitSystem;
        sThemeSelectedDialog = R.style.AppTheme_Dialog_red;
        if(SDK_VERSION < Build.VERSION_CODES.M){
          sStatusBarColor = context.getResources().getColor(R.color.redDarkPrimaryColor);
          sActionBarColor = context.getResources().getColor(R.color.redPrimaryColor);
          sAccentColor = context.getResources().getColor(R.color.redAccentColor);
        }else{
          sStatusBarColor = context.getResources().getColor(R.color.redDarkPrimaryColor,null);
          sActionBarColor = context.getResources().getColor(R.color.redPrimaryColor,null);
          sAccentColor = context.getResources().getColor(R.color.redAccentColor,null);
        }
      }else if(theme.equals(sThemeAvaliable[2])){
        sPlayDrawable=R.drawable.playtestgreen;
        sThemeSelected = R.style.AppTheme_Green;
        sThemeSelectedFits = R.style.AppTheme_Green_FitSystem;
        sThemeSelectedDialog = R.style.AppTheme_Dialog_green;
        sButtonDrawable=R.drawable.buttonselectorgreen;
        if(SDK_VERSION < Build.VERSION_CODES.M){
          sStatusBarColor = context.getResources().getColor(R.color.greenDarkPrimaryColor);
          sActionBarColor = context.getResources().getColor(R.color.greenPrimaryColor);
          sAccentColor = context.getResources().getColor(R.color.greenAccentColor);
        }else{
          sStatusBarColor = context.getResources().getColor(R.color.greenDarkPrimaryColor,null);
          sActionBarColor = context.getResources().getColor(R.color.greenPrimaryColor,null);
          sAccentColor = context.getResources().getColor(R.color.greenAccentColor,null);
        }
      }else if(theme.equals(sThemeAvaliable[3])){
        sPlayDrawable=R.drawable.playtestpink;
        sButtonDrawable=R.drawable.buttonselectorpink;
        sThemeSelected = R.style.AppTheme_Pink;
        sThemeSelectedFits = R.style.AppTheme_Pink_FitSystem;
        sThemeSelectedDialog = R.style.AppTheme_Dialog_pink;
        if(SDK_VERSION < Build.VERSION_CODES.M){
          sStatusBarColor = context.getResources().getColor(R.color.pinkDarkPrimaryColor);
          sActionBarColor = context.getResources().getColor(R.color.pinkPrimaryColor);
          sAccentColor = context.getResources().getColor(R.color.pinkAccentColor);
        }else{
          sStatusBarColor = context.getResources().getColor(R.color.pinkDarkPrimaryColor,null);
          sActionBarColor = context.getResources().getColor(R.color.pinkPrimaryColor,null);
          sAccentColor = context.getResources().getColor(R.color.pinkAccentColor,null);
        }
      }else if(theme.equals(sThemeAvaliable[4])){
        // there is no yellow play button, so it goes back to the default one
        sPlayDrawable=R.drawable.playtest;
        sThemeSelected = R.style.AppTheme_Yellow;
        sThemeSelectedFits = R.style.AppTheme_Yellow_FitSystem;
        sThemeSelectedDialog = R.style.AppTheme_Dialog_yellow;
        sButtonDrawable=R.drawable.buttonselectoryellow;
        if(SDK_VERSION < Build.VERSION_CODES.M){
          sStatusBarColor = context.getResources().getColor(R.color.yellowDarkPrimaryColor);
          sActionBarColor = context.getResources().getColor(R.color.yellowPrimaryColor);
          sAccentColor = context.getResources().getColor(R.color.yellowAccentColor);
        }else{
          sStatusBarColor = context.getResources().getColor(R.color.yellowDarkPrimaryColor,null);
          sActionBarColor = context.getResources().getColor(R.color.yellowPrimaryColor,null);
          sAccentColor = context.getResources().getColor(R.color.yellowAccentColor,null);
        }
      }
    }
  }

  /**
   * Returns a color resource id, not a resolved color: start 0 picks the dark primary and start 1
   * the primary. Any other start, a null theme or an unknown name falls through to the blue dark
   * id, e.g. ("Red", 1) gives redPrimaryColor but ("Red", 2) gives blueDarkPrimaryColor.
   */
  public static int getThemeColor(String theme, int start){
    if(theme != null) {
      if(theme.equals(sThemeAvaliable[0])){
        if(start == 0)
          return R.color.blueDarkPrimaryColor;
        else if(start == 1)
          return R.color.bluePrimaryColor;
      }else if(theme.equals(sThemeAvaliable[1])){
        if(start == 0)
          return R.color.redDarkPrimaryColor;
        else if(start == 1)
          return R.color.redPrimaryColor;
      }else if(theme.equals(sThemeAvaliable[2])){
        if(start == 0)
          return R.color.greenDarkPrimaryColor;
        else if(start == 1)
          return R.color.greenPrimaryColor;
      }else if(theme.equals(sThemeAvaliable[3])){
        if(start == 0)
          return R.color.pinkDarkPrimaryColor;
        else if(start == 1)
          return R.color.pinkPrimaryColor;
      }else if(theme.equals(sThemeAvaliable[4])){
        if(start == 0)
          return R.color.yellowDarkPrimaryColor;
        else if(start == 1)
          return R.color.yellowPrimaryColor;
      }
    }

    return R.color.blueDarkPrimaryColor;
  }

	@SuppressLint("NewApi") 
	public static void createNotification(Context ctx, String lang,boolean isfullscreen){
		try{
			NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			SharedPreference sp = SharedPreference.GetInstance(ctx);
		    // Posting happens only when "lang_notioff" reads true. If the preference object is
		    // null, the check is skipped and the notification is still built.
		    if(sp != null ){
		    	if(!sp.getSettingsBoolean("lang_notioff")){
		    		return;
		    	}
		    }
			Bitmap bigIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.annoucer_launcher);
			String ticker = ctx.getResources().getString(R.string.lang_changed) ;
			String contentText = ctx.getResources().getString(R.string.language_changed);
			// lang fills the format placeholder of the language_changed string. descrip becomes
			// the expanded big text and, through the later setContentText call, replaces
			// contentText as the collapsed text too.
			String descrip =String.format(ctx.getResources().getString(R.string.language_changed),lang);
			// From API 26 a notification without a channel is not shown.
			String channelId = "smart_lang_channelid";
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Creating a channel that already exists with the same id does not duplicate it,
				// so calling this on every notification is harmless.
				notificationManager.createNotificationChannel(new NotificationChannel(channelId, ticker, NotificationManager.IMPORTANCE_HIGH));
			}
			NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, channelId);
			Intent intent = new Intent(ctx,SplashScreen.class);
			// Using the current time as the request code gives each call its own request code, and
			// FLAG_IMMUTABLE keeps the intent from being altered by the receiver.
			PendingIntent resultIntent = PendingIntent.getActivity(ctx, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT| PendingIntent.FLAG_IMMUTABLE);
			builder.setTicker(ctx.getResources().getString(R.string.lang_changed)+" to English")
			.setContentTitle(ticker)
			.setContentText(contentText)
			.setSmallIcon(R.drawable.noti_lang)
			.setLargeIcon(bigIcon)
			.addAction(R.drawable.noti_lang_small, ctx.getResources().getString(R.string.app_name), resultIntent)
			.setStyle(new NotificationCompat.BigTextStyle().bigText(descrip))
			.setAutoCancel(true)
			.setContentIntent(resultIntent)
			.setWhen(System.currentTimeMillis());
			builder.setCategory(Notification.CATEGORY_MESSAGE)
			.setPriority(Notification.PRIORITY_HIGH)
			.setContentText(descrip)
			.setVisibility(Notification.VISIBILITY_PUBLIC);
			
			// When isfullscreen is false the same SplashScreen intent is also used as a
			// high-priority full-screen intent. When true, no full-screen intent is attached.
			if(!isfullscreen){
				builder.setFullScreenIntent(resultIntent, true);	
			}else {
				builder.setFullScreenIntent(null, true);
			}
			
			// The fixed id 1011 means each new language notification replaces the previous one
			// rather than stacking. It differs from the announcers' foreground ids (the call
			// announcer's 11 is removed with its service).
			notificationManager.notify(1011,builder.build());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

  /**
   * Rebuilds the three static language collections from scratch on each call. Every JVM locale is
   * probed with the engine, and only those with at least country-level support are kept. A locale
   * whose probe throws is skipped. Duplicates are dropped by their display country plus display
   * language.
   */
  public static void createList(Context ctx,TextToSpeech tts){
	  	Locale currentLoc = ctx.getResources().getConfiguration().locale;
	    if(listItemsEntry != null)
	      listItemsEntry.clear();
	    if(listItemsValue != null)
	      listItemsValue.clear();
	    if(listItemLocale != null)
	      listItemLocale.clear();
	    Locale[] locales = Locale.getAvailableLocales();
	    List<String> localList = new ArrayList<String>();
	    int local = 0;
	    for (Locale locale : locales) {
	      int res = 0;
	      try {
	        res = tts.isLanguageAvailable(locale);
	      } catch (Exception e) {
	        continue;
	      }
	      if (res >= TextToSpeech.LANG_COUNTRY_AVAILABLE && !localList.contains(locale.getDisplayCountry() + locale.getDisplayLanguage())) {
	        // The label shows the language in its own tongue with the country in the device
	        // language, e.g. "Deutsch (Germany)" on an English device. The stored value is
	        // Locale.toString(), e.g. "de_DE".
	        listItemsEntry.add(locale.getDisplayLanguage(locale) + " (" + locale.getDisplayCountry() + ")");
	        listItemsValue.add(locale + "");
	        localList.add(locale.getDisplayCountry() + locale.getDisplayLanguage()); 
	        listItemLocale.put(locale + "",locale);
	        // local only ever reaches 1 and marks that the device locale is among the supported
	        // entries.
	        if(currentLoc.equals(locale) && local==0){
	        	local+=1;
	        }
	      }
	    } 
	    // Example: device locale fr_FR supported by the engine gives DEFAULT_LANG "fr_FR".
	    // Otherwise it falls back to "en_US" and Locale.US.
	    if(local==1){
		    DEFAULT_LANG = currentLoc+"";
		    DEFAULT_LOCALE = currentLoc;
	    }else{
	    	DEFAULT_LANG = "en_US";
	    	DEFAULT_LOCALE = Locale.US;
	    }

    
  }
  
  /**
   * lang must match Locale.toString(), for example "en_US". A match whose voice data the engine
   * lacks (a negative result) is returned as it is, so the caller's own availability check can
   * report it. Null, no match, a match the engine speaks only by language, or any exception all
   * give Locale.US.
   */
  public static Locale checkLocal(Context ctx,String lang,TextToSpeech tts){
	    Locale[] locales = Locale.getAvailableLocales();
	   int res=0;
	   if(lang==null){
	    	return Locale.US;
	   }
	
	    for (Locale locale : locales) {
	    	if(lang.equals(locale+"")){
	    		try{
	    	  	      res = tts.isLanguageAvailable(locale);
	    	  	      // LANG_AVAILABLE is 0 and LANG_COUNTRY_AVAILABLE is 1, so this condition
	    	  	      // lets through results of 1 or more, or negative ones, and rejects exactly
	    	  	      // 0.
	    	  	      if (res >= TextToSpeech.LANG_COUNTRY_AVAILABLE || res < TextToSpeech.LANG_AVAILABLE) {
	    	  	    	return locale;
	    	  	      }
	    	  	    }
	    	  	    catch (Exception e) {
	    	  	        return Locale.US;
	    	  	    }
	    	}
	    }
	    return Locale.US;
  }
	    
 public static String strFromLocale(String lang){
	 if(lang != null){
		 // The -1 limit keeps trailing empty parts, so "en_US" gives "en" and "de" gives "de".
		 // Null gives "en".
		 String[] sel_lang = lang.split("_",-1);
		 if(sel_lang.length >= 1){
			 return sel_lang[0] ;
		 }
		 else{
			 return "en";
		 }
	 }
	 else {
		 return "en";
	 }
 }
 
 public static String[] strsFromLocale(String lang){
	 if(lang != null){
		 // Returns every part, e.g. "en_US" gives {"en","US"} and "en_" gives {"en",""}. Callers
		 // must not assume two elements. Null gives {"en","US"}.
		 String[] sel_lang = lang.split("_",-1);
		 if(sel_lang.length >= 1){
			 return sel_lang;
		 }
		 else{
			 return new String[]{"en","US"};
		 }
	 }
	 else {
		 return new String[]{"en","US"};
	 }
 }
 
 /**
  * Returns null when the package is not installed or the lookup throws.
  */
 public static Drawable fetchAddonIcon(Context context,String packageName){
	 PackageManager pm = context.getPackageManager();
	 Drawable appicon = null;
	 try {
		 appicon = pm.getApplicationIcon(packageName);
	} catch (Exception e) {
		e.printStackTrace();
	}
	 return appicon;
 }
 
 public static String fetchAppName(Context context,String packageName){
	 PackageManager pm = context.getPackageManager();
	 ApplicationInfo ai;
	 String appName = null;
	try {
		// NameNotFoundException for an uninstalled package is caught, leaving the result null.
		ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
		if (ai != null) {
			 appName = (String) pm.getApplicationLabel(ai);
		}
	} catch (PackageManager.NameNotFoundException e) {
		e.printStackTrace();
	}
	 return appName;
 }
 

 /**
  * Refreshes every placed widget of this provider in two steps. First each widget's list view is
  * told its data changed, then an explicit update broadcast carrying all widget ids reaches the
  * provider so it can redraw. With no widgets placed, ids is empty and both steps change nothing.
  */
 public static void updateWidgets(Context context)
	{
	
		Intent intent = new Intent( context.getApplicationContext(),
				SmartWidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		int[] ids = mgr.getAppWidgetIds(new ComponentName(
				context, SmartWidgetProvider.class));
		mgr.notifyAppWidgetViewDataChanged(ids, android.R.id.list);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		// update the widget:
		context.sendBroadcast(intent);
	}

	/**
	 * Loads the other app's icon from its own resources, trying densities in order XHIGH, HIGH,
	 * then TV. The first non-null drawable wins, and a density without that resource is skipped.
	 * If the package cannot be read or no density yields a drawable, it falls back to
	 * PackageManager.getApplicationIcon, and returns null if that also fails.
	 */
	public static Drawable getIconFromPackageName(String pkgName,Context context) {
		PackageManager pManager = context.getPackageManager();
		Drawable appIcon=null;
		try {
		PackageInfo pInfo = pManager.getPackageInfo(pkgName, 0);
		Context otherContext;

			otherContext = context.createPackageContext(pkgName,
					Context.CONTEXT_IGNORE_SECURITY);


		int[] densities = {DisplayMetrics.DENSITY_XHIGH, DisplayMetrics.DENSITY_HIGH, DisplayMetrics.DENSITY_TV};
			for (int density : densities) {
				try{
					appIcon = otherContext.getResources()
							.getDrawableForDensity(pInfo.applicationInfo.icon, density );
					if(appIcon !=null){
						break;
					}
				}catch (Resources.NotFoundException nfe){
					//ContinueFor
				}
			}

		}	catch (Exception e) {
		}
		if(appIcon==null){
			try {
		 		appIcon = pManager.getApplicationIcon(pkgName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return appIcon;
	}
	
	public static boolean isNotificationListenerSettingsOn(Context context) {
		try {
			String pkgName = context.getPackageName();
			// The setting is a colon-separated list of flattened component names, e.g.
			// "pkg.one/.Listener:pkg.two/.Other". Any entry whose package equals this app's
			// package counts as enabled. An empty or missing setting, or any exception, gives
			// false.
			final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
			if (!TextUtils.isEmpty(flat)) {
				final String[] names = flat.split(":");
				for (int i = 0; i < names.length; i++) {
					final ComponentName cn = ComponentName.unflattenFromString(names[i]);
					if (cn != null) {
						if (TextUtils.equals(pkgName, cn.getPackageName())) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {

		}

		return false;
	}
	
	public static int dpToPx(Context context, float dp) {
	    // Rounds to the nearest pixel. At density 2.0, 10dp becomes 20px.
	    return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static int pxtoDip(Context context,int px){
		// Subtracts 0.5 and truncates. At density 2.0, 21px gives 10.25, which becomes 10.
		return (int) ((px - 0.5f) / context.getResources().getDisplayMetrics().density);
	}
	
	@SuppressLint("NewApi")
	public static boolean haveNetworkConnection(Context con) {
		boolean haveConnection = false;
		try{
			ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Reports only that some network is active, not that it can reach the internet. Any
			// exception from the lookup leaves the result false.
			if (cm.getActiveNetwork() != null) {
				haveConnection = true;
			}
		}catch(Exception e){

		}
		return haveConnection;
	}

	/**
	 * Expects "H:mm"-style text. "07:30" gives 7 here and 30 from getMinute. Text without a colon
	 * or with non-digits throws.
	 */
	public static int getHour(String time){
		return Integer.parseInt(time.split(":")[0]);
	}

	public static int getMinute(String time){
		return Integer.parseInt(time.split(":")[1]);
	}

	@SuppressLint("NewApi")
	public static boolean CheckTimeinSlot(String time,Context con,boolean timeAnnouncer){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con);
		if(sp != null){
			if (timeAnnouncer ? sp.getBoolean("silent_hrs", false) : sp.getBoolean("silent_hrs_audioa", false)){

				long start_ms = 0;
				long end_ms = 0;
				String start_hrs="",end_hrs="";
				if(timeAnnouncer){
					start_hrs = sp.getString("start_hrs","00:00");
				}else{
					start_hrs = sp.getString("start_hrs_ad","00:00");
				}
				start_ms = (getHour(start_hrs)*60*60*1000)+(getMinute(start_hrs)*60*1000);
				if(timeAnnouncer){
					end_hrs = sp.getString("end_hrs","00:00");
				}else {
					end_hrs = sp.getString("end_hrs_ad","00:00");
				}
				end_ms = (getHour(end_hrs)*60*60*1000)+(getMinute(end_hrs)*60*1000);
				long cur_ms;
				// All three times become milliseconds since midnight, e.g. 22:00 is 79,200,000 and
				// 06:00 is 21,600,000.
				cur_ms = (getMinute(time) * 60 * 1000L) + (getHour(time) * 60 * 60 * 1000L);
				// a slot ending before it starts spans midnight
				if(end_ms < start_ms){
					// Example: a 22:00 to 06:00 slot gives true at 23:15 and at 05:00 but false at
					// 06:00 and at 12:00.
					return (cur_ms >= start_ms || cur_ms < end_ms);
				}else if (cur_ms >= start_ms && cur_ms <= end_ms) {
					return true;

				}
			}else {
				return false;
			}

		}
		return false;
	}

	/**
	 * Reads the same "lang_notioff" key that gates createNotification, defaulting to false when
	 * unset.
	 */
	public static boolean getRessetingPermission(Context con){
	    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con);
	    if (sp != null) {
	    	return sp.getBoolean("lang_notioff", false);
		}
	    return false;
	}

  public static void decAdsCounter(){
    sAdsCounter-=1;
  }

  /**
   * Returns true when the counter is at or below 0 and resets it to 4, so after one true result
   * four decAdsCounter calls are needed before the next true. Calls in between return false.
   */
  public static boolean showAds(){
    if(sAdsCounter<=0){
      sAdsCounter=4;
      return true;
    }else
      return false;
  }
	
}
