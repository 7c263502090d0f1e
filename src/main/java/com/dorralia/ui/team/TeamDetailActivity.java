/*
 * Shows one team's details and switches the screen's actions according to the current user's
 * membership status in that team. The team record and the user's status arrive through the
 * launching Intent, and each onResume looks up the views again, asks ApiClient for fresh details
 * and raises a loading mask. Server results come back asynchronously as EventCenter events, which
 * this activity receives from onCreate until onDestroy. onNotify rebinds the team or recomputes
 * button visibility for each event and then hides the mask, so every request path that raises the
 * mask depends on some event arriving to clear it.
 */
package com.dorralia.ui.team;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.im.chat.CustomerServiceDialog;
import com.dorralia.model2.TeamInfo;
import com.dorralia.model2.TeamInfo2;
import com.dorralia.model2.TeamRole;
import com.dorralia.ui.BaseActivity;
import com.dorralia.ui.ShareActivity;
import com.dorralia.util.ApiClient;
import com.dorralia.util.Base64Util;
import com.dorralia.util.ClickUtil;
import com.dorralia.util.ToastUtil;

import io.rong.imlib.model.Conversation;

import java.util.List;

public class TeamDetailActivity extends BaseActivity implements NotifyReceiver {

    /**
     * Overlay that blocks the screen while a request is pending; shown by initViews, the join and
     * invite buttons and startLeaderChat, and hidden by onNotify.
     */
    private LinearLayout maskLayout;
    private Button joinButton; // 加入战队按钮
    private Button inviteButton; // 战队邀请下属
    /**
     * Full team record; may be null until delivered by the Intent or by a GET_TEAM_DETAILS event,
     * which is why initViews can fall back to personalTeamInfo for the id.
     */
    private TeamInfo team;
    /**
     * The current user's membership entry for this team; its status alone decides which buttons
     * and lower-half items updateActionButtons shows.
     */
    private TeamInfo2 personalTeamInfo;
    /**
     * Rebuilt by every showQrPopup call; onKeyDown checks it so the back key closes the popup
     * before leaving the screen.
     */
    private PopupWindow qrPopup;
    // 下半区布局
    private RelativeLayout rankItem;
    private RelativeLayout createTeamItem;
    private RelativeLayout myInviteItem;
    private RelativeLayout othersItem;
    /**
     * Sent with join requests; getStringExtra in onCreate replaces this empty default with null
     * when the Intent has no such extra.
     */
    private String userId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventCenter.instance().addReceiver(this);
        setContentView(R.layout.activity_team_detail);
        // A missing key yields null here; initViews needs at least one of team or personalTeamInfo
        // to be non-null to get a team id.
        personalTeamInfo = (TeamInfo2) getIntent().getExtras().get("extra_key_personal_team_info");
        team = (TeamInfo) getIntent().getExtras().get("extra_key_team");
        userId=getIntent().getStringExtra("EXTRA_KEY_USER_ID");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventCenter.instance().removeReceiver(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (qrPopup != null && qrPopup.isShowing()) {
                qrPopup.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNotify(final EventType type, final List<Object> params) {
        switch (type) {
            case GET_TEAM_DETAILS:
                // Replaces the team with the fresh copy from the server and rebinds every text,
                // image and listener.
                team = (TeamInfo) params.get(0);
                bindTeamInfo();
                break;
            case JOIN_TEAM_REQUEST_SENT:
                ToastUtil.showMessage(R.string.hint_request_sent);
                // 加入战队申请发送好，重新生成战队2实例
                personalTeamInfo = new TeamInfo2(1, team.getTeamId());
                updateActionButtons();
                ApiClient.getInstance().getPersonalTeamRole();
                break;
            case JOIN_TEAM_REQUEST_FAILED:
                ToastUtil.showMessage((String) params.get(0));
                break;
            case CREATE_TEAM_SUCCESS:
                finish();
                break;
            case GENERATE_INVITE_URL: // 这里可邀请成员分享了
                // Shares only while the mask is still up, which is the state the invite button
                // leaves after requesting a URL; if something already hid the mask, no share
                // screen opens.
                if(maskLayout.getVisibility()==View.VISIBLE){
                    setMaskVisible(false);
                    shareTeamInvite();
                }
                break;
            case SHOW_TEAM_QRCODE_POPUP:
                showQrPopup();
                break;
            case JOIN_TEAM_AUTO_PASSED:
                finish();
                ToastUtil.showMessage((String) params.get(0));
                break;
            case QUIT_TEAM_SENT_SUCCESS:
                finish();
                break;
            case NO_RESPONSE:
                setMaskVisible(false);
                break;
        }
        // Runs after every case, including cases that already hid the mask, so any delivered event
        // ends the loading state.
        setMaskVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        initViews();
    }


    /**
     * Raises the mask and passes it to CustomerServiceDialog along with the private conversation
     * type and the leader's id and name; the contact dialog is dismissed when given, and it is
     * null on the path where the leader has no phone number.
     */
    private void startLeaderChat(final Dialog dialog, View leaderButton) {
        setMaskVisible(true);
        CustomerServiceDialog builder = new CustomerServiceDialog();
        builder.setConnectSuccessDialogDismiss(null, maskLayout);
        builder.initCustomerData(
                leaderButton.getContext(), "", Conversation.ConversationType.PRIVATE, team.getLeaderId(),
                team.getLeaderName(), "");
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void setMaskVisible(boolean flag) {
        maskLayout.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * Lookups must come first because bindTeamInfo, updateActionButtons and the listeners below
     * all read these fields.
     */
    private void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.teamdetail_title);
        maskLayout = (LinearLayout) findViewById(R.id.teamdetail_mask);
        joinButton = (Button) findViewById(R.id.teamdetail_btn_join);
        rankItem = (RelativeLayout) findViewById(R.id.teamdetail_rank_item);
        createTeamItem = (RelativeLayout) findViewById(R.id.teamdetail_create_team_item);
        myInviteItem = (RelativeLayout) findViewById(R.id.teamdetail_my_invite_item);
        othersItem = (RelativeLayout) findViewById(R.id.teamdetail_others_item);
        inviteButton = (Button) findViewById(R.id.btn_invite);
        if (team != null) {
            bindTeamInfo();
        }
        // Prefers the full record's id and falls back to the membership entry's id when the team
        // is not loaded yet.
        String teamID = team != null ? team.getTeamId() : personalTeamInfo.getTeamId();
        ApiClient.getInstance().getTeamDetails(teamID);
        // Stays up until GET_TEAM_DETAILS or any other event reaches onNotify.
        setMaskVisible(true);
        updateActionButtons();

        ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.common_activity_finish_slide_in, R.anim.common_activity_finish_slide_out);
            }
        });

        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires team to be loaded; the mask then waits for JOIN_TEAM_REQUEST_SENT or
                // JOIN_TEAM_REQUEST_FAILED.
                ApiClient.getInstance().requestJoinTeam(team.getTeamId(), userId);
                setMaskVisible(true);
            }
        });
        // 龙虎榜榜单
        rankItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeamDetailActivity.this, TeamPremiumRankActivity.class);
                intent.putExtra("extra_key_team", team);
                startActivity(intent);
                overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
            }
        });
        // 创建战队流程指导
        createTeamItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeamDetailActivity.this, TeamGuideActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
            }
        });

        // 我的邀请项
        myInviteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeamDetailActivity.this, MyInviteActivity.class);
                intent.putExtra("extra_key_team", team);
                intent.putExtra("extra_key_personal_team_info", personalTeamInfo);
                startActivity(intent);
                overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
            }
        });

        // 其他人创建的战队
        othersItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeamDetailActivity.this, TeamDetailOthersActivity.class);
                intent.putExtra("extra_key_team", team);
                startActivity(intent);
                overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
            }
        });
    }

    /**
     * Fills the upper half from team; called from initViews when team is known and again whenever
     * GET_TEAM_DETAILS delivers fresh data.
     */
    private void bindTeamInfo() {
        ImageView teamLogoView = (ImageView) findViewById(R.id.teamdetail_logo);
        // A null decode result leaves whatever image the view already shows.
        Bitmap logoBitmap = Base64Util.decodeBase64String(team.getLogo());
        if (logoBitmap != null) {
            teamLogoView.setImageBitmap(logoBitmap);
        }
        TextView teamNameTextView = (TextView) findViewById(R.id.teamdetail_team_name);
        teamNameTextView.setText(team.getTeamName());
        TextView teamLeaderTextView = (TextView) findViewById(R.id.teamdetail_leader_name);
        teamLeaderTextView.setText(getResources().getString(R.string.teamlist_team_leader) + team.getLeaderName());
        TextView sloganTextView = (TextView) findViewById(R.id.teamdetail_slogan);
        sloganTextView.setText(team.getSlogan());
        TextView detailTextView = (TextView) findViewById(R.id.teamdetail_detail);
        detailTextView.setText(team.getDetail());
        final TextView numberTextView = (TextView) findViewById(R.id.teamdetail_member_number);
        numberTextView.setText(String.format(getResources().getString(R.string.teamdetail_member_number), team.getMemberNumber()));
        LinearLayout teamLeaderLayout = (LinearLayout) findViewById(R.id.leader_item);
        teamLeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View leaderButton) {
                // The number is trimmed first, so a phone made only of spaces counts as absent and
                // the tap goes straight to chat.
                if (!TextUtils.isEmpty(team.getMobile().trim())) {
                    //弹出联系战队队长的dialog
                    final Dialog dialog = new Dialog(leaderButton.getContext(), R.style.dialog);
                    View v = View.inflate(leaderButton.getContext(), R.layout.teamdetail_contact_leader_dialog, null);
                    Window window = dialog.getWindow();
                    window.setGravity(Gravity.BOTTOM);
                    dialog.setContentView(v);
                    // Set after setContentView so the bottom-anchored dialog spans the full screen
                    // width and only as tall as its content.
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    dialog.show();
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    TextView callButton = (TextView) v.findViewById(R.id.tv_call_to_leader);
                    callButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + team.getMobile()));
                            v.getContext().startActivity(intent);
                        }
                    });
                    TextView chatButton = (TextView) v.findViewById(R.id.tv_talk_with_leader);
                    chatButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Guards against a double tap starting two chat sessions.
                            if (ClickUtil.isFastDoubleClick()) return;
                            startLeaderChat(dialog, v);
                        }
                    });
                    TextView cancelButton = (TextView) v.findViewById(R.id.tv_cancel);
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    startLeaderChat(null, leaderButton);
                }
            }
        });

        // Reassigned on every bind; only visible to members whose status is passed, per
        // updateActionButtons.
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (team == null) {
                    return;
                }
                // The invite URL is cached in ApiClient; when empty, the request raises the mask
                // and the GENERATE_INVITE_URL event later calls shareTeamInvite, otherwise sharing
                // starts at once.
                if (ApiClient.getInstance().getInviteUrl().isEmpty()) {
                    ApiClient.getInstance().generateInviteUrl(team.getTeamId());
                    setMaskVisible(true);
                } else {
                    shareTeamInvite();
                }
            }

        });
    }

    /**
     * Hands the team, the share type and the membership entry to ShareActivity; does nothing when
     * no team is loaded.
     */
    private void shareTeamInvite() {
        if (team == null) {
            return;
        }
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("extra_key_team", team);
        intent.putExtra("extra_key_share_type", 1);
        intent.putExtra("extra_key_personal_team_info", personalTeamInfo);
        startActivity(intent);
    }

    /**
     * Works in two passes: the first sets join, checking and my-invite by status, and the second
     * overrides my-invite and the whole lower half. For a pending status, join is hidden, the
     * checking button shows, and every lower-half item and the invite button are hidden.
     */
    private void updateActionButtons() {
        Button checkingButton = (Button) findViewById(R.id.teamdetail_btn_checking);

        // When personalTeamInfo is null this first pass is skipped, leaving join and checking as
        // they already are, while the second pass still hides the lower half.
        if (personalTeamInfo != null) {
            TeamRole teamRole = personalTeamInfo.getTeamStatus();
            if (teamRole == TeamRole.TEAM_MEMBER_CHECKING) { // 申请中
                joinButton.setVisibility(View.GONE);
                myInviteItem.setVisibility(View.GONE);
                checkingButton.setVisibility(View.VISIBLE);//申请中状态
            } else if (teamRole == TeamRole.TEAM_MEMBER_PASSED) {
                joinButton.setVisibility(View.GONE);
                myInviteItem.setVisibility(View.VISIBLE);
                checkingButton.setVisibility(View.GONE);
            } else {
                joinButton.setVisibility(View.VISIBLE);
                myInviteItem.setVisibility(View.GONE);
                checkingButton.setVisibility(View.GONE);
            }
        }

        // 如果当前状态是已通过，那么就显示创建战队的选项
        if (personalTeamInfo != null && personalTeamInfo.getTeamStatus() == TeamRole.TEAM_MEMBER_PASSED) {
            rankItem.setVisibility(View.VISIBLE);
            createTeamItem.setVisibility(View.VISIBLE);
            myInviteItem.setVisibility(View.VISIBLE);
            othersItem.setVisibility(View.VISIBLE);
            inviteButton.setVisibility(View.VISIBLE);
        } else {
            rankItem.setVisibility(View.GONE);
            createTeamItem.setVisibility(View.GONE);
            myInviteItem.setVisibility(View.GONE);
            othersItem.setVisibility(View.GONE);
            inviteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns early without a team or with an empty QR string; otherwise builds a new full-screen
     * popup each time, overwriting qrPopup.
     */
    private void showQrPopup() {
        if (team == null || team.getQrCode().isEmpty()) {
            return;
        }
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popView = mLayoutInflater.inflate(R.layout.myinfo_popup_window, null);
        // Created non-focusable, so key events still reach the activity and onKeyDown can close it
        // on back.
        qrPopup = new PopupWindow(popView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, false);
        qrPopup.setOutsideTouchable(true);
        qrPopup.setTouchable(true);
        TextView teamNameTextView = (TextView) popView.findViewById(R.id.myinfo_popup_tv_name);
        teamNameTextView.setText(team.getTeamName());
        ImageView qrImageView = (ImageView) popView.findViewById(R.id.myinfo_popup_iv_qrcode);
        Bitmap qrCodeBitmap = Base64Util.decodeBase64String(team.getQrCode());
        if (qrCodeBitmap != null) {
            qrImageView.setImageBitmap(qrCodeBitmap);
        }
        // inviteButton only supplies the window to attach to; Gravity.CENTER with zero offsets
        // centres the popup on screen.
        qrPopup.showAtLocation(inviteButton, Gravity.CENTER, 0, 0);
        qrPopup.update();
        // A tap anywhere on the popup's content closes it.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qrPopup.dismiss();
            }
        });
    }
}
