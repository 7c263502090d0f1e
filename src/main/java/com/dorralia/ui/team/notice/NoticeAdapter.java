package com.dorralia.ui.team.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorralia.R;
import com.dorralia.model.SystemNotice;

import java.util.List;

/**
 * 团队公告列表适配器: content, time and review status (0 审核中, 1 审核成功, 2 审核失败) of each
 * notice in the list it is given.
 */
public class NoticeAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<SystemNotice> notices;

	public NoticeAdapter(Context context, List<SystemNotice> notices) {
		this.inflater = LayoutInflater.from(context);
		this.notices = notices;
	}

	@Override
	public int getCount() {
		return notices.size();
	}

	@Override
	public SystemNotice getItem(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.team_notice_list_item, parent, false);
		}
		SystemNotice notice = notices.get(position);
		((TextView) convertView.findViewById(R.id.team_notice_item_content)).setText(notice.getContent());
		((TextView) convertView.findViewById(R.id.team_notice_item_time)).setText(notice.getCreate_time());
		String status = "";
		if (notice.getStatus() == 0) {
			status = "审核中";
		} else if (notice.getStatus() == 1) {
			status = "审核成功";
		} else if (notice.getStatus() == 2) {
			status = "审核失败";
		}
		((TextView) convertView.findViewById(R.id.team_notice_item_status)).setText(status);
		return convertView;
	}
}
