/*
 * Plain two-valued gender enum with no fields or methods.
 */
package com.dorralia.model2;

public enum Gender {
	MALE, FEMALE;
}
