package com.pelvalia.ui.actions;

import com.pelvalia.data.Action;

/**
 * Sees an action row's click before the executor.
 */
public interface ActionFilter {

    /**
     * @return true to consume the click, so the action does not run
     */
    boolean handleAction(Action action);
}
