// Stand-in for the SanHe UHF reader SDK: opens its port under serial.root and inventories the tags that setTags puts in the field.
package com.uhf.api.cls;

import android.util.Log;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Reader {
    public enum READER_ERR { MT_OK_ERR, MT_IO_ERR, MT_NO_TAG_ERR }

    public enum Mtr_Param { MTR_PARAM_RF_ANTPOWER }

    private static volatile List<String> field = Collections.emptyList();
    private boolean open;
    private final ArrayDeque<String> found = new ArrayDeque<>();

    /** Hook: the EPCs (hex) of the tags now in the antenna's field. */
    public static void setTags(String... epcs) {
        field = Arrays.asList(epcs.clone());
    }

    public class AntPowerConf {
        public int antcnt;
        public AntPower[] Powers = new AntPower[16];
    }

    public class AntPower {
        public int antid;
        public int readPower;
        public int writePower;
    }

    public class TAGINFO {
        public byte[] EpcId;
    }

    /**
     * Only makes sure the serial.root directory exists and opens no port. The SanHe SDK connects
     * to the reader on the given port.
     */
    public READER_ERR InitReader_Notype(String port, int antCount) {
        File dir = new File(System.getProperty("serial.root", System.getProperty("java.io.tmpdir") + "/serial"));
        open = dir.isDirectory() || dir.mkdirs();
        Log.i("Device", "UHF reader " + new File(dir, new File(port).getName()) + (open ? " opened" : " cannot open"));
        return open ? READER_ERR.MT_OK_ERR : READER_ERR.MT_IO_ERR;
    }

    public READER_ERR ParamSet(Mtr_Param key, Object value) {
        if (value instanceof AntPowerConf) {
            AntPowerConf conf = (AntPowerConf) value;
            for (int i = 0; i < conf.antcnt; i++) {
                Log.i("Device", "UHF antenna " + conf.Powers[i].antid + " power " + conf.Powers[i].readPower + "/" + conf.Powers[i].writePower);
            }
        }
        return open ? READER_ERR.MT_OK_ERR : READER_ERR.MT_IO_ERR;
    }

    /**
     * Ignores ants, antcnt and timeout and finds every EPC from setTags at once. The SanHe SDK
     * inventories those antennas for up to timeout milliseconds.
     */
    public READER_ERR TagInventory_Raw(int[] ants, int antcnt, short timeout, int[] tagcnt) {
        if (!open) {
            return READER_ERR.MT_IO_ERR;
        }
        found.clear();
        found.addAll(field);
        tagcnt[0] = found.size();
        return READER_ERR.MT_OK_ERR;
    }

    public READER_ERR GetNextTag(TAGINFO tag) {
        String epc = found.poll();
        if (epc == null) {
            return READER_ERR.MT_NO_TAG_ERR;
        }
        tag.EpcId = new byte[epc.length() / 2];
        for (int i = 0; i < tag.EpcId.length; i++) {
            tag.EpcId[i] = (byte) Integer.parseInt(epc.substring(2 * i, 2 * i + 2), 16);
        }
        return READER_ERR.MT_OK_ERR;
    }

    public static String bytes_Hexstr(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    public void CloseReader() {
        open = false;
        Log.i("Device", "UHF reader closed");
    }
}
