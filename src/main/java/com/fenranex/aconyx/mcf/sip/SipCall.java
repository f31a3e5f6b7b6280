package com.fenranex.aconyx.mcf.sip;

import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.beldanix.amsip.AmsipTask;
import com.beldanix.vbyantisip.AmsipService;
import com.beldanix.vbyantisip.ISipService;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The Class SipCall.
 */
public class SipCall implements Serializable {

	/**
	 * Each method of the class reads the service and task again, since either can be null before
	 * the stack starts or after it stops.
	 */
	private static final String TAG = "SipCall";
	
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/** The user id. */
	public String userID;
	
	/** The transaction id. */
	public int tid;
	
	/** The dialog id. */
	public int did;
	
	/** The call id. */
	public int cid;
	
	/** The is dial out call. */
	public boolean isDialOutCall;
	
	/** The is ipbx call. */
	public boolean isIPBXCall;
	
	/** The dialog call id. */
	public String mDialogCallId;
	
	/** The remote uri. */
	public String mRemoteUri;
	
	/** The display name. */
	public String mDisplayName;
	
	/** The from tag. */
	public String mFromTag;
	
	/** The to tag. */
	public String mToTag;
	/*
	 * Transfer Reference To attended transfer
	 */
	public boolean withReplaces;
	
	/** The call active. */
	public boolean mCallActive;
	
	/** The started video. */
	public boolean mVideoStarted;
	
	/** The incoming call. */
	public boolean mIncomingCall;
	
	/** The muted. */
	public boolean mMuted;
	
	/** The on hold. */
	public boolean mOnHold;

	/** The call state: 1 ringing, 2 answered, 3 ended. */
	public int mState;
	// Conference-Information
	public boolean holdByNative;
	/**
	 * Conference fields; mForcedVideoCall makes answer use the conference video answer with cid.
	 */
	public boolean mConfHost;
	public boolean mConfParticipant;
	public boolean mForcedVideoCall;
	public String mConfId;

	/**
	 * Created at construction, so it is never null unless a caller assigns null.
	 */
	public HashMap<String, String> mCustomHeaders = new HashMap<String, String>();

	private SipCallListener mListener;

	public String mTransferTo;
	public String mTransferBy;

	/**
	 * The Enum CallHoldState.
	 */
	public enum CallHoldState {	
		
		/** The HOL d_b y_ self. */
		HOLD_BY_SELF, 
 /** The hol d_b y_ remote. */
 HOLD_BY_REMOTE, 
 /** The cal l_resumed. */
 CALL_RESUMED
	};
	
	/** The call hold state. */
	private CallHoldState callHoldState = CallHoldState.CALL_RESUMED;

	/**
	 * The Class CallState.
	 */
	private class CallState implements Serializable
	{
		
		/** The is outgoing. */
		public boolean isOutgoing;
		
		/** The is incoming. */
		public boolean isIncoming;
		
		/** The is video on. */
		public boolean isVideoOn;
		
		/** The is mute on. */
		public boolean isMuteOn;
		
		/** The is speaker on. */
		public boolean isSpeakerOn;
		
		/** The is screen share on. */
		public boolean isScreenShareOn;
		
		/** The is bluetooth on. */
		public boolean isBluetoothOn;
		
		/** The is waiting. */
		public boolean isWaiting;
	}

	/** The start time. */
	private long startTime;

	/** The state. */
	private CallState state = new CallState();


	/**
	 * @return User details
	 */
	public String getUserID() {
		return userID;
	}
	
	/**
	 * Sets the user id.
	 *
	 * @param userID the new user id
	 */
	public void setUserID(String userID) {
		this.userID = userID;
	}
	
	/**
	 * Gets the state.
	 *
	 * @return - CallState 
	 */
	public CallState getState() {
		return state;
	}

	/**
	 * Gets the start time.
	 * 
	 * @return Call start time
	 */
	public long getStartTime() {
		return startTime;
	}

	/**
	 * Sets the start time.
	 * 
	 * @param startTime
	 *            the new start time
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * Instantiates a new sip call.
	 */
	public SipCall() {

	}

	/**
	 * Gets the display name.
	 * 
	 * @return display name
	 */
	public String getDisplayName() {
		return mDisplayName;
	}

	/**
	 * Sets the display name.
	 * 
	 * @param mDisplayName
	 *            the new display name
	 */
	public void setDisplayName(String mDisplayName) {
		this.mDisplayName = mDisplayName;
	}

	/**
	 * Sets the listener.
	 * 
	 * @param listener
	 *            the new listener
	 */
	public void setListener(SipCallListener listener) {
		this.mListener = listener;
	}

