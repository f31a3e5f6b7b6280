/*
 * Shows the domain entry screen used to configure the app. On every start it checks whether the
 * device can run the app and, if not, shows an alert whose OK button finishes the activity.
 * Entering a domain, by button or Enter key, starts a background task that requests the domain's
 * options from a primary configuration endpoint and, if that fails, from a fallback endpoint. The
 * task and the fragment share mConfigAdapter, mConfigOptions and mConfigDialog: the task fills the
 * first two off the UI thread and dismisses the dialog afterwards. A non-empty result configures
 * MCController, finishes the activity and opens the authentication screen, while errors and empty
 * results show toasts.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomDialog;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.MCAuthenticate;
import com.fenranex.aconyx.mc.view.helper.MCConfigAdapter;
import com.fenranex.aconyx.mc.view.helper.MCConfigDataHolder;
import com.fenranex.aconyx.mcf.configuration.ConfigurationAdapter;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ConfigFragment extends Fragment {
	
	/**
	 * These are the result codes of checkDeviceCompatibility. A return of 0 matches none of them
	 * and falls to the default branch of the switch in initViews.
	 */
	private static final int COMPATIBLE = 1;
	private static final int SIP_NOT_SUPPORTED = 2;
	private static final int GOOGLE_ACCOUNT_MISSING = 3;
	private static final int SD_CARD_NOT_AVAILABLE = 4;
	private static final int SD_SPACE_NOT_AVAILABLE = 5;
	private static final int GCM_NOT_SUPPORTED = 6;
	
	/**
	 * Bytes in one megabyte, used by isSpaceOnSDCard to turn free storage into megabytes.
	 */
	public static final long SIZE_MB = 1024 * 1024;

	private Button mBtnConfigure;
	private EditText mEdtConfigDomain;
	/** Holds the names and details of the Configuration view */
	protected MCConfigDataHolder mListDataHolder;
	/** List that holds the details of the Configuration items */
	protected ArrayList<MCConfigDataHolder> mConfifurationListData;
	/** List view that displays the Configuration items */
	protected ListView mConfigurationList;
	/**
	 * List adapter that stuffs the data to the list and handles the Touch
	 * handling
	 */
	protected MCConfigAdapter mConfigurationListAdapter;
	/**
	 * Dialog that will be shown when downloading Configuration properties from
	 * the given url
	 */
	private MCCustomProgressDialog mConfigDialog;
	private LinearLayout mMoreLayout;
	private boolean mIsStatusAvailable;
	/**
	 * Set by getConfigurations on the task's worker thread and returned by doInBackground.
	 * onPostExecute reads its outer keys as categories, each mapping option names to values.
	 */
	private HashMap<String, HashMap<String, String>> mConfigOptions = null;
	private ConfigurationAdapter mConfigAdapter = null;
	private Activity actContext;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.confuguration_screen,
				container, false);
	}
	
	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		actContext = activity;
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
		// mIsStatusAvailable changes only when the extra is present; otherwise it keeps its
		// previous value, which starts as false.
		if (actContext.getIntent().hasExtra("status_available")) {
			
			mIsStatusAvailable = actContext.getIntent().getBooleanExtra(
					"status_available", false);
		}
		// Because initViews runs on every start, the compatibility check and any alert it raises
		// repeat each time the fragment starts.
		initViews();
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
	}

	private void initViews() {
		
		
		mEdtConfigDomain = (EditText) actContext
				.findViewById(R.id.configure_domain_value);
		mEdtConfigDomain.requestFocus();
		mBtnConfigure = (Button) actContext.findViewById(R.id.configureBtn);
		mBtnConfigure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				MCUtil.performClickVibrate();
				registerDomain();
			}
		});
		
		mEdtConfigDomain.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				if (event.getAction() == KeyEvent.ACTION_UP) {
					
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						
						registerDomain();
						return true;
					}
				}
				return false;
			}
		});
		
		mConfigAdapter = ConfigurationAdapter.getInstance(
				actContext.getBaseContext(),
				"https://primary-config.example/commonprov/Device");
		
		// COMPATIBLE and GCM_NOT_SUPPORTED both let setup continue. Every other code shows an
		// alert, naming the UNIFY app in UNIFY or mixed mode and the MC app otherwise.
		int compatibility = checkDeviceCompatibility();
		switch (compatibility) {
		case COMPATIBLE:
		case GCM_NOT_SUPPORTED:
			break;
		case SIP_NOT_SUPPORTED:
			if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY || MobileCare.isMCUnifyMixed()) {
				showAlertDialog(actContext.getString(R.string.sip_not_supported_error,
						actContext.getString(R.string.unify_app_name)));
			}
			else {
				showAlertDialog(actContext.getString(R.string.sip_not_supported_error,
						actContext.getString(R.string.mc_app_name)));
			}
			break;
		case GOOGLE_ACCOUNT_MISSING:
			showAlertDialog(actContext.getString(R.string.google_account_missing_error));
			break;
		case SD_CARD_NOT_AVAILABLE:
			showAlertDialog(actContext.getString(R.string.sd_card_missing_error));
			break;
		case SD_SPACE_NOT_AVAILABLE:
			showAlertDialog(actContext.getString(R.string.sd_card_space_error));
			break;
		default:
			if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY || MobileCare.isMCUnifyMixed()) {
				showAlertDialog(actContext.getString(R.string.device_not_supported_error,
						actContext.getString(R.string.unify_app_name)));
			}
			else {
				showAlertDialog(actContext.getString(R.string.device_not_supported_error,
						actContext.getString(R.string.mc_app_name)));
			}
			break;
		}
	}
	
	private void registerDomain() {
		
		// Trimmed, so a domain made only of spaces counts as empty and shows the empty-domain
		// toast instead of starting a fetch.
		String configurationDomain = mEdtConfigDomain.getText().toString()
				.trim();
		
		if (configurationDomain.length() > 0) {
			
			// The domain goes to the constructor rather than to execute, so doInBackground does
			// not read its params.
			new ConfigurationAsyncTask(configurationDomain)
			.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else {
			
			Toast.makeText(actContext,
					getString(R.string.empty_domain_message),
					Toast.LENGTH_LONG).show();
		}
	}
	
	private int checkDeviceCompatibility() {
		// tablets running app version 1.7.5 are reported as not supported
		if (MobileCare.sIsTablet
				&& getString(R.string.app_version)
				.startsWith("1.7.5")) {
			return 0;
		}
		// Checks run in order and the first failure decides the code. For example, a device with
		// no mounted storage and no free space reports SD_CARD_NOT_AVAILABLE.
		if (!isGoogleAccountConfigured()) {
			
			return GOOGLE_ACCOUNT_MISSING;
		}
		else if (!isSDCardPresent()) {
			
			return SD_CARD_NOT_AVAILABLE;
		}
		else if (!isSpaceOnSDCard()) {
			
			return SD_SPACE_NOT_AVAILABLE;
		}
		else if (!isGCMSupported()) {
			
			return GCM_NOT_SUPPORTED;
		}
		return COMPATIBLE;
	}
	
	private boolean isGCMSupported() {
		
		return true;
	}
	
	private boolean isGoogleAccountConfigured() {
		
		// Google accounts are looked up only below Ice Cream Sandwich; on newer versions this
		// check passes without any lookup.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	        Account[] accounts = AccountManager.get(
	        		actContext.getApplicationContext()).getAccountsByType("com.google");
	        if (accounts != null && accounts.length > 0) {
	            
	        	return true;
	        }
	        return false;
		}
		return true;
	}
	
	private boolean isSDCardPresent() {
		
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
	
	private boolean isSpaceOnSDCard() {
		
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Both factors are cast to double before multiplying, so a large product cannot overflow
		// int. For example, 10,000 free blocks of 4,096 bytes give 40,960,000 bytes, about 39.06
		// MB, which passes the 20 MB minimum.
		double sdAvailSize = (double)stat.getAvailableBlocks()
		                   * (double)stat.getBlockSize();
		double megAvailable = sdAvailSize / SIZE_MB ;
		if (megAvailable < 20) {
			
			return false;
		}
		return true;
	}
	
	private void showAlertDialog(String msg) {
		
		final MCCustomDialog alertDialog;
		if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY || MobileCare.isMCUnifyMixed()) {
			alertDialog = new MCCustomDialog(actContext,
					MCCustomDialog.ALERT_DIALOG, false, 
					actContext.getString(R.string.unify_app_name), msg);
		} else {
			alertDialog = new MCCustomDialog(actContext,
					MCCustomDialog.ALERT_DIALOG, false,
					actContext.getString(R.string.mc_app_name), msg);
		}
		alertDialog.setConfirmationText(R.string.ok);
		// Confirming any of these alerts both dismisses it and finishes the activity, so a failed
		// device check closes the configuration screen.
		alertDialog.setOnConfirmationListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				MCUtil.performClickVibrate();
				alertDialog.dismiss();
				actContext.finish();
			}
		});
		
		// Showing the dialog through runOnUiThread makes the call work even if it is made off the
		// main thread.
		actContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				alertDialog.show();
			}
		});
	}
	
	public class ConfigurationAsyncTask extends
	AsyncTask<String, Void, HashMap<String, HashMap<String, String>>> {
		
		String configurationDomain = null;
		/**
		 * These are written by getConfigurations on the worker thread and read in onPostExecute.
		 * errorCode stays 0 for an IOException, which selects the generic error message.
		 */
		int errorCode = 0;
		String errorMessage = null;
		
		public ConfigurationAsyncTask(String configurationDomain) {
			this.configurationDomain = configurationDomain;
		}
		
		/*
		 * @return true if the operation was successful, false if any error
		 * occurred
		 */
		private boolean getConfigurations(String url) {
			
			boolean status = false;
			
			/*
			 * if successful, this Http request will return the Configuration
			 * details in the form of a HashMap
			 */
			try {
				// Each attempt replaces the shared adapter with one for the URL being tried.
				// mConfigOptions is set from this domain's server response only if no exception is
				// thrown.
				mConfigAdapter = ConfigurationAdapter.getInstance(MobileCare.app, url);
				mConfigOptions = mConfigAdapter
						.getConfigOptionsFromServer(configurationDomain);
				status = true;
				// A success resets both error fields, so a failed primary attempt followed by a
				// successful fallback reports no error.
				errorCode = 0;
				errorMessage = null;
				status = true;
				
			} catch (NetworkException e) {
				
				errorCode = e.getErrorCode();
				errorMessage = e.getMessage();
				LogAdapter.trace("NetworkException in config loading", e);
			} catch (IOException e) {
				
				errorMessage = e.getMessage();
				LogAdapter.trace("IOException in config loading", e);
			}
			if (!status) {

				// The adapter instance is cleared after a failed attempt as well as before the
				// first one in doInBackground.
				ConfigurationAdapter.clearInstance();
			}
			return status;
		}
		
		@Override
		protected HashMap<String, HashMap<String, String>> doInBackground(
				String... params) {
			
			ConfigurationAdapter.clearInstance();
			if (!getConfigurations("https://primary-config.example/commonprov/Device")) {
				
				LogAdapter.debug("Could not fetch config from - https://primary-config.example/commonprov/Device");
				LogAdapter.debug("Now fetching config from - https://fallback-config.example/commonprov/Device");
				// The fallback's outcome is not checked here: if it also fails, errorMessage stays
				// set and onPostExecute shows the error toast.
				getConfigurations("https://fallback-config.example/commonprov/Device");
			}
			return mConfigOptions;
		}
		
		@SuppressWarnings("null")
		@Override
		protected void onPostExecute(HashMap<String, HashMap<String, String>> result) {
			
			super.onPostExecute(result);
			// Errors are handled before the result is examined. An errorCode above 0 comes from a
			// NetworkException and is shown with its message; otherwise only the generic error
			// text is added.
			if (errorMessage != null) {
				
				if (errorCode > 0) {
					
					Toast.makeText(actContext,
							actContext.getString(R.string.config_fetch_error) + "\n"
							+ actContext.getString(R.string.errorCode) + " " + errorCode
							+ actContext.getString(R.string.reason) + errorMessage,
							Toast.LENGTH_LONG).show();
				}
				else {
					
					Toast.makeText(actContext,
							actContext.getString(R.string.config_fetch_error) + " "
							+ getString(R.string.global_err),
							Toast.LENGTH_LONG).show();
				}
				if (mConfigDialog != null && mConfigDialog.isShowing()) {
					
					mConfigDialog.dismiss();
				}
				return;
			}
			
			else {
				
				if (mConfigDialog != null && mConfigDialog.isShowing()) {
					
					mConfigDialog.dismiss();
				}
				// A null result with no recorded error still shows the fetch-error toast and stops
				// before any configuration.
				if (result == null) {
					
					Toast.makeText(actContext,
							actContext.getString(
									R.string.config_fetch_error),
							Toast.LENGTH_LONG).show();
					return;
				}
				/**
				 * After downloading configuration from server does the
				 * following * checking, if the key length is greater than 0 ,
				 * then the configuration downloading is success, application
				 * proceeds. * else display the toast message "Invalid domain
				 * name". * **/
				if (result.size() > 0) {

					// Only the first category the iterator yields is passed to MCController; any
					// other categories in the map are not used.
					Iterator<String> iterator = result.keySet().iterator();
					if (iterator.hasNext()) {

						String category = iterator.next();
						MCController.getInstance().configure(result.get(category));
					}
					Toast.makeText(
							actContext,
							actContext.getString(
									R.string.service_configure_success),
							Toast.LENGTH_LONG).show();
					MCUtil.hideKeyboard(actContext, mEdtConfigDomain);
					actContext.finish();
					MCAuthenticate.actionMCAuthenticate(actContext,
							getClass().getName());
				} else {
					
					// An empty map is treated as an unknown domain, and the message names the app
					// that matches the current mode.
					if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY || MobileCare.isMCUnifyMixed()) {
						Toast.makeText(
								actContext,
								actContext.getString(
										R.string.invalid_domain_message,
										actContext.getString(R.string.unify_app_name)),
								Toast.LENGTH_LONG).show();
					} 
					else {
						Toast.makeText(
								actContext,
								actContext.getString(
										R.string.invalid_domain_message,
										actContext.getString(R.string.mc_app_name)),
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			// If a progress dialog is already showing, a second task reuses it rather than opening
			// another one.
			if (mConfigDialog != null && mConfigDialog.isShowing()) {
				
				return;
			}
			
			mConfigDialog = new MCCustomProgressDialog(
					actContext, false,
					actContext.getString(R.string.configuration_progress));
			mConfigDialog.show();
		}
	}
}
