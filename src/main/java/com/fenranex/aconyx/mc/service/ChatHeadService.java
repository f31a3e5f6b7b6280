/*
 * Runs a floating chat-head bubble over other apps and routes taps on it back into the app.
 * onCreate builds the window container, the manager and the tap listener. onStartCommand reads the
 * patient link and meeting flag from the intent, installs the view adapter, adds a single head and
 * minimizes it. A tap opens the e-chart for a pending patient link, or otherwise the meeting call
 * screen or the launcher activity. Bound clients get the instance through LocalBinder to add,
 * remove, rearrange or refresh heads.
 */
package com.fenranex.aconyx.mc.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenranex.aconyx.mc.MCActivitySelector;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.view.MyMeetingNativeCallScreen;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.flipkart.chatheads.ChatHead;
import com.flipkart.chatheads.ChatHeadManager;
import com.flipkart.chatheads.ChatHeadViewAdapter;
import com.flipkart.chatheads.arrangement.MaximizedArrangement;
import com.flipkart.chatheads.arrangement.MinimizedArrangement;
import com.flipkart.chatheads.container.DefaultChatHeadManager;
import com.flipkart.chatheads.container.WindowManagerContainer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ChatHeadService extends Service {

    private static final String TAG = "ChatHeadService";
    private final IBinder mBinder = new LocalBinder();
    private WindowManagerContainer windowManagerContainer;
    private DefaultChatHeadManager<String> chatHeadManager;
    /**
     * Numeric key of the current head, turned into a string with String.valueOf; 0 means no head
     * has been added since the last reset.
     */
    private int chatHeadIdentifier = 0;
    /**
     * Set from the start intent and cleared after a tap opens its e-chart; while it is null, taps
     * go to the call screen or the launcher.
     */
    private String patientLink;
    private EChartReportAttachment attachment;
    private boolean isMyMeeting;
    private Map<String, View> viewCache = new HashMap<>();
    /**
     * Static, so other code can check the service without binding; true from onCreate until
     * onDestroy.
     */
    public static boolean isRunning;

    public class LocalBinder extends Binder {
        public ChatHeadService getService() {
            return ChatHeadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When the service is restarted without an intent, the previous link and meeting flag are
        // kept.
        if (intent != null) {
            patientLink = intent.getStringExtra("patient-id-link");
            isMyMeeting = intent.getBooleanExtra("isMyMeeting", false);

        }
        LogAdapter.debug(TAG, "onMessage: " + patientLink);
        if (patientLink != null) {
            // Resolved on each start and handed to getChatHeadDrawable by the adapter.
            attachment = MCController.getInstance().patientLinkToEchart(patientLink);
        }

        // perform setup tasks here
        chatHeadManager.setViewAdapter(new ChatHeadViewAdapter<String>() {

            // Every key gets the same icon; attachView returns null, so no content view is
            // attached for a head.
            @Override
            public Drawable getChatHeadDrawable(String key) {
                return ChatHeadService.this.getChatHeadDrawable(attachment);
            }

            @Override
            public void removeView(String key, ChatHead<? extends Serializable> chatHead, ViewGroup container) {
            }

            @Override
            public void detachView(String key, ChatHead<? extends Serializable> chatHead, ViewGroup container) {
            }

            @Override
            public View attachView(String key, ChatHead chatHead, ViewGroup container) {
                return null;
            }
        });
        // Replaces any earlier head and then shows it minimized; chatHeadManager already exists
        // because onCreate runs before the first onStartCommand.
        addChatHead();
        chatHeadManager.setArrangement(MinimizedArrangement.class, null);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        LogAdapter.debug(TAG, "onCreate: service Created");
        //Initialising WindowManagerContainer
        windowManagerContainer = new WindowManagerContainer(this);
        //Initialising ManagerContainer(the layout where the ChateHead are inserted into).
        chatHeadManager = new DefaultChatHeadManager<>(this, windowManagerContainer);


        chatHeadManager.setOnItemSelectedListener(new ChatHeadManager.OnItemSelectedListener<String>() {
            @Override
            public boolean onChatHeadSelected(String identifier, ChatHead chatHead) {
                if (chatHeadManager.getArrangementType() == MaximizedArrangement.class) {
                    LogAdapter.debug(TAG, "chat head got selected in maximized arrangement");
                }

                // With no pending link, a meeting opens the native call screen and anything else
                // opens the launcher activity; FLAG_ACTIVITY_NEW_TASK is required to start an
                // activity from a service.
                if (patientLink == null) {
                    if (isMyMeeting) {
                        Intent i = new Intent();
                        i.setClass(MobileCare.app, MyMeetingNativeCallScreen.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);

                    } else {
                        Intent i = new Intent(MobileCare.app, MCActivitySelector.class);
                        i.setAction(Intent.ACTION_MAIN);
                        i.addCategory(Intent.CATEGORY_LAUNCHER);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                } else {
                    // The link is resolved again at tap time and then cleared, so the next tap
                    // takes the branch above.
                    EChartReportAttachment echart = MCController.getInstance().patientLinkToEchart(patientLink);
                    MCController.getInstance().handleEchartScreen(echart);
                    patientLink = null;
                }

                return true;
            }

            @Override
            public void onChatHeadRollOut(String identifier, ChatHead chatHead) {
                LogAdapter.debug(TAG, "onChatHeadRollOut() called with: key = [" + identifier + "], chatHead = [" + chatHead + "]");
            }

            @Override
            public void onChatHeadRollOver(String identifier, ChatHead chatHead) {
                LogAdapter.debug(TAG, "onChatHeadRollOver() called with: key = [" + identifier + "], chatHead = [" + chatHead + "]");

            }
        });

    }

    private Drawable getChatHeadDrawable(EChartReportAttachment echartAtt) {
        Drawable drawable = null;
        // The unify icon is used in unify mode or mixed mode, and the standard icon in any other
        // mode.
        if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY || MobileCare.isMCUnifyMixed()) {
            drawable = getResources().getDrawable(R.mipmap.chat_head_unify);
        } else {
            drawable = getResources().getDrawable(R.mipmap.chat_head);
        }
        ImageView imageView = new ImageView(this);
        imageView.setImageDrawable(drawable);
        return imageView.getDrawable();
    }


    private void moveToForeground() {
        Intent intent = new Intent(MobileCare.app, MCActivitySelector.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);


// Builds a notification for display in the status bar.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notification_template_icon_bg)
                .setContentTitle("MobileCare")
                .setAutoCancel(true)
                .setContentIntent(pendingIntent).build();

        startForeground(1, notification);
    }

    public void addChatHead() {
        // Keeps only one head on screen. For example, the first call creates key "1" without
        // removing anything, and the second removes all heads and adds "2".
        chatHeadIdentifier++;
        if (chatHeadIdentifier != 1) {
            chatHeadManager.removeAllChatHeads(false);
        }

        //Adds a ChatHead keyed by the current identifier and brings it to the front.
        chatHeadManager.addChatHead(String.valueOf(chatHeadIdentifier), false, true);
        chatHeadManager.bringToFront(chatHeadManager.findChatHeadByKey(String.valueOf(chatHeadIdentifier)));
    }

    public void removeChatHead() {
        // Removes the head with the current key and steps the counter back. After one add from a
        // fresh start it returns to 0, so the next add skips the bulk removal.
        chatHeadManager.removeChatHead(String.valueOf(chatHeadIdentifier), true);
        chatHeadIdentifier--;
    }

    public void removeAllChatHeads() {
        // Resetting to 0 makes the next addChatHead create key "1" without clearing first.
        chatHeadIdentifier = 0;
        chatHeadManager.removeAllChatHeads(true);
    }

    public void toggleArrangement() {
        // Switches to whichever of the two arrangements is not active now.
        if (chatHeadManager.getActiveArrangement() instanceof MinimizedArrangement) {
            chatHeadManager.setArrangement(MaximizedArrangement.class, null);
        } else {
            chatHeadManager.setArrangement(MinimizedArrangement.class, null);
        }
    }

    public void updateBadgeCount() {
        // Reloads the drawable of the head with the current key.
        chatHeadManager.reloadDrawable(String.valueOf(chatHeadIdentifier));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isRunning is cleared before the container teardown, so the flag is false even if destroy
        // fails.
        isRunning = false;
        LogAdapter.debug(TAG, "onDestroy: ");
        try {
            // Destroying the container removes the head views from the window; any failure is only
            // printed.
            windowManagerContainer.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void minimize() {
        chatHeadManager.setArrangement(MinimizedArrangement.class, null);
    }
}
