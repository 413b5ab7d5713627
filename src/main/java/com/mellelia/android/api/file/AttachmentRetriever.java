package com.mellelia.android.api.file;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * File download class
 */
public class AttachmentRetriever {

    /**
     * Use HttpGet to download a file from a server and write it to the given file
     * @param filePath - file url
     * @param fileName - file name
     */
    public static void downloadFile(String filePath, String fileName) {
        // Stays 0 unless a 200 response arrives; it decides whether the body is copied at all.
        int contentLength = 0;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;

        try {
            DefaultHttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(filePath);
            HttpResponse response = client.execute(get);

            File file = new File(fileName);

            // Only a 200 response touches the file; any other status leaves an existing file as it
            // was.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                inputStream = response.getEntity().getContent();
                Header contentLengthField = response.getFirstHeader("Content-Length");

                // A missing Content-Length (e.g. a chunked reply) is an unknown length, -1; a
                // non-numeric one ends the download here, before the file is opened.
                contentLength = contentLengthField == null ? -1 : Integer.parseInt(contentLengthField.getValue());
                // Opening the stream creates or truncates the file, so a zero length leaves an
                // empty file.
                fileOutputStream = new FileOutputStream(file);

                if (contentLength > 0 && inputStream != null) {
                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;
                    // Copies in 1024-byte chunks until read returns -1, writing only bufferLength
                    // bytes because the last read is usually short.
                    while ((bufferLength = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, bufferLength);
                    }
                } else if (contentLength == -1 && inputStream != null) {
                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;
                    while ((bufferLength = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, bufferLength);
                    }
                }
                fileOutputStream.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes both streams whether or not the transfer threw.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Save bitmap data.
     * @param bitmap - bitmap
     * @param path - file path
     * @return the path of the bitmap which is saved
     */
    public static String saveData(Bitmap bitmap, String path) {
        // Remains null unless a non-null bitmap was written, so callers test for null.
        String savePath = null;
        File file = new File(path);

        // Delete before save
        if (file.exists()) {
            // With a null bitmap the old file is still replaced by an empty one and null is
            // returned.
            file.delete();
        }
        OutputStream out = null;

        try {
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                out = new FileOutputStream(file);

                if (bitmap != null) {
                    // PNG is lossless, so the quality value 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    savePath = file.getAbsolutePath();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // Closes the stream whether or not compress or flush threw.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return savePath;
    }
}
