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
        public abstract boolean shouldStop(int copiedSize, int totalSize);
    }

    private static boolean isDone(StreamUtil.ProgressCallback callback, int totalSize, int finalSize) {
        boolean done = false;
        if(callback != null) {
            if(callback.shouldStop(totalSize, finalSize)) {
                done = true;
            }
        }
        return done;
    }

    public static boolean copyStream(InputStream input, OutputStream output, StreamUtil.ProgressCallback callback, int bufferSize) throws IOException {
        boolean isComplete = false;
        int totalSize = input.available();
        int finalSize = totalSize <= 0 ? 512000 : totalSize;
        if(isDone(callback, 0, finalSize)) {
            isComplete = false;
        } else {
            byte[] data = new byte[bufferSize];
            totalSize = 0;

            while(true) {
                int copiedSize;
                if((copiedSize = input.read(data, 0, data.length)) == -1) {
                    output.flush();
                    isComplete = true;
                    break;
                }

                output.write(data, 0, copiedSize);
                totalSize += copiedSize;
                if(isDone(callback, totalSize, finalSize)) {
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
                read = inputStream.read(data, 0, data.length);
            } while(read != -1);
        } catch (IOException ignored) {

        } finally {
            closeQuietly((Closeable)inputStream);
        }

    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if(closeable != null) {
                closeable.close();
            }
        } catch (Exception ignored) {

        }

    }
}
