/*
 * Extracts a zip archive entry by entry into a folder, creating folders as needed and copying each
 * file through one shared buffer.
 */
package com.pritenor.video.framework.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    public static void decompress(String zipPath, String destDirPath) throws IOException {
        decompress(new File(zipPath), new File(destDirPath));
    }

    /** Unpacks every entry of the zip under destDir, keeping its folders. */
    public static void decompress(File zipFile, File destDir) throws IOException {
        // The trailing separator stops a sibling such as /data/out2 from passing the prefix test
        // for /data/out.
        String destPath = destDir.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(destDir, entry.getName());
                // An entry such as ../x resolves outside destDir and ends the whole unpack with an
                // IOException; files already written stay.
                if (!target.getCanonicalPath().startsWith(destPath)) {
                    throw new IOException("Entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Archives may list files without their folder entries, so the parents are made
                // here.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    copy(in, out, buffer);
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int read;
        // ZipInputStream returns -1 at the end of the current entry, so this copies one entry
        // only.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
