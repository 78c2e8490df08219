package bo.app;

import common.BuilderUtils;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

/**
 * Provides an {@link java.io.InputStream} to read the response, accounting for when the server does gzip
 * the content.
 */
public abstract class lz {

    /**
     * Connects and returns a stream over the response body.
     *
     * @param connection the response connection
     * @return a gzip stream if the content is gzip encoded, else a buffered stream
     * @throws j40 if the response code is not 2xx
     */
    public static final FilterInputStream a(HttpURLConnection connection)
            throws j40, IOException {

        final int flushInterval = nz.b;

        // Connects explicitly before the response code and headers are read.
        connection.connect();

        final int responseCode = connection.getResponseCode();

        // Integer division accepts only 2xx codes: 204/100 is 2 and passes, while 301/100 is 3 and
        // throws.
        if (responseCode / 100 != 2) {
            throw new j40(
                    BuilderUtils.newBuilder(
                            "Bad HTTP response code from Braze: [", responseCode, "] to url: "
                    ).append(connection.getURL()).toString()
            );
        }

        // equalsIgnoreCase returns false for a null encoding, so a response without
        // Content-Encoding gets a buffered stream.
        return "gzip".equalsIgnoreCase(connection.getContentEncoding())
                ? new GZIPInputStream(connection.getInputStream())
                : new BufferedInputStream(connection.getInputStream());
    }
}
