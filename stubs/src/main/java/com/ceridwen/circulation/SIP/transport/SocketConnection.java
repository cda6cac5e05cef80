/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. SIP2 over a TCP socket. Requests carry a sequence number (AY,
 * 0-9 in turn) and a checksum (AZ). A response with a bad checksum is asked for again with "97"
 * (request ACS resend); an ACS "96" (request SC resend) makes the request go out again. Both count
 * against the retry attempts, which also bound the connect attempts.
 */
package com.ceridwen.circulation.SIP.transport;

import com.ceridwen.circulation.SIP.messages.InvalidChecksumException;
import com.ceridwen.circulation.SIP.messages.Message;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketConnection extends Connection {

    private String host;
    private int port;
    private int connectionTimeout;
    private int idleTimeout;
    private int retryAttempts;
    private int retryWait;
    private Socket socket;
    private InputStream in;
    private OutputStream out;
    private int sequence;

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /** Milliseconds allowed to open the socket. */
    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    /** Milliseconds to wait for a response. */
    public void setIdleTimeout(int idleTimeout) {
        this.idleTimeout = idleTimeout;
    }

    public void setRetryAttempts(int retryAttempts) {
        this.retryAttempts = retryAttempts;
    }

    /** Milliseconds between connect attempts. */
    public void setRetryWait(int retryWait) {
        this.retryWait = retryWait;
    }

    @Override
    public void connect() throws IOException {
        for (int attempt = 0;; attempt++) {
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(host, port), connectionTimeout);
                s.setSoTimeout(idleTimeout);
                in = new BufferedInputStream(s.getInputStream());
                out = s.getOutputStream();
                socket = s;
                return;
            } catch (IOException e) {
                s.close();
                if (attempt >= retryAttempts) {
                    throw e;
                }
            }
            try {
                Thread.sleep(retryWait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("Interrupted while waiting to reconnect", e);
            }
        }
    }

    @Override
    public void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
            socket = null;
        }
    }

    @Override
    public synchronized Message send(Message request) throws IOException, InvalidChecksumException {
        if (socket == null) {
            throw new IOException("Not connected");
        }
        Character seq = Character.forDigit(sequence, 10);
        sequence = (sequence + 1) % 10;
        String text = request.encode(seq);
        LineReader.write(out, text);
        int resends = 0;
        while (true) {
            String answer = LineReader.read(in);
            if (answer == null) {
                throw new IOException("Connection closed by the ACS");
            }
            try {
                if (answer.startsWith("96")) {
                    if (resends++ >= retryAttempts) {
                        throw new IOException("ACS asked to resend: " + answer);
                    }
                    LineReader.write(out, text);
                    continue;
                }
                Message response = Message.decode(answer, true);
                if (response == null) {
                    throw new IOException("Not a SIP2 response: " + answer);
                }
                if (response.getSequenceCharacter() != null && !response.getSequenceCharacter().equals(seq)) {
                    continue; // a late answer to an earlier request
                }
                return response;
            } catch (InvalidChecksumException e) {
                if (resends++ >= retryAttempts) {
                    throw e;
                }
                LineReader.write(out, "97AZ" + Message.checksum("97AZ"));
            }
        }
    }
}
