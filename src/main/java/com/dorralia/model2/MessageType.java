/*
 * Distinguishes the two kinds of entries Message2 carries: notices and messages.
 */
package com.dorralia.model2;

public enum MessageType {
	Notice, Message;
}
