// Stand-in for the android-serialport library: a device path maps to <serial.root>/<name>; bytes written are appended to <name>.out, bytes read are taken from the front of <name>.in.
package android.serialport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

public class SerialPort {
    private final File in;
    private final File out;
    private volatile boolean closed;

    private SerialPort(String devicePath) throws IOException {
        String name = new File(devicePath).getName();
        File root = new File(System.getProperty("serial.root", System.getProperty("java.io.tmpdir") + "/serial"));
        if (name.isEmpty() || !(root.isDirectory() || root.mkdirs())) {
            throw new IOException("no serial device " + devicePath);
        }
        in = new File(root, name + ".in");
        out = new File(root, name + ".out");
    }

    /**
     * The baud rate is ignored in this stub, unlike the real library, which configures the device
     * with it when the port opens.
     */
    public static Builder newBuilder(String devicePath, int baudrate) {
        return new Builder(devicePath);
    }

    public static final class Builder {
        private final String devicePath;

        private Builder(String devicePath) {
            this.devicePath = devicePath;
        }

        /**
         * The flags are ignored here as well, while the real builder applies them when the device
         * is opened.
         */
        public Builder flags(int flags) {
            return this;
        }

        public SerialPort build() throws IOException {
            return new SerialPort(devicePath);
        }
    }

    public InputStream getInputStream() {
        return new InputStream() {
            @Override
            public int available() throws IOException {
                check();
                return (int) in.length();
            }

            @Override
            public int read() throws IOException {
                byte[] b = new byte[1];
                return read(b, 0, 1) == 1 ? b[0] & 0xFF : -1;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                check();
                synchronized (SerialPort.class) {
                    if (!in.exists() || len <= 0) {
                        return 0;
                    }
                    byte[] all = Files.readAllBytes(in.toPath());
                    int n = Math.min(len, all.length);
                    System.arraycopy(all, 0, b, off, n);
                    Files.write(in.toPath(), Arrays.copyOfRange(all, n, all.length));
                    return n;
                }
            }
        };
    }

    public OutputStream getOutputStream() {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                check();
                synchronized (SerialPort.class) {
                    try (FileOutputStream os = new FileOutputStream(out, true)) {
                        os.write(b, off, len);
                    }
                }
            }
        };
    }

    private void check() throws IOException {
        if (closed) {
            throw new IOException("serial port closed");
        }
    }

    /**
     * Here tryClose only marks the port closed, so later stream calls throw; there is no device
     * file to release.
     */
    public void tryClose() {
        closed = true;
    }
}
