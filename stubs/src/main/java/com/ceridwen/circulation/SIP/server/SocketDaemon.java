/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. A thread listening on host:port for SC connections; each
 * connection gets a thread that reads CR-terminated requests, hands them to the MessageHandler and
 * writes the response with the request's sequence number and a checksum. "97" (request ACS resend)
 * repeats the last response. A request with a bad checksum is answered "96" (request SC resend)
 * under strict checksum checking, and otherwise logged and handled as it is.
 */
package com.ceridwen.circulation.SIP.server;

import com.ceridwen.circulation.SIP.messages.BlockPatron;
import com.ceridwen.circulation.SIP.messages.CheckIn;
import com.ceridwen.circulation.SIP.messages.CheckOut;
import com.ceridwen.circulation.SIP.messages.EndPatronSession;
import com.ceridwen.circulation.SIP.messages.FeePaid;
import com.ceridwen.circulation.SIP.messages.Hold;
import com.ceridwen.circulation.SIP.messages.InvalidChecksumException;
import com.ceridwen.circulation.SIP.messages.ItemInformation;
import com.ceridwen.circulation.SIP.messages.ItemStatusUpdate;
import com.ceridwen.circulation.SIP.messages.Login;
import com.ceridwen.circulation.SIP.messages.Message;
import com.ceridwen.circulation.SIP.messages.PatronEnable;
import com.ceridwen.circulation.SIP.messages.PatronInformation;
import com.ceridwen.circulation.SIP.messages.PatronStatusRequest;
import com.ceridwen.circulation.SIP.messages.Renew;
import com.ceridwen.circulation.SIP.messages.RenewAll;
import com.ceridwen.circulation.SIP.messages.SCStatus;
import com.ceridwen.circulation.SIP.transport.LineReader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class SocketDaemon extends Thread {

    private static final Logger LOG = Logger.getLogger(SocketDaemon.class);

    private final String host;
    private final int port;
    private final MessageHandler handler;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private volatile boolean strictChecksumChecking = true;
    private volatile ServerSocket server;
    private volatile boolean running = true;

    public SocketDaemon(String host, int port, MessageHandler handler) {
        super("SIP2 daemon " + host + ":" + port);
        this.host = host;
        this.port = port;
        this.handler = handler;
    }

    public void setStrictChecksumChecking(boolean strict) {
        this.strictChecksumChecking = strict;
    }

    @Override
    public void run() {
        try (ServerSocket ss = new ServerSocket()) {
            ss.bind(host == null || host.isEmpty() ? new InetSocketAddress(port) : new InetSocketAddress(host, port));
            server = ss;
            LOG.info("SIP2 daemon listening on " + ss.getLocalSocketAddress());
            while (running) {
                Socket client = ss.accept();
                clients.add(client);
                Thread t = new Thread(() -> serve(client), "SIP2 client " + client.getRemoteSocketAddress());
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            if (running) {
                LOG.error("SIP2 daemon on " + host + ":" + port + " stopped", e);
            }
        }
    }

    /** Stops listening and closes every open SC connection. */
    public void shutdown() {
        running = false;
        try {
            if (server != null) {
                server.close();
            }
            for (Socket s : clients) {
                s.close();
            }
        } catch (IOException e) {
            LOG.warn("Closing SIP2 daemon", e);
        }
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String last = null;
            String line;
            while ((line = LineReader.read(in)) != null) {
                if (line.startsWith("97")) {
                    if (last != null) {
                        LineReader.write(out, last);
                    }
                    continue;
                }
                Message request;
                try {
                    request = Message.decode(line, true);
                } catch (InvalidChecksumException e) {
                    if (strictChecksumChecking) {
                        LineReader.write(out, "96AZ" + Message.checksum("96AZ"));
                        continue;
                    }
                    LOG.warn(e.getMessage());
                    request = Message.decode(line, false);
                }
                if (request == null) {
                    LOG.warn("Unsupported SIP2 message: " + line);
                    continue;
                }
                Message response;
                try {
                    response = dispatch(request);
                } catch (RuntimeException e) {
                    LOG.error("SIP2 handler failed on " + line, e);
                    continue;
                }
                if (response != null) {
                    last = response.encode(request.getSequenceCharacter());
                    LineReader.write(out, last);
                }
            }
        } catch (Exception e) {
            if (running) {
                LOG.error("SIP2 connection " + client.getRemoteSocketAddress() + " ended", e);
            }
        } finally {
            clients.remove(client);
        }
    }

    private Message dispatch(Message m) {
        if (m instanceof PatronStatusRequest) {
            return handler.PatronStatus((PatronStatusRequest) m);
        } else if (m instanceof CheckOut) {
            return handler.CheckOut((CheckOut) m);
        } else if (m instanceof CheckIn) {
            return handler.CheckIn((CheckIn) m);
        } else if (m instanceof SCStatus) {
            return handler.Status((SCStatus) m);
        } else if (m instanceof Login) {
            return handler.Login((Login) m);
        } else if (m instanceof PatronInformation) {
            return handler.PatronInformation((PatronInformation) m);
        } else if (m instanceof EndPatronSession) {
            return handler.EndPatronSession((EndPatronSession) m);
        } else if (m instanceof FeePaid) {
            return handler.FeePaid((FeePaid) m);
        } else if (m instanceof ItemInformation) {
            return handler.ItemInformation((ItemInformation) m);
        } else if (m instanceof ItemStatusUpdate) {
            return handler.ItemStatusUpdate((ItemStatusUpdate) m);
        } else if (m instanceof PatronEnable) {
            return handler.PatronEnable((PatronEnable) m);
        } else if (m instanceof Hold) {
            return handler.Hold((Hold) m);
        } else if (m instanceof Renew) {
            return handler.Renew((Renew) m);
        } else if (m instanceof RenewAll) {
            return handler.RenewAll((RenewAll) m);
        } else if (m instanceof BlockPatron) {
            return handler.BlockPatron((BlockPatron) m);
        }
        LOG.warn("No handler for " + m.getClass().getSimpleName());
        return null;
    }
}
