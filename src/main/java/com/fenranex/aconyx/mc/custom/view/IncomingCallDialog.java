/*
 * Full-screen, non-cancelable incoming call dialog that shows a caller name and three tappable
 * rows: accept, end-and-answer and decline. The constructor inflates the layout and looks up the
 * views. Callers then attach a click listener to each row through the setters. Those setters
 * dereference the looked-up views, so they work only once construction has finished.
 */
package com.fenranex.aconyx.mc.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenranex.aconyx.mc.R;

public class IncomingCallDialog extends Dialog {
    private LinearLayout accept;
    private LinearLayout decline;
    private LinearLayout endAndAnswer;
    private TextView username;

    public IncomingCallDialog(Context context) {
        super(context, R.style.full_screen_dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTitle(null);
        // Back press cannot dismiss the dialog, so closing it is left to the caller.
        setCancelable(false);

        initViews(context);
    }

    private void initViews(Context context) {

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(mInflater.inflate(R.layout.incoming_call_dialog, null));

        username = (TextView) findViewById(R.id.username);
        accept = (LinearLayout) findViewById(R.id.accept);
        decline = (LinearLayout) findViewById(R.id.decline);
        endAndAnswer = (LinearLayout) findViewById(R.id.end_and_answer);

    }

    public void setName(String name) {
        username.setText(name);
    }

    /**
     * Wires the row with id accept, despite the hold-and-answer name.
     */
    public void setOnHoldAndAnswerListener(View.OnClickListener listener) {
        accept.setOnClickListener(listener);
    }

    public void setOnEndAndAnswerListener(View.OnClickListener listener) {
        endAndAnswer.setOnClickListener(listener);
    }

    public void setOnDeclineListener(View.OnClickListener listener) {
        decline.setOnClickListener(listener);
    }

}
