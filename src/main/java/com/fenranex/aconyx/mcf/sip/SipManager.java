package com.fenranex.aconyx.mcf.sip;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.fenranex.aconyx.mc.controller.MCController;
import com.beldanix.amsip.SipAccount;
import com.beldanix.vbyantisip.AmsipService;
import com.beldanix.vbyantisip.ISipService;
import com.beldanix.vbyantisip.ISipServiceListener;
import com.beldanix.vbyantisip.SipServiceBinder;

import java.util.regex.Pattern;

/**
 * This class is a wrapper class on service class. This class creates the 
 * new sip session which creates a new service for all sip related operations
 *
 */

public class SipManager {
	
	/** Name of the Replaces header */
    public static final String REPLACES_HEADER = "Replaces";
    /** Marker for calls with a Replaces header */
	public static final String WITH_REPLACES = "WITH_REPLACES";
	/** Incoming Call ID to identify FCM Call Attachment Header for MC */
	public static final String MMC_PARTY_CALL_HEADER = "XAPP-MMC-Party";
	/** Incoming Call ID to identify FCM Call Attachment Header for Web Video Call */
	public static final String WEB_VIDEO_CALL_HEADER = "XAPP_WEB_MEDIA";
	/** Incoming Call ID to identify FCM Call Attachment Header for Video Visit */
	public static final String VIDEO_VISIT_CALL_HEADER = "P-MC-Virtual";
	/** Incoming call context FCM call attachment */
	public static final String CALL_ATTACHMENT_CONTEXT_HEADER = "P-MC-Context";
	/** Incoming call subject FCM call attachment */
	public static final String CALL_ATTACHMENT_SUBJECT_HEADER = "P-MC-Subject";
	
	/** Log tag. */
	private static final String TAG = "SipManager";

	/** Incoming Call ID */
	public static final String EXTRA_CALL_ID = "sip:incomingCallId";

	/** Incoming Call Flag regarding video calls, true if the call is for video, default false */
	public static final String EXTRA_VIDEO_CALL = "sip:incomingVideoCall";
	
	/** Call Waiting */
	public static final String EXTRA_CALL_WAITING = "sip:callwaiting";
	
	/** Call transfer attended */
	public static final String EXTRA_CALL_TRANSFER_ATTENDED = "sip:transferattended";
	
	/** Missed call flag */
	public static final String EXTRA_IS_MISSED_CALL = "sip:isMissedCall";
	

	/** The singleton instance of this class */
	private static SipManager sSipManager = null;
	
	/**
	 * Application context captured by the first getInstance call; startSipService and
	 * stopSipManager read it rather than their own argument, so it must be set before either runs.
	 */
	private static Context sContext;
	
	/** The service instance connected to this class. */
	private static ServiceConnection sServiceconnection;

	/** Default port for Sip. */
	private static final int  DEFAULT_PORT = 5060;

	/** Default transport for Sip. */
	private static final String DEFAULT_TRANSPORT = "tcp";

	/** Default re-register interval in seconds. */
	private static final int DEFAULT_REGISTER_INTERVAL = 300;

	/** Minimum re-register interval in seconds. */
	private static final int DEFAULT_MIN_REGISTER_INTERVAL = 100;

	/**
	 * Sip Contact address pattern. Groups: display name, scheme (sip or sips),
	 * user, host.
	 */
	public static final Pattern SIP_CONTACT_FILTER = Pattern.compile(
			"^(?:\")?([^<\"]*)(?:\")?[ ]*(?:<)?(sip(?:s)?):([^@]*)@([^>]*)(?:>)?");
	/**
     * Private Cosntructor
     * @param pContext The Context instance
     */
    private SipManager(Context pContext) {
    	// Overwrites the static context, so the constructor must run before startSipService, which
    	// reads sContext, not its own parameter.
    	sContext = pContext;
    }
    
