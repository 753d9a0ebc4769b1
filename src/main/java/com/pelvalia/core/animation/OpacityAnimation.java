package com.pelvalia.core.animation;

/**
 * Has no matrix effect; its value is only reachable through getCurrentValue.
 */
public class OpacityAnimation extends PoiAnimation {

    public OpacityAnimation() {
        super(AnimationType.OPACITY);
    }

    @Override
    public void applyValue(AnimationMatrices am, float value) {
        // Nothing to apply to the matrices.
    }

}
