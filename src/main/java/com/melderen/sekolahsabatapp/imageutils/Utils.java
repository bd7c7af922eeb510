/*
 * Copies one stream to another in 4096-byte chunks until the input ends; neither stream is closed,
 * so the caller owns both.
 */
package com.melderen.sekolahsabatapp.imageutils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {
    public static void CopyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[4096];
        for (int n; (n = is.read(buffer)) != -1; ) {
            os.write(buffer, 0, n);
        }
    }
}
