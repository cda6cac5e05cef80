/*
 * Stand-in for the LM daemon, a server of the product that isn't in this code. It serves the RMI
 * interface com.lm.common.daemon.rmi.Services that the LM client looks up (ServiceRequestor):
 * clients register, report configuration changes, and every other registered client is told of
 * a change through its listen socket ("n<timestamp>;<changeType>", see ListenSocket).
 * The Services interface is loaded by name, so this module needs no compile-time link to LM.
 *
 * Usage: Daemon <client listen port> [rmi registry port, default 1099] [host, default localhost]
 * The client listen port is the port of LMCONFIG 2 ("host_port").
 */
package standin.daemon;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class Daemon implements InvocationHandler {
	private static final int NUMCHANGETYPE = 10;

	private final int clientPort;
	private final InetAddress host;
	private final Set<InetAddress> clients = new CopyOnWriteArraySet<InetAddress>();
	private final long[] lastChange = new long[NUMCHANGETYPE];

	public Daemon(int clientPort, InetAddress host) {
		this.clientPort = clientPort;
		this.host = host;
	}

	public static void main(String[] args) throws Exception {
		int clientPort = Integer.parseInt(args[0]);
		int rmiPort = args.length > 1 ? Integer.parseInt(args[1]) : Registry.REGISTRY_PORT;
		InetAddress host = InetAddress.getByName(args.length > 2 ? args[2] : "localhost");
		System.setProperty("java.rmi.server.hostname", host.getHostAddress());
		Class<?> services = Class.forName("com.lm.common.daemon.rmi.Services");
		Object service = Proxy.newProxyInstance(services.getClassLoader(), new Class<?>[] { services },
				new Daemon(clientPort, host));
		Remote stub = UnicastRemoteObject.exportObject((Remote) service, 0);
		LocateRegistry.createRegistry(rmiPort).rebind("Services", stub);
		System.out.println("LM daemon stand-in on " + host.getHostAddress() + ":" + rmiPort + ", clients listen on " + clientPort);
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
		String name = method.getName();
		if (name.equals("register")) {
			clients.add((InetAddress) args[0]);
			return System.currentTimeMillis();
		} else if (name.equals("deregister")) {
			clients.remove(args[0]);
			return null;
		} else if (name.equals("notifyConfigChange")) {
			return notifyConfigChange((InetAddress) args[0], (Integer) args[1]);
		} else if (name.equals("getConfigChangeAfter")) {
			long after = (Long) args[0];
			long[] changes = new long[NUMCHANGETYPE];
			synchronized (lastChange) {
				for (int i = 0; i < NUMCHANGETYPE; i++) {
					changes[i] = lastChange[i] > after ? lastChange[i] : 0;
				}
			}
			return changes;
		} else if (name.equals("hashCode")) {
			return System.identityHashCode(proxy);
		} else if (name.equals("equals")) {
			return proxy == args[0];
		} else if (name.equals("toString")) {
			return "LM daemon stand-in " + Arrays.toString(clients.toArray());
		}
		throw new UnsupportedOperationException(name);
	}

	/**
	 * Records the change and tells every other registered client; -1 for an unknown type.
	 */
	private long notifyConfigChange(InetAddress from, int changeType) {
		if (changeType < 0 || changeType >= NUMCHANGETYPE) {
			return -1;
		}
		long now = System.currentTimeMillis();
		synchronized (lastChange) {
			lastChange[changeType] = now;
		}
		for (InetAddress client : clients) {
			if (!client.equals(from)) {
				tell(client, "n" + now + ";" + changeType);
			}
		}
		return now;
	}

	/**
	 * Sends one request line to a client's listen socket, from the daemon's own address, which
	 * is the only one the client accepts.
	 */
	private void tell(InetAddress client, String request) {
		try (Socket socket = new Socket()) {
			socket.bind(new InetSocketAddress(host, 0));
			socket.connect(new InetSocketAddress(client, clientPort), 5000);
			new PrintWriter(socket.getOutputStream(), true).println(request);
			String answer = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
			System.out.println("told " + client.getHostAddress() + " " + request + ": " + answer);
		} catch (Exception e) {
			System.out.println("cannot tell " + client.getHostAddress() + " " + request + ": " + e);
			clients.remove(client);
		}
	}
}
