package com.calrevan.about;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calrevan.R;
import com.calrevan.SplashActivity;
import com.calrevan.authentication.Authenticator;
import com.calrevan.config.Config;

/**
 * About tab: the application name and version, its links, and sign out
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_view);

		((TextView) findViewById(R.id.textView1)).setText(getString(R.string.app_name) + " " + SplashActivity.appVersion);
		setLink(R.id.about_btn, R.string.url_about);
		setLink(R.id.term_of_use_btn, R.string.url_terms_of_use);
		setLink(R.id.privacy_btn, R.string.url_privacy_policy);

		findViewById(R.id.buttonSignOut).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Authenticator.getInstance().logout();
				// the code and photo that My code cached belong to the account signed out
				deleteFile(Config.MY_CODE_FILE_NAME);
				for (String ext : Config.IMG_EXT_ARRAY) {
					deleteFile(Config.PROFILE_IMAGE + ext);
				}
				startActivity(new Intent(AboutActivity.this, LoginActivity.class));
				// closes the tabs that hold this screen
				(getParent() != null ? getParent() : AboutActivity.this).finish();
			}
		});
	}

	private void setLink(int buttonId, final int urlId) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(urlId))));
			}
		});
	}
}
