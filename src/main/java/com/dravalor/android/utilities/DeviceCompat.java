package com.dravalor.android.utilities;

import android.os.Build;

/**
 * This class provides individual information for android devices
 */
public class DeviceCompat {
    /**
     * Indicates whether the device needs a camera restart after video recording to continue photo taking
     * @return whether video recording needs a restart to take pictures again or not
     */
    public static boolean needsCameraRestartAfterVideoRecording() {
        // No device is matched here, so this returns false on every device.
        return false;
    }

    /**
     * Indicates whether the device supports MP4 smart rendering (not supported on HTC devices)
     * @return whether MP4 smart rendering is supported or not
     */
    public static boolean supportsMP4SmartRendering() {
        // The manufacturer is lowercased first, so "HTC" and "htc" both match. Any manufacturer
        // string that merely contains "htc" is excluded as well.
        return !Build.MANUFACTURER.toLowerCase().contains("htc");
    }

    /**
     * Indicates whether the device can render multiple 1080p videos at the same time
     * @return whether multiple 1080p decoders are supported
     */
    public static boolean supportsMultiple1080pDecoders() {
        // The S4 and Note 2 model lists are shared with isVideoSnapshotWorkingAnyways, so adding a
        // model to either list changes both results.
        return !isSamsungGalaxyS4() && !isSamsungGalaxyNote2();
    }

    /**
     * Indicates whether the device can return a video preview image with a request to the hardware encoder
     * @return whether with request to the encoder for taking a preview image is supported or not
     */
    public static boolean isVideoSnapshotWorkingAnyways() {
        // GT-I9300
        return  Build.MANUFACTURER.equalsIgnoreCase("Samsung")
                && (  Build.MODEL.startsWith("GT-I9300")
                    ||Build.MODEL.startsWith("gt-i9300")
                    ||Build.MODEL.equalsIgnoreCase("GT-I9300T")
                    ||Build.MODEL.equalsIgnoreCase("GT-I9305")
                    ||Build.MODEL.equalsIgnoreCase("GT-I9305T")
                    //  SGH-I747
                    ||Build.MODEL.equalsIgnoreCase("SAMSUNG-SGH-I747")
                    ||Build.MODEL.equalsIgnoreCase("SGH-T999")
                    ||Build.MODEL.equalsIgnoreCase("SGH-T999L")
                    ||Build.MODEL.equalsIgnoreCase("SGH-I747M")
                    ||Build.MODEL.equalsIgnoreCase("SGH-I747")
                    ||Build.MODEL.equalsIgnoreCase("SGH-T999V")
                    ||Build.MODEL.equalsIgnoreCase("SHV-E210S")
                    ||Build.MODEL.equalsIgnoreCase("SHV-E210K")
                    ||Build.MODEL.equalsIgnoreCase("SCH-R530M")
                    ||Build.MODEL.equalsIgnoreCase("SCH-R530U")
                    ||Build.MODEL.equalsIgnoreCase("SCH-I535")
                    ||Build.MODEL.equalsIgnoreCase("SPH-L710")
                    // SM-G900
                    ||isSamsungGalaxyS4()
                    ||Build.MODEL.startsWith("SM-G900")
                    ||Build.MODEL.startsWith("sm-g900")
                    // N7100
                    ||isSamsungGalaxyNote2()
                    ||Build.MODEL.startsWith("N9000")
                    ||Build.MODEL.startsWith("n9000")
                    // SM-N900
                    ||Build.MODEL.equalsIgnoreCase("N9005")
                    ||Build.MODEL.equalsIgnoreCase("N9006")
                    ||Build.MODEL.equalsIgnoreCase("SM-N900V")
                    ||Build.MODEL.equalsIgnoreCase("SM-N900R4")
                    ||Build.MODEL.equalsIgnoreCase("SM-N900A")
                    ||Build.MODEL.equalsIgnoreCase("SM-N900T")
                    ||Build.MODEL.equalsIgnoreCase("SM-N900P")
                    );
    }

