/*
 * Static helpers for where log files live and for zipping them. The active log sits in a logs
 * directory inside the app's files directory, and rolled files sit in its archive subdirectory.
 * compressFilesTo packs the chosen files into one zip.
 */
package io.britera.android.patient.analytics.logs;

import io.britera.android.patient.PatientApp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import timber.log.Timber;

final class LogFileSystemUtils {
    private static final String LOGS_DIRECTORY_NAME = "logs";
    private static final String ARCHIVE_DIRECTORY_NAME = "archive";
    private static final int ZIP_BUFFER_SIZE = 8 * 1024;

    private LogFileSystemUtils() {
        // Thrown so the class can't be instantiated, even through reflection.
        throw new AssertionError("No instances");
    }

    static File getLogDirectory() {
        // Only builds the path from the application instance. Nothing here creates the directory.
        return new File(PatientApp.getInstance().getFilesDir(), LOGS_DIRECTORY_NAME);
    }

    static File getLogArchiveDirectory() {
        return new File(getLogDirectory(), ARCHIVE_DIRECTORY_NAME);
    }

    static List<File> listFilesUnderArchiveDirectory() {
        return listFilesInDirectory(getLogArchiveDirectory());
    }

    private static List<File> listFilesInDirectory(File directory) {
        if (!directory.exists() || !directory.isDirectory()) {
            // A missing directory gives an immutable empty list, so callers must check for
            // emptiness before sorting or changing the result.
            return Collections.emptyList();
        }
        final List<File> files = new ArrayList<>();
        // Subdirectories are skipped. Entries come in File.listFiles order, which isn't sorted.
        for (File file : directory.listFiles()) {
            if (file.isFile()) {
                files.add(file);
            }
        }
        return files;
    }

    /**
     * Compresses files listed in files to file archive file.
     *
     * @param files         list of files to be compressed.
     * @param archivingFile file to be used as the destination of the archive
     * @return archive with compressed logs
     */
    static File compressFilesTo(List<File> files, File archivingFile) {
        ZipOutputStream out = null;
        try {
            // Any failure, including failing to open the destination, is only logged. The
            // destination is still returned, possibly partial or never created, so callers can't
            // tell success from the return value.
            out = new ZipOutputStream(new FileOutputStream(archivingFile));
            byte data[] = new byte[ZIP_BUFFER_SIZE];
            for (File file : files) {
                BufferedInputStream origin = null;
                try {
                    FileInputStream fi = new FileInputStream(file.getAbsolutePath());
                    origin = new BufferedInputStream(fi);

                    // Each entry takes the bare file name. Two inputs with the same name make
                    // putNextEntry throw, which ends archiving at that point.
                    ZipEntry entry = new ZipEntry(file.getName());
                    out.putNextEntry(entry);

                    int count;
                    while ((count = origin.read(data)) != -1) {
                        out.write(data, 0, count);
                    }
                } finally {
                    if (origin != null) {
                        origin.close();
                    }
                }
            }
        } catch (Exception exception) {
            Timber.e(exception, "FAILED TO ARCHIVE LOGS");
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException exception) {
                // closing failure is ignored, the archive file is returned anyway
            }
        }

        return archivingFile;
    }
}
