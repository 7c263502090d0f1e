/*
 * Lets the user pick one of three quit reasons and send a request to leave the team, then waits
 * for the result through the event center. The activity registers as a receiver in onCreate and
 * unregisters in onDestroy. Submitting sends the reason through the API client and shows a mask
 * over the screen. A success event opens the checking screen and closes this one. A failure or
 * no-response event hides the mask so the user can submit again, and a failure also shows a toast.
 */
package com.dorralia.ui.team;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.ui.BaseActivity;
import com.dorralia.util.ApiClient;
import com.dorralia.util.DensityUtil;
import com.dorralia.util.ToastUtil;

import java.util.List;

public class QuitTeamActivity extends BaseActivity implements NotifyReceiver {

    private RadioButton reasonRadio0, reasonRadio1, reasonRadio2;
    private Button submitButton;
    private LinearLayout maskView;

    /**
     * Only the left compound drawable is resized, to a square of size by size, and the other three
     * are passed back unchanged. Each radio must have a left drawable set, since index 0 is used
     * directly.
     */
    private void setRadioIconSize(RadioButton radioButton, int size) {
        Drawable[] drawables = radioButton.getCompoundDrawables();
        drawables[0].setBounds(0, 0, size, size);
        radioButton.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    /**
     * The mask view is looked up on first use and kept in the field for later calls.
     */
    private void setMaskVisible(boolean maskVisible) {
        if (maskView == null) {
            maskView = (LinearLayout) findViewById(R.id.mask);
        }
        maskView.setVisibility(maskVisible ? View.VISIBLE : View.GONE);
    }

    private void initView() {
        // One pixel size, from DensityUtil for the value 15, is applied to all three radio icons.
        int iconSize = DensityUtil.getPixelValue(15);
        reasonRadio0 = (RadioButton) findViewById(R.id.rb_reason_0);
        reasonRadio1 = (RadioButton) findViewById(R.id.rb_reason_1);
        reasonRadio2 = (RadioButton) findViewById(R.id.rb_reason_2);
        setRadioIconSize(reasonRadio0, iconSize);
        setRadioIconSize(reasonRadio1, iconSize);
        setRadioIconSize(reasonRadio2, iconSize);

        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(R.string.quit_team_title);
        ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // These closing slide animations are the reverse pair of the ones used when the
                // checking screen opens.
                overridePendingTransition(R.anim.common_activity_finish_slide_in, R.anim.common_activity_finish_slide_out);
            }
        });

        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, so the first checked radio decides the reason. If none
                // is checked, the reason stays 0, the same as the first option.
                int reason = 0;
                if (reasonRadio0.isChecked()) {
                    reason = 0;
                } else if (reasonRadio1.isChecked()) {
                    reason = 1;
                } else if (reasonRadio2.isChecked()) {
                    reason = 2;
                }
                ApiClient.getInstance().applyQuitTeam(reason);
                // Block the screen until the request answers
                setMaskVisible(true);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventCenter.instance().addReceiver(this);
        setContentView(R.layout.activity_quit_team);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventCenter.instance().removeReceiver(this);
    }

    @Override
    public void onNotify(EventType event, List<Object> args) {
        switch (event) {
            case QUIT_TEAM_SENT_SUCCESS:
                // The checking screen is started first and this one finished after it, so Back
                // does not return here.
                startActivity(new Intent(this, QuitTeamCheckingActivity.class));
                overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
                finish();
                break;
            case QUIT_TEAM_SENT_FAILED:
                // A failed send carries a message string as its first argument. An empty string
                // falls back to the generic submit-failed text.
                String tip=(String)args.get(0);
                if(tip.isEmpty()){
                    ToastUtil.showMessage(R.string.error_submit_failed);
                }else{
                    ToastUtil.showMessage(tip);
                }

                setMaskVisible(false);
                break;
            case NO_RESPONSE:
                // Only the mask is removed here, with no message, so the screen becomes usable
                // again.
                setMaskVisible(false);
                break;
        }
    }
}
