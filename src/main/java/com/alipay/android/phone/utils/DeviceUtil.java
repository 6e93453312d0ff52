package com.alipay.android.phone.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.InputStream;
import java.util.regex.Pattern;

public class DeviceUtil {

    public static final String TAG = "DeviceUtil";

    /**
     * Counts the CPU devices listed under /sys/devices/system/cpu/.
     *
     * @return cpu core count
     */
    public static int getNumCores() {

        // A missing or unreadable directory makes listFiles return null; the exception from
        // reading its length is caught below and 1 is returned.
        try {
            //Private Class to display only CPU devices in the directory listing
            class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    //Check if filename is "cpu", followed by a single digit number
                    if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }

            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            XLog.d(TAG, "CPU Count: " + files.length);
            // Return the number of cores (virtual CPU devices)
            return files.length;
        } catch (Throwable e) {
            XLog.d(TAG, "getNumCores error = " + e);
            // Default to return 1 core
            return 1;
        }
    }

    /**
     * get CPU Name from the "Hardware" line of '/proc/cpuinfo'.
     * This value may be a board symbol rather than the real cpu name.
     *
     * @return the hardware value, or null if not found
     */
    public static String getCpuName() {
        String cpuInfo = null;
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader reader = new BufferedReader(fr);
            String text = "";
            while (true) {
                text = reader.readLine();
                if (text == null) {
                    break;
                }
                // Only the first line containing "Hardware" is used. The value keeps the space
                // after the colon. A line without a colon throws here, and null is returned.
                if (text.contains("Hardware")) {
                    String[] array = text.split(":");
                    cpuInfo = array[1];
                    break;
                }
            }
            reader.close();
        } catch (Throwable e) {
            XLog.e(TAG, "getCpuName error e = " + e);
        }
        return cpuInfo;
    }

    /**
     * Reads cpu0's maximum frequency by running cat. Returns the trimmed output, an empty string
     * if there is none, or "N/A" on any failure.
     */
    public static String getMaxCpuFreq() {
        String result = "";
        try {
            ProcessBuilder cmd;

            String[] args = { "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
            cmd = new ProcessBuilder(args);
            Process process = cmd.start();

            InputStream input = process.getInputStream();
            // The whole 24-byte buffer is appended on each read; the final trim removes the
            // trailing newline and any zero bytes left unfilled.
            byte[] buffer = new byte[24];
            while (input.read(buffer) != -1) {
                result = result + new String(buffer);
            }
            input.close();
            process.destroy();
        } catch (Throwable e) {
            XLog.d(TAG, "getMaxCpuFreq error = " + e);
            result = "N/A";
        }
        return result.trim();
    }
}
