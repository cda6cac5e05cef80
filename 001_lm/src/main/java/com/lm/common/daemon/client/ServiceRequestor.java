package com.lm.common.daemon.client;

import com.lm.common.daemon.rmi.Services;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;

import org.apache.log4j.Logger;

/**
 * Looks up the LM daemon's RMI service in the registry on the daemon host.
 */
public class ServiceRequestor {
	public static final String SERVICE_NAME = "Services";

	private String host;

	public ServiceRequestor(String host) {
		this.host = host;
	}

	/**
	 * @return the daemon service, or null when the daemon cannot be reached
	 */
	public Services getDaemonService() {
		try {
			return (Services) LocateRegistry.getRegistry(host).lookup(SERVICE_NAME);
		} catch (RemoteException | NotBoundException e) {
			Logger.getLogger(ServiceRequestor.class).error("Cannot reach the daemon service on " + host, e);
			return null;
		}
	}
}
