// Stand-in for PRDownloader's Error: the PRDownloader artifact is not served (see PRDownloader).
// Either a server error (non-2xx: code, the server's error body, its headers) or a connection error
// (the IOException).
package com.downloader;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Error {
    private final int responseCode;
    private final String serverErrorMessage;
    private final Map<String, List<String>> headerFields;
    private final Throwable connectionException;

    /** responseCode is -1 and connectionException set for a connection error. */
    public Error(int responseCode, String serverErrorMessage, Map<String, List<String>> headerFields,
                 Throwable connectionException) {
        this.responseCode = responseCode;
        this.serverErrorMessage = serverErrorMessage;
        this.headerFields = headerFields == null
                ? Collections.<String, List<String>>emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<>(headerFields));
        this.connectionException = connectionException;
    }

    public Map<String, List<String>> getHeaderFields() {
        return headerFields;
    }

    public String getServerErrorMessage() {
        return serverErrorMessage;
    }

    @Override
    public String toString() {
        if (connectionException != null) {
            return "Error{connection error: " + connectionException + "}";
        }
        return "Error{server error " + responseCode + ": " + serverErrorMessage + "}";
    }
}
