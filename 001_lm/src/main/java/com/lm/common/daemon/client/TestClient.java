/*
 * Exercises the daemon round trip from the client side. It starts a ListenSocket on port 9000 that
 * accepts only the daemon host, gets the remote Services stub, registers the local host address,
 * then announces a CIRNOTICECHANGE. Finally it interrupts the listener thread, which ends its
 * accept loop.
 */
package com.lm.common.daemon.client;

import com.lm.common.daemon.rmi.Services;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.Date;

public class TestClient 
{
	public static Services service;
	
	public static InetAddress ipaddr;
	
	public static void main( String[] args )
	{
		// first set the policy for security permission
		System.setProperty("java.security.policy", "LMDaemon.policy");

        // client listening socket
        InetAddress daemonAddr = null;
        try {
                // If the lookup fails, daemonAddr stays null and the listener drops every
                // connection.
                daemonAddr = InetAddress.getByName("203.0.113.10");
        } catch (UnknownHostException e) {
                e.printStackTrace();
        }
        Thread socketThread = new Thread(new ListenSocket(9000, new EmptyRequestHandler(), daemonAddr));
        socketThread.start();
        			
		// server coordinate
		service = (new ServiceRequestor("203.0.113.10")).getDaemonService();	
		
		System.out.println("client:send registration");
  	
		try {
			InetAddress localAddr = InetAddress.getLocalHost();
			System.out.println("client:local address:" + localAddr.getHostAddress());
			// The returned long is shown as epoch milliseconds through Date.
			long regDate = service.register(localAddr, "maicir");
			System.out.println("client:reg date time:" + (new Date(regDate)).toString());
			// A return of -1 is taken as a failed notification; any other value is printed as a
			// date.
			long notifyDate = service.notifyConfigChange(localAddr, Services.CIRNOTICECHANGE);
			if (notifyDate != -1)
				System.out.println("client:notify return at:" + (new Date(notifyDate)).toString());
			else
				System.out.println("client:notify return failed");
		} catch (UnknownHostException ue) {
			ue.printStackTrace();
		} catch (RemoteException re) {
			re.printStackTrace();
		}
        
        // stop the listening socket
        socketThread.interrupt();
       }    
}
