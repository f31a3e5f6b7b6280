/*
 * Configurable dialog for alerts, progress alerts and actions, built from one inflated layout
 * whose title, message, icon, separator and buttons are shown or hidden per constructor and type.
 * Each constructor fixes the style and cancelability, inflates the views through initViews, then
 * applies setDialogType. setDialogType records in isAlertDialog whether the cancel button is
 * hidden, and that flag guards the cancel setters, which throw for alert types. show starts an
 * endless spin on the progress image whenever that image is visible.
 */
package com.fenranex.aconyx.mc.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenranex.aconyx.mc.R;

/**
 * Dialog of alert, alert progress or action type. Alert and alert progress
 * dialogs hide the cancel button and may not set its text or listener; the
 * alert progress dialog also shows a spinning progress image.
 */
public class MCCustomDialog extends Dialog {
    /**
     * Only these three values pass setDialogType; any other value throws.
     */
    public static final int ALERT_DIALOG = 1001;
    public static final int ACTION_DIALOG = 3003;
    public static final int ALERT_PROGRESS_DIALOG = 2002;
    
	private ImageView dialogProgress;
    private TextView dialogTitle;
    private TextView dialogMessage;
    private Button btnCancel;
    private Button btnConfirm;
    private Button btnConfirm2;
    private LinearLayout extraButtonLayout;
    /**
     * True for the alert and alert progress types; set by setDialogType and checked by both cancel
     * setters.
     */
    private boolean isAlertDialog;
    /**
     * Must be set before initViews runs, because initViews reads it once to reveal the extra
     * button layout.
     */
    private boolean isMultiButtonDialog;
    private ImageView infoImg;
    private View separotor;
    
