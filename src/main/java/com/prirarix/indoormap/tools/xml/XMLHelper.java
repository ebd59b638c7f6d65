/*
 * Saves point records as standalone XML fragments appended to a file. creatXMLFile prepares the
 * path, and each writeXMLElement call builds a point element with pid, coord and wifidata children
 * and appends it as one line.
 */
package com.prirarix.indoormap.tools.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class XMLHelper {

	public static XMLHelper XMLHelper;
	
	private XMLHelper(){
		
	}
	
	public XMLHelper getInstance(String path){
		return XMLHelper;
	}
	
	public static File creatXMLFile(String path){
		File xmlfile = new File(path);
		File parents = xmlfile.getParentFile();
		if(parents != null && !parents.exists()) parents.mkdirs();
		try {
			xmlfile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Creating and then deleting the file leaves its parent directories in place but no file,
		// so the first append recreates it empty.
		if(xmlfile.exists()) xmlfile.delete();
		
		return xmlfile;
	}
	
	public static void writeXMLElement(File xmlfile,String pid,String coord,String timestamp,String wifidata) throws FileNotFoundException{
		Document document = DocumentHelper.createDocument();
		Element rootElment = document.addElement("point");
		
		Element node1 = rootElment.addElement("pid");
		node1.setText(pid);
		Element node2 = rootElment.addElement("coord");
		node2.setText(coord);
		rootElment.addElement("wifidata").addAttribute("timestamp", timestamp);
		Element node3_ = rootElment.element("wifidata");
		node3_.setText(wifidata);
		
		// Opening in append mode adds one fragment per call, with no declaration or shared root
		// element.
		PrintWriter mWriter = new PrintWriter(new FileOutputStream(xmlfile, true));
		mWriter.print(rootElment.asXML());
		mWriter.print("\n");
		mWriter.flush();
		mWriter.close();
	}
	
}