    /**
     * Indicates whether the device supports miracast or not
     * @return whether miracast is supported or not
     */
    public static boolean isMiracastSupported() {
        // Intel detection is left to SystemUtilities. A Nexus 7 counts only when its device code
        // is also "flo", so a Nexus 7 reporting another device code is excluded.
        return SystemUtilities.isIntelCPU() // all Intel Devices
                || (Build.MODEL.equalsIgnoreCase("Nexus 7") && Build.DEVICE.equalsIgnoreCase("flo")); // Nexus 7 (flo)
    }

    /**
     * Indicates whether the current android device is a NOTE2
     * @return result with match for device
     */
    public static boolean isSamsungGalaxyNote2() {
        // The manufacturer must equal "Samsung" ignoring case. The startsWith checks are
        // case-sensitive, which is why both spellings of the prefix are listed. All other entries
        // are exact matches ignoring case, so "GT-N7100T" matches by prefix but "GT-N7105T" does
        // not.
        return Build.MANUFACTURER.equalsIgnoreCase("Samsung") && (Build.MODEL.startsWith("GT-N7100")
                || Build.MODEL.startsWith("gt-n7100")
                ||Build.MODEL.equalsIgnoreCase("GT-N7102")
                ||Build.MODEL.equalsIgnoreCase("GT-N7105")
                ||Build.MODEL.equalsIgnoreCase("GT-N7108")
                ||Build.MODEL.equalsIgnoreCase("SCH-i605")
                ||Build.MODEL.equalsIgnoreCase("SCH-R950")
                ||Build.MODEL.equalsIgnoreCase("SGH-i317")
                ||Build.MODEL.equalsIgnoreCase("SGH-i317M")
                ||Build.MODEL.equalsIgnoreCase("SGH-T889")
                ||Build.MODEL.equalsIgnoreCase("SGH-T889V")
                ||Build.MODEL.equalsIgnoreCase("SPH-L900")
                ||Build.MODEL.equalsIgnoreCase("SCH-N719")
                ||Build.MODEL.equalsIgnoreCase("SGH-N025")
                ||Build.MODEL.equalsIgnoreCase("SC-02E")
                ||Build.MODEL.equalsIgnoreCase("SHV-E250K")
                ||Build.MODEL.equalsIgnoreCase("SHV-E250L")
                ||Build.MODEL.equalsIgnoreCase("SHV-E250S")
                );
    }

    /**
     * Indicates whether the current android device is a S4
     * @return result with match for device
     */
    public static boolean isSamsungGalaxyS4() {
        // This covers two prefix families, GT-I9190 and GT-I9500, plus their exact-match variants,
        // under the same rules as the Note 2 check. "GT-I9500X" matches by prefix, while
        // "GT-I9505X" matches nothing.
        return Build.MANUFACTURER.equalsIgnoreCase("Samsung") && ( Build.MODEL.startsWith("GT-I9190")
                || Build.MODEL.startsWith("gt-i9190")
                ||Build.MODEL.equalsIgnoreCase("GT-I9192")
                ||Build.MODEL.equalsIgnoreCase("GT-I9195")
                ||Build.MODEL.equalsIgnoreCase("GT-I9198")
                ||Build.MODEL.equalsIgnoreCase("SGH-I257M")
                ||Build.MODEL.equalsIgnoreCase("SCH-I435")
                ||Build.MODEL.equalsIgnoreCase("SCH-R890")
                ||Build.MODEL.equalsIgnoreCase("SPH-L520")

                ||Build.MODEL.startsWith("GT-I9500")
                ||Build.MODEL.startsWith("gt-i9500")
                ||Build.MODEL.equalsIgnoreCase("GT-I9505")
                ||Build.MODEL.equalsIgnoreCase("GT-I9505G")
                ||Build.MODEL.equalsIgnoreCase("GT-I9506")
                ||Build.MODEL.equalsIgnoreCase("SAMSUNG-SGH-I337")
                ||Build.MODEL.equalsIgnoreCase("SAMSUNG-SGH-I537")
                ||Build.MODEL.equalsIgnoreCase("SCH-I545")
                ||Build.MODEL.equalsIgnoreCase("SGH-M919")
                ||Build.MODEL.equalsIgnoreCase("SGH-I337M")
                ||Build.MODEL.equalsIgnoreCase("SPH-L720")
                );
    }
}
