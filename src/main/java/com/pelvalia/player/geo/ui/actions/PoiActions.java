/*
 * Decides which of a POI's actions are shown and how many pages they fill. isActionVisible tests
 * one action, countVisibleActions applies that test to the POI's action array, and
 * poiVisiblePageCount turns the result into pages of three, capped at two.
 */
package com.pelvalia.player.geo.ui.actions;

import com.pelvalia.data.Action;
import com.pelvalia.data.POI;

public class PoiActions {

  public static int poiVisiblePageCount(POI poi) {
    int count = countVisibleActions(poi);

    if (count == 0)
      return 0;

    // Integer ceiling of count / 3. For example, 4 actions give 3 / 3 + 1 = 2 pages, and 7 actions
    // give 3 pages, which the cap then cuts to 2.
    int pages = (count - 1) / 3 + 1;

    return Math.min(pages, 2);
  }

  public static int countVisibleActions(POI poi) {
    int count = (poi.actions != null) ? poi.actions.length : 0;
    int hidden = 0;

    for (int i = 0; i < count; ++i) {
      if (!isActionVisible(poi, poi.actions[i]))
        hidden++;
    }

    return count - hidden;
  }

  public static boolean isActionVisible(POI poi, Action action) {
    if (action == null)
      return false;

    if (poi == null)
      return !action.hasLimit();

    if (!action.hasLimit())
      return true;

    // A limited action is visible only when the POI is nearer than the action's auto-trigger range
    // and its type is not 4.
    return poi.distance < action.getAutoTriggerRange() && poi.type != 4;
  }

}
