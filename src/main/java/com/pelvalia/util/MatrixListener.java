/*
 * Callback that receives the tracker's rotation matrix after each processed sensor event.
 */
package com.pelvalia.util;

public interface MatrixListener {

  public void onMatrixChanged(float[] matrix);

}
