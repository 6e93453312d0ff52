// Stand-in for the AR engine's ParLoader: unzips a .par bundle into a folder and hands back a Bundle naming it (result 0), or 1 on failure.
package com.alipay.android.phone.pb;

import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ParLoader {
    public static final String KEY_PAR_PATH = "parPath";

    public interface ParCallback {
        void onParUnpacked(int result, Bundle bundle);
    }

    /** Runs on the calling thread; the two engine flags are not used by this stand-in. */
    public void unpackParBundle(String parPath, String unzipPath, ParCallback callback, boolean flag1, boolean flag2) {
        if (parPath == null || unzipPath == null || !unzip(new File(parPath), new File(unzipPath))) {
            callback.onParUnpacked(1, null);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PAR_PATH, unzipPath);
        callback.onParUnpacked(0, bundle);
    }

    private static boolean unzip(File par, File dest) {
        int entries = 0;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(par))) {
            String root = dest.getCanonicalPath() + File.separator;
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; entries++) {
                File out = new File(dest, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        os.write(buf, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            return false;
        }
        return entries > 0;
    }
}
