// Stand-in for the magicrf UHF reader library (R860-S): opens its port under serial.root and inventories the tags that setTags puts in the field.
package com.magicrf.uhfreaderlib.reader;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class UhfReader {
    private static String portPath;
    private static UhfReader instance;
    private static volatile List<String> field = Collections.emptyList();
    private volatile boolean closed;

    /** Hook: the EPCs (hex) of the tags now in the antenna's field. */
    public static void setTags(String... epcs) {
        field = Arrays.asList(epcs.clone());
    }

    public static void setPortPath(String path) {
        portPath = path;
    }

    public static synchronized UhfReader getInstance() {
        if (instance == null && portPath != null) {
            File dir = new File(System.getProperty("serial.root", System.getProperty("java.io.tmpdir") + "/serial"));
            boolean open = dir.isDirectory() || dir.mkdirs();
            Log.i("Device", "UHF reader " + new File(dir, new File(portPath).getName()) + (open ? " opened" : " cannot open"));
            instance = open ? new UhfReader() : null;
        }
        return instance;
    }

    public List<byte[]> inventoryRealTime() {
        List<byte[]> tags = new ArrayList<>();
        for (String epc : closed ? Collections.<String>emptyList() : field) {
            byte[] b = new byte[epc.length() / 2];
            for (int i = 0; i < b.length; i++) {
                b[i] = (byte) Integer.parseInt(epc.substring(2 * i, 2 * i + 2), 16);
            }
            tags.add(b);
        }
        return tags;
    }

    public void close() {
        closed = true;
        synchronized (UhfReader.class) {
            instance = null;
        }
        Log.i("Device", "UHF reader closed");
    }
}
