/*
 * Shows an ad landing page in an in-app WebView, optionally over the lock screen, and on leaving
 * can launch a second destination passed in as an intent URI. onCreate picks either a bare
 * full-screen WebView or, when AdGlobalConfig returns a config, a layout with a 44dp top bar
 * holding back, close and refresh buttons above the page. Both paths then call configureWebView,
 * load the start URL and store the intent URI. Back presses walk the WebView history first, and
 * only at its start fire the intent URI and close. Closing goes through finishIfUnlocked, which,
 * while the keyguard is up, clears the show-when-locked flag and finishes 100 ms later through
 * messageHandler.
 */
package com.gartelin.ad.Activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gartelin.ad.utils.AdDebugLog;
import com.gartelin.ad.utils.AdGlobalConfig;
import com.gartelin.ad.utils.ContextUtils;
import com.gartelin.ad.utils.IdGenerator;

import java.net.URISyntaxException;

public class WebViewActivity extends Activity {
	/**
	 * Created in onCreate and set to null in onDestroy; goBackOrClose checks for that null before
	 * touching it.
	 */
	WebView webView;
	/**
	 * Read from the "webview_intent_uri" extra; when it is empty or absent, nothing extra is
	 * launched when the page is left.
	 */
	private String intentUri;

	/**
	 * Ids are generated once when the class loads and are shared by every instance. topNaviId must
	 * be set on the bar before the WebView's BELOW rule can refer to it.
	 */
	public static final int topNaviId = IdGenerator.generateViewId();
	public static final int topBackImgId = IdGenerator.generateViewId();
	public static final int refreshButtonId = IdGenerator.generateViewId();
	public static final int closeButtonId = IdGenerator.generateViewId();

	@TargetApi(5)
	@SuppressWarnings("deprecation")
	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, so it comes ahead of both layout branches.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Either extra equal to 1 lets the window show over the keyguard; a missing extra reads as
		// -1 and leaves the flag off.
		if (getIntent().getIntExtra("webview_ad_type", -1) == 1||getIntent().getIntExtra("webview_show_locked", -1) == 1){
			AdDebugLog.log("times", "----WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED");
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
		super.onCreate(savedInstanceState);
		AdDebugLog.log("times", "----mTopNaviId=" + topNaviId+"----mTopBackImgId"+topBackImgId);
		webView = new WebView(this);

		// A null config gives the bare WebView with no navigation bar, so only the back key and
		// page history lead out. Otherwise buildLayout repeats the same loading steps inside the
		// framed layout.
		if (AdGlobalConfig.getAdConfig(this) == null) {
			setContentView(webView);
			configureWebView();
			String adUrl = getIntent().getStringExtra("gartelin_url");
			if (!TextUtils.isEmpty(adUrl)) {
				// Any URL beginning with "http", https included, loads in place. Other schemes are
				// handed to another app and leave the WebView empty.
				if (adUrl.startsWith("http") || adUrl.startsWith("https")) {
					webView.loadUrl(adUrl);
				} else {
					openExternalUrl(adUrl);
				}
			}
			intentUri = getIntent().getStringExtra("webview_intent_uri");
		} else {

			buildLayout();
		}
	}

