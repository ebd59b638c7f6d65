/*
 * Measures how recorded signal strength falls with distance from one access point and exports the
 * pairs to a spreadsheet. getApInfoFromXml finds that access point's scaled position in an XML
 * list. xmlParse then reads a fingerprint log in which each line is a standalone XML document,
 * computes each sample's distance to the access point, and keeps the matching RSSI for that
 * distance. writeToExcel sorts the distances and writes distance/RSSI rows with jxl.
 */
package com.prirarix.indoormap.algorithm.autofinger;

import com.prirarix.indoormap.algorithm.Point;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class EstimateModel {
	private static final String AP_MAC = "00696c0b510a";
	private static final String AP_MAC_DOWN = "00696c0b510a";

	public static void main(String[] args) throws RowsExceededException,
			WriteException, IOException {
		//写入excel
		new EstimateModel().writeToExcel();

	}
	//查询指定apmac的xy坐标
	public Point getApInfoFromXml(String filePath) throws DocumentException{
		Point apPoint = null;
		SAXReader reader = new SAXReader();
		Document document = reader.read(new File(filePath));
		Element rootElm = document.getRootElement();
		Element itemsNode = rootElm.element("items");
		for (Iterator it = itemsNode.elementIterator(); it.hasNext();) {
			Element element = (Element) it.next();
			String ramac = element.attributeValue("radio1mac");
			// Only an item whose radio1mac equals AP_MAC exactly is used, and the first match ends
			// the search.
			if(ramac == null || !ramac.equals(AP_MAC)){
				continue;
			}
			String xcoord = element.attributeValue("xcord");
			String ycoord = element.attributeValue("ycord");
			Point pt = new Point(Double.valueOf(xcoord), Double.valueOf(ycoord));
			apPoint = pt;
			break;
		}
		// If no item matches, apPoint stays null and this call throws NullPointerException.
		return apPoint.ToScale(62.4, 24);
		
	}
	
	
	public HashMap<Double, Integer> xmlParse(String filePathString) throws DocumentException {
		String tempString = null;
		// 一次读入一行，直到读入null为文件结束
		BufferedReader Filereader = null;
		Point apPoint = getApInfoFromXml("config/fuzhou_xingwangruijie/apMacList2.xml");
		try {
			Filereader =  new BufferedReader(
					new FileReader(
							new File(filePathString)
							));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A missing log file is rethrown as DocumentException, so callers handle one checked
			// type.
			throw new DocumentException(e.getMessage(), e);
		}
		HashMap<Double,Integer> distanceToRssiMap = new HashMap<Double,Integer>();
		try {
			while ((tempString = Filereader.readLine()) != null) {
				Document doc = DocumentHelper.parseText(tempString);
				Element root = doc.getRootElement();
				String[] xy = root.elementText("coord").split(",");
   
				String X = xy[0];
				String Y = xy[1];
				Point pt = new Point(Double.valueOf(X), Double.valueOf(Y));
				//排除指定位置的指纹
				if(Double.valueOf(Y)>12.5) continue;
				double distance = pt.Distance(apPoint);
				// A fixed offset of 2 is added, so a horizontal distance of 3 becomes sqrt(13) ≈
				// 3.61, and this exact double becomes the map key.
				double distanceReal = Math.sqrt((4+distance*distance));
				

				String[] context = root.elementText("wifidata").split("#");
				
				// Starts at 1 because the text begins with '#', which leaves an empty first piece.
				for (int i = 1; i < context.length; i++) {
					String[] st2 = context[i].split(",");
					// A record with fewer than four fields is only printed; reading st2[1] or
					// st2[3] can then throw ArrayIndexOutOfBoundsException, which none of the
					// catches below handle.
					if (st2.length < 4) {
						System.out.println(st2);
					}
					// Compares characters 2 to 10 of the reading's second field with the same span
					// of AP_MAC, so the first two characters and the last one may differ.
					if(st2[1].substring(2,AP_MAC.length()-1).equals(AP_MAC.substring(2,AP_MAC.length()-1))){//模糊比较
						
						
						int rssi = Integer.valueOf(st2[3]);
						if(distanceToRssiMap.containsKey(distanceReal)){
							// A repeated distance is averaged with the stored value, so later
							// readings weigh more: -60, -70 and -80 give -65, then -145 / 2 = -72
							// under integer division.
							rssi = (rssi + distanceToRssiMap.get(distanceReal))/2;
						}
						distanceToRssiMap.put(distanceReal, rssi);
						// Only the first matching reading in a line is used.
						break;
					}
				}
			}

		} catch (NumberFormatException e) {

			// A parse or number error stops reading further lines, but the map built so far is
			// still returned.
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		} catch (DocumentException e) {

			e.printStackTrace();
		} finally {
			try {
				Filereader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return 	distanceToRssiMap;

	}

	public void writeToExcel() throws IOException, RowsExceededException,
			WriteException {
		try {
			HashMap<Double,Integer> distanceToRssiMap = xmlParse("finger_data/data_gw/prirarix20_f3(bak-alice-12-3).xml");
			WritableWorkbook book = Workbook.createWorkbook(new File(
					"finger_data/data_gw/测试.xls"));
			try {
			WritableSheet sheet = book.createSheet("第一页", 0);
			Label label = new Label(0, 0, "距离");
			Label label2 = new Label(1, 0, "rssi");
			sheet.addCell(label);
			sheet.addCell(label2);
			Set<Double> mapSet = distanceToRssiMap.keySet();
			ArrayList<Double> listDistance = new ArrayList<Double>();
			for (double d1 : mapSet) {
				listDistance.add(d1);
			}
			Collections.sort(listDistance);
			// Row 0 holds the headers, so sorted entry i-1 goes to row i.
			for (int i = 1; i < mapSet.size() + 1; i++) {
				jxl.write.Number dis = new jxl.write.Number(0, i, listDistance.get(i-1));
				sheet.addCell(dis);
				jxl.write.Number rssi = new jxl.write.Number(1, i, distanceToRssiMap
						.get(listDistance.get(i-1)));
				sheet.addCell(rssi);
			}
			book.write();
			} finally {
				// Closing in finally releases the workbook file even when adding a cell throws.
				book.close();
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}

	}
}
