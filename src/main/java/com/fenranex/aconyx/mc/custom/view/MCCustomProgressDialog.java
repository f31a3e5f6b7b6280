/*
 * Centred progress dialog that shows a message under a spinning image, with a window width set to
 * a fraction of the screen width. The two constructors differ only in whether the message comes as
 * text or as a string resource id. Both inflate the layout, size the window and look up the views.
 * show starts the spin each time the dialog is shown.
 */
package com.fenranex.aconyx.mc.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;

/**
 * Progress dialog with a spinning image and a message, sized to a fraction
 * of the screen width.
 */
public class MCCustomProgressDialog extends Dialog {
    
	private ImageView imgSpinner;
    private TextView progressBarMessage;

    public MCCustomProgressDialog(Context context, boolean blnCancelable, String strMessage) {
        super(context,R.style.CustomTransparentDialogTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTitle(null);
        setCancelable(blnCancelable);
        // Passes null so that no cancel or dismiss callback is registered.
        setOnCancelListener(null);
        setOnDismissListener(null);
        LayoutInflater mInflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(mInflater.inflate(R.layout.progress_dialog_view, null));
       
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the full display size in pixels through the dialog window's window manager.
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        // Tablets get 40% of the width and other devices 80%. On a 1080-pixel-wide screen that is
        // 432 or 864 pixels, with the cast dropping any fraction.
        if(MobileCare.sIsTablet){
        	lp.width = (int)(screenWidth * 0.4);
        }else{
        	lp.width = (int)(screenWidth * 0.8);
        }
        // The width and gravity are changed on the returned attributes object, so setAttributes
        // must run for them to take effect.
        getWindow().setAttributes(lp);
        
        // The views exist only after setContentView above, so these lookups must follow it.
        imgSpinner = (ImageView) findViewById(R.id.img_spinner);
        progressBarMessage = (TextView) findViewById(R.id.dialog_message);
        progressBarMessage.setText(strMessage);
    }

    /**
     * Same steps as the text constructor, with the message given as a string resource id.
     */
    public MCCustomProgressDialog(Context context, boolean blnCancelable, int nMessageResId) {
        super(context,R.style.CustomTransparentDialogTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTitle(null);
        setCancelable(blnCancelable);
        setOnCancelListener(null);
        setOnDismissListener(null);
        LayoutInflater mInflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(mInflater.inflate(R.layout.progress_dialog_view, null));
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        if(MobileCare.sIsTablet){
        	lp.width = (int)(screenWidth * 0.4);
        }else{
        	lp.width = (int)(screenWidth * 0.8);
        }
        getWindow().setAttributes(lp);
        
        imgSpinner = (ImageView) findViewById(R.id.img_spinner);
        progressBarMessage = (TextView) findViewById(R.id.dialog_message);
        progressBarMessage.setText(nMessageResId);
    }

    @Override
	public void show() {
		super.show();
		// Starts after super.show so the image is on screen, turning once about its centre every
		// 3000 ms at a constant rate and repeating without end.
		RotateAnimation rotate = new RotateAnimation(0, 360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(RotateAnimation.INFINITE);
        rotate.setDuration(3000);
        imgSpinner.setAnimation(rotate);
        imgSpinner.startAnimation(rotate);
	}
    
}
