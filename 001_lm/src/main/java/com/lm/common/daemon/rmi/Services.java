/*
 * Remote interface the daemon exports over RMI, plus the integer change-type codes that clients
 * and daemon exchange.
 */
package com.lm.common.daemon.rmi;

import java.net.InetAddress;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Services extends Remote {
	
	public static final int METADATACHANGE = 0;
	
	public static final int LOANRULECHANGE = 1;
	
	public static final int OPACDPYCHANGE = 2;
	
	public static final int CALENDARCHANGE = 3;
	
	public static final int PTNCLASSCHANGE = 4;
	
	public static final int ITEMCLASSCHANGE = 5;
	
	public static final int LOCATIONCHANGE = 6;
	
	public static final int CIRNOTICECHANGE = 7;
	
	public static final int ACCESSPNTCHANGE = 8;
	
	public static final int SUBSTCHANGE = 9;
	
	/**
	 * Count of change types. The codes above run 0..9, so an array of this size, as in
	 * DaemonTimestamps, can be indexed directly by any code.
	 */
	public static final int NUMCHANGETYPE = 10;
	
	
	public long register (InetAddress ipAddr, String libName) throws RemoteException;
	
	/**
	 * TestClient treats a return of -1 from this call as failure.
	 */
	public long notifyConfigChange (InetAddress ipAddr, int changeType) throws RemoteException;
	
	public long[] getConfigChangeAfter (long afterTimestamp) throws RemoteException;
	
	public void deregister (InetAddress ipAddr) throws RemoteException;
}
