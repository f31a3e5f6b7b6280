/*
 * Turns a push that carries a "patient-id-link" extra into call-time behaviour, but only when the
 * phone-state and draw-over-other-apps permissions are both granted. The receiver starts fetching
 * the patient's details in the background and registers a call-state listener. When a call rings
 * after idle, the listener starts and binds ChatHeadService with the push's extras, and
 * mConnection minimizes it once it connects. When the call is answered, notification 7 is posted
 * with the fetched details, either at once or by the task when its fetch ends. When the call goes
 * back to idle, the listener unregisters itself, stops and unbinds the service, and cancels
 * notification 7.
 */
package com.fenranex.aconyx.mc.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.service.ChatHeadService;
import com.fenranex.aconyx.mc.util.PermissionHelper;
import com.fenranex.aconyx.mcf.echart.EChartPatientDetails;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.io.IOException;

public class NativeGcmBroadcastReceiver extends BroadcastReceiver{

    private static final String TAG = "NativeGcmBroadcastRecei";
    /**
     * This is initialised from the application context because it is built with the receiver,
     * before any onReceive context exists.
     */
    final TelephonyManager telephonyManager = (TelephonyManager) MobileCare.app.getSystemService(Context.TELEPHONY_SERVICE);
    private ChatHeadService chatHeadService;
    private ServiceConnection mConnection;
    /**
     * This is set when the service connects and cleared only when it disconnects. It decides
     * whether unbindService is called when the call ends.
     */
    private boolean bound;
    /**
     * This holds the listener registered by the latest qualifying push. A new push unregisters the
     * old one before replacing it, so this instance listens through at most one listener.
     */
    private PhoneStateListener phoneStateListener;
    /**
     * This is fetched lazily by setNotification. While it is null, the idle branch skips
     * cancelling notification 7.
     */
    private NotificationManager notificationManager;

