package com.pelvalia.localytics;

import com.pelvalia.player.scenegraph.QrCodeNode;

import java.util.HashMap;
import java.util.Map;

/* Handles tracking for multiple simultaneous sessions. Each session is identified by a unique key.
 * The SessionRegistry will ensure that an analytics begin session will be logged for a unique 
 * session. A session ended less than 5 seconds ago is resumed instead of started again.
 */

public class SessionRegistry {
	
	private final static String tag = SessionRegistry.class.getSimpleName();
	/**
	 * Both maps are keyed by session id with SessionEntry values. An id sits in at most one of
	 * them.
	 */
	private final  Map activeSessions;
	private final  Map recentSessions;
	
	
	long lastEventTime = 0;
	int  eventCount = 0;
	
	
	public SessionRegistry() {
		activeSessions = new HashMap();
		recentSessions = new HashMap();
	}
	
	public void beginSession(String sessionId, QrCodeNode eventSession) {
		lastEventTime = System.currentTimeMillis();
		SessionEntry session = (SessionEntry) activeSessions.get(sessionId);
		if (session == null) {
			session = (SessionEntry) recentSessions.remove(sessionId);
			// A session ended at most 5000 ms ago is resumed with its started flag. For example,
			// ending at 1000 and beginning at 5500 (gap 4500) resumes it, so logQrTrack is not
			// repeated.
			if (session == null || ((lastEventTime - session.endedAt) > 5000)) {
				session = new SessionEntry();
			}
			session.lastActive = lastEventTime;
			activeSessions.put(sessionId, session);
		}
		if (!session.started) {
			LocalyticsHelper.logQrTrack(sessionId);
			session.started = true;
		}
	}
	
	/**
	 * Unknown or already ended ids are ignored.
	 */
	public void endSession(String sessionId) {
		// demote the session to recently used session
		SessionEntry session = (SessionEntry) activeSessions.remove(sessionId);
		if (session != null) {
			session.endedAt = System.currentTimeMillis();
			recentSessions.put(sessionId, session);
		}
	}
}
