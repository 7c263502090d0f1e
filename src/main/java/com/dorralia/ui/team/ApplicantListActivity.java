/*
 * Shows a paged list of people applying to join a team and lets the user phone, accept or ignore
 * each one. onCreate registers with EventCenter and requests the first page, and replies arrive
 * later through onNotify, which appends each page, advances loadOffset and stops paging once a
 * short or empty page comes back. The scroll listener asks for further pages when the footer row
 * comes to rest in view, and the loading flag keeps requests from overlapping. Accept and ignore
 * send a request, remember the applicant's id and show a touch-swallowing mask until a success or
 * no-response event lifts it.
 */
package com.dorralia.ui.team;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.model2.MemberStats;
import com.dorralia.model2.TeamInfo;
import com.dorralia.ui.BaseActivity;
import com.dorralia.ui.widget.CustomDialog;
import com.dorralia.util.ApiClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ApplicantListActivity extends BaseActivity implements NotifyReceiver {
    /**
     * Backing list read directly by the adapter; it grows with each received page and shrinks when
     * a handled applicant is removed.
     */
    private List<MemberStats> applicants;
    private LinearLayout maskView;
    private TeamInfo team;
    /**
     * Id of the applicant whose accept or ignore request is outstanding, compared
     * case-insensitively against the list when the success event arrives.
     */
    private String pendingApplicantId = "";
    private ListView listView;
    private ApplicantAdapter adapter;
    private RelativeLayout footerView;
    /**
     * Offset sent with the next page request: rows fetched minus rows removed, e.g. two full pages
     * of 10 and one accepted applicant give 19.
     */
    private int loadOffset = 0;
    private final int pageSize = 10;
    /**
     * Cleared once a page shorter than pageSize arrives; it decides whether reaching the footer
     * fetches again or only shows the footer text.
     */
    private boolean hasMore = true;
    /**
     * True from sending a page request until GET_APPLICANT_LIST or NO_RESPONSE arrives, so resting
     * on the footer again does not send a duplicate request.
     */
    private boolean loading = false;

    public ApplicantListActivity() {
        this.applicants = new ArrayList<MemberStats>();
    }

    private void setMaskVisible(final boolean visible) {
        // 0 and 8 are the values of View.VISIBLE and View.GONE.
        this.maskView.setVisibility(visible ? 0 : 8);
    }

    private void initViews() {
        ((TextView)this.findViewById(R.id.tv_title)).setText(R.string.applicant_title);
        this.listView = (ListView)this.findViewById(R.id.listview);
        this.adapter = new ApplicantAdapter(this);
        this.footerView = (RelativeLayout)this.getLayoutInflater().inflate(R.layout.common_listview_footer_auto_loading, null);
        // The footer is added before setAdapter, which older Android versions require for footers
        // to appear.
        this.listView.addFooterView(this.footerView);
        this.listView.setAdapter(this.adapter);
        this.maskView = (LinearLayout)this.findViewById(R.id.applicantlist_mask);
        // The mask swallows all touches while a request is pending
        this.maskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                return true;
            }
        });
        ((ImageButton)this.findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ApplicantListActivity.this.finish();
                ApplicantListActivity.this.overridePendingTransition(R.anim.common_activity_finish_slide_in, R.anim.common_activity_finish_slide_out);
            }
        });
        // Load the next page once the list is scrolled to its end and comes to rest
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                // getCount() includes the footer, so this fires only when the footer itself is the
                // last visible row.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !ApplicantListActivity.this.loading && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // With hasMore set, showing the loading footer also sends the next page
                    // request; otherwise only the end-of-list text is shown.
                    if (ApplicantListActivity.this.hasMore) {
                        ApplicantListActivity.this.setFooterLoading(true);
                    }
                    else {
                        ApplicantListActivity.this.setFooterLoading(false);
                    }
                }
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
            }
        });
    }

    /**
     * Passing true swaps the footer to its spinner, sets loading and requests pageSize rows from
     * loadOffset; passing false only swaps to the text view and leaves loading as it is, so
     * callers reset the flag themselves.
     */
    private void setFooterLoading(final boolean visible) {
        final LinearLayout footerLoadingView = (LinearLayout)this.footerView.findViewById(R.id.common_listview_footer_loading);
        final TextView footerNoresponseView = (TextView)this.footerView.findViewById(R.id.common_listview_footer_textview);
        if (visible) {
            footerLoadingView.setVisibility(View.VISIBLE);
            footerNoresponseView.setVisibility(View.GONE);
            this.loading = true;
            ApiClient.getInstance().getApplicantList(this.team.getTeamId(), this.loadOffset, this.pageSize);
        }
        else {
            footerLoadingView.setVisibility(View.GONE);
            footerNoresponseView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_applicant_list);
        // Registered before setFooterLoading(true) sends the first request, so its reply can reach
        // onNotify; the receiver is removed again in onDestroy.
        EventCenter.instance().addReceiver(this);
        // The team must be read before the first request, because setFooterLoading uses its team
        // id; the launching intent has to carry a TeamInfo under this key.
        this.team = (TeamInfo)this.getIntent().getExtras().getSerializable("extra_key_team");
        this.initViews();
        this.setFooterLoading(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventCenter.instance().removeReceiver(this);
    }

    @Override
    public void onNotify(final EventType type, final List<Object> params) {
        switch (type) {
            case NO_RESPONSE: {
                // A no-response event clears both the paging flag and the mask and shows the
                // footer text; while hasMore stays true, a later rest on the footer retries the
                // same offset.
                this.loading = false;
                this.setMaskVisible(false);
                this.setFooterLoading(false);
                break;
            }
            case GET_APPLICANT_LIST: {
                // The first parameter is taken as this page's list of applicants.
                final List<MemberStats> _applicants = (List<MemberStats>) params.get(0);
                this.loading = false;
                if (_applicants != null && _applicants.size() > 0) {
                    for (final MemberStats applicant : _applicants) this.applicants.add(applicant);
                    this.loadOffset += _applicants.size();
                    // With pageSize 10, a page of 7 clears hasMore and shows the footer text,
                    // while a page of 10 keeps paging from the advanced offset. A null or empty
                    // page adds nothing and leaves hasMore unchanged.
                    if (_applicants.size() < this.pageSize) {
                        this.hasMore = false;
                        this.setFooterLoading(false);
                    }
                    else {
                        this.hasMore = true;
                    }
                    this.adapter.notifyDataSetChanged();
                    break;
                }
                this.setFooterLoading(false);
                break;
            }
            case PROCEED_JOIN_TEAM_APPLICANT_SUCCESS: {
                // One row has been handled, so the next page starts one earlier, e.g. 20 fetched
                // and one accepted gives a next request from offset 19.
                --this.loadOffset;
                this.setMaskVisible(false);
                // Removing through the iterator avoids the ConcurrentModificationException a
                // for-each removal would raise; every entry with a matching id is dropped.
                for (final Iterator<MemberStats> iter = this.applicants.iterator(); iter.hasNext();) {
                    final MemberStats applicant = iter.next();
                    if (applicant.getId().equalsIgnoreCase(this.pendingApplicantId)) iter.remove();
                }
                this.adapter.notifyDataSetChanged();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Because the adapter reads the activity's list directly, notifyDataSetChanged must follow
     * every change to that list.
     */
    private class ApplicantAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;
        private Context context;

        public ApplicantAdapter(final Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return ApplicantListActivity.this.applicants.size();
        }

        @Override
        public Object getItem(final int position) {
            return ApplicantListActivity.this.applicants.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // The item id is just the position, so it changes when earlier rows are removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Rows are reused through the ViewHolder kept as the view's tag; a recycled view
            // without a tag is inflated afresh.
            if (convertView == null || convertView.getTag() == null) {
                viewHolder = new ViewHolder();
                convertView = this.inflater.inflate(R.layout.applicant_list_item, null);
                viewHolder.nameView = (TextView)convertView.findViewById(R.id.tv_name);
                viewHolder.mobileView = (ImageView)convertView.findViewById(R.id.iv_mobile);
                viewHolder.ignoreButton = (Button)convertView.findViewById(R.id.btn_ignore);
                viewHolder.agreeButton = (Button)convertView.findViewById(R.id.btn_agree);
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            // Listeners are rebound on every call so they capture the applicant now at this
            // position, not the one a recycled row showed before.
            final MemberStats applicant = ApplicantListActivity.this.applicants.get(position);
            viewHolder.nameView.setText(applicant.getName());
            viewHolder.mobileView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(ApplicantListActivity.this);
                    // The dialog message is the phone prompt string followed directly by the
                    // applicant's mobile number.
                    builder.setMessage(String.valueOf(String.valueOf(ApplicantListActivity.this.getResources().getString(R.string.pricedetail_alert_phone))) + applicant.getMobile());
                    builder.setPositiveButton(R.string.pricedetail_alert_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            final Intent intent = new Intent(Intent.ACTION_DIAL);
                            // The number is trimmed and URI-encoded into a tel: URI; ACTION_DIAL
                            // opens the dialer with it filled in rather than placing the call.
                            intent.setData(Uri.parse("tel:" + Uri.encode(applicant.getMobile().trim())));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ApplicantListActivity.this.startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });
            viewHolder.agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The request is sent first, then the id is recorded and the mask shown;
                    // onNotify reads that id when the success event comes back. The ignore button
                    // below follows the same steps with ignoreApplicant.
                    ApiClient.getInstance().agreeApplicant(applicant.getId(), ApplicantListActivity.this.team.getTeamId(), ApplicantListActivity.this.team.getTeamName());
                    ApplicantListActivity.this.pendingApplicantId = applicant.getId();
                    ApplicantListActivity.this.setMaskVisible(true);
                }
            });
            viewHolder.ignoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    ApiClient.getInstance().ignoreApplicant(applicant.getId(), ApplicantListActivity.this.team.getTeamId(), ApplicantListActivity.this.team.getTeamName());
                    ApplicantListActivity.this.pendingApplicantId = applicant.getId();
                    ApplicantListActivity.this.setMaskVisible(true);
                }
            });
            return convertView;
        }

        /**
         * Holds the four child views looked up once per inflated row, so later binds skip
         * findViewById.
         */
        public final class ViewHolder
        {
            public TextView nameView;
            public ImageView mobileView;
            public Button ignoreButton;
            public Button agreeButton;
        }
    }
}