    /**
     * 
     * @param context
     * @param dialogType
     * @param blnCancelable
     * @param strTitle
     * @param strMessage
     */
    public MCCustomDialog(Context context, int dialogType, boolean blnCancelable, String strTitle, String strMessage) {
        super(context, R.style.CustomTransparentDialogTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTitle(null);
        setCancelable(blnCancelable);
        initViews(context);
        // setDialogType needs the views from initViews, since it hides the cancel button and may
        // reveal the progress image.
        setDialogType(dialogType);
        dialogTitle.setText(strTitle);
        dialogMessage.setText(strMessage);
    }
    
    /**
     * 
     * @param context
     * @param dialogType
     * @param blnCancelable
     * @param strMessage
     */
    public MCCustomDialog(Context context, int dialogType, boolean blnCancelable, String strMessage) {
        super(context, R.style.CustomTransparentDialogTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTitle(null);
        setCancelable(blnCancelable);
        initViews(context);
        setDialogType(dialogType);
        dialogMessage.setText(strMessage);
        // This message-only form hides the info icon, separator and title, leaving just the
        // message and buttons.
        infoImg.setVisibility(View.GONE);
        separotor.setVisibility(View.GONE);
        dialogTitle.setVisibility(View.GONE);

    }

    /**
     * to decide how many buttons there will be
     * 
     * @param context
     * @param dialogType
     * @param blnCancelable
     * @param nTitleResId
     * @param nMessageResId
     * @param buttonCount 3 shows the extra confirmation button
     */
    public MCCustomDialog(Context context, int dialogType, boolean blnCancelable, int nTitleResId, int nMessageResId,
            int buttonCount) {
        super(context, R.style.CustomTransparentDialogTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only a count of exactly 3 reveals the second confirmation button; 2 or any other value
        // leaves that layout as inflated.
        if (buttonCount == 3) {
            isMultiButtonDialog = true;
        }
        setTitle(null);
        setCancelable(blnCancelable);
        initViews(context);
        setDialogType(dialogType);
        // Text comes from string resource ids here rather than from strings.
        dialogTitle.setText(nTitleResId);
        dialogMessage.setText(nMessageResId);
    }

    public MCCustomDialog(Context context, int dialogType, boolean blnCancelable, int nTitleResId, int nMessageResId) {
        super(context, R.style.CustomTransparentDialogTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTitle(null);
        setCancelable(blnCancelable);
        initViews(context);
        setDialogType(dialogType);
        dialogTitle.setText(nTitleResId);
        dialogMessage.setText(nMessageResId);
    }

    private void initViews(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(mInflater.inflate(R.layout.dialog_view, null));

        dialogProgress = (ImageView) findViewById(R.id.img_progress);
        dialogTitle = (TextView) findViewById(R.id.dialog_title);
        dialogMessage = (TextView) findViewById(R.id.dialog_message);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnConfirm2 = (Button) findViewById(R.id.btn_confirm2);
        extraButtonLayout = (LinearLayout) findViewById(R.id.layout_extra_button);
        infoImg = (ImageView) findViewById(R.id.img_info);
        separotor = findViewById(R.id.separator);
        if (isMultiButtonDialog) {
            extraButtonLayout.setVisibility(View.VISIBLE);
        }
    }

    public void changeMessageText(int messageText) {
        dialogMessage.setText(messageText);
    }

    /**
     * The second confirmation button sits in the extra layout, which is revealed only by the
     * three-button constructor.
     */
    public void setButton2ConfirmationText(String strButtonText) {
        btnConfirm2.setText(strButtonText);
    }

    public void setButton2ConfirmationText(int buttonTextId) {
        btnConfirm2.setText(buttonTextId);
    }


    public void setConfirmationText(String strButtonText) {
        btnConfirm.setText(strButtonText);
    }

    public void setConfirmationText(int buttonTextId) {
        btnConfirm.setText(buttonTextId);
    }

    public void setCancelText(String strButtonText) {
        if (isAlertDialog) {
            // isAlertDialog holds the result of the last setDialogType call, so this check follows
            // the current type.
            throw new IllegalStateException("Alert type or alert progress type dialog should not set the cancel button text");
        }
        btnCancel.setText(strButtonText);
    }

    public void setCancelText(int textResId) {
        if (isAlertDialog) {
            throw new IllegalStateException("Alert type dialog should not set the cancel button text");
        }
        btnCancel.setText(textResId);
    }

    public void setDialogType(int dialogType) {
        // Example: 1002 matches none of 1001, 2002 or 3003, so it throws before any view is
        // touched.
        if ((dialogType == ALERT_DIALOG || dialogType == ACTION_DIALOG || dialogType == ALERT_PROGRESS_DIALOG) == false) {
            throw new IllegalStateException("The type of dialog is not correct");
        }

        // Both alert types hide the cancel button; the progress type also reveals the spinner
        // image, which show later animates.
        if (dialogType == ALERT_DIALOG) {
            isAlertDialog = true;
            btnCancel.setVisibility(View.GONE);
        } else if (dialogType == ALERT_PROGRESS_DIALOG) {
            isAlertDialog = true;
            dialogProgress.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.GONE);
        }else {
            // The action type leaves the cancel button as inflated and allows its text and
            // listener to be set.
            isAlertDialog = false;
        }
    }

    public void setOnConfirmationListener(View.OnClickListener listener) {
        btnConfirm.setOnClickListener(listener);
    }

    public void setOnConfirmationListenerButton2(View.OnClickListener listener) {
        btnConfirm2.setOnClickListener(listener);
    }

    /**
     * This overload takes a View click listener for the cancel button, unlike Dialog's own
     * setOnCancelListener for cancellation events.
     */
    public void setOnCancelListener(View.OnClickListener listener) {
        if (isAlertDialog) {
            throw new IllegalStateException("Alert type or alert progress type dialog should not set this listener");
        }
        btnCancel.setOnClickListener(listener);
    }

	@Override
	public void show() {
		super.show();
		// Checking visibility instead of the type means the spin follows whatever setDialogType
		// made visible.
		if (dialogProgress.getVisibility() == View.VISIBLE) {
			// Rotates a full turn about the image centre (pivot 0.5 of its own width and height)
			// every 3000 ms, linearly and without end, so the speed stays even across each turn.
			RotateAnimation rotate = new RotateAnimation(0, 360,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotate.setInterpolator(new LinearInterpolator());
			rotate.setRepeatCount(RotateAnimation.INFINITE);
			rotate.setDuration(3000);
			dialogProgress.setAnimation(rotate);
			dialogProgress.startAnimation(rotate);

		}
	}
}
