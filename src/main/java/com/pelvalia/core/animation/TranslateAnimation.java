/*
 * Translates by axis times the animated value. prepare turns it into a slide from an old POI
 * position to a new one.
 */
package com.pelvalia.core.animation;

import android.location.Location;

import com.pelvalia.data.AnchorGeolocation;
import com.pelvalia.data.AnchorType;
import com.pelvalia.data.POI;

public class TranslateAnimation extends PoiAnimation {

    public TranslateAnimation() {
        super(AnimationType.TRANSLATE);
    }

    @Override
    public void applyValue(AnimationMatrices am, float f) {
        am.translate(f * axis.x, f * axis.y, f * axis.z);
    }

    @Override
    public boolean isIdentity() {
        return from == 0 && to == 1 && axis.x == 0 && axis.y == 0 && axis.z == 0;
    }

    @Override
    public void prepare(POI now, POI future) {
        // With from -1 to 0, the offset starts at minus the full displacement and ends at zero, so
        // the POI starts where it was and moves to its new place.
        from = -1;
        to = 0;

        float[] fromV = now.transform != null ? now.transform.translate : new float[3];
        float[] toV = future.transform != null ? future.transform.translate : new float[3];

        axis.x = toV[0] - fromV[0];
        axis.y = toV[1] - fromV[1];
        axis.z = toV[2] - fromV[2];

        if ((now.anchor.getAnchorType() == AnchorType.GEOLOCATION) && (future.anchor.getAnchorType() == AnchorType.GEOLOCATION)) {
            AnchorGeolocation geoFrom = (AnchorGeolocation) now.anchor;
            AnchorGeolocation geoTo = (AnchorGeolocation) future.anchor;
    
            float[] results = new float[2];
            // distanceBetween puts the distance in metres in results[0] and the initial bearing in
            // degrees in results[1]. The bearing is split into north (y) and east (x) parts, so
            // 100 m at bearing 90 adds 100 to x.
            Location.distanceBetween(geoFrom.getLat(), geoFrom.getLon(), geoTo.getLat(), geoTo.getLon(), results);
    
            float ang = (float) (results[1] / 180.0 * Math.PI);
            axis.y += results[0] * (float) Math.cos(ang);
            axis.x += results[0] * (float) Math.sin(ang);
            // Altitude change adds to the vertical part of the displacement.
            axis.z += future.alt - now.alt;
        }

        persist = true;
    }

}
