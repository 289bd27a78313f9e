/*
 * Reports upload progress for a multipart HTTP entity. writeTo wraps the destination stream in a
 * ProgressOutputStream before the parent writes the body. That stream counts every byte that
 * passes through it and gives the running total to the listener after each write. Each writeTo
 * call builds a new wrapper, so its count starts again at zero.
 */
package com.alnoza.stylebaby.support;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity {

    private final ProgressListener listener;

    public ProgressMultipartEntity( final ProgressListener listener) {

        this.listener = listener;

    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        super.writeTo(new ProgressOutputStream(outstream, listener));
    }

    public static interface ProgressListener {
        void onProgress(long bytes);
    }

    public static class ProgressOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long transferred;

        public ProgressOutputStream(final OutputStream out, final ProgressListener listener) {
            super(out);
            this.listener = listener;
            transferred = 0;
        }

        public void write(int b) throws IOException {
            out.write(b);
            transferred++;
            // The value reported is the running total, not the size of this write.
            listener.onProgress(transferred);
        }

        // Write the bytes to the stream, increase our current progress by the number of bytes written,
        // dispatch the progress to the listener
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            transferred += len;
            listener.onProgress(transferred);
        }
    }
}
