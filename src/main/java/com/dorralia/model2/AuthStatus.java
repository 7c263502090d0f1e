/*
 * Authorization states an advisor can hold; Advisor maps integer codes onto them.
 */
package com.dorralia.model2;

public enum AuthStatus {
	UNAUTH, CHECKING, PASSED, FAILED;
}
