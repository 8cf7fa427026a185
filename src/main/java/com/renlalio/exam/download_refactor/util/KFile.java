/*
 * Holds one static helper that extracts a zip archive into a directory by streaming each entry
 * through FileUtils.copy.
 */
package com.renlalio.exam.download_refactor.util;

import com.renlalio.exam.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class KFile {

    /** Extracts every entry of the zip under destDir, keeping its path and replacing old files. */
    public static void unZipFile(String zipPath, String destDir) throws IOException {
        // try-with-resources closes the archive even if an entry fails partway through; files
        // already extracted stay where they are.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created here as well, because an archive may list a file
                // before its directory entry or without one.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    FileUtils.copy(zip, out);
                }
            }
        }
    }
}
