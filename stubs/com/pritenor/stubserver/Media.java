/*
 * Part of the content-server stand-in (see StubServer): the small files it serves, made in code.
 * media/{id}.wav is half a second of a quiet tone (a valid PCM WAV file); img/{name}.png is a
 * solid 16x9 placeholder whose colour follows the name, so cards tell apart, and dark enough that
 * white text laid over it (a wallpaper's caption) reads; md5 is the checksum
 * the server states for a file it serves.
 */
package com.pritenor.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Media {
    private static final int RATE = 8000;
    private static byte[] sWav;

    private Media() {
    }

    static synchronized byte[] wav() {
        if (sWav == null) {
            int samples = RATE / 2;
            ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes()).putInt(36 + samples).put("WAVE".getBytes());
            b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                    .putInt(RATE).putInt(RATE).putShort((short) 1).putShort((short) 8);
            b.put("data".getBytes()).putInt(samples);
            for (int i = 0; i < samples; i++) {
                b.put((byte) (128 + 16 * Math.sin(2 * Math.PI * 440 * i / RATE)));
            }
            sWav = b.array();
        }
        return sWav;
    }

    /** The lower-case hex MD5 of the bytes, as a client checks a downloaded file. */
    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] png(String name) {
        int h = name.hashCode();
        byte[] rgb = {(byte) (0x10 + (h & 0x7f)), (byte) (0x10 + (h >> 8 & 0x7f)), (byte) (0x10 + (h >> 16 & 0x7f))};
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 9; y++) {
            raw.write(0);
            for (int x = 0; x < 16; x++) {
                raw.write(rgb, 0, 3);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            raw.writeTo(d);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ByteBuffer out = ByteBuffer.allocate(8 + 25 + 12 + z.size() + 12);
        out.put(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(9).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.array();
    }

    private static void chunk(ByteBuffer out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(data);
        out.putInt(data.length).put(type.getBytes()).put(data).putInt((int) crc.getValue());
    }
}
