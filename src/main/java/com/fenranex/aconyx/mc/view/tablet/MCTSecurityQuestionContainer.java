/*
 * Shows a tablet forgot-password screen: a header with a back button and a centred title, plus a
 * SecurityQuestionFragment placed in frag_sec_ques during onCreate. Tapping the header back button
 * vibrates and finishes the activity, while the system back key keeps its default behaviour.
 */
package com.fenranex.aconyx.mc.view.tablet;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenranex.aconyx.mc.MCActivity;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.fragments.SecurityQuestionFragment;

public class MCTSecurityQuestionContainer extends MCActivity implements
        View.OnClickListener {
    private TextView mTitleLeft;
    private TextView mTitleCentre;
    private SecurityQuestionFragment secQuesFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requested before setContentView, since window features can't be added once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.security_question_container);

        mTitleLeft = (TextView) findViewById(R.id.header_sec_ques_left);
        Drawable image =  getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp);
        mTitleLeft.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);
        // Puts 10 pixels of padding between the back-arrow drawable and the text.
        mTitleLeft.setCompoundDrawablePadding(10);
        mTitleLeft.setText(R.string.back);
        mTitleLeft.setOnClickListener(this);

        mTitleCentre = (TextView) findViewById(R.id.header_sec_ques_centre);
        mTitleCentre.setText(R.string.lbl_forgot_password);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        secQuesFragment = new SecurityQuestionFragment();
        fragmentTransaction.replace(R.id.frag_sec_ques, secQuesFragment);
        fragmentTransaction.commit();
  }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        MCUtil.performClickVibrate();
        // Only the header back button is registered with this listener, but its id is still
        // checked before the activity finishes.
        if(v.getId() == R.id.header_sec_ques_left) {
            this.finish();
        }
    }
}
