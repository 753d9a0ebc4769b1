/*
 * Reads the kernel's processor listing line by line and parses the first bogomips value it finds.
 */
package com.pelvalia.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Facts about the device's processor.
 */
public class DeviceInfo {

    /**
     * The BogoMIPS of the first processor listed in /proc/cpuinfo, or 0 when none is listed.
     */
    public static float getSpeedRatingBogoMIPS() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            try {
                for (String line; (line = reader.readLine()) != null; ) {
                    if (line.toLowerCase().startsWith("bogomips")) {
                        // Takes the text after the first colon, so "BogoMIPS : 38.40" gives 38.4.
                        // A line without a colon is parsed whole and fails.
                        return Float.parseFloat(line.substring(line.indexOf(':') + 1).trim());
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
        } catch (NumberFormatException e) {
        }
        // Also reached when the file can't be read or the value doesn't parse, so 0 stands for
        // every failure.
        return 0;
    }
}
