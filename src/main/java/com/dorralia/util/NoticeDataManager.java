/*
 * Keeps the read flags of notices and messages in two maps that mirror the read_status table in
 * notice.db. Every change updates the map first and then the database. A database failure is
 * printed and swallowed, so memory and disk can disagree until the next loadDataFromDB, which
 * rebuilds both maps from the table. Changes go through methods synchronized on the single
 * instance. The list-based delete methods drop stored notices the server no longer sends.
 * hasUnreadRongMessage asks the RongIM client instead of these maps.
 */
package com.dorralia.util;

import com.dorralia.ZHBApplication;
import com.dorralia.model2.Message2;
import com.dorralia.model2.MessageType;

import org.xutils.DbManager;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Read state of the signed-in user's notices and messages, held in memory and kept in the local
 * database "notice.db", so a notice read once stays read after a restart.
 */
public class NoticeDataManager {
	private static NoticeDataManager instance = new NoticeDataManager();

	/**
	 * Keyed by notice or message id; the value is true once read.
	 */
	private Map<String, Boolean> notices = new HashMap<String, Boolean>();
	private Map<String, Boolean> messages = new HashMap<String, Boolean>();

	@Table(name = "read_status")
	public static class ReadStatus {
		/**
		 * The primary key combines type and id, so a notice and a message with the same id get
		 * separate rows.
		 */
		@Column(name = "status_key", isId = true)
		private String key;

		@Column(name = "message_id")
		private String messageId;

		/**
		 * Stores MessageType.ordinal(), so reordering the MessageType constants changes what
		 * stored rows mean.
		 */
		@Column(name = "type")
		private int type;

		@Column(name = "is_read")
		private boolean read;

		public ReadStatus() {
		}
	}

	public static NoticeDataManager getInstance() {
		return instance;
	}

	private NoticeDataManager() {
	}

	private DbManager getDb() {
		return DbHelper.getMDBUtils(ZHBApplication.getInstance(), "notice.db");
	}

	private Map<String, Boolean> getMap(MessageType type) {
		return type == MessageType.Notice ? notices : messages;
	}

	private synchronized void saveReadStatus(String id, MessageType type, boolean read) {
		getMap(type).put(id, read);
		ReadStatus status = new ReadStatus();
		// With ordinal 1 and id "42", the key is "1_42". deleteReadStatus builds the same key.
		status.key = type.ordinal() + "_" + id;
		status.messageId = id;
		status.type = type.ordinal();
		status.read = read;
		try {
			// saveOrUpdate replaces the row with the same key, so saving the same id again only
			// updates it.
			getDb().saveOrUpdate(status);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized void deleteReadStatus(String id, MessageType type) {
		getMap(type).remove(id);
		try {
			getDb().deleteById(ReadStatus.class, type.ordinal() + "_" + id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void loadDataFromDB() {
		notices.clear();
		messages.clear();
		try {
			List<ReadStatus> list = getDb().findAll(ReadStatus.class);
			if (list != null) {
				for (ReadStatus status : list) {
					// A type value outside MessageType.values() throws, and the catch stops the
					// loading of the remaining rows.
					getMap(MessageType.values()[status.type]).put(status.messageId, status.read);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forgets every read state, in memory and in the database, as on logout.
	 */
	public synchronized void clear() {
		notices.clear();
		messages.clear();
		try {
			// Deletes every ReadStatus row in one call.
			getDb().delete(ReadStatus.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized boolean isMessageRead(String id, MessageType type) {
		Boolean read = getMap(type).get(id);
		// Both a missing id and a stored false give false.
		return read != null && read;
	}

	public void noticeSaveOrUpdateReadStatus(Message2 notice) {
		saveReadStatus(notice.getId(), MessageType.Notice, notice.isRead());
	}

	public void messageSaveOrUpdateReadStatus(Message2 message) {
		saveReadStatus(message.getId(), MessageType.Message, message.isRead());
	}

	public void undateNoticeReadStatus(List<Message2> noticeList) {
		for (Message2 notice : noticeList) {
			noticeSaveOrUpdateReadStatus(notice);
		}
	}

	public void undateMessageReadStatus(List<Message2> messageList) {
		for (Message2 message : messageList) {
			messageSaveOrUpdateReadStatus(message);
		}
	}

	/**
	 * Called with the whole notice list: stored notices the server no longer lists are dropped.
	 */
	public synchronized void deleteReadNotice(List<Message2> noticeList) {
		// Built from the server's list. An empty list deletes every stored notice.
		Map<String, Boolean> listed = new HashMap<String, Boolean>();
		for (Message2 notice : noticeList) {
			listed.put(notice.getId(), true);
		}
		// The keys are copied to an array first because deleteReadStatus removes entries from the
		// same map during the loop.
		for (String id : notices.keySet().toArray(new String[0])) {
			if (!listed.containsKey(id)) {
				deleteReadStatus(id, MessageType.Notice);
			}
		}
	}

	/**
	 * Given the ids of the notices still in use, drops the others (withdrawn by the server).
	 */
	public synchronized void deleteUnusedNotice(List<String> ids) {
		if (ids != null) {
			for (String id : notices.keySet().toArray(new String[0])) {
				// List.contains is linear, so this loop costs the number of stored notices times
				// the length of ids. A null list deletes nothing.
				if (!ids.contains(id)) {
					deleteReadStatus(id, MessageType.Notice);
				}
			}
		}
	}

	public synchronized boolean hasUnreadNotice() {
		// Only ids saved as unread count; notices never saved don't make this true.
		return notices.containsValue(false);
	}

	public synchronized boolean hasUnreadMessage() {
		return messages.containsValue(false);
	}

	public boolean hasUnreadRongMessage() {
		// Counts unread conversations in the RongIM client, not the entries in these maps.
		return RongIMClient.getInstance().getTotalUnreadCount() > 0;
	}
}
