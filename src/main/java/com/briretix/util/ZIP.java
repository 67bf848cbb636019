/*
 * Writes a folder's contents, or a single file, into one zip archive, walking subfolders depth
 * first through the recursive add. ZipFolder owns the output stream and finishes or closes it,
 * while add only writes entries into it and opens and closes its own input stream for each file.
 * Entry names are joined with "/" as the walk goes down, so b.mp3 in the subfolder rcmds becomes
 * "rcmds/b.mp3".
 */
package com.briretix.util;

import org.apache.log4j.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZIP {
    private static final Logger logger = Logger.getLogger(ZIP.class);

    /**
     * Packs everything under the folder srcPath into the zip file zipPath, with entry names
     * relative to that folder ("a.png", "rcmds/b.mp3"); a zipPath inside the folder is left out.
     * A failure is logged and leaves no zip file behind.
     */
    public static void ZipFolder(String srcPath, String zipPath) {
        File zipFile = new File(zipPath);
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(zipFile));
            File src = new File(srcPath);
            // A source folder contributes only its children, so its own name never starts an
            // entry; a plain file, or a path that does not exist, goes to add under its own name,
            // and the missing file then fails and is caught below.
            if (src.isDirectory()) {
                File[] files = src.listFiles();
                if (files != null) {
                    for (File f : files) {
                        add(out, f, f.getName(), zipFile);
                    }
                }
            } else {
                add(out, src, src.getName(), zipFile);
            }
            out.finish();
        } catch (IOException e) {
            logger.error("zip " + srcPath + ": " + e);
            // The stream is closed before the delete so the file is no longer held open, and out
            // is nulled so the finally block does not close it a second time.
            IOStream.closeStream(out);
            out = null;
            zipFile.delete();
        } finally {
            IOStream.closeStream(out);
        }
    }

    private static void add(ZipOutputStream out, File file, String name, File zipFile) throws IOException {
        // Keeps an archive written inside the source folder from being packed into itself.
        if (file.getAbsoluteFile().equals(zipFile.getAbsoluteFile())) {
            return;
        }
        if (file.isDirectory()) {
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    add(out, f, name + "/" + f.getName(), zipFile);
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            IOStream.closeStream(in);
        }
        out.closeEntry();
    }
}
