/*
 * Names the four animation kinds; fromName matches case-insensitively and returns null for an
 * unknown or null name.
 */
package com.pelvalia.core.animation;

public enum AnimationType {
    
    ROTATE, TRANSLATE, SCALE, OPACITY;
    
    public static AnimationType fromName(String name) {
        for (AnimationType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
    
}
