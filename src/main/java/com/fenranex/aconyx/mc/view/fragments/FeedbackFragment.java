/*
 * An Android support fragment where the user writes a comment, picks a feedback type from a popup
 * list and sends both through `MCController.submitFeedback` on a background task. `onAttach` keeps
 * the host activity and `onCreateView` inflates the layout and toolbar. `onStart` runs
 * `initViews`, which looks up views through that activity and wires the buttons. The type popup
 * keeps its confirmed choice in fields across openings. A bug report first builds a temporary file
 * from the app log plus a logcat dump, and `SubmitFeedbackAsyncTask` deletes it once submission
 * finishes.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomDialog;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class FeedbackFragment extends Fragment implements OnClickListener {
	private EditText mComments, mOtherFeedback;
	private Button btnFeedbackType;
	private Button btnCancle;
	private Button btnSubmit;
	/**
	 * `mFeedbackPosition` is the confirmed list row, -1 until OK accepts one; `tempPosition` holds
	 * the row last tapped in the open popup and is copied into `mFeedbackPosition` only when OK is
	 * pressed.
	 */
	private int mFeedbackPosition = -1, tempPosition;
	/**
	 * `mFeedbackType` holds the chosen list label; `mOtherTempValue` keeps the text typed in the
	 * "other" field so reopening the popup restores it.
	 */
	private String mFeedbackType, mOtherTempValue;
	private PopupWindow mFeedbackTypePopup;
	/**
	 * The latest submission task, referenced by the progress dialog's cancel button.
	 */
	private SubmitFeedbackAsyncTask mFeedBackAsyncTask;
	private MCCustomDialog mFeedbackUserDialog;

	private TextView mBanner, btnPopUpCancel, mOk;
	private ListView feedbackList;
	private TextView mTextRemaining;
	/**
	 * Set in `onAttach` and used for view lookups, toasts, dialogs and finishing the screen.
	 */
	private Activity actContext;
	private static final String LOG_FILE_NAME = "adb_logs";
	/**
	 * Paths are built once, when the class loads, from the external storage directory.
	 */
	private static final String SD_CARD_STORAGE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * The temporary bug report file, which receives a copy of the app log followed by the logcat
	 * dump.
	 */
	private static final String LOG_FILE_PATH = SD_CARD_STORAGE_PATH + "/"
			+ LOG_FILE_NAME + ".txt";

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Inflated with attachToRoot false, so the container adds the view itself.
		View view = inflater.inflate(R.layout.feedback, container, false);
		Toolbar toolbar = (Toolbar) view.findViewById(R.id.secondary_toolbar);
		toolbar.setTitle(R.string.feedback);
		// Only phones get a back arrow, which finishes the host activity; on tablets the toolbar
		// has no navigation icon.
		if (!MobileCare.sIsTablet) {
			toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_black_24dp);
			toolbar.setNavigationContentDescription(R.string.back);

			toolbar.setNavigationOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MCUtil.performClickVibrate();
					actContext.finish();
				}
			});
		}
		return view;
	}

	/**
	 * Initializes the view components each time the fragment starts
	 */
	@Override
	public void onStart() {
		super.onStart();
		// `initViews` finds views through the activity rather than the inflated view, so it needs
		// the fragment's view already in the activity's hierarchy.
		initViews();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		actContext = activity;
	}

	/**
	 * Method to initialize view components
	 */
	private void initViews() {
		mTextRemaining = (TextView) actContext
				.findViewById(R.id.feedback_text_remaining);
		mComments = (EditText) actContext
				.findViewById(R.id.feedback_screen_comments);
		mComments.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int textLength = s.length();
				// The counter shows characters left out of 200; for example, 35 typed characters
				// give "165/200", and 210 would give "-10/200".
				mTextRemaining.setText((200 - textLength) + "/200");
			}
		});

		btnFeedbackType = (Button) actContext
				.findViewById(R.id.feedback_screen_type);
		btnCancle = (Button) actContext
				.findViewById(R.id.feedback_screen_cancel2);
		btnSubmit = (Button) actContext
				.findViewById(R.id.feedback_screen_submit);

		btnFeedbackType.setOnClickListener(this);
		// Cancel only empties the comment; the chosen feedback type stays on the type button.
		btnCancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				mComments.setText("");
			}
		});

		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				// Trimmed, so a comment of only spaces counts as empty and triggers the
				// enter-message toast.
				String usercomments = mComments.getText().toString().trim();
				// The type is read from the button label, which is either the default prompt text
				// or the confirmed type or custom text set by the popup.
				String feedbackType = btnFeedbackType.getText().toString();
				String logFilePath = SD_CARD_STORAGE_PATH
						+ "/MobileCare.log";
				if (usercomments.length() > 0) {
					// The task is created before the type check, but it runs only on the branches
					// below that call `executeOnExecutor`.
					mFeedBackAsyncTask = new SubmitFeedbackAsyncTask();
					if (feedbackType
							.equalsIgnoreCase(getString(R.string.feedback_type))) {
						Toast.makeText(MobileCare.app,
								R.string.select_feedback_type,
								Toast.LENGTH_SHORT).show();
					} else {
						// Only bug reports attach a log. If building the combined file fails, the
						// plain app log path is sent instead. Every other type passes an empty
						// path.
						if (feedbackType
								.equalsIgnoreCase(getString(R.string.bug_report))) {
							if (!appendADBLogs(logFilePath)) {
								logFilePath = SD_CARD_STORAGE_PATH
										+ "/MobileCare.log";
							} else {
								logFilePath = LOG_FILE_PATH;
							}
							// The log copy and logcat dump above run on the UI thread before the
							// task starts. The thread pool executor runs the task in parallel
							// rather than on the serial default executor.
							mFeedBackAsyncTask
									.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											feedbackType, usercomments,
											logFilePath);
						} else {
							mFeedBackAsyncTask
									.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											feedbackType, usercomments, "");
						}
					}
				} else {
					Toast.makeText(MobileCare.app, R.string.enter_message,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Shows the pop up for choosing the feedback type
	 */
	private void selectFeedBackTypePopUp() {
		LayoutInflater inflater = (LayoutInflater) actContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popUpView = inflater.inflate(R.layout.feedback_popup, null);

		// Tablets get a wrapped popup centred on screen; phones get a full-width popup at the
		// bottom, offset 50 pixels. The last constructor argument makes it focusable so the custom
		// type field can take input.
		if (MobileCare.sIsTablet) {
			mFeedbackTypePopup = new PopupWindow(popUpView,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		} else {
			mFeedbackTypePopup = new PopupWindow(popUpView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		}
		// A background drawable is set so that `setOutsideTouchable` can dismiss the popup on
		// outside taps.
		mFeedbackTypePopup.setBackgroundDrawable(new BitmapDrawable());
		mFeedbackTypePopup.setOutsideTouchable(true);
		if (MobileCare.sIsTablet) {
			mFeedbackTypePopup.showAtLocation(popUpView, Gravity.CENTER, 0, 0);
		} else {
			mFeedbackTypePopup.showAtLocation(popUpView, Gravity.BOTTOM, 0, 50);
		}
		mBanner = (TextView) popUpView.findViewById(R.id.banner);
		mBanner.setText(R.string.select_feedback_type);
		mOtherFeedback = (EditText) popUpView
				.findViewById(R.id.feedback_other_edtbx);
		feedbackList = (ListView) popUpView.findViewById(R.id.feedback_list);
		feedbackList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		feedbackList.setAdapter(new ArrayAdapter<String>(actContext,
				R.layout.single_choice_list, getResources().getStringArray(
						R.array.feedback_type)));
		// Restores the previously confirmed row so the list opens with that choice checked.
		feedbackList.setItemChecked(mFeedbackPosition, true);
		// restore the previous choice, showing the custom type field for "other"
		if (mFeedbackPosition != -1) {
			if (feedbackList.getItemAtPosition(mFeedbackPosition).toString()
					.equalsIgnoreCase(getString(R.string.feedback_other_small))) {
				mOtherFeedback.setVisibility(View.VISIBLE);
				mOtherFeedback.setText(mOtherTempValue);
			} else {
				mOtherFeedback.setVisibility(View.GONE);
			}
		}
		feedbackList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MCUtil.performClickVibrate();
				// Only the pending row changes here; the confirmed choice is untouched until OK,
				// so popup Cancel discards the tap.
				tempPosition = position;
				if (feedbackList.getItemAtPosition(position).toString()
						.equalsIgnoreCase(getString(R.string.feedback_other_small))) {
					mOtherFeedback.setVisibility(View.VISIBLE);
				} else {
					mOtherFeedback.setVisibility(View.GONE);
				}
			}

		});

		btnPopUpCancel = (TextView) popUpView
				.findViewById(R.id.feedback_cancel);
		btnPopUpCancel.setOnClickListener(this);
		mOk = (TextView) popUpView.findViewById(R.id.feedback_ok);
		mOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				// The custom text is saved before validation, so even a rejected attempt is
				// restored when the popup reopens.
				mOtherTempValue = mOtherFeedback.getText().toString();
				mFeedbackPosition = tempPosition;
				if (mFeedbackPosition == -1) {
					Toast.makeText(actContext, R.string.select_feedback_type,
							Toast.LENGTH_LONG).show();
				} else {
					// In single-choice mode this confirms the pending row is actually checked
					// before its label is accepted.
					if (feedbackList.isItemChecked(mFeedbackPosition)) {
						mFeedbackType = feedbackList.getItemAtPosition(
								mFeedbackPosition).toString();
						if (mFeedbackType
								.equalsIgnoreCase(getString(R.string.feedback_other_small))) {
							// An empty custom type is rejected and the popup stays open. The text
							// is not trimmed, so spaces alone pass.
							if (mOtherFeedback.getText().toString()
									.equals("")) {
								Toast.makeText(actContext,
										R.string.enter_feedback_type,
										Toast.LENGTH_LONG).show();
							} else {
								mFeedbackTypePopup.dismiss();
								// The button shows the custom text, which the submit handler later
								// sends as the feedback type.
								btnFeedbackType.setText(mOtherFeedback
										.getText().toString());
							}
						} else {
							mFeedbackTypePopup.dismiss();
							btnFeedbackType.setText(mFeedbackType);
						}
					} else {
						Toast.makeText(actContext, R.string.select,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	/**
	 * Copies the app log to a temporary file and appends the logcat dump to it
	 */
	private boolean appendADBLogs(String oldFilePath) {
		// Copies the app log into `LOG_FILE_PATH`, then opens that file in append mode so the
		// header and logcat dump land after the copied log. Returns false on any `IOException` so
		// the caller falls back to the original log.
		try {
			File oldFile = new File(oldFilePath);
			File newFile = new File(LOG_FILE_PATH);
			MCUtil.copyFile(oldFile, newFile);
			BufferedWriter logFile = new BufferedWriter(new FileWriter(newFile,
					true));
			String adbLogs = dumpLogs();
			logFile.write("***************************************************************************************");
			logFile.newLine();
			logFile.write("***                ADB Logs                       ***");
			logFile.newLine();
			logFile.write("***************************************************************************************");
			logFile.newLine();
			logFile.write(adbLogs);
			logFile.flush();
			logFile.close();
		} catch (IOException e) {
			LogAdapter.trace("Error appending/copying ADB Logs", e);
			return false;
		}
		return true;
	}

	public String dumpLogs() {
		// "-d" dumps the buffer and exits instead of streaming, which lets the read loop reach end
		// of stream. "-b main" selects the main buffer, and both filters allow every tag at
		// verbose level.
		String[] cmd = new String[] { "logcat", "-d", "-b", "main",
				"ActivityManager:V", "*:V" };
		Process process = null;
		BufferedReader reader = null;
		StringBuilder log = new StringBuilder();
		try {
			process = Runtime.getRuntime().exec(cmd);
			reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()), 1024);
			String line;
			while ((line = reader.readLine()) != null) {
				log.append(line).append('\n');
			}
			// Each line is rebuilt with a newline. On an `IOException` an empty string is
			// returned, so the caller writes the header with no dump beneath it.
			return log.toString();
		} catch (IOException e) {
			LogAdapter.trace("Error dumping ADB Logs", e);
			return "";
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					LogAdapter.trace("Error dumping ADB Logs", e);
				}
			}
			// The logcat process is destroyed in `finally` whether reading succeeded or not.
			if (process != null)
				process.destroy();
		}
	}

	/**
	 * Runs after every completed submission, whatever the type, removing the combined file if it
	 * was created.
	 */
	private void deleteTempLogFile() {
		File adbLogsFile = new File(LOG_FILE_PATH);
		if (adbLogsFile.exists()) {
			adbLogsFile.delete();
		}
	}

	public class SubmitFeedbackAsyncTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Stays false when submission throws, so the caller is shown the failure toast.
		 */
		boolean result = false;

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Writes a device and version banner through `LogAdapter` just before submitting.
				LogAdapter.debug("---------------------------------------------------");
				LogAdapter.debug("Android Mobile Care "+ MCController.getInstance().getAppVersion(MobileCare.app));
				LogAdapter.debug("Android version: " + android.os.Build.VERSION.RELEASE);
				LogAdapter.debug("Android device model: " + android.os.Build.MODEL);
				LogAdapter.debug("---------------------------------------------------");
				// Parameters arrive in the order type, comment, log path, matching the
				// `executeOnExecutor` calls in `initViews`.
				result = MCController.getInstance().submitFeedback(params[0],
						params[1], params[2]);
			} catch (NetworkException | IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!result) {
				Toast.makeText(actContext, R.string.feedback_failed,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(actContext, R.string.feedback_submitted,
						Toast.LENGTH_LONG).show();
			}

			if (mFeedbackUserDialog != null && mFeedbackUserDialog.isShowing()) {
				mFeedbackUserDialog.dismiss();
			}
			// The comment is cleared and the temporary file deleted on failure as well as success.
			mComments.setText("");
			deleteTempLogFile();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the progress dialog unless one is already showing.
			if (mFeedbackUserDialog == null
					|| !mFeedbackUserDialog.isShowing()) {
				mFeedbackUserDialog = new MCCustomDialog(actContext,
						MCCustomDialog.ALERT_PROGRESS_DIALOG, false,
						R.string.feedback_title, R.string.feedback_progress);
				mFeedbackUserDialog.setConfirmationText(R.string.cancel);
				mFeedbackUserDialog
						.setOnConfirmationListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								MCUtil.performClickVibrate();
								mFeedbackUserDialog.dismiss();
								// `cancel(true)` interrupts the task; a cancelled `AsyncTask`
								// skips `onPostExecute`, so the comment text and temporary log
								// file are left in place.
								mFeedBackAsyncTask.cancel(true);
							}
						});
				mFeedbackUserDialog.show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		MCUtil.performClickVibrate();
		switch (v.getId()) {
		case R.id.feedback_screen_type:
			// The keyboard is hidden before the popup opens so it does not cover the list.
			MCUtil.hideKeyboard(actContext, btnFeedbackType);
			selectFeedBackTypePopUp();
			break;
		case R.id.feedback_cancel:
			// Dismissing here leaves `mFeedbackPosition` unchanged, so the previous confirmed type
			// still stands.
			mFeedbackTypePopup.dismiss();
			break;
		default:
			break;
		}
	}
}
