/*
 * Collects patient details and vitals from form fields, and on the find-physician tap wraps them
 * in a TeleMedicine record inside a VideoVisitSession. CreateSessionTask sends the session to
 * MCController off the main thread. A success status opens MCAllPhysician with that session and
 * the calling activity; any other result shows the status or a general error.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MCActivity;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.telemedicine.TeleMedicine;
import com.fenranex.aconyx.mcf.telemedicine.VideoVisitSession;

/**
 * Video visit intake for TCC staff: the patient's details and vitals open a video visit session
 * on the server, then a physician is picked for the video call in MCAllPhysician.
 */
public class MCVideoVisit extends MCActivity implements View.OnClickListener {

	/**
	 * The caller name from the launch intent, which is handed on to MCAllPhysician.
	 */
	private String mCallingActivity;
	private EditText mName, mAge, mGender, mComplaint, mTemperature, mHeartRate, mBloodPressure,
			mHeight, mWeight, mLocation;

	public static void actionVideoVisit(Context context, String callingActivity) {
		Intent intent = new Intent(context, MCVideoVisit.class);
		intent.putExtra("calling_activity", callingActivity);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_visit_screen);
		mCallingActivity = getIntent().getStringExtra("calling_activity");
		mName = (EditText) findViewById(R.id.vv_patient_name);
		mAge = (EditText) findViewById(R.id.vv_patient_age);
		mGender = (EditText) findViewById(R.id.vv_patient_gender);
		mComplaint = (EditText) findViewById(R.id.vv_complaint);
		mTemperature = (EditText) findViewById(R.id.vv_temperature);
		mHeartRate = (EditText) findViewById(R.id.vv_heart_rate);
		mBloodPressure = (EditText) findViewById(R.id.vv_blood_pressure);
		mHeight = (EditText) findViewById(R.id.vv_height);
		mWeight = (EditText) findViewById(R.id.vv_weight);
		mLocation = (EditText) findViewById(R.id.vv_location);
		findViewById(R.id.vv_back).setOnClickListener(this);
		findViewById(R.id.vv_find_physician).setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		MCUtil.showHomeScreen(this, getClass().getName());
	}

	@Override
	public void onClick(View v) {
		// Every tap vibrates, including the back button.
		MCUtil.performClickVibrate();
		if (v.getId() == R.id.vv_back) {
			onBackPressed();
			return;
		}
		// Only name and complaint are required. The other fields may be left blank, and they go
		// into the record as empty strings after trimming.
		if (text(mName).isEmpty() || text(mComplaint).isEmpty()) {
			Toast.makeText(this, R.string.enter_patient_details, Toast.LENGTH_SHORT).show();
			return;
		}
		TeleMedicine teleMedicine = new TeleMedicine(text(mName), text(mAge), text(mGender), text(mComplaint),
				text(mTemperature), text(mHeartRate), text(mBloodPressure), text(mHeight), text(mWeight));
		// The first value is the current time in milliseconds as text, for example 1700000000000;
		// the user id comes from the signed-in app user.
		VideoVisitSession session = new VideoVisitSession(String.valueOf(System.currentTimeMillis()),
				MobileCare.getAppUser().getUserId(), "", text(mLocation), teleMedicine);
		// THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in
		// the default serial queue.
		new CreateSessionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, session);
	}

	private static String text(EditText editText) {
		// Trimmed so that a field holding only spaces counts as empty in the required-field check.
		return editText.getText().toString().trim();
	}

	private class CreateSessionTask extends AsyncTask<VideoVisitSession, Void, String> {

		private VideoVisitSession mSession;

		@Override
		protected String doInBackground(VideoVisitSession... params) {
			// Stored so that onPostExecute, which runs on the main thread, can pass this same
			// session to the physician list.
			mSession = params[0];
			try {
				return MCController.getInstance().createVideoVisitSession(mSession);
			} catch (Exception e) {
				LogAdapter.trace("MCVideoVisit", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(String status) {
			// The status is compared with success ignoring case, so SUCCESS also passes; any other
			// non-null string is shown to the user as returned.
			if ("success".equalsIgnoreCase(status)) {
				MCAllPhysician.actionMCAllPhysician(MCVideoVisit.this, mCallingActivity, mSession);
			} else {
				Toast.makeText(MCVideoVisit.this, status != null ? status : getString(R.string.global_err),
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
