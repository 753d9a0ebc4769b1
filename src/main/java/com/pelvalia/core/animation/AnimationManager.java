/*
 * Groups a POI's animations into five slots by trigger and tracks which slots are active and which
 * animations are running. parse fills slots 0 to 4 from the onCreate, onUpdate, onDelete, onFocus
 * and onClick arrays (as 0, 1, 2, 3, 4). startType and stopType start or halt a whole slot and
 * keep activeAnimations, the list callers read, in step. copyStateFrom and copyMissing carry
 * animations or their progress over from another manager.
 */
package com.pelvalia.core.animation;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AnimationManager {

    private static final String TAG = AnimationManager.class.getSimpleName();

    /**
     * Maps slot index to an ArrayList of PoiAnimation. All five lists are created up front, so get
     * returns a list for any index 0 to 4.
     */
    private final SparseArray animationsByType = new SparseArray();
    /**
     * Per slot, whether it was started and not yet stopped. It stays true after the slot's
     * animations finish, until stopType clears it.
     */
    private boolean[] typeActive;
    /**
     * Holds the same instances as animationsByType, not copies, so starting or stopping them here
     * also changes the slot lists.
     */
    private final ArrayList activeAnimations;

    public AnimationManager() {
        animationsByType.put(0, new ArrayList());
        animationsByType.put(1, new ArrayList());
        animationsByType.put(2, new ArrayList());
        animationsByType.put(3, new ArrayList());
        animationsByType.put(4, new ArrayList());

        typeActive = new boolean[5];
        activeAnimations = new ArrayList();
    }

    /**
     * state must be 0 to 4.
     */
    public void addAnimations(ArrayList anims, int state) {
        if (anims == null) {
            return;
        }
        ArrayList animations = (ArrayList) animationsByType.get(state);
        animations.addAll(anims);
    }

    /**
     * Continues the other manager's running slots in this one. The other's onUpdate slot is
     * stopped and emptied first. Then, for each slot that is active there and non-empty on both
     * sides, this manager's animations take the start time of the other's first animation and are
     * marked running, so they stay in phase. Finally the typeActive array itself is shared with
     * the other manager.
     */
    public void copyStateFrom(AnimationManager other) {
        other.stopType(1);
        ((ArrayList) other.animationsByType.get(1)).clear();

        for (int i = 0; i < 5; ++i) {
            if (!other.typeActive[i] || ((ArrayList) other.animationsByType.get(i)).isEmpty() || ((ArrayList) animationsByType
                    .get(i)).isEmpty()) {
                continue;
            }

            long startTime = ((PoiAnimation) ((ArrayList) other.animationsByType.get(i))
                    .get(0)).startTime;

            ArrayList animations = (ArrayList) animationsByType.get(i);
            Iterator iterator = animations.iterator();
            while (iterator.hasNext()) {
                PoiAnimation anim = (PoiAnimation) iterator.next();
                anim.startTime = startTime;
                anim.running = true;
            }
            activeAnimations.addAll((Collection) animationsByType.get(i));
        }
        typeActive = other.typeActive;
    }

    public void startType(int type) {
        // 4 == onClick, this is an exception: it restarts while still running
        if (type == 4 && hasRunning(type)) {
            ArrayList animations = (ArrayList) animationsByType.get(type);
            // hasRunning dropped the finished ones; all of them run again.
            activeAnimations.removeAll(animations);
            // Removing first and then re-adding keeps each animation in activeAnimations only
            // once, even when some were still in it.
            activeAnimations.addAll(animations);
            Iterator iterator = animations.iterator();
            while (iterator.hasNext()) {
                PoiAnimation anim = (PoiAnimation) iterator.next();
                anim.start();
            }
        } else {
            // Apart from onClick, a slot with a running animation is left alone, and nothing
            // starts while the delete slot 2 is active. For example, startType(3) after
            // startType(2) does nothing.
            if (hasRunning(type) || typeActive[2]) {
                return;
            }
            typeActive[type] = true;
            ArrayList animations = (ArrayList) animationsByType.get(type);
            activeAnimations.addAll(animations);
            Iterator iterator = animations.iterator();
            while (iterator.hasNext()) {
                PoiAnimation anim = (PoiAnimation) iterator.next();
                anim.start();
            }
        }
    }

    /**
     * Returns true at the first running animation. Any finished ones seen before it are pruned
     * from activeAnimations as a side effect; ones after it are not looked at.
     */
    private boolean hasRunning(int type) {
        if (!typeActive[type]) {
            return false;
        }

        ArrayList animations = (ArrayList) animationsByType.get(type);
        Iterator iterator = animations.iterator();

        while (iterator.hasNext()) {
            PoiAnimation anim = (PoiAnimation) iterator.next();
            if (anim.isRunning()) {
                return true;
            }
            activeAnimations.remove(anim);
        }
        return false;
    }

    public void stopType(int type) {
        if (!typeActive[type]) {
            return;
        }
        typeActive[type] = false;
        ArrayList animations = (ArrayList) animationsByType.get(type);
        activeAnimations.removeAll(animations);
        Iterator iterator = animations.iterator();
        while (iterator.hasNext()) {
            PoiAnimation anim = (PoiAnimation) iterator.next();
            anim.stop();
        }
    }

    public ArrayList getActiveAnimations() {
        return activeAnimations;
    }

    /**
     * True only when the delete slot has been started and none of its animations is running. A
     * started but empty delete slot counts as done; an unstarted one never does.
     */
    public boolean isDeleteDone() {
        boolean done = true;
        if (typeActive[2]) {
            ArrayList animations = (ArrayList) animationsByType
                    .get(2);
            Iterator iterator = animations.iterator();
            while (iterator.hasNext()) {
                PoiAnimation anim = (PoiAnimation) iterator.next();
                done &= !anim.isRunning();
            }
            return done;
        }
        return false;
    }

    public List getAnimations(int type) {
        return (List) animationsByType.get(type);
    }

    /**
     * Fills each empty slot with copies of the other manager's animations for that slot, made with
     * PoiAnimation.copy. Slots that already hold animations are left unchanged. The lock is taken
     * on this manager's map only.
     */
    public void copyMissing(AnimationManager other) {
        if (other == null) {
            return;
        }

        synchronized (animationsByType) {
            for (int i = 0; i < 5; ++i) {
                ArrayList srcAnims = (ArrayList) other.animationsByType.get(i);
                ArrayList destAnims = (ArrayList) animationsByType.get(i);

                if (destAnims.isEmpty() && !srcAnims.isEmpty()) {
                    Iterator iterator = srcAnims.iterator();
                    while (iterator.hasNext()) {
                        PoiAnimation anim = (PoiAnimation) iterator.next();
                        destAnims.add(anim.copy());
                    }
                }
            }
        }
    }

	public static AnimationManager parse(JSONObject json) throws JSONException {
        AnimationManager manager = new AnimationManager();

        if (json != null) {
            manager.addAnimations(AnimationParser.parseAnimationArray(json, "onCreate"), 0);
            manager.addAnimations(AnimationParser.parseAnimationArray(json, "onUpdate"), 1);
            manager.addAnimations(AnimationParser.parseAnimationArray(json, "onClick"), 4);
            manager.addAnimations(AnimationParser.parseAnimationArray(json, "onFocus"), 3);
            manager.addAnimations(AnimationParser.parseAnimationArray(json, "onDelete"), 2);
        }

        return manager;
	}

}
