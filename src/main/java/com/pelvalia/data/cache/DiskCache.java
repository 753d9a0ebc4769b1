package com.pelvalia.data.cache;

import android.content.Context;
import android.os.Environment;

import com.pelvalia.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Manages file based storage of files and trimming based on size.
 */
class DiskCache {

    /** The tag we use for logging. */
    private static final String TAG = DiskCache.class.getSimpleName();

    /** Stores the base path leading to an app's external cache. */
    private static String externalDir;

    /** Stores the base path leading to an app's internal cache. */
    private static String internalDir;

    /** Caches a reference to the getExternalCacheDir method for usage across the cache. */
    private static Method getExternalCacheDirMethod;

    static {
        try {
            // getExternalCacheDir is looked up reflectively once. If the lookup fails, each
            // constructor falls back to a path under external storage.
            getExternalCacheDirMethod = Context.class.getMethod("getExternalCacheDir");
        } catch (final SecurityException e) {
            getExternalCacheDirMethod = null;
        } catch (final NoSuchMethodException e) {
            getExternalCacheDirMethod = null;
        }
    }

    /** An upper bound for the on-disk size of the cache files. */
    private long sizeLimit = 0;

    /** Caches the last observed cache size for future reference. */
    private long lastSize = 0;

    /** Allows a listener to observe trimming operations. */
    private TrimListener listener;

    public DiskCache(Context context) {
        if (getExternalCacheDirMethod != null) {
            try {
                // Any failure of the reflective call leaves externalDir unset, so the fallback
                // below applies.
                externalDir = ((File) getExternalCacheDirMethod.invoke(context)).getAbsolutePath();
            } catch (final Exception e) {
            }
        }
        if (externalDir == null) {
            // For package a.b this gives <external root>/Android/data/a.b/cache/.
            externalDir = Environment.getExternalStorageDirectory()
                    + "/Android/data/<package_name>/cache/".replace("<package_name>", context
                            .getApplicationInfo().packageName);
        }
        internalDir = context.getCacheDir().getAbsolutePath();
        // Trims once at construction, against whichever directory getCacheDirectory picks right
        // now.
        trim(getCacheDirectory());
    }

    /**
     * Writes the stream to the file named by the url's hash and returns its length in bytes. When
     * shouldCache is false, the file is deleted on VM exit.
     */
    public long write(String url, InputStream is, boolean shouldCache) throws IOException {
        File out = fileFor(ImageCache.toKey(url));
        if (out.exists()) {
            out.delete();
        }
        out.createNewFile();
        if (!shouldCache) {
            // Removed when the VM exits.
            out.deleteOnExit();
        }

        FileOutputStream os = new FileOutputStream(fileFor(ImageCache.toKey(url)));
        IoUtils.copy(is, os);
        os.flush();
        // sync pushes the written bytes to the storage device before the stream is closed.
        os.getFD().sync();
        IoUtils.closeQuietly(os);
        return out.length();
    }

