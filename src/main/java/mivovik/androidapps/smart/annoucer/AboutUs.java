/*
 * Shows the about screen: a fixed version label, a layout coloured with the shared action-bar
 * colour, and follow icons whose taps are dispatched in onClick. The toolbar home button closes
 * the screen.
 */
package mivovik.androidapps.smart.annoucer;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.helper.LocaleHelper;

public class AboutUs extends AppCompatActivity implements View.OnClickListener {
	private ImageView mFbFollow,mTwFollow,mYoFollow,mGpFollow;
	private Toolbar mToolbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.versioninfolayout);
		
		//set action bar color
		LinearLayout mLay = findViewById(R.id.lin_lay);
		// Takes whatever colour Utils.sActionBarColor holds when the screen is created.
		mLay.setBackgroundColor(Utils.sActionBarColor);

		TextView mVers = findViewById(R.id.versioninfo);
		// Hard-coded text, not read from the package info.
		mVers.setText("Ver 5.0.0");
		
		mFbFollow = findViewById(R.id.face_fo);
		mTwFollow = findViewById(R.id.twit_fo);
		mYoFollow = findViewById(R.id.yout_fo);
		mGpFollow = findViewById(R.id.gplus_fo);
		mFbFollow.setOnClickListener(this);
		mTwFollow.setOnClickListener(this);
		mYoFollow.setOnClickListener(this);
		mGpFollow.setOnClickListener(this);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// The persisted app language applies; "en" is the default when none was chosen.
		super.attachBaseContext(LocaleHelper.onAttach(newBase, "en"));
	}
	
    @Override
	public void onClick(View v) {
		// Views are matched by identity against the fields assigned in onCreate.
		if(v==mFbFollow) {
			openFacebookApp();
		}
		else if(v==mTwFollow) {
			openTwitterApp();	
		}
		else if(v==mYoFollow) {
			watchYoutubeVideo();	
		}
	}
	
	private void openFacebookApp() {
	}
	
	private void openTwitterApp() {
	}

	public void openGPlus(String type) {
	}

	public void watchYoutubeVideo() {
	}


    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Home just finishes this activity and returns to whatever started it. Other items go to
        // the default handling.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
		return super.onOptionsItemSelected(item);
	}
}
