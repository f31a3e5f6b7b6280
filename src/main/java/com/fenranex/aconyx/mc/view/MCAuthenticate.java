package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.fragments.AuthenticateFragment;
import com.fenranex.aconyx.mc.view.helper.BaseActivity;
import com.fenranex.aconyx.mc.view.tablet.MCTAuthenticateContainer;

/**
 * The login screen: hosts AuthenticateFragment on phones; tablets get MCTAuthenticateContainer.
 * The extras read by AuthenticateFragment choose auto-login or the after-logout state.
 */
public class MCAuthenticate extends BaseActivity {
	/** True from the start of the login screen until a login succeeds. */
	public static boolean authenticating = false;

	public static void actionMCAuthenticate(Context context, String reqURL) {
		context.startActivity(createIntent(context));
	}

	/** Logs in again with the saved credentials. */
	public static void actionMCAutoLogin(Context context) {
		Intent intent = createIntent(context);
		intent.putExtra("isConfigured", true);
		context.startActivity(intent);
	}

	/** Opens the login screen on an empty back stack after a logout, keeping the last user id. */
	public static void actionMCLogout(Context context, boolean isLoggedOut, String userName) {
		Intent intent = createIntent(context);
		intent.putExtra("logout_status", isLoggedOut);
		intent.putExtra("user_name", userName);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

	/** Opens the login screen on an empty back stack after the server ended the session. */
	public static void actionSessionTimeout(Context context) {
		Intent intent = createIntent(context);
		intent.putExtra("sessionTimeout", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

	private static Intent createIntent(Context context) {
		authenticating = true;
		return new Intent(context, MobileCare.sIsTablet ? MCTAuthenticateContainer.class : MCAuthenticate.class);
	}

	@Override
	public void onBackPressed() {
		// Sign-in cannot be skipped by going back.
		MCUtil.launchDeviceHomeScreen(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.signin_container);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (MobileCare.getAppMode() == 1 || MobileCare.isMCUnifyMixed()) {
			toolbar.setTitle(R.string.unify_app_name);
		} else {
			toolbar.setTitle(R.string.mc_app_name);
		}
		// A long press on the toolbar opens the app configuration screen.
		toolbar.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				finish();
				MCConfigApp.actionMCConfigApp(MCAuthenticate.this, getClass().getName(), false);
				return true;
			}
		});

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.frag_signin_screen, new AuthenticateFragment());
		transaction.commit();
	}
}
