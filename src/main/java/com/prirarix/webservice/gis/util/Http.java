/*
 * HTTP GET helper that returns the response body decoded as UTF-8, with 6-second connect and read
 * timeouts. It returns null for a non-200 status, a missing entity or most exceptions, and returns
 * the text "connect_timeout" when the connection times out. doPost, doDelete and doPut take only a
 * URL and return null.
 */
package com.prirarix.webservice.gis.util;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class Http {
	
	public static String doGet(String url){
	
		String result=null;
		HttpClient client = null;
		try{	
			client = new DefaultHttpClient();
			// Both timeouts are in milliseconds: 6000 ms to connect and 6000 ms to wait for data.
			client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 6000);  
			client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 6000);   
			HttpGet method=new HttpGet(url);
			HttpResponse res=client.execute(method);
			// Only status 200 yields a body; for example a 404 leaves result null.
			if(res.getStatusLine().getStatusCode()   != HttpStatus.SC_OK){
				System.err.println("get response fail, error code: " + res.getStatusLine().getStatusCode());
				client.getConnectionManager().shutdown();
			}else{
				System.err.println("get response success");
				HttpEntity entity = res.getEntity();
				if(entity != null)
					{
					result = EntityUtils.toString(entity, "UTF-8");
					}
				client.getConnectionManager().shutdown();
			}
		}catch(ClientProtocolException e){
			e.printStackTrace();
			System.err.println("001: " + e.getStackTrace());
		}catch(ConnectTimeoutException e){  
			e.printStackTrace();
			System.err.println("connect timeout");
			return "connect_timeout"; 
		}catch(IOException e){
			e.printStackTrace();
			System.err.println("002: " + e.getStackTrace());
		}catch(Exception e){
			e.printStackTrace();
			System.err.println("003: " + e.getStackTrace());
		}finally{
			if(client != null)
				client.getConnectionManager().shutdown();
		}
	
		return result;
	}
	
	public static String doPost(String url){
		return null;
	}
	
	public static String doDelete(String url){
		return null;
	}
	
	public static String doPut(String url){
		return null;
	}
}
