/*
 * Runs a blocking TCP server on one thread that takes connections one at a time. It drops any
 * connection whose peer address differs from the daemon address, reads one line from the rest and
 * hands it to processRequest, which calls the handler and writes a one-line "y" or "n" reply. Each
 * connection is closed after its request. The loop ends only when accept fails, which includes the
 * thread being interrupted while waiting in accept.
 */
package com.lm.common.daemon.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

public class ListenSocket implements Runnable {

	private int port;
	
	private IRequestHandler handler;

	private InetAddress daemonAddr;

	public ListenSocket(int port, IRequestHandler handler, InetAddress daemonAddr) {
		this.port = port;
		this.handler = handler;
		this.daemonAddr = daemonAddr;
	}

	public void run() {

		ServerSocketChannel srvSocketChannel; // channel for the server socket
		ServerSocket serverSocket = null; // the server socket
		SocketChannel clntSocketChannel; // channel for the client socket
		Socket clientSocket = null;     // client socket
		PrintWriter out = null;  		// stream out
		BufferedReader in = null;		// stream in 
		String inString = null;			// return string from in stream

		try {
			srvSocketChannel = ServerSocketChannel.open();
			serverSocket = srvSocketChannel.socket();
			// Binds the wildcard address on the given port. If binding fails, the thread ends at
			// once and nothing listens.
			serverSocket.bind(new InetSocketAddress(port));
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		while (true) {
			// listening until connection is accepted
			try {
				// Interrupting a thread blocked here closes the channel and raises
				// ClosedByInterruptException, which is how a caller stops this loop.
				clntSocketChannel = srvSocketChannel.accept();
				clientSocket = clntSocketChannel.socket();
			} catch (ClosedByInterruptException ce) {
				// thread interrupted, stop listening
				return;
			} catch (IOException ie) {
				ie.printStackTrace();
				return;
			}
			
			// process request
			try {
				// Only the address is compared, not the port. If daemonAddr is null, equals is
				// false, so every connection is dropped without a reply.
				if (!clientSocket.getInetAddress().equals(daemonAddr)) {
					// not from my daemon, ignore
					System.out.println("client:ignore connection from non-daemon:" + clientSocket.getInetAddress().getHostAddress());
					clientSocket.close();
					continue;
				} 

				out = new PrintWriter(clientSocket.getOutputStream(), true); // flush every time
				in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));

				// Only the first line is read. readLine gives null when the peer closes without
				// sending a line, and processRequest answers that with "n".
				inString = in.readLine();
				processRequest(inString, out);
				
				clientSocket.close();
			} catch (IOException ie) {
				ie.printStackTrace();
				// After an I/O failure the connection is closed without attempting a reply.
				try {
					clientSocket.close();
				} catch (IOException ce) {
					ce.printStackTrace();
				}
			}
		}		
	}
	
	/**
	 * The first character picks the request kind: "a" plus a decimal timestamp acknowledges
	 * registration, and "n" plus "<lastChange>;<changeType>" announces a change. Empty, malformed
	 * or unknown lines are answered "n" and never reach the handler.
	 */
	private void processRequest(String requestString, PrintWriter out) {
		long timestamp = 0;
		
		if (requestString == null || requestString.isEmpty()) {
			out.println("n");
			return;
		}
		
		if (requestString.substring(0, 1).equals("a")) {
			// this is acknowledge of registration
			try {
				// For "a42" the timestamp is 42. A bare "a" leaves an empty string, which fails to
				// parse and is answered "n".
				timestamp = Long.parseLong(requestString.substring(1));
			} catch (NumberFormatException e) {
				out.println("n");
				return;
			}
			if (handler.setRegisterTimestamp(timestamp)) {
				// notify successfully
				out.println("y");
			} else {
				// notify un-successfully
				out.println("n");
			}
		} else if (requestString.substring(0, 1).equals("n")) {
			// this is change notification: "n<lastChange>;<changeType>"
			String[] params = requestString.substring(1).split(";");
			// For "n12345;7" params is ["12345","7"], so lastChange is 12345 and changeType is 7.
			// "n12345" yields a single element and is rejected.
			if (params.length != 2) {
				out.println("n");
				return;
			}
			long lastChange;
			int changeType;
			try {
				lastChange = Long.parseLong(params[0]);
				changeType = Integer.parseInt(params[1]);
			} catch (NumberFormatException e) {
				out.println("n");
				return;
			}
			if (handler.changeConfig(lastChange, changeType)) {
				// notify successfully
				out.println("y");
			} else {
				// notify un-successfully
				out.println("n");
			}
		} else {
			out.println("n");
		}
	}
}
