/*
 * Shows a WebView in one of two modes chosen by the launch intent's action. The actions "east" and
 * "zodiac" add a toolbar and a faint background image, then load a fetch page built from the
 * "nick" and "color" extras. Any other action reads the "socnet" extra, picks a sign-in URL and
 * redirect URI, and loads the sign-in page. AuthWebViewClient checks each navigation against that
 * redirect URI: a redirect with a fragment is parsed for a token and user id, which are saved and
 * returned. A redirect with a code is handed to OkTokenTask on a new thread.
 */
package com.galnotec.vid_lite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebResourceRequest;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Locale;
import java.util.Set;

public class WebActivity extends AppCompatActivity {

	/**
	 * Assigned in onCreate before any page loads; parseTokenRedirect writes provider-prefixed id
	 * and token keys here.
	 */
	SharedPreferences prefs;
	private String authUrl;
	/**
	 * Set only in the sign-in branch, so in the two full-screen modes it stays null and
	 * isAuthRedirect always returns false.
	 */
	private String redirectUri;
	TextView connectText;
	String socNet;
	/**
	 * Prefix for the preference keys, e.g. "VK" gives "VK_id" and "VK_token"; stays null when
	 * socNet matches none of "vk", "ok" or "mm".
	 */
	String providerName;

	@Override
	public void onBackPressed () {
		// Builds a fresh intent, so only the "soc" extra reaches the caller; a null socNet is sent
		// as an empty string.
		Intent resultIntent = new Intent();
		resultIntent.putExtra("soc", socNet == null? "" : socNet );
		setResult(Activity.RESULT_CANCELED, resultIntent);
		super.onBackPressed();
		overridePendingTransition( R.anim.sample_anim_in, R. anim.sample_anim_out );
	}
	
    @SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// A null action falls into the sign-in mode, because fullScreen is then false.
		String mode = getIntent().getAction();
		boolean fullScreen = (mode == null ? false
				: mode.contentEquals("east") || mode.contentEquals("zodiac"));

		// requestWindowFeature must run before super.onCreate and setContentView add content to
		// the window.
		if (!fullScreen)
			requestWindowFeature(Window.FEATURE_NO_TITLE);

		DisplayMetrics mm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(mm);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Example: widthPixels 1800 at density 2.0 gives 900, which is at least 820, so density
		// becomes floor(2.0 * 820 / 420) = floor(3.90) = 3.0 and densityDpi becomes 480.
		int smallestWidth = (int) Math.ceil(mm.widthPixels / mm.density);

		// on wide screens, scale density up so the layout keeps a narrow look
		if (smallestWidth >= 820) {
			metrics.density = metrics.scaledDensity = (float) Math.floor(mm.density * 820f / 420);
			metrics.xdpi = metrics.ydpi = metrics.density * 160;
			metrics.densityDpi = (int) (metrics.density * 160);
			metrics.setTo(metrics);
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// A missing key or any value other than exactly "Light" selects the dark theme; the theme
		// is set before super.onCreate so the inflated views use it.
		boolean lightTheme = prefs.getString ("theme", "").contentEquals("Light");

		if (lightTheme)
			this.setTheme(R.style.AppCompatLight);
		else
			this.setTheme(R.style.AppCompatDark);
		
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.web);
        
        // Records a cancelled result with an empty "soc" up front, so leaving the screen before
        // sign-in completes reports a cancel.
        Intent resultIntent = getIntent();
		resultIntent.putExtra("soc", "");
		setResult(Activity.RESULT_CANCELED, resultIntent);

        WebView webview = findViewById(R.id.webView1);
        connectText = findViewById(R.id.textConnect);

