/*
 * Dispatches app-wide events to registered receivers through one shared instance. addReceiver
 * stores each NotifyReceiver weakly under its hashCode, and sendMessage packs an event type and a
 * list into a Message. The handler later unpacks that Message and calls onNotify on every receiver
 * still alive, dropping entries whose receiver has been collected.
 */
package com.dorralia.event;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class EventCenter {
	private static EventCenter singleton = null;
	private ConcurrentHashMap<Integer, WeakReference<Object>> receivers = new ConcurrentHashMap<Integer, WeakReference<Object>>();
	
	/**
	 * Built with no Looper argument, so it binds to the looper of whichever thread first calls
	 * instance(); onNotify runs on that thread after sendMessage has returned.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				EventType eventtype = EventType.fromValue(msg.what);
				if (eventtype == null) {
					return;
				}
				
				List<Object> object = null;
				if (msg.obj != null && msg.obj instanceof List<?>) {
					object = (List<Object>)msg.obj;
				}
				
				Iterator<Integer> iter = receivers.keySet().iterator();
				while (iter.hasNext()) {
					int key = iter.next();
					WeakReference<Object> reference = receivers.get(key);
					if (reference == null) {
						continue;
					}
					
					Object receiver = reference.get();
					if (receiver != null) {
						try {
							((NotifyReceiver)receiver).onNotify(eventtype, object);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// Removing during iteration is allowed because ConcurrentHashMap iterators
						// are weakly consistent and never throw ConcurrentModificationException.
						receivers.remove(key);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}};
	
	public static synchronized EventCenter instance() {
		if (singleton == null) {
			singleton = new EventCenter();
		}
		
		return singleton;
	}
	
	private EventCenter() {
	}
	
	public void addReceiver(Object object) {
		try {
			if (object instanceof NotifyReceiver) {
				// Keyed by hashCode, so a second receiver with an equal hash replaces the first.
				receivers.put(object.hashCode(), new WeakReference<Object>((NotifyReceiver)object));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void removeReceiver(Object object) {
		try {
			if (object instanceof NotifyReceiver) {
				receivers.remove(object.hashCode());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void sendMessage(EventType eventtype, List<Object> object) {
		Message msg = new Message();
		msg.what = eventtype.getValue();
		msg.obj = object;
		handler.sendMessage(msg);
	}
}
