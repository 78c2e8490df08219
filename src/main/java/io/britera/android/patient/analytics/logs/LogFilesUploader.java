/*
 * Collects recent log files, zips them and posts the zip to the log upload endpoint, tagged with a
 * crash identifier plus device and build details. uploadLatestLogFiles first makes each
 * FileLoggingTimberTree roll its current file into the archive directory. It then picks the newest
 * one or two archived files and compresses them into a timestamped zip in that same directory.
 * Finally it reads the zip into memory, encodes it as Base64 and sends it as a multipart form.
 * Status toasts appear only outside the Prod environment.
 */
package io.britera.android.patient.analytics.logs;

import android.os.Build;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.format.DateFormat;
import android.util.Base64;

import com.nortadex.britera.framework.core.api.rest.client.BriteraHttpClient;
import com.nortadex.britera.framework.core.api.rest.exception.BriteraApiException;
import com.nortadex.britera.framework.core.api.rest.host.ApiService;
import com.nortadex.britera.framework.core.api.rest.response.errorhandler.rx.BriteraErrorAwareDisposableCompletableObserver;
import com.nortadex.britera.framework.core.model.Environment;

import io.britera.android.patient.BuildConfig;
import io.britera.android.patient.PatientApp;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.BufferedSink;

import timber.log.Timber;

public final class LogFilesUploader {
    private static final int MAX_NUMBER_OF_LOG_FILES_TO_BE_REPORTED = 2;
    /**
     * Threshold for the newest archived file. Below it, the next older file is reported as well.
     */
    private final static int MIN_MEANINGFUL_LOG_FILE_SIZE = 5 * 1024 * 1024; // 5MB

    private final BriteraHttpClient httpClient;

