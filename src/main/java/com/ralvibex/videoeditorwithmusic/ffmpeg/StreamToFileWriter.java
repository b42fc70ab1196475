/*
 * Holds a source stream and a target path, and writeToFile copies the first into the second in 8
 * KB blocks.
 */
package com.ralvibex.videoeditorwithmusic.ffmpeg;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a stream, such as a bundled asset, into a file.
 */
public class StreamToFileWriter {
    private final InputStream inputStream;
    private final String path;

    public StreamToFileWriter(InputStream inputStream, String path) {
        this.inputStream = inputStream;
        this.path = path;
    }

    /**
     * Creates or truncates the file before reading. The finally block closes both streams even if
     * a read or write fails, so each writer can be used only once.
     */
    public void writeToFile() throws IOException {
        OutputStream out = new FileOutputStream(path);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
            inputStream.close();
        }
    }
}
