/*
 * Immutable record of one advisor review: the writer, the text, the time as a string and an
 * integer score, all set once by the constructor.
 */
package com.dorralia.model2;

public class AdvisorComment {
	private String username;
	private String content;
	private String time;
	private int score;

	public AdvisorComment(String username, String content, String time, int score) {
		this.username = username;
		this.content = content;
		this.time = time;
		this.score = score;
	}

	public String getContent() {
		return content;
	}

	public int getScore() {
		return score;
	}

	public String getTime() {
		return time;
	}

	public String getUsername() {
		return username;
	}
}
