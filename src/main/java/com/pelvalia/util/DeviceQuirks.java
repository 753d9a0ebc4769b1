/*
 * Detects device models, platform levels and GPU renderers that need special handling, and exposes
 * each result as a public static boolean computed once when the class is initialized. Most checks
 * compare Build fields such as BRAND, MODEL and PRODUCT with fixed strings, while the GPU checks
 * test the renderer string reported by a GlProbe. Several flags combine detectors, and detectors
 * such as isGlass and isBlackBerry feed more than one flag.
 */
package com.pelvalia.util;

import android.os.Build;

public class DeviceQuirks {
    /**
     * Declared before the flags because static initializers run in textual order; the
     * renderer-based flags below read this field during class initialization and would otherwise
     * find it null.
     */
    private static GlProbe gpuInfo = new GlProbe();

    public final static boolean milestoneOrDroid = DeviceQuirks.isMilestone();
    public final static boolean lgeStar = DeviceQuirks.isLgeStar();

    /**
     * True below API 14, or on the two listed devices whatever their API level.
     */
    public final static boolean legacyDevice = android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH
            || DeviceQuirks.isOrangeAz210() || DeviceQuirks.isBlackBerry();

    /**
     * Each renderer check calls getRenderer again; a null renderer makes all of those false,
     * leaving only the two model checks.
     */
    public final static boolean gpuQuirk = DeviceQuirks.isPowerVrSgx5()
            || DeviceQuirks.isAdreno200() || DeviceQuirks.isNexus7()
            || DeviceQuirks.isD5503Sony();

    public final static boolean vibrationQuirk = DeviceQuirks.isGc1000()
            || DeviceQuirks.isImmersion();

    public final static boolean notGlass = !DeviceQuirks.isGlass();

    public final static boolean preHoneycomb = DeviceQuirks.isPreHoneycomb();

    public final static boolean blacklisted = DeviceQuirks.isGalaxyS4Mini()
            || DeviceQuirks.isGlass() || DeviceQuirks.isBlackBerry()
            || DeviceQuirks.isLgeD80x();

    public final static boolean galaxyNexus = DeviceQuirks.isGalaxyNexus();

    public final static boolean samsungAdreno225 = isSamsung() && isAdreno225();

    public final static boolean blackBerry = DeviceQuirks.isBlackBerry();

    public final static boolean glass = DeviceQuirks.isGlass();

    /**
     * Returns a fixed width-height pair for the two listed devices and null on every other device,
     * so callers must handle null.
     */
    public static final int[] getDeviceResolution() {
        if (isGlass()) {
            return new int[] { 320, 192 };
        } else if (isNexus7()) {
            return new int[] { 640, 480 };
        }
        return null;
    }

    /**
     * Compares MANUFACTURER ignoring case, while isGalaxyS4Mini compares BRAND case-sensitively.
     */
    private final static boolean isSamsung() {
        return "samsung".equalsIgnoreCase(android.os.Build.MANUFACTURER);
    }

    private final static boolean isMilestone() {
        return "Milestone".equals(Build.MODEL) || "Droid".equals(Build.MODEL);
    }

    private final static boolean isLgeStar() {
        return "lge_star".equals(Build.PRODUCT);
    }

    private final static boolean isOrangeAz210() {
        return ("orange".equals(Build.BRAND) && "AZ210A".equals(Build.MODEL));
    }

    private final static boolean isBlackBerry() {
        return ("BlackBerry".equals(Build.BRAND));
    }

    private final static boolean isGalaxyS4Mini() {
        return ("samsung".equals(Build.BRAND) && ("GT-I9192".equals(Build.MODEL) || "GT-I9195".equals(Build.MODEL)));
    }

    private final static boolean isLgeD80x() {
        // Models are only checked when BRAND is exactly lge.
        if ("lge".equals(Build.BRAND)) {
            return "LG-D959".equals(Build.MODEL) ||
                    "LG-D803".equals(Build.MODEL) || "LG-D802".equals(Build.MODEL);
        }
        return false;
    }

    private final static boolean isPowerVrSgx5() {
        final String renderer = gpuInfo.getRenderer();
        return renderer != null
                && (renderer.startsWith("PowerVR SGX 54") || renderer.startsWith("PowerVR SGX 53"));
    }

    private final static boolean isAdreno200() {
        final String renderer = gpuInfo.getRenderer();
        return renderer != null && renderer.startsWith("Adreno (TM) 200");
    }

    private final static boolean isAdreno225() {
        final String renderer = gpuInfo.getRenderer();
        return renderer != null && renderer.startsWith("Adreno (TM) 225");
    }

    private final static boolean isGc1000() {
        final String renderer = gpuInfo.getRenderer();
        return renderer != null && renderer.startsWith("GC1000");
    }

    private final static boolean isImmersion() {
        final String renderer = gpuInfo.getRenderer();
        // An exact match rather than a prefix; calling equals on the constant makes a null
        // renderer give false.
        return "Immersion.16".equals(renderer);
    }

    private static boolean isGalaxyNexus() {
        return "Galaxy Nexus".equals(Build.MODEL) && "google".equals(Build.BRAND);
    }

    private static boolean isGlass() {
        return "Google".equals(Build.BRAND) && "Glass 1".equals(Build.MODEL);
    }

    private static boolean isNexus7() {
        return "Nexus 7".equals(Build.MODEL) && "razor".equals(Build.PRODUCT);
    }

    private static boolean isD5503Sony() {
        return "D5503".equals(Build.MODEL) && "Sony".equals(Build.BRAND);
    }

    private static boolean isPreHoneycomb() {
        return android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }
}
