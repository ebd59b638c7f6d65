/*
 * Writes timestamped lines to one append-mode file through static state shared by all instances.
 * open must run before print, and reopening closes the previous writer.
 */
package com.prirarix.indoorsdk.algorithm.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Loggers {
	private static String mPath;
	private static PrintWriter mWriter;
	private static SimpleDateFormat df;
	/**
	 * Set by open; other code reaches the current logger through this field to close it.
	 */
	public static Loggers loggers;
	
	public Loggers(String file_path){
		mPath=file_path;
		mWriter=null;
		
	}
	
	public static Loggers open(File fn) throws IOException{
		if(mWriter!=null){
			mWriter.close();
		}
		loggers=new Loggers(fn.getAbsolutePath());
		mWriter=new PrintWriter(new FileOutputStream(fn, true));
		df=new SimpleDateFormat("[yy-MM-dd HH:mm:ss:SSS] ");
		return loggers;
	}
	
	public void close() throws IOException{
		mWriter.close();
	}
	
	public void print(String log){
		mWriter.write(df.format(new Date()));
		mWriter.write(log);
		mWriter.write("\n");
		// Flushing after every line keeps the file current even if close is never reached.
		mWriter.flush();
	}

	public void print(Class<?> clz,String log){
		mWriter.write(df.format(new Date()));
		mWriter.write(clz.getSimpleName()+" ");
		mWriter.write(log);
		mWriter.write("\n");
		mWriter.flush();
	}
}