    /**
	 * starts the sip service class AmsipService.class and prepares the
	 * connection that adds a listener to it
	 * @param Context context activity
	 */
	private static void startSipService(Context context) {
		Log.d(TAG, "startSipService: Sip service Started");
		// Uses sContext rather than the context parameter; both hold the same object here only
		// because getInstance constructs the instance first.
		Intent intent = new Intent(sContext,  AmsipService.class);
		sContext.startService(intent);
		
		// Every callback is empty, so the listener is registered only to attach to the service; no
		// SIP events are handled here.
		ISipServiceListener listener = new  ISipServiceListener() {

			@Override
			public void onRegistrationEvent(int accountId,
					String state, int code, String message) {
				
			}

			@Override
			public void onNewSipCallEvent(SipCall call) {
				
			}

			@Override
			public void onStatusSipCallEvent(SipCall call) {
				
			}

			@Override
			public void onRemoveSipCallEvent(SipCall call) {
				
			}
		};
		
		// The connection is only built here, never bound; callers obtain it through
		// getServiceConnection and bind it themselves.
		sServiceconnection = new ServiceConnection() {
			public void onServiceConnected(ComponentName className, IBinder service) {
				Log.i(TAG, "Connected!");
				// Assumes the binder is a SipServiceBinder from the same process; a binder from
				// another process would fail this cast.
				((SipServiceBinder)service).getService().addListener(listener);
			}

			public void onServiceDisconnected(ComponentName arg0) {
				Log.i(TAG, "Disconnected!");
			}
		};
	}
	
	/**
     * Get this Service Connection to get Obj of Functionality
     * 
     * @return This ServiceConnection Obj.
     */
    public static ServiceConnection getServiceConnection() {
        // Null until getInstance has created the singleton once.
        return sServiceconnection;
    }
    
  
	/**
	 * Synchronized so that two first calls cannot both construct the instance and start the
	 * service twice. Later calls ignore pContext.
	 */
	public static synchronized SipManager getInstance(Context pContext) {
		if (sSipManager == null) {
            sSipManager = new SipManager(pContext);
            startSipService(pContext);
        }
        return sSipManager;
	}
	
	/**
     * This function must be called in order to remove the singleton instance
     * of This class.
     */
	public static void stopSipManager() {
        // The service is stopped only if it has published an instance; the singleton is cleared
        // either way, so the next getInstance starts it again.
        if (AmsipService.getService() != null) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClass(sContext, AmsipService.class);
            sContext.stopService(intent);
        }

