package com.pelvalia.player.overlay;

/**
 * Callbacks of image tracking: a reference image found or lost, a QR code found or lost (with its
 * data), and a tracking frame processed.
 */
public interface StringEventListener
{
  void onImageFound(String imageKey);

  void onImageLost(String imageKey);

  void onQrCodeFound(String key, String content);

  void onQrCodeLost(String key, String content);

  void onFrameUpdated();
}