		if (fullScreen) {
			RelativeLayout.LayoutParams paramsB;
			Drawable diagram = null;

			// The toolbar and the background image are added to the same RelativeLayout that holds
			// connectText.
			RelativeLayout group = (RelativeLayout)connectText.getParent();
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			Toolbar toolbar = (Toolbar)inflater.inflate(R.layout.toolbar, null);

			if (toolbar != null) {
				RelativeLayout.LayoutParams paramsT = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				paramsT.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				paramsT.setMargins(0, 0, 0, 0);

				toolbar.setLayoutParams(paramsT);
				group.addView(toolbar);
				toolbar.requestLayout();
				// The id is needed by the BELOW rule placed on the WebView's params further down.
				toolbar.setId(R.id.my_toolbar);
				setSupportActionBar(toolbar);

				ActionBar ab = getSupportActionBar();

				if (ab != null) {
					ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
					ab.setDisplayHomeAsUpEnabled(true);
					ab.setDisplayShowTitleEnabled(true);
					TypedValue arrowBack = new TypedValue();
					getTheme().resolveAttribute(R.attr.arrow_back, arrowBack, true);
					IconFactory mIconFactory = new IconFactory(this);
					// The icon is built from the "image" resource id extra (0 when absent) and the
					// "scolor" extra; the title comes from the "name" extra.
					ab.setIcon(mIconFactory.createColoredIcon(getIntent().getIntExtra("image", 0), true, getIntent().getStringExtra("scolor")));
					ab.setTitle(getIntent().getStringExtra("name"));
				}
			}

			// Transparent so the image inserted at index 0 behind the WebView shows through.
			webview.setBackgroundColor(Color.TRANSPARENT);
			paramsB = (RelativeLayout.LayoutParams) webview.getLayoutParams();
			paramsB.addRule(RelativeLayout.BELOW, R.id.my_toolbar);
			paramsB.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			paramsB.setMargins(0, 0, 0, 0);

			webview.setLayoutParams(paramsB);
			webview.requestLayout();

			ImageView imageView = new ImageView(this);

			// "east" uses the fixed diagram drawable and sends nick as "enim"; "zodiac" looks up a
			// drawable named nick plus "_b" (nick "leo" gives "leo_b") and sends nick as "sign".
			if (mode.contentEquals("east")) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					diagram = getResources().getDrawable(R.drawable.diagram, getTheme());
				else
					diagram = getResources().getDrawable(R.drawable.diagram);

				authUrl = "https://horoscope.example/zodiac_fetch.php?enim=" + (getIntent().getStringExtra("nick")) + "&color=" +
						getIntent().getStringExtra("color") + "&lang=" + Locale.getDefault().getLanguage();
			}
			else {
				String drawable = getIntent().getStringExtra("nick") + "_b";
				int id = getResources().getIdentifier(drawable, "drawable", getPackageName());

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					diagram = getResources().getDrawable(id, getTheme());
				else
					diagram = getResources().getDrawable(id);

				authUrl = "https://horoscope.example/zodiac_fetch.php?sign=" + (getIntent().getStringExtra("nick")) + "&color=" +
						getIntent().getStringExtra("color") + "&lang=" + Locale.getDefault().getLanguage();
			}

			// Tints the image gray and sets alpha 25 out of 255, about ten percent opacity.
			diagram.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
			diagram.setAlpha(25);

