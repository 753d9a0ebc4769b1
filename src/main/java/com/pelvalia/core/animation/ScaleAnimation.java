/*
 * Scales by the animated value along the axes whose axis weight is 1 and leaves the others at 1,
 * or hands off to three per-axis children. prepare sets it up to ease from an old POI scale to the
 * new one. When both scales are uniform it uses one ratio; otherwise it creates one child per
 * axis, driven by this animation's 0-to-1 progress.
 */
package com.pelvalia.core.animation;

import com.pelvalia.data.POI;

public class ScaleAnimation extends PoiAnimation {

    private ScaleAnimation[] children;

    public ScaleAnimation() {
        super(AnimationType.SCALE);
    }

    @Override
    public void applyValue(AnimationMatrices am, float f) {
        if (children != null) {
            for (ScaleAnimation child : children) {
                // Here f runs from 0 to 1, so each child goes linearly from its own ratio to 1.
                // For example, child.from 2 at f 0.25 gives 0.75 * 2 + 0.25 = 1.75.
                float fCurrent = (1 - f) * child.from + f * child.to;
                child.applyValue(am, fCurrent);
            }
        }
        else {
            // Each component blends 1 and f by the axis weight, so axis (1,0,0) with f 2 gives
            // scale (2,1,1).
            am.scale(1 * (1 - axis.x) + f * axis.x, 1 * (1 - axis.y) + f * axis.y, 1 * (1 - axis.z) + f * axis.z);
        }
    }

    @Override
    public boolean isIdentity() {
        return from == 1 && to == 1 && axis.x == 1 && axis.y == 1 && axis.z == 1;
    }

    @Override
    public void prepare(POI now, POI future) {
        if (now.transform == null || future.transform == null) {
            return;
        }

        if (now.transform.isUniformScale() && future.transform.isUniformScale()) {
            // The old-to-new ratio: scale 2 going to 4 starts at 0.5 and eases to 1, so the POI
            // first looks as big as before.
            from = now.transform.scale[0] / future.transform.scale[0];
            to = 1;
            axis.x = 1;
            axis.y = 1;
            axis.z = 1;
            persist = false;
        }
        else {
            from = 0;
            to = 1;
            children = new ScaleAnimation[3];
            children[0] = new ScaleAnimation();
            children[1] = new ScaleAnimation();
            children[2] = new ScaleAnimation();
            initChild(children[0], now, future, 0);
            initChild(children[1], now, future, 1);
            initChild(children[2], now, future, 2);
        }
    }

    private static void initChild(ScaleAnimation child, POI now, POI future, int index) {
        child.from = now.transform.scale[index] / future.transform.scale[index];
        child.to = 1;
        child.axis.x = (index == 0) ? 1 : 0;
        child.axis.y = (index == 1) ? 1 : 0;
        child.axis.z = (index == 2) ? 1 : 0;
        child.persist = false;
    }

}
