/*
 * Waits for a TextToSpeech engine to initialise; on success it builds Utils' list from it and
 * calls launch, and on failure it shows a dialog that closes the screen. launch keeps the terms
 * layout visible until the user taps the begin button, which saves acceptance, then startLaunch
 * schedules one handler message chosen by the flags onResume read. That message opens the intro on
 * first launch, the permission screen or main screen when language setup is not yet marked done,
 * and otherwise the main screen. Each of these targets finishes this screen.
 */
package mivovik.androidapps.smart.annoucer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import mivovik.androidapps.calltalking.sp.PermissionsHelper;
import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.appintro.AnnouncerAppIntro;

public class SplashScreen extends AppCompatActivity implements TextToSpeech.OnInitListener {

	private static final int LAUNCH_ACTIVITY = 333;
	private static final int LAUNCH_ISTTIME = 444;
	/**
	 * Holds milliseconds for sendEmptyMessageDelayed; startLaunch sets it to 1000 in every branch
	 * before scheduling, overriding the value chosen in onResume.
	 */
	private int mDelaySecs;
	private SharedPreference mSharePref;
	private boolean isFirstTimeSet = false, isLangSetup = false;
	private TextToSpeech mTextToSpeech;
	private final static int LANG_SETUP = 700;
	private static final int STATE_IDLE = 500;
	private static final int STATE_START = 600;
	private static int mState = STATE_IDLE;
	/**
	 * Messages posted here are dispatched to IncomingHandlerCallback, which maps each code to a
	 * screen.
	 */
	Handler mHandler = new Handler(new IncomingHandlerCallback());
	private RelativeLayout mAcceptLayout;
	private TextView mAcceptText;
	private Button mLetsBegin;
	private boolean mIsAccepted = false;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		mContext = getApplicationContext();
		mSharePref = SharedPreference.GetInstance(getApplicationContext());
		Utils.checkVersion();
		Utils.selectTheme(mContext);
		mTextToSpeech = new TextToSpeech(mContext, this);
		mAcceptLayout = findViewById(R.id.accept_privacy_layout);
		mAcceptText = findViewById(R.id.accept_text);
		mLetsBegin = findViewById(R.id.letsbeginsplash);
		linkifyTheText();

	}

	private void linkifyTheText() {
		String accpetText = getResources().getString(R.string.by_continue_text);
		// Builds the by-continue text, two spaces, then the privacy policy text.
		SpannableStringBuilder spanableText = new SpannableStringBuilder(accpetText +
				"  ");
		spanableText.append(getResources().getString(R.string.privacy_policy));
		ClickableSpan termsAndConditionsClicked = new ClickableSpan() {
			public void onClick(View view) {
				showPrivacyOrTermsDialog("https://app-policy.example/smartannouncer/privacy-policy.html");
			}
		};
		// Only the trailing policy words are clickable: the span starts at the total length minus
		// the policy length, so a 20-character prefix plus two spaces and a 14-character policy
		// gives a span from 22 to 36.
		spanableText.setSpan(termsAndConditionsClicked, spanableText.length() - getResources().getString(R.string.privacy_policy).length(),
				spanableText.length(), 0);
		// Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
		mAcceptText.setMovementMethod(LinkMovementMethod.getInstance());
		mAcceptText.setText(spanableText, TextView.BufferType.SPANNABLE);
	}

	private void showPrivacyOrTermsDialog(String link) {
		// Without a connection only a short toast is shown, and no page is loaded.
		if (Utils.haveNetworkConnection(getApplicationContext())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			WebView myWebView = new WebView(this);
			myWebView.loadUrl(link);
			myWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Loading the URL in the same view and returning true keeps any followed link
					// inside the dialog's WebView.
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);

				}
			});
			builder.setView(myWebView);
			builder.show();
		} else {
			// A BadTokenException from showing the toast is swallowed, so the screen keeps
			// running.
			try {
				Toast.makeText(getApplicationContext(), R.string.data_disconnected, Toast.LENGTH_SHORT).show();
			} catch (WindowManager.BadTokenException be) {
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mSharePref != null) {
			isFirstTimeSet = mSharePref.getSettingsBoolean(SharedPreference.PREF_KEY_APP_IST_LAUNCH);
			isLangSetup = mSharePref.getSettingsBoolean(SharedPreference.PREF_KEY_LANG_SETUP);
			// Missing terms acceptance is read as false, which keeps the acceptance layout
			// visible.
			mIsAccepted = mSharePref.getSettingsBooleanDefault(SharedPreference.IS_TERMS_ACCEPTED,false);
		}
		if (!mIsAccepted) {
			mAcceptLayout.setVisibility(View.VISIBLE);
		} else {
			mAcceptLayout.setVisibility(View.GONE);
		}
		if (!isFirstTimeSet) {
			mDelaySecs = 1000;
			// Utils.mIstTime marks a first launch for other code; startLaunch clears it on later
			// launches.
			Utils.mIstTime = true;
		} else {
			mDelaySecs = 500;
			Utils.mIstTime = false;
		}

	}

	public void startLaunch() {
		if (!isFirstTimeSet) {
			mDelaySecs = 1000;
			// The first-launch flag is saved before the intro is scheduled, so even if that
			// message never runs the next start takes the later-launch branch.
			mSharePref.saveSettingsBoolean(SharedPreference.PREF_KEY_APP_IST_LAUNCH, true);
			mHandler.sendEmptyMessageDelayed(LAUNCH_ISTTIME, mDelaySecs);
		} else {
			mDelaySecs = 1000;
			Utils.mIstTime = false;
            /*if never called setup first time*/
			if (!isLangSetup) {
				mHandler.sendEmptyMessageDelayed(LANG_SETUP, mDelaySecs);
			} else {
				mHandler.sendEmptyMessageDelayed(LAUNCH_ACTIVITY, mDelaySecs);
			}

		}
	}

	public void launch() {
		 // Re-reads acceptance from preferences rather than trusting the value onResume read.
		 mIsAccepted =mSharePref.getSettingsBooleanDefault(SharedPreference.IS_TERMS_ACCEPTED, false);
		if (!mIsAccepted) {
			mAcceptLayout.setVisibility(View.VISIBLE);
			// The begin button only acts while terms are unaccepted; its tap stores acceptance,
			// hides the layout and continues to startLaunch.
			mLetsBegin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mSharePref.saveBoolean(SharedPreference.IS_TERMS_ACCEPTED, true);
					mAcceptLayout.setVisibility(View.GONE);
					startLaunch();
				}
			});
		} else {
			mAcceptLayout.setVisibility(View.GONE);
			startLaunch();
		}
	}


	@Override
	public void onBackPressed() {
		// Drops a pending setup or main-screen launch so leaving here does not reopen the app. The
		// first launch's intro still opens, as its flag is already saved.
		if (mState == STATE_IDLE) {
			mHandler.removeMessages(LAUNCH_ACTIVITY);
			mHandler.removeMessages(LANG_SETUP);
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (mTextToSpeech != null) {
			// Releases the speech engine created in onCreate; the null check covers a destroy
			// before it was created.
			mTextToSpeech.shutdown();
		}
		super.onDestroy();
	}


	private void startMainScreen() {
		final Intent mCall = new Intent(getApplicationContext(), SmartAnnouncerMainScreen.class);
		startActivity(mCall);
		finish();
	}

	private void startIstTime() {
		// Marking language setup done here, along with the first-launch flag saved in startLaunch,
		// sends the next start straight to the main screen.
		mSharePref.saveBoolean(SharedPreference.PREF_KEY_LANG_SETUP, true);
		final Intent mCall = new Intent(getApplicationContext(), AnnouncerAppIntro.class);
		mCall.putExtra("launch", true);
		startActivity(mCall);
		finish();
	}

	private void startLangSetup() {

		// Both branches clear the task before starting the next screen and mark language setup
		// done, so this branch is taken at most once while that flag stays saved.
		if (PermissionsHelper.areExplicitPermissionsRequired()) {

			final Intent mCall = new Intent(getApplicationContext(), PremissionReqActivity.class);
			mCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mCall);
			mSharePref.saveBoolean(SharedPreference.PREF_KEY_LANG_SETUP, true);
		} else {
			final Intent mCall = new Intent(getApplicationContext(), SmartAnnouncerMainScreen.class);
			mCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mCall);
			mSharePref.saveBoolean(SharedPreference.PREF_KEY_LANG_SETUP, true);
		}
		finish();
	}

	class IncomingHandlerCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {

				case LAUNCH_ACTIVITY:
					startMainScreen();
					break;

				case LAUNCH_ISTTIME:
					startIstTime();
					break;

				case LANG_SETUP:
					startLangSetup();
					break;
			}

			// Returning true reports every message as handled; codes other than the three are
			// ignored.
			return true;
		}
	}

	protected void showDialogDownload() {
		AlertDialog.Builder builder = null;
		// When Utils.sAndroidGB is set the builder is created without Utils.sDialogTheme.
		if (Utils.sAndroidGB) {
			builder = new AlertDialog.Builder(SplashScreen.this);
		} else {
			builder = new AlertDialog.Builder(SplashScreen.this, Utils.sDialogTheme);
		}
		// Not cancelable, so OK is the only way out, and it finishes the screen.
		builder.setCancelable(false);
		builder.setMessage(getResources().getString(R.string.notsupported));
		builder.setTitle(getString(R.string.help));
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	@Override
	public void onInit(int status) {
		// We need to check if the TTS has been init successfully!
		if (status == TextToSpeech.SUCCESS) {
			// The list is built from the ready engine before launch so it exists before any next
			// screen is scheduled.
			Utils.createList(getApplicationContext(), mTextToSpeech);
			launch();
		} else {
			showDialogDownload();
		}
	}
}
