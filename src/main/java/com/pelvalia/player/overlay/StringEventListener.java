package com.pelvalia.player.overlay;

/**
 * Callbacks for messages; the detail variants carry a second string.
 */
public interface StringEventListener
{
  void onError(String message);

  void onInfo(String message);

  void onErrorDetail(String message, String detail);

  void onInfoDetail(String message, String detail);

  void onDismiss();
}
