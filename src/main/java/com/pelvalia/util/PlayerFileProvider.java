/*
 * Builds content URIs for files. It reads this provider's authority from the package manager
 * instead of fixing it in code, then lets FileProvider map the file.
 */
package com.pelvalia.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Hands the player's files to other apps as content URIs, which they read through the grant of the
 * intent that starts them (a file URI makes startActivity throw since Android 7). A class of its
 * own, so that a host app can declare a FileProvider of its own beside it.
 */
public class PlayerFileProvider extends FileProvider {

    /** The content URI of a file under one of the paths in res/xml/layar_shared_files.xml. */
    public static Uri getUri(Context context, File file) {
        try {
            // The authority comes from the manifest entry for this class, so the code and the
            // manifest can't disagree about it.
            String authority = context.getPackageManager()
                    .getProviderInfo(new ComponentName(context, PlayerFileProvider.class), 0).authority;
            return getUriForFile(context, authority, file);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing manifest entry is a setup mistake, so it surfaces as an unchecked
            // exception instead of a null URI.
            throw new IllegalStateException("PlayerFileProvider is not in the manifest", e);
        }
    }
}
