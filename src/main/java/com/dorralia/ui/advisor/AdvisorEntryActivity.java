/*
 * Hosts the advisor's three-tab screen: a radio-button bar swaps three fragments in and out of one
 * content container, and a static method lets other code slide that bar in or out. At creation the
 * activity registers with EventCenter and asks ApiClient for the advisor's auth info. The
 * GET_ADVISOR_AUTH_INFO notification later fills the field that getAdvisorAuthInfo returns. Views
 * and listeners are wired only after the layout is set.
 */
package com.dorralia.ui.advisor;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.model2.Advisor;
import com.dorralia.util.ApiClient;

import java.util.List;

public class AdvisorEntryActivity extends Activity implements NotifyReceiver {

    /**
     * Static so showNavigateBar can reach it without an instance; it stays null until initViews
     * runs.
     */
    private static RadioGroup navigateBar;
    private AdvisorGrabOrderFragment grabOrderFragment;
    private MyTaskFragment myTaskFragment;
    private AdvisorMypageFragment mypageFragment;
    private FragmentManager fragmentManager;

    /**
     * Loaded once per initViews call and shared by all showNavigateBar calls; fillAfter keeps the
     * bar where the animation ends rather than snapping back.
     */
    private static Animation showAnim;
    private static Animation hideAnim;
    private Advisor advisorAuthInfo;

    private void initViews() {
        navigateBar = (RadioGroup) findViewById(R.id.advisor_navigate_bar);
        showAnim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        hideAnim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
        showAnim.setDuration(500);
        hideAnim.setDuration(500);
        showAnim.setFillAfter(true);
        hideAnim.setFillAfter(true);

        fragmentManager = getFragmentManager();

        // Each fragment is created once per activity instance, so switching tabs reattaches the
        // same object instead of building a new one.
        if (grabOrderFragment == null) {
            grabOrderFragment = new AdvisorGrabOrderFragment();
        }

        if (myTaskFragment == null) {
            myTaskFragment = new MyTaskFragment();
        }

        if (mypageFragment == null) {
            mypageFragment = new AdvisorMypageFragment();
        }


        // Only the first tab is added here, and only when no restored fragment fills the container.
        // The tab listeners use replace, which swaps out whatever fragment currently fills the container.
        if (fragmentManager.findFragmentById(R.id.advisor_content_container) == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.advisor_content_container, grabOrderFragment);
            transaction.commit();
        }

        RadioButton grabBtn = (RadioButton) findViewById(R.id.advisor_navbtn_grab_order);
        RadioButton taskBtn = (RadioButton) findViewById(R.id.advisor_navbtn_mytask);
        RadioButton meBtn = (RadioButton) findViewById(R.id.advisor_navbtn_mypage);

        // No transaction here calls addToBackStack, so Back leaves the activity rather than
        // stepping through earlier tabs.
        grabBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.advisor_content_container, grabOrderFragment);
                transaction.commit();
            }
        });

        taskBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.advisor_content_container, myTaskFragment);
                transaction.commit();
            }
        });

        meBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.advisor_content_container, mypageFragment);
                transaction.commit();
            }
        });
    }

    /**
     * Needs initViews to have run first, or navigateBar and the animations are null and this
     * throws.
     */
    public static void showNavigateBar(boolean show) {

        if (show) {
            navigateBar.startAnimation(showAnim);
        } else if (!show) {
            navigateBar.startAnimation(hideAnim);
        }
    }

    /**
     * Returns null until the GET_ADVISOR_AUTH_INFO notification has been handled.
     */
    public Advisor getAdvisorAuthInfo() {
        return advisorAuthInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advisor_entry);
        // The receiver is registered before the request, so a reply posted through EventCenter can
        // reach onNotify.
        EventCenter.instance().addReceiver(this);
        ApiClient.getInstance().getAdvisorAuthInfo();
        // Runs after setContentView because findViewById needs the inflated layout.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventCenter from notifying an activity that has been destroyed.
        EventCenter.instance().removeReceiver(this);
    }

    @Override
    public void onNotify(EventType event, List<Object> datas) {

        switch (event) {
            case GET_ADVISOR_AUTH_INFO:
                // Expects an Advisor at index 0 of the data list; an empty list throws here, and a
                // later notification overwrites the earlier value.
                advisorAuthInfo = (Advisor) (datas.get(0));
                break;
            default:
                break;
        }

    }
}
