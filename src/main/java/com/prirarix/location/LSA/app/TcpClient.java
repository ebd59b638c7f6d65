/*
 * Sends request frames to the location server over one TCP connection and matches each reply to
 * its caller by a 16-bit request ID. A query caller registers a Post under the ID, writes through
 * the Stream and then blocks on that Post. The reader thread started by open reads frames, takes
 * the ID from bytes 16 and 17 and completes the matching Post. Replacing the socket and connecting
 * are serialized on muxSocket, while the reader's waits and wake-ups use the _thread object as
 * monitor. close stops the reader, timer and scheduler, so the next open rebuilds them.
 */
package com.prirarix.location.LSA.app;

import java.io.EOFException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TcpClient extends Client implements Runnable {

	private final Logger logger = Logger
			.getLogger(TcpClient.class.getName().toLowerCase());

	private final AtomicBoolean _run = new AtomicBoolean();
	private Stream _stream = null;
	private Socket _socket = null;

    private final AtomicBoolean _neadReconnect = new AtomicBoolean();
	/**
	 * Back-off sleeps in ms, indexed by _retries. Since _retries starts at 1 and resets to 1 at
	 * the array length, consecutive failures sleep 1000, 4000, 16000, 32000 and then 1000 again,
	 * and index 0 is never reached.
	 */
	private final long[] delayArrays = {1000, 1000, 4000, 16000, 32000};
	private int _retries = 1;

	private Thread _thread = new Thread(this, "TCP Client");
	private InetSocketAddress _lssa;
    private Timer _requestTimer;
    /**
     * Pending calls keyed by the request ID masked to 16 bits, so the key matches the two bytes
     * the reader decodes from a reply; an entry is removed when its reply arrives.
     */
    private ConcurrentHashMap<Integer, Post<byte[]>> _requests;
    private ScheduledExecutorService _scheduler;
    /**
     * Lock that serializes swapping _socket and calling connect, so concurrent query callers do
     * not each open a connection.
     */
    private Object muxSocket;
	
	public TcpClient(SocketApp sapp, Properties props) throws IOException {
		super(sapp, props);
		_socket = new Socket();
		_lssa = new InetSocketAddress(InetAddress.getByAddress(sapp.getIpOfLocServer()), sapp.getPortOfLocServer());
        _requestTimer = new Timer("TCP Request Timer");
		_requests = new ConcurrentHashMap<Integer, Post<byte[]>>();
		_scheduler = new ScheduledThreadPoolExecutor(1);
		muxSocket = new Object();
	}

	@Override
	public boolean open() {
		if(_run.get()) {
			logger.log(Level.INFO, "Tcp client is already open");
			return true;
		} else {
			// A Thread can start only once, and close cancels the Timer and shuts down the
			// executor, so reopening after close needs fresh instances of all three.
			if(_thread.getState() != Thread.State.NEW) {
				_thread = new Thread(this, "TCP Client");
				_requestTimer = new Timer("TCP Request Timer");
				_scheduler = new ScheduledThreadPoolExecutor(1);
			}
			_run.set(true);
            _neadReconnect.set(false);
			_thread.start();
		}
		return true;
	}

	@Override
	public boolean close() {
		_run.set(false);
		if(null != _socket && !_socket.isClosed()) {
			try {
				_socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		_requestTimer.cancel();
		_scheduler.shutdown();
		// Wakes the reader if it is parked in wait, so it rechecks _run and leaves its loop.
		synchronized (_thread) {
			_thread.notifyAll();
		}
		return true;
	}

	/**
	 * Makes one connect attempt to the server address. On success it wraps the socket streams in a
	 * new Stream and returns true; otherwise it sleeps the next back-off delay and returns false,
	 * so callers holding muxSocket block for that delay.
	 */
	public boolean connect(boolean once) throws SocketException {
		if(_retries >= delayArrays.length) {
			_retries = 1;
		}

        try {
			_socket.connect(_lssa);
			if(_socket.isConnected()) {
				_stream = new Stream(_socket.getInputStream(), _socket.getOutputStream(), 10000L, _requestTimer, 1000000);
				_neadReconnect.set(false);
                return true;
            }
		} catch (ConnectException e) {
			logger.log(Level.WARNING, "[client] Warnning, connect to " + _lssa + " refuse!");
		} catch (SocketException e) {
			try {
				// Closing here makes the next query see isClosed and replace the socket with a new
				// one.
				_socket.close();
			} catch (IOException e1) {
				logger.log(Level.WARNING, "[client] Error, socket close exception: " + e1);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "[client] Exception: " + e.toString());
		}
        try {
			// back off before the caller tries to connect to lsa again
			Thread.sleep(delayArrays[_retries++]);
		} catch (Exception e) {
		}
		return false;
	}

	public void run() {
		while(_run.get()) {
			// The monitor is released only inside wait, which is where query's notify and close's
			// notifyAll take effect.
			synchronized(_thread) {
				try {
					if(null == _stream) {
						// With no connection yet, wait up to 500 ms for query to connect and
						// notify, then recheck.
						_thread.wait(500); // timeout 500ms
						if(null == _stream) {
							continue;
						}
					}

					byte[] resp = null;
					try {
						resp = _stream.read();
					} catch(EOFException eofe) {
						if(!_socket.isClosed()) {
							_socket.close();
						}
						// After the peer closes, park with no timeout until a query reconnects and
						// notifies, or close wakes the loop.
						_thread.wait();
						continue;
					} catch(Exception e) {
						_thread.wait();
						continue;
					}

					if(null != resp) {
						// The request ID is big-endian in bytes 16 and 17 of the frame; for
						// example 0x01 and 0x02 give 258.
						int reqID = (resp[16] & 0xff) << 8 | (resp[17] & 0xff);
						reqID = reqID & 0xFFFF;
						Post<byte[]> response = _requests.remove(reqID);
						if ((null != response)) {
							response.set(resp);
						} else {
							logger.log(Level.WARNING, "[client] Warnning!!!, could not found request " + reqID + " requests size:" + _requests.size());
							// For an unmatched reply, log each pending key next to the ID that was
							// not found.
							for(Map.Entry<Integer, Post<byte[]>> e : _requests.entrySet())
							{
								logger.log(Level.WARNING, "[client] Warnning!!!, key:" + String.valueOf(e.getKey()));
							}
						}
					}
				} catch(Exception e) {
					logger.log(Level.WARNING, "[client] read excption " + e.toString());
				}
			}
		}
	}

	/**
	 * Sends one request and blocks for its reply. Returns null if connecting fails or if the write
	 * fails again after one reconnect; exceptions are logged and also give null.
	 */
	@Override
	public byte[] query(byte[] jreq, int reqID) {
		byte[] bs = null;
		byte[] response = null;
		try {
			// Double-checked under muxSocket, so only one caller swaps a closed socket for a new
			// one.
			if(_socket.isClosed()) {
				synchronized (muxSocket) {
					if (_socket.isClosed()) {
						_socket = new Socket();
					}
				}
			}

			if((!_socket.isConnected()) || (null == _stream)) {
				synchronized(muxSocket) {
					if(((!_socket.isConnected()) || (null == _stream)) && !connect(true)) {
						return bs;
					}
				}
				// Wakes the reader parked in wait now that a stream exists.
				synchronized (_thread) {
					_thread.notify();
				}
			}

			Post<byte[]> post = new Post<byte[]>();
			// Registered before writing, so a reply that comes back before this thread reaches get
			// still finds its Post; for example, reqID 65537 is stored under 1.
			_requests.put(reqID & 0xFFFF, post);
			Stream.WriteResult wr = _stream.write(jreq);
			if(wr == Stream.WriteResult.EXCEPTION) {
				// On a write failure, reconnect once on a fresh socket and resend the same bytes;
				// a second failure gives up.
				synchronized (muxSocket) {
					_socket.close();
					_socket = new Socket();
					if(!connect(true)) {
						return bs;
					}
				}
				synchronized (_thread) {
					_thread.notify();
				}

               if(_stream.write(jreq) == Stream.WriteResult.EXCEPTION) {
				   return bs;
			   }
			}

			// Blocks in Post.get, given the app's receive timeout and _scheduler, for the value
			// the reader thread passes to set.
			response = post.get(getSockapp().getSocketrcvtimeout(), _scheduler);
		} catch(Exception e) {
			logger.log(Level.WARNING, "[client] write excption " + e.toString());
		}

		bs = response;
		return bs;
	}

	public boolean isActive() {
		return _run.get();
	}
	
	/**
	 * TCP traffic goes only through query, so this always reports that no direct send happened.
	 */
	@Override
	public boolean send(byte[] buffer, byte[] dstip, int dstport) {
		return false;
	}
}
