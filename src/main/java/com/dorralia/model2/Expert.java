/*
 * Holds an expert's profile and statistics exactly as passed to the constructor, including an
 * optional first AdvisorComment and the portrait as a Base64 text string. Every field is set once
 * by the constructor and has no setter. getImage turns the stored text into a Bitmap through
 * Base64Util each time it is called.
 */
package com.dorralia.model2;

import android.graphics.Bitmap;

import com.dorralia.util.Base64Util;

public class Expert {

	private String id;
	private String name;
	private String sex;
	private int age;
	private int follower;
	private int judgeNumber;
	private double averageScore;
	private int taskNumber;
	private double completeRate;
	private String skillset;
	private String slogan;
	private String introduction;
	private int commentNumber;
	private AdvisorComment firstComment;
	/**
	 * Base64 text of the portrait, kept as a String and decoded only when getImage is called.
	 */
	private String imageData;
	
	public Expert(String id, String name, String sex, int age, int follower, int judgeNumber, double averageScore,
			int taskNumber, double completeRate, String skillset, String slogan, String introduction,
			int commentNumber, AdvisorComment firstComment, String imageData){
		this.id = id;
		this.name = name;
		this.sex = sex;
		this.age = age;
		this.follower = follower;
		this.judgeNumber = judgeNumber;
		this.averageScore = averageScore;
		this.taskNumber = taskNumber;
		this.completeRate = completeRate;
		this.skillset = skillset;
		this.slogan = slogan;
		this.introduction = introduction;
		this.commentNumber = commentNumber;
		this.firstComment = firstComment;
		this.imageData = imageData;
	}

	public int getAge() {
		return age;
	}

	public double getAverageScore() {
		return averageScore;
	}

	public int getCommentNumber() {
		return commentNumber;
	}

	public double getCompleteRate() {
		return completeRate;
	}

	public AdvisorComment getFirstComment() {
		return firstComment;
	}

	public int getFollower() {
		return follower;
	}

	public String getId() {
		return id;
	}

	/**
	 * Returns null without calling the decoder when the image text is null or empty. Otherwise it
	 * decodes the text again on every call and keeps no cached Bitmap between calls.
	 */
	public Bitmap getImage() {
		if(imageData == null || imageData.isEmpty()){
			return null;
		}else{
			return Base64Util.decodeBase64String(imageData);
		}
	}

	public String getIntroduction() {
		return introduction;
	}

	public int getJudgeNumber() {
		return judgeNumber;
	}

	public String getName() {
		return name;
	}

	public String getSex() {
		return sex;
	}
	
	public String getSkillset() {
		return skillset;
	}

	public String getSlogan() {
		return slogan;
	}

	public int getTaskNumber() {
		return taskNumber;
	}
}
