/*
 * Records a user's team standing: a team id, a TeamRole decoded from a numeric status, and
 * recommender details. The constructor sets only the id and the role. The invite count,
 * recommender name, recommender team id and join flag keep their defaults until their setters run.
 */
package com.dorralia.model2;

import java.io.Serializable;

public class TeamInfo2 implements Serializable {
	private static final long serialVersionUID = -8052567823927676892L;
	private int inviteCandidateNum = 0;
	private int canJoinRecommenderTeam = 0;
	private String recommenderName = "";
	private String recommenderTeamId = "";
	private String teamId;
	private TeamRole teamStatus;

	/**
	 * Codes 0 to 8 map in order onto the TeamRole constants below, so 5 gives TEAM_LEADER_PASSED.
	 * Any other code, such as -1 or 9, falls back to NORMAL_PEOPLE, so teamStatus is never null
	 * right after construction.
	 */
	public TeamInfo2(int status, String teamId) {
		this.teamId = teamId;
		switch (status) {
		case 0:
			teamStatus = TeamRole.NORMAL_PEOPLE;
			break;
		case 1:
			teamStatus = TeamRole.TEAM_MEMBER_CHECKING;
			break;
		case 2:
			teamStatus = TeamRole.TEAM_MEMBER_PASSED;
			break;
		case 3:
			teamStatus = TeamRole.TEAM_MEMBER_FAILED;
			break;
		case 4:
			teamStatus = TeamRole.TEAM_LEADER_CHECKING;
			break;
		case 5:
			teamStatus = TeamRole.TEAM_LEADER_PASSED;
			break;
		case 6:
			teamStatus = TeamRole.TEAM_LEADER_FAILED;
			break;
		case 7:
			teamStatus = TeamRole.SPECIAL_TEAM_LEADER;
			break;
		case 8:
			teamStatus = TeamRole.QUIT_TEAM_CHECKING;
			break;
		default:
			teamStatus = TeamRole.NORMAL_PEOPLE;
			break;
		}

	}

	/**
	 * The flag is stored as an int and only 1 returns true, so 0, 2 or any other value reads as
	 * false.
	 */
	public boolean canJoinRecommenderTeam() {
		return canJoinRecommenderTeam == 1;
	}

	public int getInviteCandidateNum() {
		return inviteCandidateNum;
	}

	public String getRecommenderName() {
		return recommenderName;
	}

	public String getRecommenderTeamId() {
		return recommenderTeamId;
	}

	public String getTeamId() {
		return teamId;
	}

	public TeamRole getTeamStatus() {
		return teamStatus;
	}

	public void setCanJoinRecommenderTeam(int canJoinRecommenderTeam) {
		this.canJoinRecommenderTeam = canJoinRecommenderTeam;
	}

	public void setInviteCandidateNum(int inviteCandidateNum) {
		this.inviteCandidateNum = inviteCandidateNum;
	}

	public void setRecommenderName(String recommenderName) {
		this.recommenderName = recommenderName;
	}

	public void setRecommenderTeamId(String recommenderTeamId) {
		this.recommenderTeamId = recommenderTeamId;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}

	/**
	 * Sets the role directly without the numeric mapping, and may store null.
	 */
	public void setTeamStatus(TeamRole teamStatus) {
		this.teamStatus = teamStatus;
	}

}
