/*
 * Stands in for the OCLC Z39.50 client library (ORG.oclc.ber), which no registry serves. Written from
 * LM's callers (com.lm.common.z39.Z3950Client): a TCP connection to a Z39.50 target that sends one
 * encoded request PDU and reads back the target's reply PDU.
 */
package ORG.oclc.ber;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class BerConnect
{
	private final Socket socket;
	private final InputStream in;
	private final OutputStream out;

	/** @throws java.net.ConnectException when nothing listens on host:port */
	public BerConnect(String host, int port) throws IOException
	{
		socket = new Socket(host, port);
		in = new BufferedInputStream(socket.getInputStream());
		out = socket.getOutputStream();
	}

	/**
	 * Sends the request and returns the reply PDU. host and port name the target in the
	 * EOFException thrown when it closes the connection.
	 */
	public DataDir doRequest(BerString request, String host, int port) throws IOException
	{
		out.write(request.record());
		out.flush();
		try
		{
			return DataDir.read(in);
		}
		catch (EOFException e)
		{
			throw new EOFException(host + ":" + port + " closed the connection");
		}
	}

	public void close()
	{
		try
		{
			socket.close();
		}
		catch (IOException e)
		{
			// already gone
		}
	}
}
