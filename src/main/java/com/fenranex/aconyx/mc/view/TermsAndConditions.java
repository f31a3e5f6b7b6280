/*
 * Shows the user agreement screen. Accept finishes the activity with
 * AuthenticateFragment.REQUEST_CODE_AGREE as its result. Tapping the link swaps the signature
 * texts for a WebView that loads the controller's agreement URL. Back closes that WebView first
 * and only leaves the screen on a second press.
 */
package com.fenranex.aconyx.mc.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.fragments.AuthenticateFragment;

public class TermsAndConditions extends Activity implements View.OnClickListener {

	private Button acceptButton;
	private WebView webView;
	private TextView link;
	/**
	 * The URL is read once, when the activity object is built. A null or blank value makes the
	 * link show a toast instead of the page.
	 */
	private final String TERMS_URL = MCController.getInstance().getAgreementUrl();
	private TextView electronicSignatureAgreement, electronicSignature;
	private boolean webViewShown = false;

	/**
	 * Every link clicked inside the agreement page is loaded in the same WebView instead of
	 * leaving the app.
	 */
	private class MyBrowser extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_and_conditions);
		initViews();
		acceptButton.setOnClickListener(this);
		link.setOnClickListener(this);
		// Enable javascript and automatic image loading
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		webView.setWebViewClient(new MyBrowser());

	}

	private void initViews() {

		acceptButton = (Button) findViewById(R.id.accept_button);
		link = (TextView) findViewById(R.id.link);
		electronicSignatureAgreement = (TextView) findViewById(R.id.electronic_signature_agreement);
		electronicSignature = (TextView) findViewById(R.id.electronic_signature);
		webView = (WebView) findViewById(R.id.webview_user_agreement);
	}

	@Override
	public void onClick(View v) {
		MCUtil.performClickVibrate();
		switch (v.getId()) {

		case R.id.accept_button:
			// The agree constant is passed as the result code, so the caller compares the result
			// code against it.
			setResult(AuthenticateFragment.REQUEST_CODE_AGREE);
			finish();	
			break;
		case R.id.link:
			// Trimming makes a URL of only whitespace count as missing.
			if (TERMS_URL != null && TERMS_URL.trim().length() != 0) {
				webView.setVisibility(View.VISIBLE);
				// INVISIBLE keeps the link's space in the layout, while the two signature texts
				// are removed with GONE.
				link.setVisibility(View.INVISIBLE);
				electronicSignatureAgreement.setVisibility(View.GONE);
				electronicSignature.setVisibility(View.GONE);
				webView.loadUrl(TERMS_URL);
				// This flag lets onBackPressed undo exactly these visibility changes.
				webViewShown = true;
			} else
				Toast.makeText(this, R.string.agreement_not_available_on_server,
						Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// When the page is showing, back restores the four views and keeps the activity open;
		// otherwise it falls through to the normal back behaviour.
		if(webViewShown) {
			webView.setVisibility(View.GONE);
			link.setVisibility(View.VISIBLE);
			electronicSignatureAgreement.setVisibility(View.VISIBLE);
			electronicSignature.setVisibility(View.VISIBLE);
			webViewShown = false;
		} else {
			super.onBackPressed();
		}
	}
}
