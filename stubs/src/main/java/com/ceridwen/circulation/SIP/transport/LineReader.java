/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. Reads CR-terminated SIP2 messages from a stream (an LF after the
 * CR is skipped) and writes them with a CR, in the charset of Message.getCharset().
 */
package com.ceridwen.circulation.SIP.transport;

import com.ceridwen.circulation.SIP.messages.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LineReader {

    private LineReader() {
    }

    /** The next message without its CR, or null at end of stream. */
    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\r') {
                return buf.toString(Message.getCharset().name());
            }
            if (b != '\n' || buf.size() > 0) {
                buf.write(b);
            }
        }
        return buf.size() > 0 ? buf.toString(Message.getCharset().name()) : null;
    }

    public static void write(OutputStream out, String message) throws IOException {
        out.write((message + "\r").getBytes(Message.getCharset()));
        out.flush();
    }
}
