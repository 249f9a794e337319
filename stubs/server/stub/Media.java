/*
 * Stand-in media for the backend stand-in (stub.Backend): makes in code the files the real
 * services would store or synthesise: QR-code pictures, advert pictures and clip, the app update
 * package and the speech audio. Not real QR codes, video or speech, but plain valid files: PNG
 * pictures, a track-less MP4, a ZIP-format package and silent MP3 frames.
 */
package stub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntBinaryOperator;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Media {

    private static final Map<String, byte[]> APKS = new ConcurrentHashMap<>();

    private Media() {
    }

    /** A QR-like 29x29 module picture: three finder squares, the rest drawn from SHA-256 of text. */
    static byte[] qr(String text) {
        int n = 29, scale = 8, quiet = 4, size = (n + 2 * quiet) * scale;
        boolean[] bits = new boolean[n * n];
        String hash = "";
        for (int i = 0; i < bits.length; i++) {
            if (i % 256 == 0) {
                hash = Shop.sha256(text + "#" + i / 256);
            }
            int nibble = Character.digit(hash.charAt((i % 256) / 4), 16);
            bits[i] = (nibble >> (i % 4) & 1) == 1;
        }
        return png(size, size, (x, y) -> {
            int mx = x / scale - quiet, my = y / scale - quiet;
            if (mx < 0 || my < 0 || mx >= n || my >= n) {
                return 0xFFFFFF;
            }
            Boolean f = finder(mx, my, n);
            return (f != null ? f : bits[my * n + mx]) ? 0x000000 : 0xFFFFFF;
        });
    }

    /** Dark or light inside a finder square (or its separator), null elsewhere. */
    private static Boolean finder(int x, int y, int n) {
        for (int[] o : new int[][]{{0, 0}, {n - 7, 0}, {0, n - 7}}) {
            int dx = x - o[0], dy = y - o[1];
            if (dx >= -1 && dx <= 7 && dy >= -1 && dy <= 7) {
                if (dx < 0 || dy < 0 || dx > 6 || dy > 6) {
                    return false;
                }
                return Math.max(Math.abs(dx - 3), Math.abs(dy - 3)) != 2;
            }
        }
        return null;
    }

    /** An advert picture: the colour with a lighter disc in the middle. */
    static byte[] picture(int w, int h, int rgb) {
        int light = ((rgb >> 1) & 0x7F7F7F) + 0x808080;
        return png(w, h, (x, y) -> {
            int dx = x - w / 2, dy = y - h / 2, r = h / 4;
            return dx * dx + dy * dy <= r * r ? light : rgb;
        });
    }

    /** An 8-bit RGB PNG. */
    static byte[] png(int w, int h, IntBinaryOperator rgbAt) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                byte[] row = new byte[1 + 3 * w];
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int c = rgbAt.applyAsInt(x, y);
                        row[1 + 3 * x] = (byte) (c >> 16);
                        row[2 + 3 * x] = (byte) (c >> 8);
                        row[3 + 3 * x] = (byte) c;
                    }
                    z.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** Silent MPEG-1 Layer III frames (32 kbit/s, 44.1 kHz, mono; 104 bytes, about 26 ms each). */
    static byte[] mp3(int frames) {
        byte[] out = new byte[104 * frames];
        for (int i = 0; i < frames; i++) {
            out[104 * i] = (byte) 0xFF;
            out[104 * i + 1] = (byte) 0xFB;
            out[104 * i + 2] = (byte) 0x10;
            out[104 * i + 3] = (byte) 0xC0;
        }
        return out;
    }

    /** An MP4 file (ftyp + moov/mvhd) of the given duration with no tracks. */
    static byte[] mp4(int seconds) {
        ByteBuffer mvhd = ByteBuffer.allocate(108);
        mvhd.putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(0).putInt(0)
                .putInt(1000).putInt(seconds * 1000).putInt(0x00010000).putShort((short) 0x0100).put(new byte[10]);
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int m : matrix) {
            mvhd.putInt(m);
        }
        mvhd.put(new byte[24]).putInt(1);
        ByteBuffer file = ByteBuffer.allocate(24 + 8 + 108);
        file.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
                .put("isommp41".getBytes(StandardCharsets.US_ASCII));
        file.putInt(8 + 108).put("moov".getBytes(StandardCharsets.US_ASCII)).put(mvhd.array());
        return file.array();
    }

    /** The update package for a version: a ZIP (as an APK is) of about 256 KB, the same each time. */
    static byte[] apk(String versionSN) {
        return APKS.computeIfAbsent(versionSN, v -> {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(out)) {
                    zip.putNextEntry(new ZipEntry("assets/version.txt"));
                    zip.write(("versionSN=" + v + "\n").getBytes(StandardCharsets.UTF_8));
                    zip.putNextEntry(new ZipEntry("assets/payload.bin"));
                    byte[] payload = new byte[256 * 1024];
                    new Random(v.hashCode()).nextBytes(payload);
                    zip.write(payload);
                }
                return out.toByteArray();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }
}
