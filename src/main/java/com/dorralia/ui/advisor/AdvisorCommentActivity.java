/*
 * Shows an advisor's comments as a paged list that can be filtered as all, good, neutral or bad,
 * coded 1 to 4 in each request. Every request goes through ApiClient with the advisor id, an
 * offset, the page size and the filter code, and each reply comes back later through the
 * EventCenter to onNotify. loadedCount is shared by the request code and by onNotify: it is the
 * offset for the next page, and a reply is kept only if it was asked for at that offset under the
 * filter now checked. The footer under the list shows progress, offers to load more, or says there
 * is nothing more.
 */
package com.dorralia.ui.advisor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.model2.AdvisorComment;
import com.dorralia.util.ApiClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdvisorCommentActivity extends Activity implements NotifyReceiver {

    /**
     * Read from the launching Intent in onCreate and sent with every page request.
     */
    private String advisorId;
    private ListView commentListView;
    private CommentAdapter adapter;
    private List<AdvisorComment> comments;
    private View footerView;

    private RadioButton allRadio, goodRadio, neutralRadio, badRadio;

    /**
     * Number of comments appended since the last filter change, so it is both the offset for the
     * next request and the offset a matching reply must carry. Each radio click sets it back to 0.
     */
    private int loadedCount = 0;
    private final int pageSize = 10;

    private class CommentAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;

        public CommentAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            // Counts only the comments. The footer view added to the ListView is not one of these
            // rows.
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is the id, so ids change whenever the list is cleared or reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled view without a ViewHolder tag is treated like no view at all and a fresh
            // row is inflated.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.advisor_comment_item, null);
                holder.usernameView = (TextView) convertView.findViewById(R.id.comment_item_username);
                holder.contentView = (TextView) convertView.findViewById(R.id.comment_item_content);
                holder.timeView = (TextView) convertView.findViewById(R.id.comment_item_time);
                holder.scoreLayout = (StarScoreLayout) convertView.findViewById(R.id.comment_item_score);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AdvisorComment comment = comments.get(position);
            holder.usernameView.setText(comment.getUsername());
            holder.contentView.setText(comment.getContent());
            holder.timeView.setText(comment.getTime());
            holder.scoreLayout.setScore(comment.getScore());
            return convertView;
        }

        public final class ViewHolder {
            public TextView usernameView;
            public TextView contentView;
            public TextView timeView;
            public StarScoreLayout scoreLayout;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advisor_comment);
        // Registering before the first request is sent means its reply cannot be delivered to this
        // activity before it is listening.
        EventCenter.instance().addReceiver(this);
        advisorId=getIntent().getStringExtra("extra_key_advisor_id");
        // The first page asks for offset 0 under filter 1. onNotify keeps it only if the all radio
        // is checked when the reply arrives.
        ApiClient.getInstance().getAdvisorCommentList(advisorId, loadedCount, pageSize,1);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventCenter.instance().removeReceiver(this);
    }

    @Override
    public void onNotify(EventType eventType, List<Object> params) {
        switch (eventType) {
            case GET_ADVISOR_COMMENT_LIST: {
                // The first element of params is taken as the page just fetched. A null page
                // leaves the list and footer as they are, so a footer still showing progress keeps
                // showing it. A page asked for at another offset or under another radio is late
                // and is dropped.
                List<AdvisorComment> result = (List<AdvisorComment>) params.get(0);
                // Matching is by List.equals, so params beyond the page must be exactly two
                // Integer values equal to the offset and the filter code. For example, after ten
                // good comments loadedCount is 10, so a reply carrying 10 and 2 is kept while one
                // carrying 0 and 1 from an earlier all request is not. If none of the first three
                // radios is checked, the code 4 is assumed.
                if (result != null && params.subList(1, params.size()).equals(Arrays.asList(loadedCount,
                        allRadio.isChecked() ? 1 : goodRadio.isChecked() ? 2 : neutralRadio.isChecked() ? 3 : 4))) {
                    for (AdvisorComment advisorComment: result) {
                        comments.add(advisorComment);
                    }
                    loadedCount += result.size();
                    // A short page ends the list: 7 comments out of 10 asked for shows the no-more
                    // text. A full page of exactly 10 offers load more even if nothing is left,
                    // and the next reply of 0 comments then switches to no more.
                    if (result.size() < pageSize) {
                        updateFooter(false, false);
                    } else {
                        updateFooter(false, true);
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            }
            default:
                break;
        }
    }

    private void initViews() {
        // The list is created here, after the first request in onCreate has already been sent, and
        // the adapter reads this same list.
        comments = new ArrayList<AdvisorComment>();
        commentListView = (ListView) findViewById(R.id.advisor_comment_listview);
        adapter = new CommentAdapter(this);
        footerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.common_listview_footer_white_bg, null);
        // The footer is added before setAdapter. It is found again by id in updateFooter whenever
        // its state changes.
        commentListView.addFooterView(footerView);
        commentListView.setAdapter(adapter);

        allRadio=(RadioButton) findViewById(R.id.advisor_comment_radiobtn_all);
        goodRadio=(RadioButton)findViewById(R.id.advisor_comment_radiobtn_good);
        neutralRadio=(RadioButton)findViewById(R.id.advisor_comment_radiobtn_neutral);
        badRadio=(RadioButton)findViewById(R.id.advisor_comment_radiobtn_bad);

        allRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offset is reset before the request is sent, so the request and the later
                // onNotify check both use 0. After clearing, the footer shows progress and the
                // list is empty until the matching reply arrives.
                loadedCount=0;
                ApiClient.getInstance().getAdvisorCommentList(advisorId, loadedCount, pageSize,1);
                comments.clear();
                updateFooter(true, false);
                adapter.notifyDataSetChanged();
            }
        });

        goodRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadedCount=0;
                ApiClient.getInstance().getAdvisorCommentList(advisorId, loadedCount, pageSize,2);
                comments.clear();
                updateFooter(true, false);
                adapter.notifyDataSetChanged();
            }
        });

        neutralRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadedCount=0;
                ApiClient.getInstance().getAdvisorCommentList(advisorId, loadedCount, pageSize,3);
                comments.clear();
                updateFooter(true, false);
                adapter.notifyDataSetChanged();
            }
        });

        badRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadedCount=0;
                ApiClient.getInstance().getAdvisorCommentList(advisorId, loadedCount, pageSize,4);
                comments.clear();
                updateFooter(true, false);
                adapter.notifyDataSetChanged();
            }
        });

        ImageButton backButton = (ImageButton) findViewById(R.id.advisor_comment_btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * With isLoading true only the progress bar shows and hasMore is ignored. Otherwise the text
     * shows either load more, which becomes clickable, or no more, which loses its click listener.
     * The two footer views are looked up on every call.
     */
    private void updateFooter(boolean isLoading, boolean hasMore) {
        final ProgressBar progressBar = (ProgressBar) footerView.findViewById(R.id.common_listview_footer_progressbar);
        final TextView footerText = (TextView) footerView.findViewById(R.id.common_listview_footer_textview);
        if (isLoading) {
            progressBar.setVisibility(View.VISIBLE);
            footerText.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            footerText.setVisibility(View.VISIBLE);
            if (hasMore) {
                footerText.setText(R.string.common_load_more);
                // The listener reads loadedCount and the checked radio at click time, not when it
                // was set, so the request continues from the current offset under the current
                // filter.
                footerText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If no radio is checked, the click sends nothing and the footer stays as
                        // it is.
                        if(allRadio.isChecked()) {
                            progressBar.setVisibility(View.VISIBLE);
                            footerText.setVisibility(View.GONE);
                            ApiClient.getInstance().getAdvisorCommentList(advisorId, loadedCount, pageSize, 1);
                        }else if(goodRadio.isChecked()){
                            progressBar.setVisibility(View.VISIBLE);
                            footerText.setVisibility(View.GONE);
                            ApiClient.getInstance().getAdvisorCommentList(advisorId, loadedCount, pageSize, 2);
                        }else if(neutralRadio.isChecked()){
                            progressBar.setVisibility(View.VISIBLE);
                            footerText.setVisibility(View.GONE);
                            ApiClient.getInstance().getAdvisorCommentList(advisorId, loadedCount, pageSize, 3);
                        }else if(badRadio.isChecked()){
                            progressBar.setVisibility(View.VISIBLE);
                            footerText.setVisibility(View.GONE);
                            ApiClient.getInstance().getAdvisorCommentList(advisorId, loadedCount, pageSize, 4);
                        }
                    }
                });
            } else {
                // Clearing the listener keeps a tap on the no-more text from sending a request
                // left over from an earlier load-more state.
                footerText.setText(R.string.common_no_more);
                footerText.setOnClickListener(null);
            }
        }
    }
}
