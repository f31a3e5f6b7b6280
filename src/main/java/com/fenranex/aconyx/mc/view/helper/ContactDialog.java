/*
 * Shows a top-aligned popup listing users from a server search. It first lists users found by
 * patient id, then users matching text typed in the search box. Each search runs on a new thread
 * through showClinicians, which stores the result in a field and posts message 1 (patient search)
 * or 4 (text search) to mHandler. The handler writes presence to local storage and installs a new
 * MCUserTabAdapter that carries the patient and report details. show() must run before the other
 * members are used, because it builds the popup and finds its views. latestSearchText lets a text
 * search drop its result when newer text has been typed.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.AddressbookException;
import com.fenranex.aconyx.mcf.addressbook.AddressbookSearchFilter;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * This class shows a popup to search and select clinicians
 *
 *
 */
public class ContactDialog extends Dialog implements View.OnClickListener {

	private Activity actContext;

	/** The clinician list. */
	private ArrayList<Address> clinicianList;

	/** The search clinician list. */
	private ArrayList<Address> searchClinicianList;

	/** The clinician selection poup. */
	private Dialog clinicianSelectionPoup;

	/** The btn close. */
	private TextView btnClose;

	/** The clinician list view. */
	private ListView clinicianListView;

	/** The user avtar downloader. */
	private UserAvtarDownloader userAvtarDownloader;

	/** The user box. */
	private EditText userBox;

	/**
	 * These patient and report details are passed unchanged to every MCUserTabAdapter built in
	 * mHandler.
	 */
	private String patientId;
	private String patientMRN;
	private String patientName;
	private String reportId;
	private String reportName;
	private String orderType;
	private String orderNumber;
	private String labReportId;

	private Button btnClearSearchText;

	private RelativeLayout clearSearchTextLayout;


	private Toast msgToast;

	/** The most recent search text typed in the box, or null once the box is cleared. */
	private volatile String latestSearchText;

