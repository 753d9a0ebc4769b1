/*
 * Field-less marker event, the counterpart of ScreenshotFragmentAttachedEvent.
 */
package com.pelvalia.player.events;

public class ScreenshotFragmentDetachedEvent {
}
