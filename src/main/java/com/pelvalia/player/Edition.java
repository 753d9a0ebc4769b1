/*
 * Plain enum with no fields; ordinals follow declaration order, with LAYAR first.
 */
package com.pelvalia.player;

/**
 * The product the player runs in: the Layar app itself, or a host app using the SDK.
 */
public enum Edition {
    LAYAR,
    SDK;
}
