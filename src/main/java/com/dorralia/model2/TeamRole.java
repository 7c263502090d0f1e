/*
 * Nine possible states of a person's standing with a team.
 */
package com.dorralia.model2;

public enum TeamRole {
	NORMAL_PEOPLE, TEAM_MEMBER_CHECKING, TEAM_MEMBER_PASSED, TEAM_MEMBER_FAILED, TEAM_LEADER_CHECKING, TEAM_LEADER_PASSED, TEAM_LEADER_FAILED, SPECIAL_TEAM_LEADER, QUIT_TEAM_CHECKING;
}
