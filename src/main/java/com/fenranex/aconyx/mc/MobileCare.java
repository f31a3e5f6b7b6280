/*
 * Application subclass that sets up process-wide state at startup and shares it through static
 * fields and accessors. In onCreate it starts analytics and initializes crypto. It records the
 * screen size and the tablet flag, loads the saved user, and opens the two SQLite storages under
 * external files storage when that storage is mounted. It also registers a screen-off receiver
 * that locks the app and silences the ringtone during a call. The storage accessors create
 * instances lazily when onCreate could not, so they depend on app having been set first. App mode
 * is kept as a mode value plus a separate mixed flag.
 */
package com.fenranex.aconyx.mc;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

import com.fenranex.aconyx.mcf.crypto.CryptoAdapter;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.FirebaseAnalyticsWrapper;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.sip.SIPAdapter;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;
import com.fenranex.aconyx.mcf.util.MCMultiDexApplication;

public class MobileCare extends MCMultiDexApplication {
    /**
     * Current user, first loaded from preferences in onCreate and replaceable through setAppUser.
     */
    private static UserProfile appUser;

    /**
     * Static handle to this Application, set in onCreate; getMCStorage and the call listener use
     * it as their Context.
     */
    public static Application app;

    public static int ASPECT_WIDTH;
    public static int ASPECT_HEIGHT;
    public static boolean sIsTablet;

    /**
     * Directory holding both database files; it stays null until onCreate finds storage mounted or
     * getMCStorage fills it.
     */
    private static String      sDbPath;
    private static MCStorage   sMCStorage;
    private static MCAvtarStorage sUserAvtarStorage;
    private static String      sDbName       = "mc_storage.db";
    private static String      sAvtarDbName  = "mc_avtar_storage.db";
    /**
     * Screen size in pixels, overwritten by every getDisplayMetrics call.
     */
    public static int WIDTH_PX;
    public static int HEIGHT_PX;
    /**
     * Defaults to 0, which is APP_MODE_MC; after setAppMode it only ever holds APP_MODE_MC or
     * APP_MODE_UNIFY, because the mixed mode is stored as MC plus isMCUnifyMixed.
     */
    private static int appMode;
    
    private static boolean isMCUnifyMixed;
    public static final int APP_MODE_MC = 0;
    public static final int APP_MODE_UNIFY = 1;
    public static final int APP_MODE_MC_UNIFY = 2;
    
    /**
     * Registered in onCreate for ACTION_SCREEN_OFF only; each screen-off force-locks the app and,
     * while a call is in progress, also stops the ringtone.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                MCController.getInstance().forcedLockApp();
                if(MCController.getInstance().isCallMode()){
                    SIPAdapter.getInstance(context).stopRingtone();
                }
            }
        }
    };

    public MobileCare() {
        // The logger is initialized in the constructor, before onCreate runs, so every startup
        // step below can already log.
        LogAdapter.initializeLogger("MobileCare.log", 3072);
        LogAdapter.info("The App MCF launch");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseAnalyticsWrapper.startAnalytics(this);
        // app must be assigned before anything below that reads MobileCare.app, including the
        // storage path lookup.
        app = this;
        CryptoAdapter.initialize(this);
        // The tablet flag is read from a boolean resource, so the resource qualifiers decide it.
        sIsTablet = getResources().getBoolean(R.bool.isTablet);
        // Called for its side effect of filling WIDTH_PX and HEIGHT_PX; the returned metrics are
        // discarded here.
        getDisplayMetrics();
        appUser = MCController.getInstance().getUserFromPreference();
        // Both storages are opened only when external storage is mounted; otherwise they stay null
        // until an accessor creates them.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            sDbPath = app.getExternalFilesDir(null).getAbsolutePath();
            try{
                sMCStorage = MCStorage.getInstance(sDbPath, sDbName);
            sUserAvtarStorage = MCAvtarStorage.getInstance(sDbPath, sAvtarDbName);
            }catch (UnavailableStorageException e) {
               e.printStackTrace();
            }
        } else {
            LogAdapter.error("SD card is not present");
        }
       
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mBroadcastReceiver, intentFilter);
        
        // mobile care view related changes 
        MCUtil.LABEL_LEFT_PADDING = (int) MCUtil.convertDpToPixel(20, app);
        MCUtil.LABEL_RIGHT_PADDING = (int) MCUtil.convertDpToPixel(10,app);
        LogAdapter.info("The MCF Application onCreate");
    }

    /**
     * Estimates the diagonal in inches as sqrt((width/xdpi)^2 + (height/ydpi)^2) and reports a
     * tablet at 7.1 inches or more, except for three device models matched by Build.MODEL. For
     * example, 1200x1920 px at 240 dpi on both axes gives 5 and 8 inches, about 9.43 inches, so it
     * counts as a tablet.
     */
    private boolean isDeviceTablet() {
        DisplayMetrics dm = getDisplayMetrics();
        double x = Math.pow(WIDTH_PX / dm.xdpi, 2);
        double y = Math.pow(HEIGHT_PX / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);

        // Hard coded for SPH-L710
        // Hard coded for HM 1SW
        // Hard coded for Lenovo A6000
        LogAdapter.debug("dm.widthPixels=" + WIDTH_PX + " dm.xdpi=" + dm.xdpi);
        LogAdapter.debug("dm.heightPixels=" + HEIGHT_PX + " dm.ydpi=" + dm.ydpi);
        LogAdapter.debug("dm.densityDpi=" + dm.densityDpi);
        LogAdapter.debug("x=" + x + " y=" + y);
        LogAdapter.debug("screenInches=" + screenInches);
        return ((screenInches >= 7.1) && !Build.MODEL.equalsIgnoreCase("SPH-L710") && !Build.MODEL.equalsIgnoreCase("HM 1SW") && !Build.MODEL.equalsIgnoreCase("Lenovo A6000"));
    }

