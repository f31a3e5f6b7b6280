/*
 * Searches the server's users for a patient by name on a background thread, then tells a listener
 * whether a user with the same name was found, so that a call or message can go ahead. The
 * constructor builds two forms of the patient's name. The spaced form becomes the search string,
 * and the unspaced form is compared, ignoring case, with each returned address's first and last
 * names joined together. A progress dialog is shown before the search and dismissed after it, and
 * failures recorded during the search become a listener message. Static helpers start an audio
 * call, a video call or a chat for an address.
 */
package com.fenranex.aconyx.mcf.echart;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.MCCallScreen;
import com.fenranex.aconyx.mc.view.MCChatScreen;
import com.fenranex.aconyx.mc.view.MCConversationScreen;
import com.fenranex.aconyx.mc.view.tablet.MCTMessageContainer;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.AddressbookException;
import com.fenranex.aconyx.mcf.addressbook.AddressbookSearchFilter;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.io.IOException;
import java.util.ArrayList;

public class PatientAsContactChecker extends AsyncTask<Void, Void, ArrayList<Address>> {

	/**
	 * Both start empty so the constructor can append only the name parts that are present; first
	 * "Ann" and last "Lee" give "Ann Lee" and "AnnLee".
	 */
	private String patientFullNameWithSpace = "";
	private String patientFullNameWithOutSpace = "";
	/**
	 * Chooses the not-found message in onPostExecute; a value other than the listener's
	 * REQUEST_FOR_ constants produces no not-found callback.
	 */
	int requestFor;
	private Context actContext;
	private MCCustomProgressDialog addNoteDailog;

	/**
	 * A non-null errorMessage marks a failed search; errorCode 1 selects the contact fetch error
	 * text and 0 selects the server connection error text.
	 */
	private int errorCode = 0;
	private String errorMessage = null;

	private AddressbookSearchFilter addressbookSearchFilter = new AddressbookSearchFilter();

	private PatientAsContactPresenceListener patientAsContactPresenceListener;

	/**
	 * onContactPresence receives the first matching address, and onContactNotPresence receives a
	 * message already resolved from string resources.
	 */
	public interface PatientAsContactPresenceListener {
		static final int REQUEST_FOR_VIDEO_CALL = 2;
		static final int REQUEST_FOR_AUDIO_CALL = 1;
		static final int REQUEST_FOR_MESSAGE = 3;

		void onContactPresence(final Address address);

		void onContactNotPresence(String message);
	}

	public PatientAsContactChecker(int requestFor, Context actContext,
			EChartPatient mPatient,PatientAsContactPresenceListener patientAsContactPresenceListener) {

		String firstName = mPatient.getFirstName();
		String lastName = mPatient.getLastName();

		// A name part counts only if it is non-null, non-empty and not the text "null" in any
		// case; with only a last name, the spaced form starts with a space, as in " Lee".
		if (firstName != null && !firstName.equalsIgnoreCase("null")
				&& !firstName.isEmpty()) {
			patientFullNameWithSpace += firstName;
			patientFullNameWithOutSpace += firstName;
		}
		if (lastName != null && !lastName.equalsIgnoreCase("null")
				&& !lastName.isEmpty()) {
			patientFullNameWithSpace += " " + lastName;
			patientFullNameWithOutSpace += lastName;
		}
		addressbookSearchFilter.setSearchString(patientFullNameWithSpace);
		this.actContext = actContext;
		this.patientAsContactPresenceListener = patientAsContactPresenceListener;
		this.requestFor = requestFor;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// The empty branch keeps a dialog that is still showing, so a second one is not stacked on
		// top of it.
		if (addNoteDailog != null && addNoteDailog.isShowing()) {

		} else {
			addNoteDailog = new MCCustomProgressDialog(actContext, false,
					R.string.msg_check_patient_as_contact_dialog);
			addNoteDailog.show();
		}
	}

