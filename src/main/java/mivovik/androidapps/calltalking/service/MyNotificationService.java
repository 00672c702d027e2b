/*
 * Listens to posted notifications and forwards their text to the announcer services. When
 * Utils.CheckTimeinSlot returns false for the current HH:mm time, a post from the default SMS app
 * first sends a "shut" command to CallAnnoucerNotificationSer and then starts CallAnnoucerSMSSer
 * with the sender and message. Posts from other packages start CallAnnoucerNotificationSer with
 * title, text and package name. Static fields carry state across posts: prevTime drops SMS posts
 * within 500 ms of the last forwarded one, and mOldText and mOldTile hold text for two packages
 * until a later post with ticker text.
 */
package mivovik.androidapps.calltalking.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import mivovik.androidapps.calltalking.sp.Utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MyNotificationService extends NotificationListenerService {
	Context context;
	
	/**
	 * Title and text of the last post without ticker text from the two packages checked below;
	 * they are static so they survive between callbacks.
	 */
	private static String mOldText="";
	
	private static String mOldTile="";
	
	/**
	 * Time of the last forwarded SMS post, or 0 before the first one.
	 */
	private static long prevTime=0;
	
	@Override
    public void onCreate() {
       
        context = getApplicationContext();
        super.onCreate();
    }
 
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
    	
    	try{
    		// An AbstractMethodError from the superclass call is ignored so the post is still
    		// processed.
    		super.onNotificationPosted(sbn);
    	}catch(java.lang.AbstractMethodError e){
    		
    	}
    	
    	if(sbn==null){
    		return;
    	}

    	try {
    		sbn.getNotification();
    		String pack = sbn.getPackageName();
    		   		
    		// Notifications from mivovik.androidapps.smart.annoucer are never announced.
    		if(pack!=null && pack.equals("mivovik.androidapps.smart.annoucer")){
    			return;
    		}

    		Notification notification;

    		notification = sbn.getNotification();
    		
    		Bundle extras = notification.extras;
    		
    		String tickerText="";
    		String newText="";
    		String titleText="";
    		
    		
    		if(sbn.getNotification().tickerText!=null){
    			tickerText = sbn.getNotification().tickerText.toString();
    		}
    		
    		CharSequence title = extras.getCharSequence("android.title");
    		
    		if(title!=null){
    			titleText=title.toString();
    		}
    	    		
    		CharSequence text = extras.getCharSequence("android.text");
    		
    		if(text!=null){
    			newText=text.toString();
    		}
    		
    		long now = System.currentTimeMillis();
        	// Current time as 24-hour HH:mm, for example 14:05, which Utils.CheckTimeinSlot
        	// checks.
        	SimpleDateFormat df = new SimpleDateFormat("HH:mm",Locale.US);
        	String time = df.format(now);
        	// Used if the lookup throws. If the lookup returns null instead, no package matches,
        	// and SMS posts are handled as ordinary notifications.
        	String defaultSmsApp = "com.android.messaging";
        	
        	try{
        		defaultSmsApp= Telephony.Sms
                        .getDefaultSmsPackage(getApplicationContext());
        	}catch(Exception e){
        		
        	}
    		
    		if(!Utils.CheckTimeinSlot(time, getApplicationContext(), false)){
    			
    			if(pack!=null && pack.equals(defaultSmsApp)){
    				
    				// Ignore repeated SMS notifications within 500 ms
    				if(prevTime!=0 && (now-prevTime)<500){
    					
    				}else{
    										
    					// Sends the "shut" extra to CallAnnoucerNotificationSer before the SMS
    					// announcer is started.
    					Intent shutIntent = new Intent(context,CallAnnoucerNotificationSer.class);
    					shutIntent.putExtra("android.calling.shut","shut");
    					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
 						    context.startForegroundService(shutIntent);
 						} else {
 							context.startService(shutIntent);	
 						}
        			
        			Intent intent = new Intent(context,CallAnnoucerSMSSer.class);

    				// A ticker such as "Name: hi: there" is split at the first colon into "Name"
    				// and " hi: there". Without a colon, the title and text are used instead.
    				if(tickerText!=null && !tickerText.isEmpty() && tickerText.contains(":")){
    					
    					String[] tickerTextStr = tickerText.split(":", 2);
    					
    					intent.putExtra("notificationTicker",tickerTextStr[0]);
    				
    					intent.putExtra("messagetoplay",tickerTextStr[1]);
    				}else{
    			
        				intent.putExtra("notificationTicker",titleText);
        			
        				intent.putExtra("messagetoplay",newText);
    				}	
        				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
     						 context.startForegroundService(intent);
     						} else {
     							context.startService(intent);
         				}
    				
    			// Updated only when a post is forwarded, so each SMS post within 500 ms of the
    			// last forwarded one is dropped.
    			prevTime = now;
				
    			}
					}else if(pack!=null && !pack.equals("mivovik.androidapps.smart.annoucer")){
					
						Intent intent = new Intent(getApplicationContext(),CallAnnoucerNotificationSer.class);
						
	    			// For these two packages, a post without ticker text is only stored. The next
	    			// post with ticker text sends the stored title and text, not its own.
	    			if(pack!=null && (pack.equals("com.whatsapp")|| pack.equals("com.whatsapp.w4b"))){
	    				
	    				// WhatsApp: keep title and text until the notification with ticker text arrives
	    				if(tickerText!=null && !tickerText.isEmpty()){
	    					
	    					intent.putExtra("notificationTicker",mOldTile);
	    					intent.putExtra("messagetoplay",mOldText);
	    					intent.putExtra("messageoption","");
	        				intent.putExtra("packageName",pack);
	    				}else{
	    					
	    					mOldText = newText;
		    				mOldTile = titleText;
	    					return;
	    				}
	    			
	    			}else{
		    		
		    			intent.putExtra("notificationTicker",titleText);
		    			intent.putExtra("messagetoplay",newText);
		    			intent.putExtra("messageoption","");
		    			intent.putExtra("packageName",pack);
	    			}

		    		// From Android O onward the service must be started as a foreground service.
		    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
		    			getApplicationContext().startForegroundService(intent);
					}
					else{
						getApplicationContext().startService(intent);}
				}
    			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
 
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    	try{
    		super.onNotificationRemoved(sbn);
    	}catch(java.lang.AbstractMethodError e){
    		
    	}
    }

}