			// Reuses the WebView's params, so the image fills the same area below the toolbar;
			// index 0 draws it beneath every other child.
			imageView.setLayoutParams(paramsB);
			imageView.setImageDrawable(diagram);
			group.addView(imageView, 0);
		}
		else {
			// Each matching branch sets the label text, redirectUri and authUrl. "vk" and "mm" ask
			// for response_type=token, so the token returns in the URL fragment; "ok" asks for
			// response_type=code.
			socNet = getIntent().getStringExtra("socnet");
			resultIntent.putExtra("soc", socNet);

			setResult(Activity.RESULT_CANCELED, resultIntent);

			if (socNet.contentEquals("vk")) {
				providerName = "VK";
				connectText.setText(getString(R.string.str_Wall_vk) + "\n" + getString(R.string.str_connecting));
				redirectUri = "https://oauth.vk.com/blank.html";
				authUrl = "https://oauth.vk.com/authorize?client_id=YOUR_VK_CLIENT_ID&scope=friends,wall,messages,offline&redirect_uri=" +
						"https://oauth.vk.com/blank.html&display=page&v=5.27&response_type=token";
			}

			if (socNet.contentEquals("ok")) {
				providerName = "OK";
				connectText.setText(getString(R.string.str_OK) + "\n" + getString(R.string.str_connecting));
				redirectUri = "http://api.ok.ru/blank.html";
				authUrl = "https://connect.ok.ru/oauth/authorize?" +
						"scope=VALUABLE_ACCESS&client_id=YOUR_OK_CLIENT_ID&response_type=code&layout=m&redirect_uri=http://api.ok.ru/blank.html";
			}

			if (socNet.contentEquals("mm")) {
				providerName = "MM";
				connectText.setText(getString(R.string.str_MM) + "\n" + getString(R.string.str_connecting));
				redirectUri = "http://connect.mail.ru/oauth/success.html";
				authUrl = "https://connect.mail.ru/oauth/authorize?client_id=YOUR_MM_CLIENT_ID&response_type=token&redirect_uri=http://connect.mail.ru/oauth/success.html";
			}
		}

        webview.getSettings().setLoadsImagesAutomatically(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // The client is installed before loadUrl, so the very first navigation already passes
        // through it.
        webview.setWebViewClient(new AuthWebViewClient());

		WebStorage.getInstance().getOrigins(new AppCacheLogger(this));
        webview.loadUrl(authUrl);
    }
	
	/**
	 * Turns the token redirect into saved credentials and an activity result, then always
	 * finishes, even when no token was found.
	 */
	public void parseTokenRedirect(String url) {
		String token = "";
		String user_id = "";
		
		// Replacing '#' with '?' exposes fragment parameters to Uri:
		// "...blank.html#access_token=abc&user_id=42" yields token "abc" and user_id "42".
		url = url.replace("#", "?");
		Uri fullUri = Uri.parse(url);
		Set<String> args = fullUri.getQueryParameterNames();

		for (String arg : args) {
			switch (arg) {
				case "access_token":
					token = fullUri.getQueryParameter("access_token");
					break;
				case "user_id":
					user_id = fullUri.getQueryParameter("user_id");
					break;
				// This key also fills user_id; if it appears alongside user_id, whichever comes
				// later in iteration order wins. Absent keys leave the empty-string defaults.
				case "x_mailru_vid":
					user_id = fullUri.getQueryParameter("x_mailru_vid");
					break;
			}
		}

		if (token != null && user_id != null) {
			prefs.edit().putString(providerName + "_id", user_id).apply();
			prefs.edit().putString(providerName + "_token", token).apply();

			Intent resultIntent = new Intent();
			// The result keeps the launch action. Unless that action is "post", SocialChooser is
			// also started, with "from" set to "soc_" plus socNet.
			resultIntent.setAction(getIntent().getAction());
			resultIntent.putExtra("soc", socNet == null? "" : socNet);
			resultIntent.putExtra("token", token);
			resultIntent.putExtra("user_id", user_id);
			setResult(Activity.RESULT_OK, resultIntent);

			if (!getIntent().getAction().contentEquals("post")) {
				Intent intent = new Intent(getApplicationContext(), SocialChooser.class);
				intent.putExtra("token", token);
				intent.putExtra("user_id", user_id);
				intent.putExtra("from", "soc_" + (socNet));
				startActivity(intent);
			}
		}

		finish();
        overridePendingTransition( R.anim.sample_anim_in, R. anim.sample_anim_out );
	}

	/**
	 * Matches when the scheme is http or https and host (case-insensitive) and path equal the
	 * redirect URI's; query and fragment are ignored, and an http redirect URI also matches an
	 * https URL.
	 */
	private boolean isAuthRedirect(String url) {
		if (redirectUri == null || url == null)
			return false;

		Uri expected = Uri.parse(redirectUri);
		Uri actual = Uri.parse(url);
		String scheme = actual.getScheme();
		return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& expected.getHost().equalsIgnoreCase(actual.getHost())
				&& expected.getPath().equals(actual.getPath());
	}

	public void exchangeCode(String url) {
		Uri fullUri = Uri.parse(url);
		// OkTokenTask receives this activity and the parsed URI and runs off the UI thread.
		new Thread(new OkTokenTask(this, fullUri)).start();
	}

	private class AuthWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {

			// Pages whose URL holds "code=" are left hidden, with the connecting text still
			// showing; other pages fade in over one second.
			if (!url.contains("code=")) {
				Animation anim = new AlphaAnimation(0.0f, 1.0f);
				anim.setDuration(1000);

				view.startAnimation(anim);
				view.setVisibility(View.VISIBLE);

				connectText.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			String url = request.getUrl().toString();
			return shouldOverrideUrlLoading(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean authRedirect = isAuthRedirect(url);

			// A redirect with a fragment and no "error" is parsed; a redirect with "code=" stops
			// loading and is exchanged.
			if (authRedirect && url.contains("#") && !url.contains("error")) {
				parseTokenRedirect(url);
			}

			if (authRedirect && url.contains("code=")) {
				view.stopLoading();
				exchangeCode(url);
			}

			// This check applies to every URL, not only redirects. Returning false lets the
			// WebView keep loading in all cases.
			if (url.contains("error")) {
				Toast.makeText(getApplicationContext(), getString(R.string.str_NoDataLater), Toast.LENGTH_SHORT).show();
			}
			return false;
		}
	}

    @Override
    protected void onDestroy() {
      super.onDestroy();
      ((WebView)findViewById(R.id.webView1)).setWebViewClient(null);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The toolbar's up arrow behaves like back and returns the same cancelled result.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return false;
	}
}