	@Override
	protected ArrayList<Address> doInBackground(Void... params) {

		// Starts as an empty list, so a failed search still returns a non-null list and the error
		// fields decide the outcome.
		ArrayList<Address> addressbookList = new ArrayList<Address>();

		try {
			addressbookList = MCController.getInstance()
					.searchServerUsers(addressbookSearchFilter);
		}catch (AddressbookException e1) {
			errorCode = 1;
			errorMessage = "Internal server error.";
			e1.printStackTrace();

		} catch (IOException e1) {
			errorCode = 0;
			errorMessage = "Either server or network is not reachable.";
			e1.printStackTrace();

		} catch (NetworkException e1) {
			e1.printStackTrace();
			errorCode = 0;
			errorMessage = "Network error";

		}catch (Exception e) {

			// Other exceptions are only printed and leave errorMessage null, so onPostExecute
			// treats the empty list as no match.
			e.printStackTrace();
		}
		return addressbookList;
	}

	@Override
	protected void onPostExecute(ArrayList<Address> result) {
		super.onPostExecute(result);

		// The dialog is dismissed before any listener callback runs.
		if (addNoteDailog != null && addNoteDailog.isShowing()) {
			addNoteDailog.dismiss();
		}
		boolean isPresence = false;
		// On an error the listener gets exactly one failure message and no name matching runs.
		if (errorMessage != null) {
			if (errorCode > 0) {
				patientAsContactPresenceListener.onContactNotPresence(actContext
						.getString(R.string.contact_fetch_error));
			} else {
				patientAsContactPresenceListener.onContactNotPresence(actContext
						.getString(R.string.server_connection_error));
			}

			return;
		}

		// Matching ignores case and the space between names, so "ANN" plus "LEE" joins to "ANNLEE"
		// and equals "AnnLee"; break stops after the first match, so onContactPresence fires at
		// most once.
		if (result != null && result.size() > 0) {
			for (Address address : result) {
				String fullNameWithOutSpace = "";

				String firstName = address.getFirstName();
				String lastName = address.getLastName();

				if (firstName != null && !firstName.equalsIgnoreCase("null")
						&& !firstName.isEmpty()) {
					fullNameWithOutSpace += firstName;
				}
				if (lastName != null && !lastName.equalsIgnoreCase("null")
						&& !lastName.isEmpty()) {
					fullNameWithOutSpace += lastName;
				}
				if (fullNameWithOutSpace
						.equalsIgnoreCase(patientFullNameWithOutSpace)) {
					isPresence = true;
					patientAsContactPresenceListener.onContactPresence(address);
					break;
				}
			}
		}

		// Audio and video requests share the same message, and only a message request gets the
		// send-failure text.
		if (!isPresence) {
			if (requestFor == PatientAsContactPresenceListener.REQUEST_FOR_AUDIO_CALL){
				patientAsContactPresenceListener.onContactNotPresence(actContext
						.getString(R.string.call_cant_not_be_completed));
			}else if (requestFor == PatientAsContactPresenceListener.REQUEST_FOR_VIDEO_CALL){
				patientAsContactPresenceListener.onContactNotPresence(actContext
						.getString(R.string.call_cant_not_be_completed));
			}else if (requestFor == PatientAsContactPresenceListener.REQUEST_FOR_MESSAGE){
				patientAsContactPresenceListener.onContactNotPresence(actContext
										.getString(R.string.message_can_not_be_send_at_this_time));
			}
		}
	}

