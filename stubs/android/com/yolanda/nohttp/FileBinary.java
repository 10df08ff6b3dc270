// Replacement for the NoHttp library (com.yolanda.nohttp), not the real library: a file sent as a multipart/form-data part.
package com.yolanda.nohttp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

public class FileBinary {

    private final File file;

    public FileBinary(File file) {
        this.file = file;
    }

    public String getFileName() {
        return file.getName();
    }

    /** The MIME type guessed from the file name, application/octet-stream when unknown. */
    public String getMimeType() {
        String mimeType = URLConnection.guessContentTypeFromName(file.getName());
        return mimeType == null ? "application/octet-stream" : mimeType;
    }

    /** Copies the file's bytes to out; a missing file throws FileNotFoundException. */
    public void writeTo(OutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
    }
}
