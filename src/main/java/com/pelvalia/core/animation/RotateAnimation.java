/*
 * Rotates the rotation matrix by the animated value, in degrees, about axis. prepare turns it into
 * a transition from one POI's angle to another's.
 */
package com.pelvalia.core.animation;

import com.pelvalia.data.POI;

public class RotateAnimation extends PoiAnimation {

    public RotateAnimation() {
        super(AnimationType.ROTATE);
    }

    @Override
    public void applyValue(AnimationMatrices am, float f) {
        am.rotate(f, axis.x, axis.y, axis.z);
    }

    @Override
    public boolean isIdentity() {
        return from == 0 && to == 0 && axis.x == 0 && axis.y == 0 && axis.z == 1;
    }

    @Override
    public void prepare(POI now, POI future) {
        if (now.transform == null || future.transform == null) {
            return;
        }

        // Wraps the angle difference so the turn takes the short way. For example, now 10 and
        // future 350 gives -340, then +360 = 20. The rotation then runs from that offset to 0
        // about z and persists.
        from = now.transform.angle - future.transform.angle;
        if (from < 180) {
            from += 360;
        }
        if (from > 180) {
            from -= 360;
        }

        to = 0;
        axis.x = 0;
        axis.y = 0;
        axis.z = 1;
        persist = true;
    }

}