        // This is not synchronized with getInstance, so a concurrent first call can interleave
        // with the reset. sServiceconnection and sContext keep their old values.
        sSipManager = null;
	}
    
    /** @return true if intent has incoming call id, false otherwise. */
    public static boolean isIncomingCallIntent(Intent pIntent) {
    	return pIntent.hasExtra(EXTRA_CALL_ID);
    }

    /**
     * @param pIntent The Intent received from reciever
     * @return true if intent is for video call, false otherwise
     */
	public static boolean isVideoCallIntent(Intent pIntent) {
		return pIntent.getBooleanExtra(EXTRA_VIDEO_CALL, false);
	}
	
	/**
     * @param pIntent The Intent received from reciever
     * @return true if intent is for a waiting call, false otherwise
     */
	public static boolean isCallWaitingIntent(Intent pIntent) {
		return pIntent.getBooleanExtra(EXTRA_CALL_WAITING, false);
	}
	
	/**
     * @param pIntent The Intent received from reciever
     * @return true if intent is for an attended call transfer, false otherwise
     */
	public static boolean isCallTransferAttendedIntent(Intent pIntent) {
		return pIntent.getBooleanExtra(EXTRA_CALL_TRANSFER_ATTENDED, false);
	}
    
	/**
     * @param pIntent The Intent received from reciever
     * @return CallID Call Id of the received call
     */
	public static String getCallId(Intent pIntent) {
		return pIntent.getStringExtra(EXTRA_CALL_ID);
	}
	
    /** @return true if the given uri is valid Sip uri, false otherwise. */
    public static boolean isValidSipUri(String separatedAddress) {
		// matches() requires the whole string to fit. Example: "Bob <sip:bob@host>" gives groups
		// "Bob ", "sip", "bob", "host". An address with no "@" is rejected.
		return SIP_CONTACT_FILTER.matcher(separatedAddress).matches();
    }

    /**
     * Setting default values for missing properties.
     * 
     * @param account
     *            The account to set the properties.
     */
    private void setDefaultValuesIfNotAvailable(SipAccount account) {
        // Fills the gaps in place on the caller's account object before the isDefined check in
        // register.
        if ((account.getTransport() == null)
                || (account.getTransport().length() == 0))
            account.setTransport(DEFAULT_TRANSPORT);

        // A value of zero or below becomes 300; the next check then raises anything still under
        // 100. Example: 30 becomes 100, and 0 becomes 300.
        if (account.getRegisterInterval() <= 0)
            account.setRegisterInterval(DEFAULT_REGISTER_INTERVAL);

        if (account.getRegisterInterval() < DEFAULT_MIN_REGISTER_INTERVAL) {
            account.setRegisterInterval(DEFAULT_MIN_REGISTER_INTERVAL);
        }

        int port = account.getPort();

        // Ports outside 1000 to 65535 are reset to 5060. This is the same range
        // SipUserProfile.setPort enforces, so port 80 becomes 5060.
        if ((port > 65535) || (port < 1000)) {
            account.setPort(DEFAULT_PORT);
        }
    }

    /**
     * @return The registered user contains user, contains server info and proxy server information. 
     * @throws SipException If Sip service is not available
     */
	public SipAccount getRegisteredUser() throws SipException {
		ISipService sipService = AmsipService.getService();
		if (sipService == null) {
			throw new SipException("Sip service is null.");
		}
		SipAccount account = sipService.getRegisteredUser();
		// An account that exists but is not fully defined is reported as null, the same as having
		// no registered user.
		if (account == null || !account.isDefined() ) {
			account = null;
		}
		return account;
	}

	/**
	 * @param pDisplayName The display name to set
	 * @throws SipException If Sip service is not available
	 */
	public void changeCallerDisplayName(String pDisplayName) throws SipException {
		ISipService sipService = AmsipService.getService();
		if (sipService == null) {
			throw new SipException("Sip service is null.");
		}
		sipService.changeDisplayName(pDisplayName);
	}

    /**
     * @param pSipAccount Sip account to be registred with
     * @param pIntent The intent carrying Call Info
     * @return true if the registration is initiated successfully, false otherwise.
     * @throws SipException
     */
	public boolean register(SipAccount pSipAccount, PendingIntent pIntent, SipRegistrationListener pRegistrationListener) throws SipException {
		if (pSipAccount == null) {
			throw new SipException("Sip account is null");
        }
		if (pIntent == null) {
			throw new SipException("Incoming call pending intent can't be null");
        }
		ISipService sipService = AmsipService.getService();
		if (sipService == null) {
			throw new SipException("Sip service is null.");
		}
		// Defaults must be applied first, or an account with no transport or interval would fail
		// the isDefined check.
		setDefaultValuesIfNotAvailable(pSipAccount);
		if (!pSipAccount.isDefined()) {
			throw new SipException("Sip account does not have all required information");
		}
		return sipService.register(pSipAccount, pIntent, pRegistrationListener);
	}
	
	/**
	 * Update registration to unregister the user.
	 * 
	 * @return True is registration update is initiated.
	 * @throws SipException If Sip service is not available
	 */
	public boolean unRegister() throws SipException {
		// Prepares a Looper on the calling thread when it has none, presumably because unregister
		// needs one. The Looper is never looped or quit here.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		ISipService sipService = AmsipService.getService();
		if(sipService == null) {
			throw new SipException("Sip service is null.");
		}
		return sipService.unregister();
	}

    /**
     * @param pIntent The intent carrying Call Info
     * @return The new call object for received call.
     * @throws SipException
     */
	public SipCall receiveCall(Intent pIntent, SipCallListener pListener) throws SipException {
		if (pIntent == null) {
			throw new SipException("Incoming call intent is null.");
		}
		String cid = getCallId(pIntent);
		if (cid == null) {
			throw new SipException("Incoming call id is null.");
		}
		// The call id extra carries the numeric dialog id as a string; a value that is not an
		// integer is rejected before the service is contacted.
		int did = -1;
		try {
			did = Integer.parseInt(cid);
		} catch (NumberFormatException e) {
			throw new SipException("Call id is not valid: " + cid);
		}
		ISipService sipService = AmsipService.getService();
		if (sipService == null) {
			throw new SipException("Sip service is null.");
		}
		SipCall sipCall = sipService.receiveCall(did, pListener);
		if (sipCall == null) {
			throw new SipException("Incoming call is null.");
		}
		return sipCall;
	}
 	
	/**
	 * @param pSipAddress
	 * @return The new call object for received call.
	 * @throws SipException
	 */
	public SipCall makeCall(String pSipAddress, SipCallListener pListener, boolean pIsVideo) throws SipException {
		ISipService sipService = AmsipService.getService();
		if (sipService == null) {
			throw new SipException("Sip service is null.");
		}

        // A null result is treated as a lost registration: re-registration is started through
        // MCController, and the call still fails with SipException.
        SipCall sipCall = sipService.makeCall(pSipAddress, pListener, pIsVideo);
        if(sipCall != null){
            return sipCall;
        } else {
            // Trigger SIP registration after a failed outgoing call
            try{
                MCController.getInstance().registerSip("" , null);
            }
            catch (SipRegistrationException e){
                e.printStackTrace();
            }

            throw new SipException("Could not initiate outgoing call.");
        }

	}
	

	public boolean transferCall(SipCall pSipCallToTransfer, String pTargetSipAddress, String pReferBySipAddr) throws SipException {
		ISipService sipService = AmsipService.getService();
		if (sipService == null) {
			throw new SipException("Sip service is null.");
		}
		// A dialog id of zero or below counts the same as a missing call.
		if (pSipCallToTransfer == null || pSipCallToTransfer.did <= 0) {
			throw new SipException("Sip call is null.");
		}
		int callerDid = pSipCallToTransfer.did;
		// Only calls with a state of 2 or lower can be transferred. Only pReferBySipAddr is
		// validated; the target address is passed on unchecked.
		if (pSipCallToTransfer.mState > 2) {
			throw new SipException("Invalid call state: " + pSipCallToTransfer.mState);
		}
		if (!isValidSipUri(pReferBySipAddr)) {
			throw new SipException("Invalid referBy: " + pReferBySipAddr);
		}
		return sipService.transferCall(callerDid, pTargetSipAddress, pReferBySipAddr) > 0;
	}
	
	/**
     * Set the speaker mode to on or off mode. 
     */
	public void setSpeakerMode(boolean pIsSpeakerOn) throws SipException {
		ISipService sipService = AmsipService.getService();
		if (sipService == null) {
			throw new SipException("Sip service is null.");
		}
        if (pIsSpeakerOn) {
        	sipService.setSpeakerModeOn();
        } else {
        	sipService.setSpeakerModeOff();
        }
	}
	 
	/**
     * Sets the max call count to sipstack.
     * @param pCount Desired call count
     */
	public void setMaxCallCount(int pCount) throws SipException {
		ISipService sipService = AmsipService.getService();
		if (sipService == null) {
			throw new SipException("Sip service is null.");
		}
		sipService.setMaxCallCount(pCount);
	}
	
	/**
     * Gets the max call count from sipstack.
     */
	public int getMaxCallCount() throws SipException {
		ISipService sipService = AmsipService.getService();
		if (sipService == null) {
			throw new SipException("Sip service is null.");
		}
		return sipService.getMaxCallCount();
	}
	

	public int sendSipIm(String pSipAddress, String pMessage) throws SipException {
		ISipService sipService = AmsipService.getService();
		if (sipService == null) {
			throw new SipException("Sip service is null.");
		}
		
		// Send SIP Message
		int serverByeResponseError = sipService.sendSipIm(pSipAddress, pMessage);
		// Any result of zero or below is treated as failure; a positive result is returned to the
		// caller.
		if(serverByeResponseError <= 0){
			throw new SipException("Could not send Message.");
		}
		return serverByeResponseError;
	}
}
