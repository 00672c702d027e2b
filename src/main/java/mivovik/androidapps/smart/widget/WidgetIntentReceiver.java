/*
 * Handles taps on the home-screen widget's buttons. Each recognised broadcast action is mapped to
 * a button code, and the matching boolean in the default shared preferences is flipped. The images
 * on a fresh RemoteViews built from the widget layout are redrawn to match, and the views are
 * pushed through SmartWidgetProvider.pushWidgetUpdate. The global switch (code 10) gates the other
 * four buttons, which only show a toast while it is off. The call, sms and app buttons may open a
 * permission or settings activity instead of toggling, and the time button also sets or cancels a
 * repeating alarm that broadcasts to TimeClockReciever.
 */
package mivovik.androidapps.smart.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import mivovik.androidapps.calltalking.sp.PermissionsHelper;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.annoucer.AppAnnouncerSettings;
import mivovik.androidapps.smart.annoucer.PremissionReqActivity;
import mivovik.androidapps.smart.annoucer.R;
import mivovik.androidapps.smart.receivers.TimeClockReciever;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WidgetIntentReceiver extends BroadcastReceiver {

	/**
	 * onReceive compares the incoming action only against the five *_SET strings; any other
	 * action, WIDGET_UPDATE_ACTION included, leaves the widget and preferences untouched.
	 */
	public static final String WIDGET_UPDATE_ACTION = "mivovik.androidapps.action.UPDATE_WIDGET";
	public static final String WIDGET_SET_LAUNCHAPP_SET = "mivovik.androidapps.action.LAUNCHAPP_SET";
	public static final String WIDGET_SET_CALLER_SET = "mivovik.androidapps.action.CALLER_SET";
	public static final String WIDGET_SET_SMS_SET = "mivovik.androidapps.action.SMS_SET";
	public static final String WIDGET_SET_TIME_SET = "mivovik.androidapps.action.TIME_SET";
	public static final String WIDGET_SET_ALLAPPS_SET = "mivovik.androidapps.action.ALLAPPS_SET";

	/**
	 * Translates the action into the numeric button code that updateWidgetPictureAndButtonListener
	 * switches on; an unmatched action falls through every branch and nothing happens.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// button codes: 10 global switch, 11 caller, 12 sms, 13 time,
		// 14 all apps
		if (intent.getAction().equals(WIDGET_SET_LAUNCHAPP_SET)) {
			updateWidgetPictureAndButtonListener(context, 10);
		} else if (intent.getAction().equals(WIDGET_SET_ALLAPPS_SET)) {
			updateWidgetPictureAndButtonListener(context, 14);
		} else if (intent.getAction().equals(WIDGET_SET_CALLER_SET)) {
			updateWidgetPictureAndButtonListener(context, 11);
		} else if (intent.getAction().equals(WIDGET_SET_SMS_SET)) {
			updateWidgetPictureAndButtonListener(context, 12);
		} else if (intent.getAction().equals(WIDGET_SET_TIME_SET)) {
			updateWidgetPictureAndButtonListener(context, 13);
		}
	}

	/**
	 * Starts from a new RemoteViews on every call, so the views pushed at the end carry the click
	 * intents from registerView plus only the images set for the tapped button; a button whose
	 * branch changes nothing still gets its listeners pushed again.
	 */
	public void updateWidgetPictureAndButtonListener(Context context,
			int buttonId) {
		// Retrieve the widget layout. This is a RemoteViews object, so we can
		// edit the contents.
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget_layout);
		// Must run before the push so the rebuilt views keep their click targets; without it the
		// buttons would stop responding after the first update.
		registerView(remoteViews, context);
		if (buttonId == 10) {
			// enabledState: 0 -> call, 1 -> sms, 2 -> app,
			// 3 -> time announcement
			SharedPreferences saredPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			if (saredPrefs != null) {
				SharedPreferences.Editor editor = PreferenceManager
						.getDefaultSharedPreferences(context).edit();
				// Defaults to true, so with nothing stored the first tap on the global switch
				// turns everything off.
				boolean global_enable = saredPrefs.getBoolean(
						"global_enable", true);
				// Turning off greys all four feature images regardless of their own keys, but
				// those keys are not written, so switching back on can restore each feature as it
				// was.
				if (global_enable == true) {
					editor.putBoolean("global_enable", false);
					editor.commit();

					remoteViews.setImageViewResource(
							R.id.wgt_caller_pref_image5,
							R.drawable.ic_switch_off_wid);
					remoteViews.setImageViewResource(
							R.id.wgt_caller_pref_image3,
							R.drawable.widget_timeannounce_disabled);
					remoteViews.setImageViewResource(R.id.wgt_time_state,
							R.drawable.off_state);
					remoteViews.setImageViewResource(
							R.id.wgt_caller_pref_image4,
							R.drawable.widget_appannounce_dis);
					remoteViews.setImageViewResource(R.id.wgt_app_state,
							R.drawable.off_state);
					remoteViews.setImageViewResource(
							R.id.wgt_caller_pref_image1,
							R.drawable.widget_callannounce_dis);
					remoteViews.setImageViewResource(R.id.wgt_caller_state,
							R.drawable.off_state);
					remoteViews.setImageViewResource(
							R.id.wgt_caller_pref_image2,
							R.drawable.widget_smsannounce_disabled);
					remoteViews.setImageViewResource(R.id.wgt_sms_state,
							R.drawable.off_state);

				} else {

					// Turning on redraws each feature image from its own stored flag rather than
					// forcing it on, using the index order given in the comment above.
					remoteViews.setImageViewResource(
							R.id.wgt_caller_pref_image5,
							R.drawable.ic_switch_on_wid);
					editor.putBoolean("global_enable", true);
					editor.commit();
					boolean[] enabledState = SmartWidgetProvider
							.getEnabledState(context);
					if (enabledState[3] == false) {
						remoteViews.setImageViewResource(
								R.id.wgt_caller_pref_image3,
								R.drawable.widget_timeannounce_disabled);
						remoteViews.setImageViewResource(R.id.wgt_time_state,
								R.drawable.off_state);
					} else {
						remoteViews.setImageViewResource(
								R.id.wgt_caller_pref_image3,
								R.drawable.widget_timeannounce);
						remoteViews.setImageViewResource(R.id.wgt_time_state,
								R.drawable.on_state);
					}

					if (enabledState[2] == false) {
						remoteViews.setImageViewResource(
								R.id.wgt_caller_pref_image4,
								R.drawable.widget_appannounce_dis);
						remoteViews.setImageViewResource(R.id.wgt_app_state,
								R.drawable.off_state);
					} else {
						remoteViews.setImageViewResource(
								R.id.wgt_caller_pref_image4,
								R.drawable.widget_appannounce);
						remoteViews.setImageViewResource(R.id.wgt_app_state,
								R.drawable.on_state);
					}

					if (enabledState[0] == false) {
						remoteViews.setImageViewResource(
								R.id.wgt_caller_pref_image1,
								R.drawable.widget_callannounce_dis);
						remoteViews.setImageViewResource(R.id.wgt_caller_state,
								R.drawable.off_state);
					} else {
						remoteViews.setImageViewResource(
								R.id.wgt_caller_pref_image1,
								R.drawable.widget_callannounce);
						remoteViews.setImageViewResource(R.id.wgt_caller_state,
								R.drawable.on_state);
					}

					if (enabledState[1] == false) {
						remoteViews.setImageViewResource(
								R.id.wgt_caller_pref_image2,
								R.drawable.widget_smsannounce_disabled);
						remoteViews.setImageViewResource(R.id.wgt_sms_state,
								R.drawable.off_state);
					} else {
						remoteViews.setImageViewResource(
								R.id.wgt_caller_pref_image2,
								R.drawable.widget_smsannounce);
						remoteViews.setImageViewResource(R.id.wgt_sms_state,
								R.drawable.on_state);
					}

				}
			}

		} else if (buttonId == 14) {
			// The app button needs both the global switch and notification listener access;
			// without access it opens AppAnnouncerSettings and leaves enable_app_tts unchanged.
			SharedPreferences saredPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			if (saredPrefs != null) {
				boolean global_enable = saredPrefs.getBoolean(
						"global_enable", true);
				boolean notificationSettings = Utils
						.isNotificationListenerSettingsOn(context);
				if (!global_enable) {
					try {
						Toast.makeText(context, R.string.enable_app_global,
								Toast.LENGTH_SHORT).show();
					} catch (WindowManager.BadTokenException e) {
					}

				} else {
					if (!notificationSettings) {

						Intent intent = new Intent(context,
								AppAnnouncerSettings.class);
						// Starting an activity from a receiver's context requires
						// FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);

					} else {
						SharedPreferences.Editor editor = PreferenceManager
								.getDefaultSharedPreferences(context).edit();
						// This key defaults to false like the time key, unlike the call and sms
						// keys. With nothing stored, the first tap turns app announcing on, while
						// for call and sms it turns them off.
						if (saredPrefs.getBoolean("enable_app_tts",
								false)) {
							remoteViews.setImageViewResource(
									R.id.wgt_caller_pref_image4,
									R.drawable.widget_appannounce_dis);
							remoteViews.setImageViewResource(R.id.wgt_app_state,
									R.drawable.off_state);
							editor.putBoolean("enable_app_tts", false);
						} else {
							remoteViews.setImageViewResource(
									R.id.wgt_caller_pref_image4,
									R.drawable.widget_appannounce);
							remoteViews.setImageViewResource(R.id.wgt_app_state,
									R.drawable.on_state);

							editor.putBoolean("enable_app_tts", true);
						}

						// commit writes synchronously, so the new value is stored before the
						// widget update is pushed.
						editor.commit();

					}

				}
			}
		} else if (buttonId == 11) {

			// Call button: on devices where PermissionsHelper reports explicit permissions are
			// needed, a true result from getPermissionCheck sends the user to
			// PremissionReqActivity with ToLaunch set to CallAnc, and the preference is not
			// toggled on that tap.
			SharedPreferences saredPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			if (saredPrefs != null) {
				boolean global_enable = saredPrefs.getBoolean(
						"global_enable", true);
				if (!global_enable) {
					try {
						Toast.makeText(context, R.string.enable_app_global,
								Toast.LENGTH_SHORT).show();
					} catch (WindowManager.BadTokenException e) {
					}
				} else {
					if (PermissionsHelper.areExplicitPermissionsRequired()) {
						boolean permissionCheck = PermissionsHelper
								.getPermissionCheck("Call", context);
						if (permissionCheck) {
							Intent intent = new Intent(context,
									PremissionReqActivity.class);
							intent.putExtra("ToLaunch", "CallAnc");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} else {
							SharedPreferences.Editor editor = PreferenceManager
									.getDefaultSharedPreferences(context)
									.edit();
							// enable_tts_settings defaults to true, so with nothing stored the
							// first tap turns call announcing off.
							if (saredPrefs.getBoolean(
									"enable_tts_settings", true)) {
								remoteViews
										.setImageViewResource(
												R.id.wgt_caller_pref_image1,
												R.drawable.widget_callannounce_dis);
								remoteViews
										.setImageViewResource(
												R.id.wgt_caller_state,
												R.drawable.off_state);
								editor.putBoolean(
										"enable_tts_settings",
										false);
							} else {
								remoteViews
										.setImageViewResource(
												R.id.wgt_caller_pref_image1,
												R.drawable.widget_callannounce);
								remoteViews
										.setImageViewResource(
												R.id.wgt_caller_state,
												R.drawable.on_state);

								editor.putBoolean(
										"enable_tts_settings",
										true);
							}
							editor.commit();
						}

					} else {
						// Same toggle as the branch above, used when no runtime permission check
						// applies.
						SharedPreferences.Editor editor = PreferenceManager
								.getDefaultSharedPreferences(context).edit();
						if (saredPrefs.getBoolean(
								"enable_tts_settings", true)) {
							remoteViews.setImageViewResource(
									R.id.wgt_caller_pref_image1,
									R.drawable.widget_callannounce_dis);
							remoteViews.setImageViewResource(
									R.id.wgt_caller_state,
									R.drawable.off_state);
							editor.putBoolean(
									"enable_tts_settings", false);
						} else {
							remoteViews.setImageViewResource(
									R.id.wgt_caller_pref_image1,
									R.drawable.widget_callannounce);
							remoteViews.setImageViewResource(
									R.id.wgt_caller_state, R.drawable.on_state);

							editor.putBoolean(
									"enable_tts_settings", true);
						}
						editor.commit();
					}
				}
			}
		} else if (buttonId == 12) {
			// Like the app button, the sms toggle is only reachable with notification listener
			// access; otherwise the settings activity opens and enable_tts_sms_settings is
			// untouched.
			SharedPreferences saredPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			if (saredPrefs != null) {
				boolean global_enable = saredPrefs.getBoolean(
						"global_enable", true);

				boolean notificationSettings = Utils
						.isNotificationListenerSettingsOn(context);
				if (!global_enable) {
					try {
						Toast.makeText(context, R.string.enable_app_global,
								Toast.LENGTH_SHORT).show();
					} catch (WindowManager.BadTokenException e) {
					}
				} else {

					if (!notificationSettings) {

						Intent intent = new Intent(context,
								AppAnnouncerSettings.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);

					} else {

						SharedPreferences.Editor editor = PreferenceManager
								.getDefaultSharedPreferences(context).edit();
						// Defaults to true like the call key, so an unset value makes the first
						// tap switch sms announcing off.
						if (saredPrefs.getBoolean(
								"enable_tts_sms_settings", true)) {
							remoteViews.setImageViewResource(
									R.id.wgt_caller_pref_image2,
									R.drawable.widget_smsannounce_disabled);
							remoteViews.setImageViewResource(R.id.wgt_sms_state,
									R.drawable.off_state);
							editor.putBoolean(
									"enable_tts_sms_settings",
									false);
						} else {
							remoteViews.setImageViewResource(
									R.id.wgt_caller_pref_image2,
									R.drawable.widget_smsannounce);
							remoteViews.setImageViewResource(R.id.wgt_sms_state,
									R.drawable.on_state);
							editor.putBoolean(
									"enable_tts_sms_settings",
									true);
						}

						editor.commit();

					}
				}
			}

		} else if (buttonId == 13) {
			SharedPreferences saredPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			// Built with request code 36491 and FLAG_CANCEL_CURRENT; AlarmManager.cancel only
			// matches an alarm whose PendingIntent is equal, so wherever this alarm is set or
			// cancelled the same receiver class and request code must be used.
			PendingIntent sender = PendingIntent.getBroadcast(context,
					36491, new Intent(context,
							TimeClockReciever.class),
					PendingIntent.FLAG_CANCEL_CURRENT
							| PendingIntent.FLAG_IMMUTABLE);

			if (saredPrefs != null) {
				boolean global_enable = saredPrefs.getBoolean(
						"global_enable", true);
				if (!global_enable) {
					try {
						Toast.makeText(context, R.string.enable_app_global,
								Toast.LENGTH_SHORT).show();

					} catch (WindowManager.BadTokenException e) {
					}

				} else {
					SharedPreferences.Editor editor = PreferenceManager
							.getDefaultSharedPreferences(context).edit();
					// Nothing stored means no time alarm runs, so the default is false as in the
					// time settings.
					if (saredPrefs.getBoolean("enable_time_tts",
							false)) {
						remoteViews.setImageViewResource(
								R.id.wgt_caller_pref_image3,
								R.drawable.widget_timeannounce_disabled);
						remoteViews.setImageViewResource(R.id.wgt_time_state,
								R.drawable.off_state);
						// The new value is committed before the alarm call, and startAlarm reads
						// its interval from the same preferences.
						editor.putBoolean("enable_time_tts", false);
						editor.commit();
						cancelAlarm(context, sender);
					} else {
						remoteViews.setImageViewResource(
								R.id.wgt_caller_pref_image3,
								R.drawable.widget_timeannounce);
						remoteViews.setImageViewResource(R.id.wgt_time_state,
								R.drawable.on_state);
						editor.putBoolean("enable_time_tts", true);
						editor.commit();
						startAlarm(context, sender);
					}

				}
			}

		}

		// Pushed with the application context, on every path including the toast and
		// settings-activity paths.
		SmartWidgetProvider.pushWidgetUpdate(context.getApplicationContext(),
				remoteViews);
	}

	/**
	 * Reads the interval in minutes from the string preference when_annouce, defaulting to 10, and
	 * keeps 10 when the text is not a number; picks a first trigger time by interval size and
	 * repeats every interval in milliseconds.
	 */
	public void startAlarm(Context context, PendingIntent sender) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		SharedPreferences saredPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		int minutes = 0;
		if (saredPrefs != null) {
			String when = saredPrefs.getString("when_annouce", "10");
			int time = 10;
			try {
				time = Integer.parseInt(when);
			} catch (NumberFormatException nEx) {

			}
			minutes = time;
		}

		// get the current date
		DateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.US);
		// c and timeDateInMilliseconds come from two separate reads of the clock; c is moved to
		// the first trigger while the other stays as now.
		Calendar c = Calendar.getInstance();
		long timeDateInMilliseconds = Calendar.getInstance().getTimeInMillis();
		long startTime = 0l;
		// A long, so the later multiplication by 60 * 1000 is done in long arithmetic.
		long runIntervalTime = minutes;

		// One-minute interval: first fire two whole minutes ahead with seconds cleared, e.g.
		// 14:07:35 gives 14:09:00, then every 60000 ms.
		if (minutes == 1) {
			c.add(Calendar.MINUTE, 2);

			// reset seconds and milli seconds
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);

			if (c.getTimeInMillis() < timeDateInMilliseconds) {
				c.add(Calendar.HOUR, 1);
				c.getTimeInMillis();
			}
			startTime = c.getTimeInMillis();
			runIntervalTime = runIntervalTime * 60 * 1000;
		} else if (minutes > 60) {
			startTime = 0;
			runIntervalTime = runIntervalTime * 60 * 1000;
		} else {

			// next multiple of the interval within the current hour
			int nextMinute = Utils.getMinute(dateFormat
					.format(timeDateInMilliseconds)) / minutes * minutes
					+ minutes;
			// A result of 60 or more wraps to the top of the next hour; e.g. minute 45 with
			// interval 30 gives 60, so 14:45 becomes 15:45 and then 15:00.
			if (nextMinute >= 60) {
				c.add(Calendar.HOUR, 1);
				c.set(Calendar.MINUTE, 0);
			} else {
				c.set(Calendar.MINUTE, nextMinute);
			}

			// reset seconds and milli seconds
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			startTime = c.getTimeInMillis();
			runIntervalTime = runIntervalTime * 60 * 1000;
		}

		// schedule repeating alarm
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startTime,
				runIntervalTime, sender);

	}

	/**
	 * Cancels the alarm of the given intent.
	 */
	public void cancelAlarm(Context context, PendingIntent pIntent) {
		// Callers must pass a PendingIntent built the same way as the one given to startAlarm, or
		// nothing is cancelled.
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pIntent);
	}

	/**
	 * Each feature has two views, a container and its image, wired to the same button code, e.g.
	 * both wgt_time_pref and wgt_caller_pref_image3 send 13, and both wgt_launch_app and
	 * wgt_caller_pref_image5 send 10, so either can be tapped.
	 */
	private void registerView(RemoteViews remoteViews, Context context) {
		remoteViews.setOnClickPendingIntent(R.id.wgt_launch_app,
				SmartWidgetProvider.buildButtonPendingIntent(context,
						10));
		remoteViews.setOnClickPendingIntent(R.id.wgt_caller_pref_image5,
				SmartWidgetProvider.buildButtonPendingIntent(context,
						10));
		remoteViews.setOnClickPendingIntent(R.id.wgt_caller_pref,
				SmartWidgetProvider.buildButtonPendingIntent(context,
						11));
		remoteViews.setOnClickPendingIntent(R.id.wgt_caller_pref_image1,
				SmartWidgetProvider.buildButtonPendingIntent(context,
						11));
		remoteViews.setOnClickPendingIntent(R.id.wgt_sms_pref,
				SmartWidgetProvider.buildButtonPendingIntent(context,
						12));
		remoteViews.setOnClickPendingIntent(R.id.wgt_caller_pref_image2,
				SmartWidgetProvider.buildButtonPendingIntent(context,
						12));
		remoteViews.setOnClickPendingIntent(R.id.wgt_time_pref,
				SmartWidgetProvider.buildButtonPendingIntent(context,
						13));
		remoteViews.setOnClickPendingIntent(R.id.wgt_caller_pref_image3,
				SmartWidgetProvider.buildButtonPendingIntent(context,
						13));
		// for all apps
		remoteViews.setOnClickPendingIntent(R.id.wgt_all_app,
				SmartWidgetProvider.buildButtonPendingIntent(context,
						14));
		// The app image shares code 14 with wgt_all_app, matching the code onReceive gives the
		// all-apps action.
		remoteViews.setOnClickPendingIntent(R.id.wgt_caller_pref_image4,
				SmartWidgetProvider.buildButtonPendingIntent(context,
						14));
	}
}