	/** The handler to update UI component. */
	private final Handler mHandler = new Handler() {
		// The handler is bound to the looper of the thread that constructs the dialog, so results
		// from the search threads are applied to views on that thread.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Patient-id results; a null or empty result leaves the adapter already installed in
			// place.
			case 1:
				if (null != clinicianList && !clinicianList.isEmpty()) {
						refreshDBContacts(clinicianList);
						MCUserTabAdapter adapter = new MCUserTabAdapter(
								actContext, clinicianList,
								clinicianSelectionPoup, true, patientId,
								patientMRN, patientName, reportId, reportName,
								labReportId, orderType, orderNumber,
								false);
						clinicianListView.setAdapter(adapter);
				}
				break;
			

			// Text-search results; when there are none, the no-clinician toast is shown unless it
			// is already on screen.
			case 4:
				if (null != searchClinicianList && !searchClinicianList.isEmpty()) {
						refreshDBContacts(searchClinicianList);
						MCUserTabAdapter adapter = new MCUserTabAdapter(
								actContext, searchClinicianList,
								clinicianSelectionPoup, true, patientId,
								patientMRN, patientName, reportId, reportName,
								labReportId, orderType, orderNumber,
								true);
						clinicianListView.setAdapter(adapter);
				} else if ((msgToast.getView() != null)
						&& !msgToast.getView().isShown()) {
					msgToast.show();
					
				}
				break;
				
				

			default:
				break;
			}
		}
	};


	/**
	 * Instantiates a new doctor select dialog.
	 *
	 * @param actContext the act context
	 * @param labReportId 
	 * @param orderNumber 
	 * @param orderType 
	 * @param reportName 
	 * @param reportId 
	 * @param patientName 
	 * @param patientMRN 
	 * @param patientId 
	 */
	public ContactDialog(Activity actContext, String patientId, String patientMRN, String patientName, String reportId, String reportName, 
			String labReportId, String orderType, String orderNumber) {
		super(actContext);
		this.actContext = actContext;
		this.patientId = patientId;
		this.patientMRN = patientMRN;
		this.patientName = patientName;
		this.reportId = reportId;
		this.reportName = reportName;
		this.labReportId = labReportId;
		this.orderType = orderType;
		this.orderNumber = orderNumber;
		
	}


	/**
	 * Inits the clinician sel poup views.
	 *
	 * @param v the v
	 */
	private void initClinicianSelPoupViews(final View v) {
		// The toast is built once per show(), so mHandler can check whether this same toast is
		// visible before showing it again.
		msgToast = Toast.makeText(actContext, R.string.msg_no_clinician, Toast.LENGTH_LONG);

		clearSearchTextLayout = (RelativeLayout) v.findViewById(R.id.layout_clear_search_text);
		// The layout and the button both clear the box; onClick handles their ids alike.
		clearSearchTextLayout.setOnClickListener(this);
		btnClearSearchText = (Button) v.findViewById(R.id.btn_clear_search_text);
		btnClearSearchText.setOnClickListener(this);
		
		userBox = (EditText) v.findViewById(R.id.clinician_box);

		btnClose = (TextView) v.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(this);
		
		clinicianListView = (ListView) v.findViewById(R.id.clinician_list);

		// Row taps here only hide the keyboard and vibrate.
		clinicianListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> l, View v, int position,
					long id) {
				MCUtil.hideKeyboard(actContext, userBox);
				MCUtil.performClickVibrate();
			}
		});
	}

	/* (non-Javadoc)
	 * @see android.app.Dialog#show()
	 */
	@Override
	public void show() {
		userAvtarDownloader = UserAvtarDownloader.getInstance();
		// The placeholder avatar is set on the downloader before the list is filled.
		userAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(
				MobileCare.app.getResources(), R.drawable.avatar));
		final LayoutInflater inflater = (LayoutInflater) actContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.clinician_selection_screen, null);

		// The content goes into a new Dialog, not into this one; this dialog's own window is not
		// shown by this method.
		clinicianSelectionPoup = new Dialog(actContext);

		clinicianSelectionPoup.requestWindowFeature(Window.FEATURE_NO_TITLE);
		clinicianSelectionPoup.addContentView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		clinicianSelectionPoup.setCancelable(true);
		clinicianSelectionPoup.getWindow().getAttributes().gravity = Gravity.TOP;
		// Views must be found before the text watchers below use userBox and btnClearSearchText.
		initClinicianSelPoupViews(v);
		clinicianSelectionPoup.show();
		// The first patient-id search runs off the main thread, because searchServerUsers can fail
		// with NetworkException or IOException.
		new Thread(new Runnable() {

			@Override
			public void run() {
				showClinicians(null);
			}
		}).start();
		// Two watchers are attached, and each runs on every edit. This one records
		// latestSearchText before starting a search, so only the newest text can publish its
		// result.
		userBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				final String userString = s.toString();

				// Searches start only at 3 or more characters: "ab" starts nothing, while "abc"
				// starts a search for "abc".
				if (userString.length() >= 3) {
					latestSearchText = userString;
					new Thread(new Runnable() {

						@Override
						public void run() {
							showClinicians(userString);
						}
					}).start();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable resultString) {
				if (resultString.length() == 0) {
					// Clearing the box sets latestSearchText to null, so any text search still
					// running drops its result; the patient list is then loaded again.
					latestSearchText = null;
					new Thread(new Runnable() {

						@Override
						public void run() {
							showClinicians(null);
						}
					}).start();
				}
			}
		});
		// This second watcher also starts a search for text of 3 or more characters, without
		// touching latestSearchText. It also shows or hides the clear button depending on whether
		// the box is empty.
		userBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				final String userString = s.toString();
				if (userString.length() >= 3) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							showClinicians(userString);
						}
					}).start();
				} 
			}

			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			
			@Override
			public void afterTextChanged(Editable resultString) {
				if (resultString.length() == 0) {
					// An empty box hides the clear button and starts another patient-id search;
					// non-empty text shows the button.
					btnClearSearchText.setVisibility(View.GONE);
					new Thread(new Runnable() {
						@Override
						public void run() {
							showClinicians(null);
						}
					}).start();
				} else {
					btnClearSearchText.setVisibility(View.VISIBLE);
				}

			}
		});
	}

	/**
	 * Show clinicians.
	 *
	 * @param textString the text string
	 */
	private void showClinicians(String textString) {
		AddressbookSearchFilter filter = new AddressbookSearchFilter();
		try {
			// Null text searches by patient id and stores the result in clinicianList with no
			// staleness check; any other text searches by string.
			if(null == textString) {
				filter.setPatientId(new String[]{patientId});
				clinicianList = MCController.getInstance().searchServerUsers(filter);
			} else {
				filter.setSearchString(textString);
				ArrayList<Address> result = MCController.getInstance().searchServerUsers(filter);
				// A text result is kept only if its text is still the latest typed. For example,
				// with searches for "abc" then "abcd", if "abc" returns last, latestSearchText is
				// "abcd" and the "abc" result is dropped.
				synchronized (this) {
					if (!textString.equals(latestSearchText)) {
						// Returning here also skips message 4, so a dropped search never refreshes
						// the list.
						return;
					}
					searchClinicianList = result;
				}
			}
		}catch(NetworkException ne) {
			LogAdapter.error("showClinicians->searchServerUsers");
		}catch(IOException io) {
			LogAdapter.error("showClinicians->searchServerUsers");
		}catch (AddressbookException e) {
			LogAdapter.error("showClinicians->searchServerUsers");
		}
		
		if(null == textString) {
			mHandler.sendEmptyMessage(1);
		} else {
			mHandler.sendEmptyMessage(4);
		}

	}
	
	/**
	 * Called from mHandler for each list it shows. A storage failure on one address is only
	 * traced, and the remaining addresses are still updated.
	 */
	private void refreshDBContacts( ArrayList<Address> serverUsers) {
		for (Address address : serverUsers) {
			try {
				MobileCare.getMCStorage().updateUserPresence(address);
			} catch (UnavailableStorageException e) {
				LogAdapter.trace("refreshDBContacts", e );
			}
		}
	}


	@Override
	public void onClick(View view) {
		MCUtil.performClickVibrate();
		switch (view.getId()) {

		case R.id.btn_close:
			// Both lists are dropped before the popup is dismissed.
			searchClinicianList = null;
			clinicianList = null;
			clinicianSelectionPoup.dismiss();
			break;

		case R.id.layout_clear_search_text:
		case R.id.btn_clear_search_text:
			// Setting empty text runs both watchers' afterTextChanged, which hide the clear button
			// and reload the patient-id list.
			userBox.setText("");
			break;
				
		default:
			break;
		}

	}

}