	/**
	 * Gets the sip call listener.
	 * 
	 * @return the sip call listener
	 */
	public SipCallListener getSipCallListener() {
		return mListener;
	}

	/**
	 * if answer with status code < 200 : ringing if answer with status code <
	 * 300 : ok to send media in both direction if answer with status code >= 300
	 * : busy, refused, ...
	 * 
	 * @param statuscode
	 *            the statuscode
	 * @return the int
	 */
	public int answer(int statuscode) {
		// -999 means no service and -998 no task; both come back before any state change.
		ISipService service = AmsipService.getService();
		if(service == null)
			return -999;
			
		AmsipTask amsipTask = service.getAmsipTask();
		if (amsipTask == null) {
			return -998;
		}

		// Below 200 is a provisional answer: the call stays ringing (state 1) and no media is
		// offered.
		if (statuscode < 200) {
			int status = amsipTask.amsessionanswer(tid, did,
					statuscode, 0);
			if (status >= 0) {
				mState = 1;
			}
			return status;

		}

		// A 2xx answer offers media (last argument 1) and marks the call answered (state 2).
		if (statuscode < 300) {
			
			int status = 0;
			
			if(mForcedVideoCall){
				//receiverd forced to video call
				status = amsipTask.amsessionconferenceanswerwithvideo(cid,tid, did, statuscode, 1,1);
			} else{
				status = amsipTask.amsessionanswer(tid, did,
						statuscode, 1);
			}
			
			if (status >= 0) {
				mState = 2;
			}
			return status;
		}
		// 300 and above rejects the call; only an incoming call not yet answered (state below 2)
		// is marked missed.
		int status = amsipTask.amsessionanswer(tid, did,
				statuscode, 0);
		if (status >= 0 && mState < 2) {
			// define this incoming call as MissedCall (since status is "call
			// not answered")
			if (isIncomingCall())
				mMissedCall = true;
		}
		if (status >= 0) {
			mState = 3;
		}
		return status;
	}

	// Missed-Call!
	/** The missed call. */
	public boolean mMissedCall;

	/**
	 * Checks if is incoming call.
	 * 
	 * @return true, if is incoming call
	 */
	public boolean isIncomingCall() {
		return mIncomingCall;
	}

	/**
	 * Only used to remove call from call-table if call was never on (Call was
	 * properly initiated and User pushes Cancel-Button).
	 * 
	 * @return the int
	 */
	public int endCall() {
		// Stops any player first, then ends the session with 487.
		LogAdapter.debug(TAG, "endCall: start");
		ISipService service = AmsipService.getService();
		if(service == null)
			return -999;
		
		AmsipTask amsipTask = service.getAmsipTask();
		if (amsipTask == null) {
			return -998;
		}
		service.stopPlayer();
		int status = amsipTask.amsessionstop(cid, did,
				487); // Request Terminated
		// As with answer, only an incoming call that never reached state 2 counts as missed.
		if (status >= 0 && mState < 2 && isIncomingCall())
			mMissedCall = true;// define this incoming call as MissedCall
		// State is set to 3 even when the stack call fails, unlike answer.
		mState = 3;
		return status;
	}

	/**
	 * After hold() its recommended to wait for the correct callback. onCallHeld
	 * or onRequestPending if it's another request running.
	 * 
	 * @return the int
	 */
	public int hold(String holdMessage) {
		// -1 if already on hold. The flag follows the stack result, but the method returns 0
		// whatever the stack returned.
		if (mOnHold)
			return -1;
		ISipService service = AmsipService.getService();
		if(service == null)
			return -999;
		
		AmsipTask amsipTask = service.getAmsipTask();
		if (amsipTask == null) {
			return -998;
		}

		int status = amsipTask.amsessionhold(did, holdMessage);
		if (status >= 0)
			mOnHold = true;
		return 0;
	}

	/**
	 * After offhold() its recommended to wait for the correct callback.
	 * onCallResume or onRequestPending if it's another request running.
	 * 
	 * @return the int
	 */
	public int offhold() {
		// -1 if not on hold; the return is 0 even when the stack refuses the resume.
		if (!mOnHold)
			return -1;
		ISipService service = AmsipService.getService();
		if(service == null)
			return -999;
		
		AmsipTask amsipTask = service.getAmsipTask();
		if (amsipTask == null) {
			return -998;
		}

		int status = amsipTask.amsessionoffhold(did);
		if (status >= 0)
			mOnHold = false;
		return 0;
	}

