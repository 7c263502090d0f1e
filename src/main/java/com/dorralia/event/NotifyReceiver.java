/*
 * Callback that EventCenter invokes with each event type and its payload list.
 */
package com.dorralia.event;

import java.util.List;

public interface NotifyReceiver {
	
	void onNotify(EventType eventtype, List<Object> object);
	
}