    public LogFilesUploader(BriteraHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public void uploadLatestLogFiles(String crashIdentifier) {
        // Must run before listing. Rolling over moves the contents of latest.log into
        // archive/britera-1.log, and without it the most recent entries would be left out.
        dumpLogsFromTimberForest();

        List<File> filesToBeReported = getLogFilesToBeReported();
        if (!filesToBeReported.isEmpty()) {
            File compressedLogsFile = LogFileSystemUtils
                    .compressFilesTo(filesToBeReported, getArchivedLogFile());
            uploadCompressedLogs(crashIdentifier, compressedLogsFile);
        } else {
            showMessageIfNotProd("No logs to be send");
        }
    }

    private void dumpLogsFromTimberForest() {
        for (Timber.Tree tree : Timber.forest()) {
            if (tree instanceof FileLoggingTimberTree) {
                ((FileLoggingTimberTree) tree).rollover();
            }
        }
    }

    private File getArchivedLogFile() {
        // MessageFormat formats the version code as a grouped number, so code 10203 appears as
        // "10,203". The timestamp follows the closing parenthesis with no separator, giving a name
        // like "<id> <versionName>(10,203)<timestamp>.zip".
        String fileSignature = MessageFormat.format("{0} {1}({2})",
                BuildConfig.APPLICATION_ID,
                BuildConfig.VERSION_NAME,
                BuildConfig.VERSION_CODE);
        CharSequence timestamp = DateFormat.format("yyyy-MM-dd HH:mm:ss:SSS", new Date());
        return new File(LogFileSystemUtils.getLogArchiveDirectory(),
                fileSignature + timestamp + ".zip");
    }

    private List<File> getLogFilesToBeReported() {
        List<File> fileList = LogFileSystemUtils.listFilesUnderArchiveDirectory();
        if (!fileList.isEmpty()) {
            // Sorting by path puts britera-1.log, the newest rolled file, before britera-2.log.
            Collections.sort(fileList);
            // If the newest file is 2 MB after a forced rollover, that is below 5 MB, so
            // britera-1.log and britera-2.log are both sent. A newest file of 5 MB or more is sent
            // alone. Math.min keeps a one-file archive at one file.
            int countOfLogs = fileList.get(0).length() < MIN_MEANINGFUL_LOG_FILE_SIZE
                    ? MAX_NUMBER_OF_LOG_FILES_TO_BE_REPORTED
                    : 1;
            return fileList.subList(0, Math.min(countOfLogs, fileList.size()));
        }
        return fileList;
    }

    /**
     * The zip is deleted on success and on every error path. Callbacks run on the main thread,
     * where the toasts are shown.
     */
    private void uploadCompressedLogs(String crashIdentifier, final File zipFile) {
        // A null body means the zip couldn't be read. The zip is removed and nothing is sent.
        final MultipartBody body = createMultipartRequestBody(crashIdentifier, zipFile);
        if (body == null) {
            zipFile.delete();
            return;
        }
        // The POST runs on the io scheduler. This method returns at once, before the upload
        // finishes.
        httpClient
                .post(ApiService.SlsV2, "log-file-upload", body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BriteraErrorAwareDisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        zipFile.delete();
                        showMessageIfNotProd("Logs were uploaded");
                    }

                    @Override
                    public void onBriteraError(BriteraApiException exception) {
                        zipFile.delete();
                        showMessageIfNotProd("Logs uploading failure. "
                                + "Caused by: " + exception.getMessage());
                    }

                    @Override
                    public void onUnknownError(Throwable throwable) {
                        zipFile.delete();
                        showMessageIfNotProd("Logs uploading failure.");
                    }
                });
    }

    private void showMessageIfNotProd(String message) {
        // In Prod the message is dropped without any toast.
        if (Environment.getCurrent() != Environment.Prod) {
            PatientApp.showToast(message);
        }
    }

    /*
     * DANGEROUS - Stores the contents of the entire file in memory!
     *
     * Creates multipart request body for uploading zip file with logs by http POST method under
     * the log-file-upload path.
     */
    @Nullable private MultipartBody createMultipartRequestBody(String crashIdentifier, File zipFile) {
        byte[] zipFileAsBytes = new byte[(int) zipFile.length()];
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(zipFile);
            fileInputStream.read(zipFileAsBytes);
        } catch (IOException e) {
            showMessageIfNotProd("Can't open zip file with logs.");
            return null;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        // Base64.DEFAULT wraps lines, so the encoded text contains a line break every 76
        // characters.
        final String zipFileAsBase64 = Base64.encodeToString(zipFileAsBytes, Base64.DEFAULT);

        // Every field, the archive included, is a plain text form part. The zip travels as Base64
        // text in "file", not as a binary file part.
        return new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addPart(generateCustomPart("crash_identifier", crashIdentifier))
                .addPart(generateCustomPart("file_name", zipFile.getName()))
                .addPart(generateCustomPart("identifier", BuildConfig.APPLICATION_ID))
                .addPart(generateCustomPart("device", Build.MODEL))
                .addPart(generateCustomPart("os", Build.VERSION.RELEASE))
                .addPart(generateCustomPart("version", BuildConfig.VERSION_NAME))
                .addPart(generateCustomPart("build", String.valueOf(BuildConfig.VERSION_CODE)))
                .addPart(generateCustomPart("file", zipFileAsBase64))
                .build();
    }

    private MultipartBody.Part generateCustomPart(String name, String value) {
        // A null filename gives a simple form-data field that has only a name in its
        // Content-Disposition header. With no media type, the value is encoded as UTF-8 text.
        return MultipartBody.Part.createFormData(name,
                null,
                stripLength(RequestBody.create(null, value)));
    }

    /**
     * Wraps a body without overriding contentLength, so it reports -1, meaning unknown.
     * MultipartBody then writes no per-part Content-Length header and its own total length is
     * unknown, so OkHttp sends the request with chunked transfer encoding.
     */
    private RequestBody stripLength(final RequestBody delegate) {
        return new RequestBody() {
            @Nullable @Override public MediaType contentType() {
                return delegate.contentType();
            }

            @Override public void writeTo(@NonNull BufferedSink sink) throws IOException {
                delegate.writeTo(sink);
            }
        };
    }
}
