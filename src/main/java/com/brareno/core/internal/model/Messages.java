/*
 * Holds one friend's id and the list of messages exchanged with that friend.
 */
package com.brareno.core.internal.model;

import java.util.List;

/**
 * Messages between the member and a friend, oldest first.
 */
public class Messages {
	private long friendId;
	private List<Message> messages;

	public long getFriendId() {
		return friendId;
	}

	public List<Message> getMessages() {
		return messages;
	}

	/** One message; sentAppId is 0 when it was not sent from an app. */
	public static class Message {
		/**
		 * Tells whether the member or the friend wrote this message, since both sides share one
		 * list.
		 */
		private long senderId;
		private String content;
		private long sentAppId;
		private long sentAt;

		public long getSenderId() {
			return senderId;
		}

		public String getContent() {
			return content;
		}

		public long getSentAppId() {
			return sentAppId;
		}

		public long getSentAt() {
			return sentAt;
		}
	}
}
