/*
 * Starts a SIP2 socket server. main initializes configuration and sessions, caches the branch rows
 * and starts a heartbeat thread that prints a timestamp at a configured interval. Given one
 * numeric port argument, it hands a SIP2MsgHandler to a SocketDaemon on the configured client
 * address. The daemon sits in a static field, so stopServer shuts down whichever one was
 * constructed last.
 */
package com.lm.sip2.server;

import com.ceridwen.circulation.SIP.server.MessageHandler;
import com.ceridwen.circulation.SIP.server.SocketDaemon;
import com.lm.circulation.common.impl.PatronSession;
import com.lm.common.config.Config;
import com.lm.common.config.LmConfig;
import com.lm.common.config.LmSession;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.recordmetadata.BranchAndLocation;
import com.lm.management.admin.model.BranchRow;

import org.apache.log4j.Logger;

public class SIP2Server {

    public static String SERVER_IP = "203.0.113.10";
    public static int SERVER_PORT = 23;
    private static SocketDaemon thread;
    public static BranchRow[] branchRows;

    public static void main(String[] args) {
        try {
            Config.initial('d');
            LmSession.initial();
            PatronSession.startSession();
            branchRows = BranchAndLocation.getBranchSet().getDataSet();
            // This is parsed before anything starts, so a non-numeric configuration value throws
            // here and is only logged by the outer catch.
            final int IDLE_TIME_MILLISEC = Integer.parseInt(LmConfig.getValue(45));
            Logger.getLogger(SIP2Server.class).info("SIP2 Server start at " + Config.getClientIp().getHostAddress() + ":" + (args.length > 0 ? args[0] : "") + " Branch:" + Config.getBranch());

            (new Thread() {

                @Override
                public void run() {
                    try {
                        // The loop ends only when sleep is interrupted. The thread inherits
                        // non-daemon status from main, so the process keeps running even when no
                        // port is given.
                        while (true) {
                            System.out.println(DateOperator.toDateTimeString(LmSession.getSystemDate()) + " is alive.");
                            sleep(IDLE_TIME_MILLISEC);
                        }
                    } catch (InterruptedException e) {
                        Logger.getLogger(SIP2Server.class).error("Cannot keep connection alive.", e);
                    }
                }
            }).start();
            // Only exactly one all-digit argument is accepted: "23" listens on port 23, while
            // "abc" or two arguments only log the usage text. A value too large for an int, such
            // as "99999999999", throws NumberFormatException into the outer catch.
            if (args.length == 1 && args[0].matches("\\d+")) {
                startThread(Config.getClientIp().getHostAddress(), Integer.parseInt(args[0]), "");

            } else {
                Logger.getLogger(SIP2Server.class).info("Calling method  : \n\tSIP2Server PORT_NUM \nExample  :\n\tSIP2Server 23");
            }
        } catch (Exception e) {
            Logger.getLogger(SIP2Server.class).error("An error occurs while initial SIP2MsgHandler.", e);
        }
    }

    private static void startThread(String IP, int PORT, String terminalPassword) {
        System.setProperty("com.ceridwen.circulation.SIP.charset", "UTF-8");
        // An empty password selects the handler's no-argument constructor, and main always passes
        // "".
        if (terminalPassword.length() == 0) {
            new SIP2Server(IP, PORT, new SIP2MsgHandler());
        } else {
            new SIP2Server(IP, PORT, new SIP2MsgHandler(terminalPassword));
        }
    }

    public SIP2Server(String ipAddress, int SERVER_PORT, MessageHandler msgHandler) {
        thread = new SocketDaemon(ipAddress, SERVER_PORT, msgHandler);
        thread.setStrictChecksumChecking(false);
        thread.start();
    }

    public void stopServer() {
        thread.shutdown();
    }
}
