/*
 * Copies the two native libraries from target into a new temporary folder once per class loader,
 * loads them from there, and on every call points target/jni at those copies. The static field
 * copies holds the state: null means this loader has loaded nothing yet. The method is
 * synchronized so that two threads of one sandbox cannot both copy and load.
 */
package com.pelvalia;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Loads the native stand-in (stubs/native, built by the Maven build into target/) into the class
 * loader of this class, that is once per Robolectric sandbox. A JNI library binds to one class
 * loader, so each sandbox loads its own copy of the files.
 *
 * The code's own System.loadLibrary calls search java.library.path, which the build sets to
 * target/jni. Each call points the links there at this sandbox's copies, so those calls find the
 * library that this class loader already holds. Call load() before each test that reaches native
 * code.
 */
public final class NativeLibraries {

    /**
     * Platform file names, such as libiconv.so on Linux; they are loaded and linked in this order.
     */
    private static final String[] FILES = {
            System.mapLibraryName("iconv"), System.mapLibraryName("LayarNative") };

    /**
     * Set only after both libraries have loaded, so a failed copy or load leaves it null and the
     * next call starts again in a new temporary folder.
     */
    private static Path copies;

    private NativeLibraries() {
    }

    /** The host's control of the tracker stand-in: the camera frames from now on show this QR code (null: none). */
    public static native void showQRCode(String text);

    public static synchronized void load() {
        try {
            if (copies == null) {
                Path dir = Files.createTempDirectory("natives");
                dir.toFile().deleteOnExit();
                for (String file : FILES) {
                    Path copy = Files.copy(Paths.get("target", file), dir.resolve(file));
                    copy.toFile().deleteOnExit();
                    System.load(copy.toString());
                }
                copies = dir;
            }
            Path links = Files.createDirectories(Paths.get("target", "jni"));
            for (String file : FILES) {
                // The link is made under a temporary name and moved over the old one with
                // ATOMIC_MOVE, so the real name is never missing halfway. deleteIfExists clears a
                // .new file left by an earlier failed call, because createSymbolicLink fails when
                // the name is taken.
                Path link = links.resolve(file + ".new");
                Files.deleteIfExists(link);
                Files.createSymbolicLink(link, copies.resolve(file));
                Files.move(link, links.resolve(file), StandardCopyOption.ATOMIC_MOVE);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
