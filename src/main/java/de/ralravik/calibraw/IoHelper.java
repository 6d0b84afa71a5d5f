/*
 * Copies a stream into another under a byte cap, and turns a ParcelFileDescriptor into a raw
 * descriptor number that the caller then owns.
 */
package de.ralravik.calibraw;

import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class IoHelper {
  // Copies input to output and fails once more than maximumBytes would be written.
  public static long copyLimited(InputStream input, OutputStream output,
      long maximumBytes, String oversizedMessage) throws IOException {
    if (maximumBytes < 0) {
      throw new IllegalArgumentException("maximumBytes must not be negative");
    }
    long copied = 0;
    final int chunkBytes = 256 * 1024;
    byte[] buffer = new byte[chunkBytes];
    while (true) {
      int read = input.read(buffer);
      if (read < 0)
        break;
      // A zero-byte read falls back to a single-byte read, so the loop keeps moving or reaches end
      // of stream.
      if (read == 0) {
        int value = input.read();
        if (value < 0)
          break;
        if (copied > maximumBytes - 1)
          throw new CalibRawStateException(oversizedMessage);
        copied += 1;
        output.write(value);
        continue;
      }
      // The cap is tested as copied > maximumBytes - read so the sum is never formed; with cap
      // 10, 8 copied and 3 read, 8 > 7 throws.
      if (copied > maximumBytes - read)
        throw new CalibRawStateException(oversizedMessage);
      copied += read;
      output.write(buffer, 0, read);
    }
    return copied;
  }

  public static int detachFdOrThrow(ParcelFileDescriptor descriptor,
      String unavailableMessage) throws IOException {
    if (descriptor == null)
      throw new IllegalStateException(unavailableMessage);
    try {
      // After detachFd the wrapper no longer owns the number, so the close in finally releases
      // only the wrapper and the caller must close the returned fd.
      int fd = descriptor.detachFd();
      if (fd < 0)
        throw new IllegalStateException("Android returned an invalid file descriptor");
      return fd;
    } finally {
      descriptor.close();
    }
  }
}
