/*
 * Extracts every entry of a zip archive into a destination folder and tells Observable observers
 * the outcome. unzip runs on the caller's thread and reports only once, after the archive has been
 * closed. Observers therefore need to be added before it is called.
 */
package com.talmeren.lib.core.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Observable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts a zip file under a folder, then notifies its observers once with an Integer: 1 when
 * every entry was extracted, 0 when it failed.
 */
public class UnZipper extends Observable {
    private final String zipPath;
    private final String destDir;

    public UnZipper(String zipPath, String destDir) {
        this.zipPath = zipPath;
        this.destDir = destDir;
    }

    public void unzip() {
        // Stays 1 unless an IOException occurs. Entries written before a failure stay on disk.
        int result = 1;
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names are joined under destDir, so img/card.txt becomes
                // destDir/img/card.txt.
                File target = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    // A directory entry only creates its folder. An archive without directory
                    // entries still extracts, because each file creates its own parent folder
                    // below.
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry);
                     OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = 0;
        }
        // Without setChanged, notifyObservers does nothing.
        setChanged();
        notifyObservers(result);
    }
}
