/*
 * Reads an XML file into a map from the name of each direct child element of the root to its
 * trimmed text content.
 */
package com.prirarix.industry.logsystem;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import android.util.Log;

/**
 * 解析logSystemConfig.xml：根元素下每个子元素的名字对应其文本
 */
public class ParseXmlService {
	public static Map<String, String> parseConfigFile(File file) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
					.getDocumentElement().getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					// Non-element children, such as whitespace text, are skipped; when an element
					// name repeats, the last one's text wins.
					map.put(node.getNodeName(), node.getTextContent().trim());
				}
			}
		} catch (Exception e) {
			// On any failure the error is logged and the map is returned as filled so far, which
			// is empty if parsing itself failed.
			Log.e("ParseXmlService", "parseConfigFile: " + file, e);
		}
		return map;
	}
}
