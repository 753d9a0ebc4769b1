/*
 * A FilenameFilter that decides by name prefix only and ignores the directory, so a name that is
 * exactly "s_" also passes.
 */
package com.pelvalia.localytics;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the session files ("s_" followed by the session id) of a session directory.
 */
class SessionFileFilter implements FilenameFilter {

    final SessionManager manager;

    SessionFileFilter(SessionManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith("s_");
    }
}
