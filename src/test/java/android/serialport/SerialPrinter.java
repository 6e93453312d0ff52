/*
 * A test double for the printer at the far end of a file-backed serial port: the app's output is
 * read from NAME.out, and replies are appended to NAME.in. A daemon thread polls the output file.
 * It finds the earliest registered query written after the point where the file ended at
 * construction, appends that query's reply and moves past it. answer registers or removes replies.
 * send writes to the receive file while holding the SerialPort class's monitor. close stops the
 * thread and waits for it.
 */
package android.serialport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The printer at the far end of a serial stand-in port (serial.root/NAME.out and .in): answers each
 * query that the app writes from now on with the reply the test set for it.
 */
public class SerialPrinter implements AutoCloseable {
    public final File out;
    public final File in;
    /**
     * Keys are the query bytes read as ISO-8859-1, which maps each byte to exactly one char, so
     * every byte sequence gives its own key.
     */
    private final Map<String, byte[]> replies = new ConcurrentHashMap<>();
    private final Thread thread;
    private volatile boolean running = true;

    public SerialPrinter(File root, String name) {
        out = new File(root, name + ".out");
        in = new File(root, name + ".in");
        // Starting at the file's current length means output written before this object existed
        // never triggers a reply.
        int from = (int) out.length();
        thread = new Thread(() -> run(from), "SerialPrinter");
        thread.setDaemon(true);
        thread.start();
    }

    /** Answers every later query with reply (null: no answer). */
    public SerialPrinter answer(byte[] query, byte[] reply) {
        if (reply == null) {
            replies.remove(key(query));
        } else {
            replies.put(key(query), reply);
        }
        return this;
    }

    /** Puts bytes in the port's receive buffer now. */
    public void send(int... bytes) throws IOException {
        // Each int is cut to its low 8 bits, so 0xFF and -1 give the same byte.
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) bytes[i];
        }
        send(b);
    }

    public void send(byte[] bytes) throws IOException {
        synchronized (SerialPort.class) {
            // Opens in append mode, so bytes already waiting in the receive file stay ahead of
            // these.
            try (FileOutputStream os = new FileOutputStream(in, true)) {
                os.write(bytes);
            }
        }
    }

    public byte[] written() throws IOException {
        return out.exists() ? Files.readAllBytes(out.toPath()) : new byte[0];
    }

    public boolean printed(byte[] bytes) throws IOException {
        return indexOf(written(), bytes, 0) >= 0;
    }

    public boolean printed(String text, String charset) throws IOException {
        return printed(text.getBytes(Charset.forName(charset)));
    }

    public static int indexOf(byte[] data, byte[] part, int from) {
        // A plain byte-by-byte search; an empty part matches at from whenever from is within data.
        for (int i = Math.max(0, from); i + part.length <= data.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }

    private static String key(byte[] query) {
        return new String(query, Charset.forName("ISO-8859-1"));
    }

    private void run(int pos) {
        while (running) {
            try {
                byte[] data = written();
                int first = -1;
                String hit = null;
                for (String q : replies.keySet()) {
                    // Only bytes from pos onward are searched, so each occurrence of a query is
                    // answered once.
                    int i = indexOf(data, q.getBytes(Charset.forName("ISO-8859-1")), pos);
                    // When several queries appear, the earliest one in the output wins, so replies
                    // follow the order in which the app wrote its queries.
                    if (i >= 0 && (first < 0 || i < first)) {
                        first = i;
                        hit = q;
                    }
                }
                if (hit != null) {
                    byte[] reply = replies.get(hit);
                    // The string's length equals the query's byte count because ISO-8859-1 uses
                    // one char per byte.
                    pos = first + hit.length();
                    // reply can be null if answer removed the query after the key scan.
                    if (reply != null) {
                        send(reply);
                    }
                    // Loops again at once, without sleeping, to catch further queries that are
                    // already written.
                    continue;
                }
                // Keeps the last 16 bytes searchable so a query cut across two polls can still be
                // found; for example, with 100 bytes written, pos becomes at least 84.
                pos = Math.max(pos, data.length - 16);
                Thread.sleep(1);
            } catch (IOException | InterruptedException e) {
                return;
            }
        }
    }

    @Override
    public void close() throws InterruptedException {
        // running is volatile, so the polling thread sees the change at its next loop check, and
        // join then waits for it to finish.
        running = false;
        thread.join();
    }
}