    public NativeGcmBroadcastReceiver() {
        // One connection object is shared by every bind this receiver makes. Connecting stores the
        // service, marks it bound and calls minimize on it.
        mConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className, IBinder binder) {
                LogAdapter.debug(TAG,"onServiceConnected: service Binded");
                // The cast requires the service to hand back its ChatHeadService.LocalBinder,
                // which means a local, same-process binding.
                ChatHeadService.LocalBinder b = (ChatHeadService.LocalBinder) binder;
                chatHeadService = b.getService();
                bound = true;
                chatHeadService.minimize();
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                LogAdapter.debug(TAG,"onServiceDisconnected: ");
                bound = false;
            }
        };
    }

    @Override
    public void onReceive(Context wakeLockContext, Intent intent) {
        String patientLink = intent.getStringExtra("patient-id-link");
        LogAdapter.debug(TAG,"onMessage: "+ patientLink);
        // A missing link or either missing permission makes the whole push a no-op: no fetch, no
        // listener.
        if(patientLink !=null && PermissionHelper.validateReadPhoneStatePermission(wakeLockContext) && PermissionHelper.validateDrawOverOtherApps(wakeLockContext)){
            LogAdapter.debug(TAG,"onMessage: before service");
            final Intent bindIntentService = new Intent(wakeLockContext, ChatHeadService.class);
            // The push's extras are copied so the started service sees the same patient data. They
            // are non-null here because the link extra was found.
            bindIntentService.putExtras(intent.getExtras());
            LogAdapter.debug(TAG,"onMessage: after service");
            if(phoneStateListener!=null){
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                phoneStateListener = null;
            }
            // The link is converted to an e-chart attachment, whose patient id and MRN become
            // strings[0] and strings[1] of the fetch.
            EChartReportAttachment eChartReportAttachment = MCController.getInstance().patientLinkToEchart(patientLink);
            // The fetch starts now, on the thread pool, so it can run while the phone is still
            // ringing.
            final PopulatePatientDetailsAsyncTask populatePatientDetailTask = (PopulatePatientDetailsAsyncTask) new PopulatePatientDetailsAsyncTask().
                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, eChartReportAttachment.getPatientId(), eChartReportAttachment.getPatientMRN());
            phoneStateListener = new PhoneStateListener() {

                // The listener keeps the previous and current call state, and both start idle. An
                // incoming call traced as IDLE→RINGING→OFFHOOK→IDLE gives: ring (old IDLE) starts
                // and binds the service, offhook (old RINGING) posts or defers the notification,
                // idle (old OFFHOOK) tears everything down.
                int oldState = TelephonyManager.CALL_STATE_IDLE;
                int currentState = TelephonyManager.CALL_STATE_IDLE;
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    super.onCallStateChanged(state, incomingNumber);
                    oldState = currentState;
                    currentState = state;
                    LogAdapter.debug(TAG,"onCallStateChanged() called with: " + "oldState = [" + oldState + "], currentState = [" + currentState + "], incomingNumber = [" + incomingNumber + "]");
                    if(state == TelephonyManager.CALL_STATE_RINGING){
                        // Only a ring that follows idle starts the service, so repeated RINGING
                        // reports do not bind it again.
                        if(oldState == TelephonyManager.CALL_STATE_IDLE){
                            //ringing
                            try{
                                // The service is both started and bound, so the call-end branch
                                // has to both stop it and unbind it.
                                wakeLockContext.startService(bindIntentService);
                                wakeLockContext.bindService(bindIntentService, mConnection, Context.BIND_AUTO_CREATE);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }else if(state == TelephonyManager.CALL_STATE_IDLE){
                        //Not in call: Call Ended
                        try{
                            // Teardown needs a call to have been in progress; an IDLE reported
                            // while already idle leaves the listener registered.
                            if(oldState !=TelephonyManager.CALL_STATE_IDLE){
                                // Unregistering here limits each push to one call cycle.
                                telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                                wakeLockContext.stopService(bindIntentService);
                                if(bound){
                                    wakeLockContext.unbindService(mConnection);
                                }
                                // Clearing the link means a fetch that ends after the call posts
                                // nothing.
                                populatePatientDetailTask.answeredLink = null;
                            }
                            //Cancel the notification if it was received
                            if(notificationManager!=null){
                                //This method would be called even if there is no notification
                                notificationManager.cancel(7);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else if(state == TelephonyManager.CALL_STATE_OFFHOOK){
                        //A call is dialing, active or on hold
                        if(oldState != TelephonyManager.CALL_STATE_IDLE){
                            //Should show notification instead.
                            try{
                                // A fetch still running posts the notification when it ends, so
                                // this callback never waits for it. If the fetch failed, get()
                                // returns null, and the exception that follows is caught below.
                                if(populatePatientDetailTask.getStatus() == AsyncTask.Status.FINISHED){
                                    // The task has finished, so get() returns without blocking.
                                    setNotification(wakeLockContext, patientLink, populatePatientDetailTask.get());
                                }else{
                                    populatePatientDetailTask.answeredLink = patientLink;
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    }
                }
            };
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * The notification text reads "name | age yr | gender | address". Tapping it broadcasts
     * PATIENT_LINK_NOTIFICATION_INTENT with the link. The fixed id 7 makes a new post replace the
     * old one and matches the cancel in the idle branch.
     */
    private void setNotification(Context context, String patientLink, EChartPatientDetails patientDetails){
        if(notificationManager == null){
            notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        String remarks = patientDetails.getFullName() + " | " + patientDetails.getAge() + " yr | " + patientDetails.getGender() + " | " + patientDetails.getAddress();
        Intent intentCall = new Intent("PATIENT_LINK_NOTIFICATION_INTENT");
        intentCall.putExtra("patient-id-link", patientLink);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so a tap
        // always carries the most recent link.
        PendingIntent piCall = PendingIntent.getBroadcast(context, 0, intentCall,
                PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(MobileCare.app)
                .setSmallIcon(R.drawable.ic_assignment_black_24dp)
                .setContentIntent(piCall)
                .setWhen(System.currentTimeMillis()).setAutoCancel(false)
                .setOngoing(false)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVibrate(new long[]{});
        Notification notification = new NotificationCompat.BigTextStyle(builder)
                .bigText(remarks)
                .setBigContentTitle("Patient Detail Received")
                .build();

        // Create notification channel (needed in Android O or greater)
        MCController.createNotificationChannel(context, notificationManager);
        notificationManager.notify(7, notification);
    }

    /**
     * This task fetches one patient's details for one push. It posts the notification itself only
     * when the call was answered before the fetch ended.
     */
    private class PopulatePatientDetailsAsyncTask extends AsyncTask<String, Void, EChartPatientDetails>{
        /**
         * The link of this push's call when it was answered before the fetch ended; the fetch
         * posts the notification when it ends. Cleared when the call ends.
         */
        String answeredLink;

        @Override
        protected EChartPatientDetails doInBackground(String... strings) {
            EChartPatientDetails patientDetails = null;
            try {
                // A network or I/O failure leaves the result null.
                patientDetails = MCController.getInstance().fetchEchartPatientDetail(strings[0],strings[1]);
            } catch (NetworkException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return patientDetails;
        }

        @Override
        protected void onPostExecute(EChartPatientDetails patientDetails) {
            // A failed fetch (null) posts nothing, as the answered branch posts nothing for it.
            if(answeredLink != null && patientDetails != null){
                // The task holds no receiver context, so it posts through the application context.
                setNotification(MobileCare.app, answeredLink, patientDetails);
            }
        }
    }
}
