package com.baidu.wallet.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;

/**
 * Stand-in for the Baidu wallet SDK's stream copy helpers.
 */
public class FileCopyUtils {

    /** Copies the whole stream and closes both ends; returns the byte count. */
    public static int copy(InputStream in, OutputStream out) throws IOException {
        try {
            int count = (int) in.transferTo(out);
            out.flush();
            return count;
        } finally {
            in.close();
            out.close();
        }
    }

    public static byte[] copyToByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
        copy(in, out);
        return out.toByteArray();
    }

    /** Reads the reader to its end and closes it. */
    public static String copyToString(Reader in) throws IOException {
        StringWriter out = new StringWriter();
        try {
            char[] buffer = new char[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString();
        } finally {
            in.close();
        }
    }
}