	// helper methods for making call/message from any where in the application
	public static void makeAudioCall(Context ctx, final Address address){
		// For login device type 1, a call proceeds only when web calling is enabled, otherwise a
		// toast is shown; contact type "1" dials the phone number and any other type dials the
		// user id.
		if (address.getLoginDeviceType() == 1) {

			if (MCController.getInstance().isWebCallingEnabled()) {
				if (address.getContactType() != null && address.getContactType().equals("1")) {
					MCCallScreen.actionOutgoingCall(ctx, false, address.getFullName(), address.getPhoneNumber());
				} else {
					MCCallScreen.actionOutgoingCall(ctx, false, address.getFullName(), address.getUserId());
				}
			} else {
				Toast.makeText(ctx, R.string.msg_we_calling_enabled, Toast.LENGTH_SHORT).show();
			}
		} else {
			if(address.getContactType() != null && address.getContactType().equals("1"))
				MCCallScreen.actionOutgoingCall(ctx, false, address.getFullName(), address.getPhoneNumber());
			else
				MCCallScreen.actionOutgoingCall(ctx, false, address.getFullName(), address.getUserId());

		}
	}

	/**
	 * Uses the same device-type 1 gate as audio calls, but always dials the user id whatever the
	 * contact type.
	 */
	public static void makeVideoCall(Activity act, final Address address) {
		if (address.getLoginDeviceType() == 1) {

			if (MCController.getInstance().isWebCallingEnabled()) {
				MCCallScreen.actionOutgoingCall(act, true, address.getFullName(), address.getUserId());
			} else {
				Toast.makeText(act, R.string.msg_we_calling_enabled, Toast.LENGTH_SHORT).show();
			}
		} else {
			MCCallScreen.actionOutgoingCall(act, true, address.getFullName(), address.getUserId());
		}
	}

	public static void makeChatRequest(Activity act, final Address address){

		// Unify mode builds a Contact whose user id comes from getUserFromMultipleDomainUser and
		// opens the chat screen; other modes split on tablet versus phone screens.
		if(MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY){
			Contact contact = new Contact();

			contact.setFirstName(address.getFirstName());
			contact.setLastName(address.getLastName());
			contact.setUserId(MCController.getInstance().getUserFromMultipleDomainUser(address.getUserId()));
			contact.setTitle(address.getTitle());
			contact.setMCStatus(MCUtil.getUserAwayStatus(address.getMCStatus()));
			contact.setSipStatus(address.getSipStatus());

			MCChatScreen.actionViewChat(act,  contact,contact.getUserId());
		}else{

			if(MobileCare.sIsTablet){
				String tagName = null;
				//007 contact filter
				if(address.isCovering007()){
					if(address.getUserId().equalsIgnoreCase(MobileCare.getAppUser().getUserId())){
						Toast.makeText(act,act.getString(R.string.self_message_error), Toast.LENGTH_LONG).show();
						return;
					}
					//tagname
					tagName = "type::VU-"+address.getUser007().getFirstName()+
							address.getUser007().getLastName();
				}

				//start chat
				Contact contact = new Contact(address.getUserId(),address.getTitle(),
						address.getFirstName(),address.getLastName(),
						address.getMCStatus(),address.getSipStatus());


				if(tagName!=null){
					MCTMessageContainer.actionMCNewTagMsg(act,tagName,contact);
				}else{
					MCTMessageContainer.actionMCNewMsg(act,contact);
				}
			}else{
				String tagName = null;
				//007 contact filter
				if(address.isCovering007()){
					if(address.getUserId().equalsIgnoreCase(MobileCare.getAppUser().getUserId())){
						Toast.makeText(act,act.getString(R.string.self_message_error), Toast.LENGTH_LONG).show();
						return;
					}
					//tagname
					tagName = "type::VU-"+address.getUser007().getFirstName()+
							address.getUser007().getLastName();
					MCConversationScreen.actionComposeNewTagMessage(act,tagName,address.getUserId(),address.getTitle(), address.getFirstName(), address.getLastName(), false, MCUtil.getUserAwayStatus(address.getMCStatus()));
				}else{
					MCConversationScreen.actionComposeNewMessage(act,address.getUserId(), address.getTitle(), address.getFirstName(), address.getLastName(), false,  MCUtil.getUserAwayStatus(address.getMCStatus()));

				}


			}
		}


	}
}