    @NonNull
    private DisplayMetrics getDisplayMetrics() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        WIDTH_PX = dm.widthPixels;
        HEIGHT_PX = dm.heightPixels;
        return dm;
    }

   
    @Override
    public void onTerminate() {
        // SIP is unregistered before the screen-off receiver is removed and the superclass handler
        // runs.
        MCController.getInstance().unregisterSip();
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        super.onTerminate();
    }

    /**
     * Returns the MCStorage instance, creating it on first use.
     * @return MCStorage
     * @throws UnavailableStorageException
     */
    public static MCStorage getMCStorage() throws UnavailableStorageException {
        // If onCreate skipped sDbPath, this fills it from the external files directory. An open
        // failure propagates as UnavailableStorageException and leaves the field null, so the next
        // call retries.
        if(sMCStorage==null){
            if(sDbPath==null){
                sDbPath = app.getExternalFilesDir(null).getAbsolutePath();
            }
            sMCStorage = MCStorage.getInstance(sDbPath, sDbName);
        }
        return sMCStorage;
    }
    
    /**
     * Lazily opens the avatar storage from the current sDbPath; unlike getMCStorage, it does not
     * fill sDbPath itself.
     */
    public static MCAvtarStorage getMCAvtarStorage()throws UnavailableStorageException {
        if(sUserAvtarStorage == null) {
            sUserAvtarStorage = MCAvtarStorage.getInstance(sDbPath, sAvtarDbName);
        }
        return sUserAvtarStorage;
    }
    /**
     * To delete MCStorage object.
     */
    public static void deleteMCStorage() throws UnavailableStorageException {
        // If delete throws, the field keeps the old instance; otherwise it is cleared, so the next
        // getMCStorage call opens a fresh one.
        if (sMCStorage != null) {
            sMCStorage.delete();
        }
        sMCStorage = null;
    }
    public static UserProfile getAppUser() {
        return appUser;
    }
    public static void setAppUser(UserProfile user) {
        appUser = user;
    }
    public static int getAppMode(){
        return appMode;
    }
    
    /**
     * Any value other than the three constants is ignored and leaves both fields unchanged. For
     * example, setAppMode(2) stores appMode 0 and sets isMCUnifyMixed to true, so getAppMode then
     * reports MC.
     */
    public static void setAppMode(int mode){
        if(mode==APP_MODE_MC || mode==APP_MODE_UNIFY ){
            appMode = mode;
            isMCUnifyMixed = false;
        }else if(mode==APP_MODE_MC_UNIFY){
            // mixed mode runs as MC with the mixed flag set
            appMode = APP_MODE_MC;
            isMCUnifyMixed = true;
        }
        
    }

    public static boolean isMCUnifyMixed() {
        return isMCUnifyMixed;
    }
}
