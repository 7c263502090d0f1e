/*
 * Shows a team's monthly premium leaderboard alongside the user's own premium totals. onCreate
 * registers the activity as an event receiver, sends the rank request (only when the intent
 * carries a team) and the personal premium request, and raises a mask. Results arrive later
 * through onNotify, which passes each event's data to showTopRanks or showPremiumSummary and then
 * hides the mask. onDestroy removes the receiver.
 */
package com.dorralia.ui.team;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.model2.MemberStats;
import com.dorralia.model2.TeamInfo;
import com.dorralia.ui.BaseActivity;
import com.dorralia.util.ApiClient;

import java.util.List;

public class TeamPremiumRankActivity extends BaseActivity implements NotifyReceiver {

    /**
     * Cached mask view shown while requests are outstanding. It is set in initViews, and
     * setMaskVisible also looks it up on its own, because onCreate calls setMaskVisible before
     * initViews.
     */
    private LinearLayout maskLayout;

    // Shows the premium in units of ten thousand with one decimal place
    private String formatPremium(int premium) {
        // Zero prints as a plain "0". Any other value is divided by 10000 as a float, so 123456
        // becomes "12.3" and 5000 becomes "0.5".
        return premium == 0 ? String.valueOf(premium) : String.format("%.1f", premium / 10000f);
    }

    /**
     * Fills the total, month and day labels from the member's stats, each formatted by
     * formatPremium.
     */
    private void showPremiumSummary(MemberStats premium) {
        TextView tvPremiumTotal = (TextView) findViewById(R.id.premium_rank_tv_premium_total);
        TextView tvPremiumMonth = (TextView) findViewById(R.id.premium_rank_tv_premium_month);
        TextView tvPremiumDay = (TextView) findViewById(R.id.premium_rank_tv_premium_day);
        tvPremiumTotal.setText(formatPremium(premium.getPremiumTotal()));
        tvPremiumMonth.setText(formatPremium(premium.getPremiumMonth()));
        tvPremiumDay.setText(formatPremium(premium.getPremiumDay()));
    }

    /**
     * Reads indexes 0 to 2 without a size check. Each of these three entries is written into a
     * fixed podium slot as a nickname plus its monthly premium with the unit string appended.
     */
    private void showTopRanks(List<MemberStats> premiumRanks) {
        // Highlight color applied to both the name and the premium label of any podium entry whose
        // isSelf flag is set.
        int selfNameColor = Color.parseColor("#ea4b1b");

        MemberStats rank1 = premiumRanks.get(0);
        TextView tvRank1Name = (TextView) findViewById(R.id.premium_rank_tv_number1_name);
        tvRank1Name.setText(rank1.getNickname());
        TextView tvRank1Premium = (TextView) findViewById(R.id.premium_rank_tv_number1_premium);
        tvRank1Premium.setText(formatPremium(rank1.getPremiumMonth()) + getResources().getString(R.string.common_wan));
        if (rank1.isSelf()) {
            tvRank1Name.setTextColor(selfNameColor);
            tvRank1Premium.setTextColor(selfNameColor);
        }

        MemberStats rank2 = premiumRanks.get(1);
        TextView tvRank2Name = (TextView) findViewById(R.id.premium_rank_tv_number2_name);
        tvRank2Name.setText(rank2.getNickname());
        TextView tvRank2Premium = (TextView) findViewById(R.id.premium_rank_tv_number2_premium);
        tvRank2Premium.setText(formatPremium(rank2.getPremiumMonth()) + getResources().getString(R.string.common_wan));
        if (rank2.isSelf()) {
            tvRank2Name.setTextColor(selfNameColor);
            tvRank2Premium.setTextColor(selfNameColor);
        }

        MemberStats rank3 = premiumRanks.get(2);
        TextView tvRank3Name = (TextView) findViewById(R.id.premium_rank_tv_number3_name);
        tvRank3Name.setText(rank3.getNickname());
        TextView tvRank3Premium = (TextView) findViewById(R.id.premium_rank_tv_number3_premium);
        tvRank3Premium.setText(formatPremium(rank3.getPremiumMonth()) + getResources().getString(R.string.common_wan));
        if (rank3.isSelf()) {
            tvRank3Name.setTextColor(selfNameColor);
            tvRank3Premium.setTextColor(selfNameColor);
        }

        // The entry after the top three is the current user's own rank
        if (premiumRanks.size() > 3) {
            MemberStats myRank = premiumRanks.get(3);
            LinearLayout myRankLayout = (LinearLayout) findViewById(R.id.premium_rank_self_item);
            // The self row only becomes visible when a fourth entry exists; otherwise it keeps the
            // visibility set in the layout.
            myRankLayout.setVisibility(View.VISIBLE);
            TextView tvSelf = (TextView) findViewById(R.id.premium_rank_tv_self);
            // A month rank of zero or less means the user is unranked, so the no-rank text
            // replaces the numbered position.
            if (myRank.getMonthRank() > 0) {
                tvSelf.setText(String.format(getResources().getString(R.string.premium_rank_number), myRank.getMonthRank()));
            } else {
                tvSelf.setText(getResources().getString(R.string.premium_rank_norank));
            }
            TextView tvSelfName = (TextView) findViewById(R.id.premium_rank_tv_self_name);
            tvSelfName.setText(myRank.getNickname());
            TextView tvSelfPremium = (TextView) findViewById(R.id.premium_rank_tv_self_premium);
            tvSelfPremium.setText(formatPremium(myRank.getPremiumMonth()) + getResources().getString(R.string.common_wan));
        }
    }

    private void setMaskVisible(boolean visible) {
        // The lookup on null lets this run before initViews has cached the mask.
        if (maskLayout == null) {
            maskLayout = (LinearLayout) findViewById(R.id.premium_rank_mask);
        }
        maskLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the title, caches the mask and wires the back button to close the screen.
     */
    private void initViews() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.premium_rank_title);
        maskLayout = (LinearLayout) findViewById(R.id.premium_rank_mask);

        ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so that this close uses the custom slide animation
                // pair.
                overridePendingTransition(R.anim.common_activity_finish_slide_in, R.anim.common_activity_finish_slide_out);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_premium_rank);

        // Registering before the requests go out means their responses, delivered through the
        // event center, reach onNotify.
        EventCenter.instance().addReceiver(this);

        Intent intent = getIntent();
        // Without a team extra, only the personal premium is requested, and the podium keeps its
        // layout values.
        TeamInfo team = (TeamInfo) intent.getSerializableExtra("extra_key_team");
        if (team != null)
            ApiClient.getInstance().getTeamPremiumRank(team.getTeamId());
        ApiClient.getInstance().getPersonalPremium();
        setMaskVisible(true);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the event center from calling onNotify on this destroyed activity.
        EventCenter.instance().removeReceiver(this);
    }

    @Override
    public void onNotify(EventType et, List<Object> args) {

        switch (et) {
            case GET_PREMIUM_MONTH_RANK:
                // The first argument is cast to a member list without a check. A null or empty
                // list leaves the podium untouched.
                List<MemberStats> premiumRanks = (List<MemberStats>) args.get(0);
                if (premiumRanks != null && !premiumRanks.isEmpty()) {
                    showTopRanks(premiumRanks);
                }
                break;
            case GET_PERSONAL_PREMIUM:
                MemberStats premium = (MemberStats) args.get(0);
                if (premium != null) {
                    showPremiumSummary(premium);
                }
                break;
        }
        // Runs after every notification, whatever its type, so the first event to arrive hides the
        // mask.
        setMaskVisible(false);
    }
}
