/*
 * Signs in through the Facebook SDK's LoginManager, then either shows a share dialog or returns
 * the token to the caller. onCreate registers the login callback on a shared CallbackManager, then
 * starts login when there is no current token, or calls handleLoggedIn directly. The same
 * CallbackManager also receives share callbacks, and onActivityResult must forward to it for the
 * SDK to deliver either result. handleLoggedIn branches on the "do" extra.
 */
package com.galnotec.vid_lite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class WebActivity_FB extends FragmentActivity {

	protected int answerMode = 1;
	protected boolean pendingShare = false;
	private SharedPreferences prefs;
	Context appContext;
	String pendingAction = null;
	/**
	 * Created in onCreate before either callback is registered on it.
	 */
	CallbackManager callbackManager;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);	
	}
			
	@Override
	public void onBackPressed() {
		// Reuses the launch intent as the result, tagged with "soc" set to "fb".
		Intent backIntent = getIntent();	
		backIntent.putExtra("soc", "fb");
		setResult(Activity.RESULT_CANCELED, backIntent);
		super.onBackPressed();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {  
    	requestWindowFeature(Window.FEATURE_NO_TITLE);  
    	super.onCreate(savedInstanceState);
    	
    	appContext = getApplicationContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		callbackManager = CallbackManager.Factory.create();
		
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookLoginCallback(this));
			
		// Read from the "answer" preference, defaulting to 1.
		answerMode = prefs.getInt("answer", 1);

		if (AccessToken.getCurrentAccessToken() == null)
			LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("user_birthday", "user_friends", "public_profile"));
		else
			handleLoggedIn();	
    }

    /**
     * Acts only while the current token is active; otherwise it returns without changing the
     * result or closing the screen.
     */
    final void handleLoggedIn() {
		String method = getIntent().getStringExtra("do");

    	if (AccessToken.isCurrentAccessTokenActive()) {
			if (method != null && method.contentEquals("post")) {
				List<String> langs = Arrays.asList("ru", "en", "es", "de");
				// Takes the first two characters of the locale string: "de_DE" gives "de", while
				// "pt_BR" gives "pt", which is not listed and falls back to "en".
				String language = Locale.getDefault().toString().substring(0, 2); // 2 symbols only
				language = langs.contains(language) ? language : "en";

				FacebookDialogBase<ShareContent, Sharer.Result> shareDialog = new ShareDialog(this);
				ShareLinkContent content = new ShareLinkContent.Builder()
						.setContentUrl(Uri.parse("https://app.horoscope.example/ru/?page=download&locale=" + language)).build();

				// When the dialog cannot show this content, nothing is shown and no event is
				// logged.
				if (shareDialog.canShow(content)) {
					shareDialog.registerCallback(callbackManager, new FacebookShareCallback(this));
					shareDialog.show(content);
					new StatsTracker(this).logEventWithParams("fb_event", "post", "show_dialog", null);
				}
			}
			else {
				// Uses the same "<provider>_id" and "<provider>_token" key pattern as the other
				// sign-in screen.
				prefs.edit().putString("FB_id", AccessToken.getCurrentAccessToken().getUserId()).apply();
				prefs.edit().putString("FB_token", AccessToken.getCurrentAccessToken().getToken()).apply();

				Intent actIntent = getIntent();
				actIntent.putExtra("soc", "fb");
				actIntent.putExtra("user_id", AccessToken.getCurrentAccessToken().getUserId());
				actIntent.putExtra("token", AccessToken.getCurrentAccessToken().getToken());
				setResult(Activity.RESULT_OK, actIntent);

				Intent intent = new Intent(getApplicationContext(), SocialChooser.class);
				intent.putExtra("token", AccessToken.getCurrentAccessToken().getToken());
				intent.putExtra("user_id", AccessToken.getCurrentAccessToken().getUserId());
				intent.putExtra("from", "soc_fb");
				startActivity(intent);
				// Finishes right after starting SocialChooser, so back from there skips this
				// screen.
				finish();
				overridePendingTransition(R.anim.sample_anim_in, R.anim.sample_anim_out);
			}
		}
	}

    @Override
    public void onResume() {  
    	super.onResume();
    }  
    
    @Override 
    public void onDestroy() {  
    	super.onDestroy();  
    }
    
    @Override 
    public void onPause() {  
    	super.onPause();  
    }

    @Override 
    public void onSaveInstanceState(Bundle outState) {  
    	super.onSaveInstanceState(outState);  
    }
}
