// Stand-in for the RongCloud IMLib SDK: the empty message that opens a customer-service conversation.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class HandshakeMessage extends MessageContent {
}
