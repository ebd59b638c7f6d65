/*
 * Frames binary messages over a pair of streams. write sends one message and uses the shared Timer
 * to close the output if the write passes writeTimeout. read skips to the 0x7c89 marker and reads
 * the header and length-counted payload. It returns an 8-byte header (marker, two zero bytes,
 * code, subcode, big-endian length) followed by the payload.
 */
package com.prirarix.location.LSA.app;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class Stream {

	private DataInputStream _in;
	private DataOutputStream _out;
	private WriteResult _result;
	private long writeTimeout;
	private Timer _timer;
	private final int _maxMsgSize;

	public Stream(InputStream input, OutputStream output, long writeTimeout, Timer timer, int maxMsgSize) {
		this._in = new DataInputStream(input);
		this._out = new DataOutputStream(output);
		this.writeTimeout = writeTimeout;
		this._timer = timer;
		this._maxMsgSize = maxMsgSize;
	}

	/**
	 * Synchronized because _result is a shared field. When the timer closes the output, the
	 * blocked write throws, and TIME_OUT is kept because the catch overrides only OK. Later writes
	 * on the closed stream report EXCEPTION.
	 */
	public synchronized WriteResult write(byte[] msg) {
		_result = WriteResult.OK;

		// closes the output stream if the write does not finish in time
		TimerTask tt = new TimerTask() {

			@Override
			public void run() {
				_result = WriteResult.TIME_OUT;
				try {
					_out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		try {
			_timer.schedule(tt, writeTimeout);
			_out.write(msg);
		} catch (Exception e) {
			if (_result.equals(WriteResult.OK)) {
				_result = WriteResult.EXCEPTION;
			}
		} finally {
			tt.cancel();
		}

		return _result;
	}

	public byte[] read() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// skip until the 0x7c89 header marker
			while (_in.readShort() != 31881) {
				
			}
			
			_in.skip(2);
			
			final byte code = _in.readByte();
			final byte subcode = _in.readByte();
			
			final short readShort = _in.readShort();
			final int len = readShort & 0xffff;
			
			// Oversized messages are skipped and reported as null.
			if (len > _maxMsgSize) {
				_in.skip(len);
				return null;
			}
			
			int curByte;
			int counter = 0;
			boolean keepMoving = len > 0;
			
			while (keepMoving) {
				curByte = _in.read();
				
				// End of stream stops the loop early, so fewer than len bytes may be collected.
				if (curByte < 0) {
					System.out.println("Negative curByte = " + curByte);
					keepMoving = false;
					continue;
				}
				
				baos.write(curByte);
				counter++;
				if (counter >= len) {
					keepMoving = false;
				}
			}
			
			byte[] msgByte = null;
			if (baos.size() > 0 || len == 0) {
				try {
					msgByte = baos.toByteArray();
				} catch (Exception e) {
					System.out.println("Broken data received");
				}
			}
			
			if (null == msgByte) {
				return null;
			}
			
			// Example: len 300 gives header bytes 6 and 7 of 0x01 and 0x2C and a 308-byte message.
			byte[] msg = new byte[8 + len];
			msg[0] = (byte)0x7c;
			msg[1] = (byte)0x89;
			msg[2] = (byte) 0;
			msg[3] = (byte) 0;
			msg[4] = code;
			msg[5] = subcode;
			msg[6] = (byte) ((len >> 8) & 0xff );
			msg[7] = (byte) (len & 0xff );
			System.arraycopy(msgByte, 0, msg, 8, msgByte.length);
			return msg;
		} catch (EOFException eofe) {
			throw eofe;
		}	
	}

	public void close() throws IOException {
		_in.close();
		_out.close();
	}

	public enum WriteResult {
		OK,
		EXCEPTION,
		TIME_OUT
	}

}
