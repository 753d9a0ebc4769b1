/*
 * Turns per-frame sets of visible POI nodes into one-time vision_match, show_augment and
 * vision_render events for each named vision session. processFrame opens or resumes a
 * VisionSession per name. pauseSession parks it in pendingSessions, so a quick return keeps its
 * logged flags. setLayer and clearSessions drop all sessions. Events use the layer and mode set
 * beforehand, and the layer must be set before frames arrive, since the log helpers read its name.
 */
package com.pelvalia.localytics;

import android.util.Log;

import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.EventBus;
import com.pelvalia.player.events.ShowAugmentEvent;
import com.pelvalia.player.scenegraph.PoiNode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class VisionTracker {
	
	private static final String TAG = VisionTracker.class.getSimpleName();

	private Layer20 layer;
	private String mode = "AR";
	private final Map<String, VisionSession> sessions;
	private final Map<String, VisionSession> pendingSessions;

	long now = 0;
	int visibleCount = 0;

	public VisionTracker() {
		sessions = new HashMap<String, VisionSession>();
		pendingSessions = new HashMap<String, VisionSession>();
	}

	public void processFrame(String sessionName, Set<PoiNode> cachedNodesBeingProcessed) {
		if ((cachedNodesBeingProcessed != null)&&(cachedNodesBeingProcessed.size()!=0)) {
			
			Set<PoiNode> nodesBeingProcessed = null;
			// Copies the caller's set under its own lock, so the loop below walks a snapshot while
			// the original may change.
			synchronized (cachedNodesBeingProcessed) {
				nodesBeingProcessed = new HashSet<PoiNode>(cachedNodesBeingProcessed);
			}

			now = System.currentTimeMillis();
			VisionSession session = sessions.get(sessionName);

			if (session == null) {
				// a paused session is resumed only if it ended less than 5 seconds ago
				session = pendingSessions.remove(sessionName);
				if (session == null || now - session.endTime > 5000) {
					session = new VisionSession();
				}

				// Reset even on resume, so a resumed session waits a fresh 200 ms before
				// vision_match; paused at 10000 and seen at 13000, it resumes, but seen at 16000
				// it starts anew.
				session.startTime = now;
				sessions.put(sessionName, session);
			}

			// Logged once per session, on the first frame over 200 ms after startTime: frames at 0
			// and 150 ms log nothing, one at 250 ms logs it.
			if (!session.matchLogged && now - session.startTime > 200) {
				LocalyticsHelper.logVisionMatch(layer, sessionName, mode);
				Log.d(TAG, "visionMatch: " + sessionName);
				session.matchLogged = true;
			}

			visibleCount = 0;
			for (PoiNode node : nodesBeingProcessed) {
				POI poi = node.getPoi();
				if (poi != null && poi.id != null && !node.isLoadingRenderable()) {
					visibleCount++;
					String name = poi.id;
					if (!session.shownNames.contains(name)) {
						// A first sighting only records its time; show_augment fires on a later
						// frame more than 200 ms after that, once per POI per session.
						if (!session.firstSeenTimes.containsKey(name)) {
							session.firstSeenTimes.put(name, now);
						} else if (now - session.firstSeenTimes.get(name) > 200) {
							LocalyticsHelper.logShowAugment(layer, poi, sessionName, mode);
							EventBus.getInstance().post(new ShowAugmentEvent(layer, poi));
							Log.d(TAG, "showAugment: " + poi.id);
							session.shownNames.add(name);
						}
					}
				}
			}

			if (!session.renderLogged && visibleCount > 0) {
				LocalyticsHelper.logVisionRender(layer, sessionName);
				Log.d(TAG, "visionRender: " + sessionName);
				session.renderLogged = true;
			}

		}
	}

	public void pauseSession(String name) {
		VisionSession session = sessions.remove(name);
		if (session != null) {
			session.endTime = System.currentTimeMillis();
			// POIs not yet shown must wait a fresh 200 ms after resume.
			session.firstSeenTimes.clear();
			pendingSessions.put(name, session);
		}
	}

	public void setLayer(Layer20 layer) {
		clearSessions();
		this.layer = layer;
	}

	public void clearSessions() {
		sessions.clear();
		pendingSessions.clear();
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

}