	/**
	 * Local mute. Remote won't receive audio packets.
	 * 
	 * @return the int
	 */
	public int mute() {
		// The flag is set only on stack success, yet 0 is returned either way, so check isMuted
		// for the real state.
		ISipService service = AmsipService.getService();
		if(service == null)
			return -999;
		
		AmsipTask amsipTask = service.getAmsipTask();
		if (amsipTask == null) {
			return -998;
		}
		
		int status = amsipTask.amsessionmute(did);
		if (status >= 0)
			mMuted = true;
		return 0;
	}

	/**
	 * Local unmute. Remote will receive audio packets again.
	 * 
	 * @return the int
	 */
	public int unmute() {
		// Same rule as mute: 0 is returned even on failure.
		ISipService service = AmsipService.getService();
		if(service == null)
			return -999;
		AmsipTask amsipTask = service.getAmsipTask();
		if (amsipTask == null) {
			return -998;
		}
		int status = amsipTask.amsessionunmute(did);
		if (status >= 0)
			mMuted = false;
		return 0;
	}

	/**
	 * Checks if is muted.
	 * 
	 * @return true, if is muted
	 */
	public boolean isMuted() {
		return mMuted;
	}

	/**
	 * Checks if is on hold.
	 * 
	 * @return true, if is on hold
	 */
	public boolean isOnHold() {// ~= onHold
		return mOnHold;
	}

	/**
	 * Adds video to the call.
	 * 
	 * @return 0 on success, -1 otherwise
	 */
	public int startvideo() {
		// Unlike the other methods, both missing-service cases return -1 here.
		ISipService service = AmsipService.getService();
		if(service == null)
			return -1;
		
		AmsipTask amsipTask = service.getAmsipTask();
		if (amsipTask == null) {
			return -1;
		}
		
		int status = amsipTask.amsessionaddvideo(did);
		if (status >= 0) {
			mVideoStarted = true;
			return 0;
		} else
			return -1;
	}

	/**
	 * Sendrtprtmf.
	 * 
	 * @param passDigits
	 *            the pass digits
	 */
	public void sendrtprtmf(String passDigits) {
		// DTMF goes out only on a call with a positive cid in state 2; otherwise it is silently
		// dropped.
		if (cid > 0 && mState == 2) {
			ISipService service = AmsipService.getService();
			if(service == null)
				return;
			
			AmsipTask amsipTask = service.getAmsipTask();
			if (amsipTask == null) {
				return;
			}
			
			int response;

			response = amsipTask.amsessionsendrtpdtmf(did, passDigits);
			LogAdapter.info("dtmf: " + passDigits + " response: " + response);
		}
	}

	/**
	 * Sendinfortmf.
	 * 
	 * @param passDigits
	 *            the pass digits
	 */
	public void sendinfortmf(String passDigits) {
		if (cid > 0 && mState == 2) {
			ISipService service = AmsipService.getService();
			if(service == null)
				return;
			
			AmsipTask amsipTask = service.getAmsipTask();
			if (amsipTask == null) {
				return;
			}
			
			// Sends the digits with a fixed duration of 480.
			amsipTask.amsessionsenddtmfwithduration(did, passDigits,
					480);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}

		SipCall other = (SipCall) obj;

		// Calls with a remote URI match on the URI alone, so two calls to one URI are equal; only
		// URI-less calls compare cid and did.
		if (mRemoteUri == null) {
			if (other.mRemoteUri != null) {
				return false;
			}
			if (cid != other.cid) {
				return false;
			}
			return did == other.did;
		}
		return mRemoteUri.equals(other.mRemoteUri);
	}

	@Override
	public int hashCode() {
		if (mRemoteUri == null) {
			return 31 * cid + did;
		}
		return mRemoteUri.hashCode();
	}

	/**
	 * To string.
	 *
	 * @return the string
	 */
	@Override
	public String toString() {
		return "SipCall [mRemoteUri=" + mRemoteUri + ", mIncomingCall=" + mIncomingCall + ", mOnHold=" + mOnHold + ", mState=" + mState + ", mDisplayName="
				+ mDisplayName + ", mConfHost=" + mConfHost + ", mConfParticipant=" + mConfParticipant + "]";
	}

	/**
	 * Gets the call hold state.
	 *
	 * @return the call hold state
	 */
	public CallHoldState getCallHoldState() {
		return callHoldState;
	}

	/**
	 * Sets the call hold state.
	 *
	 * @param currentState the new call hold state
	 */
	public void setCallHoldState(CallHoldState currentState) {
		this.callHoldState = currentState;
	}

}