    /**
     * Reports exactly one of onLoaded or onFailed. On onLoaded the receiver gets an open stream
     * and must close it.
     */
    public void load(String url, LoadCallback callback) {
        File file = fileFor(ImageCache.toKey(url));
        if (file != null && file.exists() && file.canRead()) {
            try {
                callback.onLoaded(url, new FileInputStream(file), file.getAbsolutePath());
                return;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        callback.onFailed(url);
    }

    /**
     * Prefers external storage when mounted and falls back to internal. Returns null when neither
     * directory exists or can be created. The chosen directory gets a .nomedia file so media
     * scanners skip it.
     */
    public File getCacheDirectory() {
        File result = null;
        if (isExternalStorageMounted()) { // Mounted, can/should use external

            final File extDir = new File(externalDir);
            if (extDir.exists()) {
                result = extDir;
            } else {
                try {
                    if (extDir.mkdirs()) {
                        result = extDir;
                    }
                } catch (final SecurityException e) {
                }
            }
        }
        if (result == null) {
            final File intDir = new File(internalDir);
            if (intDir.exists()) {
                result = intDir;
            } else {
                try {
                    if (intDir.mkdirs()) {
                        result = intDir;
                    }
                } catch (final SecurityException e) {
                }
            }
        }
        if (result != null) {
            final File nomedia = new File(result, ".nomedia");
            if (!nomedia.exists()) {
                try {
                    nomedia.createNewFile();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns null when no cache directory is available.
     */
    private File fileFor(final String hash) {
        final File dir = getCacheDirectory();
        return dir != null ? new File(dir, hash) : null;
    }

    public boolean exists(String url) {
        File file = fileFor(ImageCache.toKey(url));
        return file == null ? false : file.exists();
    }

    /**
     * Returns the size limit of the cache: the configured limit if one is set, otherwise 250MB
     * on external storage and 15MB on internal storage.
     * 
     * @return the size limit of the disk cache.
     */
    long getSizeLimit() {
        if (sizeLimit > 0) {
            return sizeLimit;
        }
        // Both products fit in an int: 250MB is 262,144,000 bytes.
        return isExternalStorageMounted() ? 250 * 1024 * 1024 : 15 * 1024 * 1024;
    }

    /**
     * Trims files on disk when the cache directory exceeds the size limit.
     * 
     * @param cacheDir
     *            the cache directory to trim on.
     */
    public void trim(final File cacheDir) {
        // While the cache is paused, nothing is measured or deleted; only onDisabled is reported.
        if (!ImageCache.isPaused()) {

            final long start = System.currentTimeMillis();
            long dirSize = sizeOf(cacheDir);
            long reclaimed = 0;

            // Trim if limit has been exceeded.
            if (dirSize > getSizeLimit()) {
                final long desiredSize = getSizeLimit() * 3 / 4;

                final ArrayList<CacheFile> files = new ArrayList<CacheFile>();
                collectFiles(cacheDir, files);

                // Files are deleted in the order collectFiles listed them. The loop also stops
                // when the list runs out.
                while (dirSize > desiredSize && !files.isEmpty()) {
                    final CacheFile file = files.remove(0);
                    try {
                        new File(file.path).delete();
                        dirSize -= file.length;
                        reclaimed += file.length;
                    } catch (Exception e) {
                    }
                }
            }
            // The listener gets the size left, the limit and the bytes reclaimed; reclaimed is 0
            // when no trim was needed.
            if (listener != null) {
                listener.onTrimmed(dirSize, getSizeLimit(), reclaimed);
            }
        } else {
            if (listener != null) {
                listener.onDisabled();
            }
        }
    }

    /**
     * Recursively traverses the given directory to compile its size.
     * 
     * @param dir
     *            the directory to compute the size of.
     * @return the number of bytes within the directory.
     */
    public static long sizeOf(final File dir) {
        // A null directory counts as 0 bytes.
        if (dir == null) {
            return 0;
        }
        if (dir.isDirectory()) {
            long result = 0;
            final File[] fileList = dir.listFiles();
            for (final File aFileList : fileList) {
                // Recursive call if it's a directory
                result += sizeOf(aFileList);
            }
            return result;
        } else {
            // Base case, return file size
            return dir.length();
        }
    }

    /**
     * Recursively collects the files contained in the given parent into the list.
     * 
     * @param parent
     *            the parent file.
     * @param list
     *            the list the files are added to.
     */
    static void collectFiles(final File parent, final ArrayList<CacheFile> list) {
        // Only regular files are added; directories are walked but not listed themselves.
        if (parent == null) {
            return;
        }
        if (parent.isDirectory()) {
            final File[] fileList = parent.listFiles();
            for (final File aFileList : fileList) {
                // Recursive call if it's a directory
                collectFiles(aFileList, list);
            }
        } else {
            list.add(new CacheFile(parent));
        }
    }
}
