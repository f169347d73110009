/*
 * Finds peers by UDP broadcast on port 21212 and exchanges short text datagrams with them. Each
 * datagram holds a command digit, the sender id in brackets, the sender's service port and
 * optional printable text: 1 announces, 3 answers an announcement, and 4 carries a message. start
 * must run first, since it stores the listener, id and port and builds the payloads that announce,
 * sendMessage and verifyAddress send. It then runs UdpListener on the executor, which receives
 * datagrams and reports every sender to the DiscoveryListener. For peers other than this device,
 * UdpListener also replies to announcements or forwards messages.
 */
package com.raltatec.photor.sync;

import com.raltatec.photor.sync.model.Device;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UdpDiscovery implements Announcer {
	private InetAddress broadcastAddress;
	private Map<String, Long> lastSeen = new HashMap<>();
	private byte[] announceBytes;
	private byte[] replyBytes;
	private DiscoveryListener listener;
	private String deviceId;
	private int port;
	/**
	 * Holds two threads; start submits the listener task to it.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(2);
	/**
	 * Group 1 is the command digit, 2 the id, 3 the port, and 4 optional printable ASCII text.
	 */
	protected static final Pattern MESSAGE_PATTERN = Pattern.compile("^(\\d) \\[(.*)] (\\d+)(?: ([ -~]+))?$");

	public UdpDiscovery() {
		try {
			// The setting photor.broadcast points the broadcasts elsewhere, e.g. at this machine.
			broadcastAddress = InetAddress.getByName(System.getProperty("photor.broadcast", "255.255.255.255"));
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends one datagram to the configured address, then to the broadcast address of every up,
	 * non-loopback interface, so peers on each attached subnet hear it. A failed send is logged
	 * and the remaining sends continue.
	 */
	private void broadcast(byte[] message) {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setBroadcast(true);
			try {
				socket.send(new DatagramPacket(message, message.length, broadcastAddress, UdpDiscovery.UdpListener.DISCOVERY_PORT));
				SyncLog.logFine("SD_UDP","Broadcasted at: " + broadcastAddress.getHostAddress() + " on generic");
			} catch (Exception e) {
				SyncLog.logFine("SD_UDP","Error in generic broadcast: "+ e.getMessage());
			}
			Enumeration<NetworkInterface> interfaces
					= NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				NetworkInterface networkInterface = interfaces.nextElement();
				if (networkInterface.isLoopback() || !networkInterface.isUp()) {
					continue; // Skip loopback and inactive interfaces
				}
				for (InterfaceAddress interfaceAddress :
						networkInterface.getInterfaceAddresses()) {
					InetAddress broadcast = interfaceAddress.getBroadcast();
					// Interfaces without a broadcast address, such as IPv6 addresses, are skipped.
					if (broadcast == null) {
						continue;
					}
					// Use the address
					try {
						socket.send(new DatagramPacket(message, message.length, broadcast, UdpDiscovery.UdpListener.DISCOVERY_PORT));
					} catch (Exception e) {
						SyncLog.logError("SD_UDP","Error: "+ e.getMessage(),e);
					}
					SyncLog.logFine("SD_UDP","Broadcasted at: " + broadcast.getHostAddress() +
						" on " + networkInterface.getDisplayName());
				}
			}
		} catch (IOException e) {
			// Only a failure to create the socket or enumerate interfaces ends the whole broadcast
			// early.
			SyncLog.logError("SD_UDP","Error while broadcasting: "+ e.getMessage(),e);
		} finally {
			if (socket != null) {
				socket.close();
			}
		}


	}

	@Override
	public int announce() {
		// announceBytes stays null until start has run.
		broadcast(announceBytes);
		return 5;
	}

	@Override
	public int start(DiscoveryListener listener, Device device, int
			extPort) {
		this.listener = listener;
		this.deviceId = device.getId();
		this.port = extPort;
		// With id X and port 22000 the announcement is 1 [X] 22000; the reply differs only in its
		// leading 3.
		this.announceBytes = ("1 [" + deviceId + "] " + port).getBytes();
		this.replyBytes = ("3 [" + deviceId + "] " + port).getBytes();
		executor.submit(new UdpListener());
		return 5;
	}

	@Override
	public void sendMessage(String message) {
		// The text must stay printable ASCII, or the receiving pattern will not match it.
		broadcast(("4 [" + deviceId + "] " + port + " " + message).getBytes());
	}

	@Override
	public void verifyAddress(String peerId, String address) {
		DatagramSocket sock = null;
		try {
			try {
				sock = new DatagramSocket();
				// address has the form host:port; the host before the first colon gets a unicast
				// announce, which a listening peer answers with command 3.
				sock.send(new DatagramPacket(announceBytes, announceBytes.length, Inet4Address.getByName(address.substring(0, address.indexOf(':'))), UdpListener.DISCOVERY_PORT));
			} catch (IOException e) {
				SyncLog.logInfo("SD_UDP","Error: "+ e.getMessage()+" while verifying address: " + address + " of device: " + peerId);
			}
		} finally {
			if (sock != null) {
				sock.close();
			}
		}
	}

	final class UdpListener implements Runnable {
		public static final int DISCOVERY_PORT = 21212;

		private DatagramSocket socket;
		/**
		 * This port is the bind port, not the advertised one it shadows.
		 */
		private int port = DISCOVERY_PORT;

		public UdpListener() {
		}

		@Override
		public final void run() {
			String msg;
			String address;
			while (true) {
				try {
					InetAddress detectedIPv4Address = InetAddress.getByName(
							"0.0.0.0");
					socket = new DatagramSocket(this.port, detectedIPv4Address);
					socket.setBroadcast(true);
					SyncLog.logInfo("SD_UDP","Started listening for photor " +
							"broadcast on port: " + port);
					//resend yourself after a second
					new Thread(new Runnable() {
						public void run() {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							UdpDiscovery.this.announce();
						}
					}).start();
					while (true) {
						// Datagrams beyond 1024 bytes are cut off, and surrounding whitespace is
						// trimmed before matching.
						byte[] buffer = new byte[1024];
						DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
						socket.receive(packet);
						msg = new String(packet.getData(), packet.getOffset(),
								packet.getLength());
						msg = msg.trim();
						SyncLog.logFine("SD_UDP","Packet: " + msg + " received " +
								"from: " + packet.getAddress().getHostAddress());
						Matcher matcher = MESSAGE_PATTERN.matcher(msg);
						if (matcher.matches() && matcher.groupCount() >= 3) {
							String commandId = matcher.group(1);
							String id = matcher.group(2);
							address = packet.getAddress().getHostAddress()
									+ ":" + matcher.group(3);
							// Every matching datagram is reported, including this device's own
							// broadcasts; the id check below only limits replying and forwarding.
							listener.onDeviceFound(UdpDiscovery.this, id,
									address);
							if (!id.equals(deviceId)) {
								DatagramPacket reply;
								if ("1".equals(commandId)) {
									// The reply goes to the sender's address on the discovery
									// port, not to its advertised port.
									reply = new DatagramPacket(replyBytes,
											replyBytes.length, packet.getAddress(), DISCOVERY_PORT);
									try {
										socket.send(reply);
										SyncLog.logInfo("SD_UDP","Replied " +
												"to " + reply.getAddress().getHostAddress());
									} catch (SocketException e) {
										SyncLog.logSevere("SD_UDP","Error " +
												"replying to " + reply.getAddress().getHostAddress() + ": " + e.getMessage());
									}
								} else if ("4".equals(commandId)) {
									// groupCount is 4 for every match of this pattern, so group 4
									// is null when no text followed the port, and that null is
									// passed on.
									if (matcher.groupCount() == 4) {
										String peerMessage = matcher.group(4);
										listener.onDeviceMessage(id, peerMessage);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					// Any failure, including a bind error, closes the socket and falls through to
					// the retry wait.
					SyncLog.logError("SD_UDP","Error while listening: "+e.getMessage(), e);
				} finally {
					if (socket != null) {
						socket.close();
					}
				}
				SyncLog.logSevere("SD_UDP","Somehow came out of loop, will " +
						"sleep for 1 minute and retry");
				try {
					// Waits 60 seconds before rebinding; an interrupt instead ends the listener
					// and keeps the interrupt flag set.
					Thread.sleep(60 * 1000);
				} catch (InterruptedException e) {
					SyncLog.logInfo("SD_UDP","Interrupted, not listening anymore");
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}
}
