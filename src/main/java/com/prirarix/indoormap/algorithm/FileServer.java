/*
 * Receives files over TCP on a fixed port and saves them into a processing directory. server()
 * binds the shared static listening socket and gives each accepted connection its own thread,
 * which runs run(). A client must first send a 100-byte name header, then the file contents until
 * it closes its output.
 */
package com.prirarix.indoormap.algorithm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Logger;

public class FileServer implements Runnable{
	private Socket s;
	private static ServerSocket ss;
	private static final int MONITORPORT = 12345;
	private static final Logger logger = Logger.getLogger(FileServer.class);
	 public FileServer(Socket s){  
	        this.s=s;  
	    }  

    public static void server() {
        try {
        	ss=new ServerSocket(MONITORPORT);
        	while(true){
        		// The new thread owns this socket and closes it when the transfer ends.
        		Socket s=ss.accept();
        		new Thread(new FileServer(s)).start();
        	}
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {
    	server();
    }

	@Override
	public void run() {
		byte[] buf = new byte[100];
		try {
			InputStream is=s.getInputStream();
			// readFully blocks until all 100 bytes arrive and throws EOFException if the stream
			// ends sooner, so a short header aborts the transfer.
			new java.io.DataInputStream(is).readFully(buf);
	        // trim removes padding, including zero bytes, because it strips every character at or
	        // below a space; decoding uses the platform default charset.
	        String fileName=new String(buf).trim();
	        if(logger.isInfoEnabled()) {
	        	logger.info("Received Filename:" + fileName);
	        }
            // keep only the name part so the file stays inside the processing directory
            String filePath = "finger_data/finger_processing/" + new File(fileName).getName();
            // Creates or overwrites the file; the relative directory resolves against the working
            // directory and must already exist.
            FileOutputStream fos = new FileOutputStream(filePath);
            try {
            int data;
            // Copies one byte per read() call until end of stream, so every byte after the header
            // becomes file content.
            while (true) {
                data = is.read();
                if (-1 == data) {
                    break;
                }
                fos.write(data);
            }
            } finally {
                fos.close();
            }
            is.close();
            s.close();
			
		} catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    s.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
	}
}
