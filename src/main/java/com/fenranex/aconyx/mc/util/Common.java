/*
 * Builds the quick-access bar of six tabs on an activity's screen. The bar is either hidden whole,
 * or each tab icon and its text label is wired to open its screen. Some tabs are then hidden by
 * app mode and licence checks, and the tab for the current screen is tinted. Last, each tab's
 * visibility is copied to its parent row, so that step depends on every earlier visibility change.
 */
package com.fenranex.aconyx.mc.util;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;

import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.view.MCAlertListScreen;
import com.fenranex.aconyx.mc.view.MCAllContact;
import com.fenranex.aconyx.mc.view.MCCallLogScreen;
import com.fenranex.aconyx.mc.view.MCPagerListScreen;
import com.fenranex.aconyx.mc.view.MCPatientListScreen;
import com.fenranex.aconyx.mc.view.MCSettings;

/**
 * Class for getting common View logic
 * For example Quick Access View
 */
public class Common {

    /**
     * quickAccessType names the screen now shown, as the switch below maps it: 0 contacts, 1
     * settings, 2 messages, 3 call log, 4 patient list, 5 alerts. An activity whose layout has no
     * quick_access card is left untouched.
     */
    public static void initQuickAccess(final @QuickAccess.QuickAccessType int quickAccessType, final Activity actContext, boolean hideQuickAccess) {
        CardView quickAccess = (CardView) actContext.findViewById(R.id.quick_access);
        if (quickAccess != null) {
            // When the bar is hidden, no listeners are attached and no tab is tinted.
            if (hideQuickAccess || MobileCare.sIsTablet) {
                quickAccess.setVisibility(View.GONE);
            } else {
                ImageView tabContacts = (ImageView) quickAccess.findViewById(R.id.tab_contacts);
                ImageView tabSettings = (ImageView) quickAccess.findViewById(R.id.tab_settings);
                ImageView tabMessages = (ImageView) quickAccess.findViewById(R.id.tab_messages);
                ImageView tabCallLog = (ImageView) quickAccess.findViewById(R.id.tab_call_log);
                ImageView tabPatientList = (ImageView) quickAccess.findViewById(R.id.tab_patient_list);
                ImageView tabAlerts = (ImageView) quickAccess.findViewById(R.id.tab_alerts);

                tabContacts.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MCUtil.performClickVibrate();
                        // Tapping the tab of the screen already shown only vibrates, and every tab
                        // listener below keeps this rule with its own type number.
                        if (quickAccessType != 0) {
                            MCAllContact.actionMCAllContact(actContext, this.getClass().getName(), 0);
                        }
                    }
                });
                // The text label forwards its tap to the icon, so both run one listener and give
                // one vibration.
                quickAccess.findViewById(R.id.tab_contacts_word).setOnClickListener(v -> tabContacts.performClick());

                // Messages is offered only in MC mode or mixed mode. Otherwise the icon is hidden
                // and its label gets no listener, and the row loop at the end hides the label with
                // the icon.
                if (MobileCare.getAppMode() == MobileCare.APP_MODE_MC || MobileCare.isMCUnifyMixed()) {
                    tabMessages.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MCUtil.performClickVibrate();
                            if (quickAccessType != 2) {
                                MCPagerListScreen.actionMCMessage(actContext, this.getClass().getName());
                            }
                        }
                    });
                    quickAccess.findViewById(R.id.tab_messages_word).setOnClickListener(v -> tabMessages.performClick());
                } else {
                    tabMessages.setVisibility(View.GONE);
                }
                tabCallLog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MCUtil.performClickVibrate();
                        if (quickAccessType != 3) {
                            MCCallLogScreen.actionMCCallLog(actContext, this.getClass().getName());
                        }
                    }
                });
                quickAccess.findViewById(R.id.tab_call_log_word).setOnClickListener(v -> tabCallLog.performClick());

                // Patient list needs app mode 0, isEchartEnabled true and isEchartExpired false;
                // otherwise it is hidden and its label gets no listener.
                if (MobileCare.getAppMode() == 0 && MCLicenseManager.isEchartEnabled()
                        && !MCLicenseManager.isEchartExpired()) {
                    tabPatientList.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MCUtil.performClickVibrate();
                            if (quickAccessType != 4) {
                                MCPatientListScreen.actionPatientList(actContext, this.getClass().getName());
                            }
                        }
                    });
                    quickAccess.findViewById(R.id.tab_patient_list_word).setOnClickListener(v -> tabPatientList.performClick());
                } else {
                    tabPatientList.setVisibility(View.GONE);
                }
                tabSettings.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MCUtil.performClickVibrate();
                        if (quickAccessType != 1) {
                            MCSettings.actionSettings(actContext, this.getClass().getName());
                        }
                    }
                });
                quickAccess.findViewById(R.id.tab_settings_word).setOnClickListener(v -> tabSettings.performClick());

                tabAlerts.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MCUtil.performClickVibrate();
                        if (quickAccessType != 5) {
                            MCAlertListScreen.actionMCAlert(actContext, actContext.getClass().getName());
                        }
                    }
                });
                quickAccess.findViewById(R.id.tab_alerts_word).setOnClickListener(v -> tabAlerts.performClick());

                // This stays null when quickAccessType matches no case, and then no tab is tinted.
                ImageView selectedView = null;
                // Setting up active selected tab
                switch (quickAccessType) {
                    case 5:
                        selectedView = tabAlerts;
                        break;
                    case 0:
                        selectedView = tabContacts;
                        break;
                    case 1:
                        selectedView = tabSettings;
                        break;
                    case 2:
                        selectedView = tabMessages;
                        break;
                    case 4:
                        selectedView = tabPatientList;
                        break;
                    case 3:
                        selectedView = tabCallLog;
                        break;
                }
                // MULTIPLY with header_bg tints the active icon in the header colour to mark the
                // current screen.
                if (selectedView != null)
                    selectedView.setColorFilter(actContext.getResources().getColor(R.color.header_bg), PorterDuff.Mode.MULTIPLY);

                // Alerts is made visible only with app mode 0 and an enabled, unexpired alert
                // licence; otherwise Settings is made visible, and neither branch hides a tab.
                // This must run before the row loop below, which copies each tab's final
                // visibility to its row.
                if (MobileCare.getAppMode() == 0 && MCLicenseManager.isAlertEnabled()
                        && !MCLicenseManager.isAlertsExpired()) {
                    tabAlerts.setVisibility(View.VISIBLE);
                } else {
                    tabSettings.setVisibility(View.VISIBLE);
                }
                // Each tab's word goes with its picture: the row of a hidden tab is hidden whole.
                for (ImageView tab : new ImageView[]{tabContacts, tabSettings, tabMessages, tabCallLog, tabPatientList, tabAlerts})
                    ((View) tab.getParent()).setVisibility(tab.getVisibility());

            }
        }
    }
}