	/**
	 * Builds a RelativeLayout tree: a white top bar with three 44dp-wide tap areas and a 1px
	 * divider, and the WebView filling the space below it.
	 */
	private void buildLayout() {
		// 创建Layout
		RelativeLayout backLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		backLayout.setFitsSystemWindows(true);
		backLayout.setLayoutParams(relParams);

		RelativeLayout topNavi = new RelativeLayout(this);
		// applyDimension converts dp to pixels and the cast truncates, so 44dp becomes 88px at
		// density 2.0 and 66px at 1.5.
		RelativeLayout.LayoutParams topNaviParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics()));
		topNaviParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topNavi.setBackgroundColor(Color.WHITE);
		topNavi.setLayoutParams(topNaviParams);
		topNavi.setId(topNaviId);

		// 返回按钮
		RelativeLayout backButton = new RelativeLayout(this);
		RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics()), RelativeLayout.LayoutParams.FILL_PARENT);
		relLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		relLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backButton.setLayoutParams(relLayoutParams);
		backButton.setId(topBackImgId);
		// add back image in backButton
		ImageView backImageView = new ImageView(this);
		backImageView.setImageBitmap(AdGlobalConfig.loadBitmap(this, "icon_gartelin_back.png"));
		RelativeLayout.LayoutParams backImageViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		backImageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		backImageView.setLayoutParams(backImageViewParams);
		backButton.addView(backImageView);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdDebugLog.log("times", "-----backImage.setOnClickListener");
				goBackOrClose();
			}
		});

		// 刷新按钮
		RelativeLayout refreshButton = new RelativeLayout(this);
		RelativeLayout.LayoutParams refreshButtonParams = new RelativeLayout.LayoutParams(
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics()), RelativeLayout.LayoutParams.FILL_PARENT);
		refreshButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		refreshButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		refreshButton.setLayoutParams(refreshButtonParams);
		refreshButton.setId(refreshButtonId);
		ImageView refreshButtonImageView = new ImageView(this);
		refreshButtonImageView.setImageBitmap(AdGlobalConfig.loadBitmap(this, "icon_gartelin_refresh.png"));
		RelativeLayout.LayoutParams refreshButtonImageViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		refreshButtonImageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		refreshButtonImageView.setLayoutParams(refreshButtonImageViewParams);
		refreshButton.addView(refreshButtonImageView);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdDebugLog.log("times", "-----mBtnRefreshRL---OnClickListener");
				webView.reload();
			}
		});

		// 关闭按钮
		RelativeLayout closeButton = new RelativeLayout(this);
		RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics()), RelativeLayout.LayoutParams.FILL_PARENT);
		closeButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// 45dp places the close button just right of the 44dp back button with a 1dp gap. It has
		// no ALIGN rule, so it is measured from the bar's left edge.
		int leftMarginDp = 45;
		closeButtonParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftMarginDp, getResources().getDisplayMetrics());
		closeButton.setLayoutParams(closeButtonParams);
		closeButton.setId(closeButtonId);
		ImageView closeButtonImageView = new ImageView(this);
		closeButtonImageView.setImageBitmap(AdGlobalConfig.loadBitmap(this, "icon_gartelin_close.png"));
		RelativeLayout.LayoutParams closeButtonImageViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		closeButtonImageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		closeButtonImageView.setLayoutParams(closeButtonImageViewParams);
		closeButton.addView(closeButtonImageView);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("JavascriptInterface")
			@Override
			public void onClick(View v) {
				AdDebugLog.log("times", "-----mBtnCloseRL------setOnClickListener");
				// Unlike the back button, this skips the WebView history entirely, fires the
				// stored intent URI and then takes the keyguard-aware close path.
				finish();
				openIntentUri();
				finishActivity();
			}
		});

		// 分割线
		View divideView = new View(this);
		// Height 1 is in raw pixels, not dp, so the divider is one pixel thick on every density.
		RelativeLayout.LayoutParams divideViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 1);
		divideViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		divideView.setLayoutParams(divideViewParams);
		divideView.setBackgroundColor(Color.parseColor("#cccccc"));

		topNavi.addView(backButton);
		topNavi.addView(closeButton);
		topNavi.addView(divideView);
		topNavi.addView(refreshButton);

		RelativeLayout.LayoutParams wvRelLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		// Anchors the WebView under the bar by id. Without this rule the WebView, added after the
		// bar, would start at the top and cover it.
		wvRelLayoutParams.addRule(RelativeLayout.BELOW, topNaviId);

		backLayout.addView(topNavi);
		backLayout.addView(webView, wvRelLayoutParams);

		setContentView(backLayout);

		configureWebView();
		String adUrl = getIntent().getStringExtra("gartelin_url");
		if (!TextUtils.isEmpty(adUrl)) {
			if (adUrl.startsWith("http") || adUrl.startsWith("https")) {
				webView.loadUrl(adUrl);
			} else {
				openExternalUrl(adUrl);
			}
		}

		intentUri = getIntent().getStringExtra("webview_intent_uri");
	}

	 /**
	  * Sends the back key through the same history-first logic as the on-screen back button,
	  * instead of the default immediate finish.
	  */
	 public void onBackPressed() {
		 goBackOrClose();
	 }

	@Override
	protected void onDestroy() {
		// destroy releases the WebView's resources, and the reference is cleared afterwards so
		// later callers see null.
		webView.destroy();
		webView = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Forwarding the lifecycle lets the WebView pause and resume its own processing while the
		// activity is in the background.
		webView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		webView.onResume();
		super.onResume();
	}

	/**
	 * Steps back one page while history exists, and only at the first page launches the intent URI
	 * and closes. With pages A then B, the first press shows A and the second leaves.
	 */
	private void goBackOrClose() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			openIntentUri();
			finishActivity();
		}
	}

	/**
	 * Passing true skips the unconditional finish in finishIfUnlocked, so the keyguard check alone
	 * decides how to close.
	 */
	protected void finishActivity() {
		finishIfUnlocked(true);
	}

	/**
	 * With false, finish runs at once and the keyguard check below still runs afterwards.
	 */
	protected void finishIfUnlocked(boolean showingLocked) {
		if (!showingLocked) {
			finish();
		}
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		boolean keyguardLocked = keyguardManager.inKeyguardRestrictedInputMode();
		AdDebugLog.log("times", "finishWhenLocked showingLocked:" + keyguardLocked);
		// While the keyguard is locked, the show-when-locked flag is cleared first and finish is
		// sent as message 1 after 100 ms. This way the window stops showing over the lock screen
		// before the activity goes away.
		if (keyguardLocked) {
			// 锁屏时先取消锁屏显示，再延迟关闭
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			messageHandler.sendEmptyMessageDelayed(1, 100);
		} else {
			finish();
		}
	}

	/**
	 * Turns the stored intent URI into an Intent and starts it. Parse errors and a missing target
	 * app are printed and otherwise ignored, so the close that follows still proceeds.
	 */
	@SuppressWarnings("deprecation")
	private void openIntentUri() {
		if (TextUtils.isEmpty(intentUri)) {
			return;
		}
		try {
			Intent intent = Intent.parseUri(intentUri, 0);
			// Adding the BROWSABLE category, clearing the component and selector, and stripping
			// the URI-grant flags make the system resolve the target only from the intent's action
			// and data, as with a browser link. The target also gets no URI permissions from this
			// app.
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);
			intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
					| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
					| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
					| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
			startActivity(intent);
		} catch (URISyntaxException | ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	private void configureWebView() {
		WebSettings settings = webView.getSettings();
		// 设置UA
		StringBuilder ua = new StringBuilder(WebSettings.getDefaultUserAgent(this));
		// The user agent is the platform default plus a suffix built from the app's version name,
		// a fixed code, the channel and 0, for example "<default> Levect/2.1 (10085; store; 0)".
		ua.append(" Levect/").append(ContextUtils.getVersionName(this)).append(" (").append("10085").append("; ").append(ContextUtils.getChannel(this)).append("; ").append(0).append(")");
		settings.setUserAgentString(ua.toString());
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Cancelling aborts the load on any certificate error instead of continuing with
				// it.
				handler.cancel(); // 证书校验失败时不再继续加载
			}

			// Returning true for every URL keeps navigation under this code. Links starting with
			// "http" are loaded into the same WebView, and any other scheme goes to
			// openExternalUrl.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http") || url.startsWith("https")) {
					view.loadUrl(url);
				} else {
					// 非http链接交给外部应用处理
					openExternalUrl(url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}
		});

		settings.setAppCacheEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);  // 缓存
		// 1024*1024*10 = 10,485,760 bytes allowed for the application cache.
		settings.setAppCacheMaxSize(1024*1024*10);	//设置缓冲大小，10M

		settings.setAllowFileAccess(true);

		settings.setBuiltInZoomControls(false);

		settings.setDomStorageEnabled(true);

		settings.setDatabaseEnabled(true);

		settings.setUseWideViewPort(true);

		settings.setGeolocationEnabled(true);

		settings.setLoadWithOverviewMode(true);

		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		settings.setLoadsImagesAutomatically(true);

		// Third-party cookies are accepted for this WebView, so content embedded from other
		// domains can keep its cookies.
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptThirdPartyCookies(webView, true);

		// Downloads are not handled here; the URL is passed to whatever app handles ACTION_VIEW,
		// and a missing handler is printed and ignored.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				try {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Used for start URLs and links that do not begin with "http". Uri.parse does not throw on bad
	 * input, so only a missing handler app is caught.
	 */
	private void openExternalUrl(String adUrl) {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(adUrl);
			intent.setData(uri);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created during field initialisation, so its no-argument constructor binds it to the looper
	 * of the thread constructing the activity.
	 */
	private MessageHandler messageHandler = new MessageHandler();

	private final class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Only message 1, sent by finishIfUnlocked, is acted on; any other code is ignored.
			switch (msg.what) {
			case 1:
				finish();
				break;
			}
		}
	}
}
