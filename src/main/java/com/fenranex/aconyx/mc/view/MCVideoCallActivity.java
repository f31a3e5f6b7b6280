/*
 * Shows the remote video of the current SIP call in a full-screen view built in code, with a
 * bottom button that closes the screen. onCreate registers its VideoDisplay with MCFSip and stores
 * itself in a static field, which lets actionEndVideo close it from elsewhere. onDestroy undoes
 * both only if this instance is still the stored one.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.beldanix.amsip.VideoDisplay;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mcf.sip.MCFSip;

/**
 * Full-screen remote video of the current SIP call. Its button goes back to the call controls;
 * the screen closes when the call or its video ends.
 */
public class MCVideoCallActivity extends AppCompatActivity {

	private static MCVideoCallActivity sInstance;

	public static void actionVideoCall(Context context) {
		Intent intent = new Intent(context, MCVideoCallActivity.class);
		// NEW_TASK lets a non-activity context start the screen, and SINGLE_TOP keeps a second
		// start from stacking another copy when one is already on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	public static void actionEndVideo() {
		if (sInstance != null) {
			sInstance.finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		sInstance = this;
		FrameLayout root = new FrameLayout(this);
		VideoDisplay videoDisplay = new VideoDisplay(this);
		root.addView(videoDisplay);
		Button back = new Button(this);
		back.setText(R.string.lbl_call_controls);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(back, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(root);
		MCFSip.setVideoDisplay(videoDisplay);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer instance may already have replaced sInstance, and clearing only for the current
		// one keeps that newer display registered with MCFSip.
		if (sInstance == this) {
			sInstance = null;
			MCFSip.setVideoDisplay(null);
		}
	}
}
