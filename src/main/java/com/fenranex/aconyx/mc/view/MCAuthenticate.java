package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.view.tablet.MCTAuthenticateContainer;

/**
 * The login screen: phones start this one, tablets MCTAuthenticateContainer, whose screen it shows
 * (AuthenticateFragment). The extras read by AuthenticateFragment choose auto-login or the
 * after-logout state.
 */
public class MCAuthenticate extends MCTAuthenticateContainer {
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
}
