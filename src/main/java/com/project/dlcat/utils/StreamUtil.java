/*
 * Stream helpers. copyStream moves bytes in buffer-sized chunks and lets an optional
 * ProgressCallback stop it; drainStream reads a stream to its end and closes it; closeQuietly
 * closes anything and swallows errors. copyStream never closes either stream, so closing stays
 * with the caller.
 */
package com.project.dlcat.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件流操作工具类
 */
public class StreamUtil {
    public interface ProgressCallback {
        /**
         * Returning true stops the copy; the callback is asked once before the first read and
         * again after every write.
         */
        boolean shouldStop(int copiedSize, int totalSize);
    }

    private static boolean isDone(ProgressCallback callback, int copiedSize, int totalSize) {
        return callback != null && callback.shouldStop(copiedSize, totalSize);
    }

    public static boolean copyStream(InputStream input, OutputStream output, ProgressCallback callback, int bufferSize) throws IOException {
        boolean isComplete = false;
        int available = input.available();
        // available() is only an estimate; 0 or less falls back to a nominal 512000, so copiedSize
        // may exceed totalSize.
        int totalSize = available <= 0 ? 512000 : available;
        if(isDone(callback, 0, totalSize)) {
            isComplete = false;
        } else {
            // bufferSize must be positive: a zero-length buffer makes read return 0 forever, and a
            // negative one throws.
            byte[] data = new byte[bufferSize];
            int copiedSize = 0;

            while(true) {
                int readSize;
                // Only end of stream flushes the output and returns true; a stop from the callback
                // leaves the output unflushed and returns false.
                if((readSize = input.read(data, 0, data.length)) == -1) {
                    output.flush();
                    isComplete = true;
                    break;
                }

                output.write(data, 0, readSize);
                copiedSize += readSize;
                if(isDone(callback, copiedSize, totalSize)) {
                    isComplete = false;
                    break;
                }
            }
        }

        return isComplete;
    }

    public static void drainStream(InputStream inputStream) {
        byte[] data = new byte[32768];

        try {
            int read;
            do {
                // The bytes are discarded, read errors are ignored, and the stream is closed in
                // every case.
                read = inputStream.read(data, 0, data.length);
            } while(read != -1);
        } catch (IOException ignored) {

        } finally {
            closeQuietly(inputStream);
        }

    }

    public static void closeQuietly(Closeable closeable) {
        try {
            // Null is ignored, and any exception from close is swallowed.
            if(closeable != null) {
                closeable.close();
            }
        } catch (Exception ignored) {

        }

    }
}
