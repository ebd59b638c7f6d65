/*
 * Parses a file in which every line is a complete XML document for one measurement, and fills the
 * public lists and map in parallel. Each line supplies an id, an x,y coordinate and a wifidata
 * element. The wifidata timestamp attribute and its '#'-separated records feed both an
 * ApFingerPrintInfo list and a BssidChannelRssi list. Any caught exception ends parsing of the
 * whole file and keeps the lines read so far.
 */
package com.prirarix.indoormap.algorithm;

import com.prirarix.indoormap.stuff.Grid;
import com.prirarix.indoormap.stuff.PointScale;
import com.prirarix.indoormap.stuff.WifiLocData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class XmlParse {
    public List<Point> ptList = new ArrayList<Point>();
    public List<Integer> pdList = new ArrayList<Integer>();
    public List<Long> tpList = new ArrayList<Long>();
    public List<FingerData> fdList = new ArrayList<FingerData>();
    public List<Object> wifiData = new ArrayList<Object>();
    public List<WifiLocData> wifilocdata = new ArrayList<WifiLocData>();
    public HashMap<Grid,List<BssidChannelRssi>> FingerMap = new HashMap<Grid,List<BssidChannelRssi>>();
    
    
    
    public List<String> wifiDataStr = new ArrayList<String>();

    public XmlParse(String filePathString) {

        BufferedReader Filereader = null;
        try {
            // When the file is missing, only the stack trace is printed and the reader stays null.
            // The loop then throws NullPointerException, which the handler below catches, so every
            // list stays empty.
            Filereader = new BufferedReader(new FileReader(new File(filePathString)));
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        SAXReader saxReader = new SAXReader();
        try {
            // reject DOCTYPE declarations so no external entities get resolved
            saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (SAXException e) {
            e.printStackTrace();
        }
        String tempString = null;

        try {
            while ((tempString = Filereader.readLine()) != null) {
                List<Object> fingerList = new ArrayList<>();
                // The same reader parses each line separately, so a document that spans several
                // lines fails and stops reading at that line.
                Document doc = saxReader.read(new StringReader(tempString));
                Element root = doc.getRootElement();

                // pid takes priority and MeasurementID is the fallback. If both are absent,
                // Integer.valueOf receives null and throws NumberFormatException.
                String pidString = root.elementText("pid");
                Integer pid;
                if (pidString != null) {
                    pid = Integer.valueOf(pidString);
                }
                else {
                    pid = Integer.valueOf(root.elementText("MeasurementID"));
                }
                // pdList is appended before the coordinate and wifidata are parsed. A line that
                // fails later therefore leaves pdList one entry longer than the other lists.
                pdList.add(pid);

                String xy[] = root.elementText("coord").split(",");
                String X = xy[0];
                String Y = xy[1];
                // The same coordinate is kept as a float PointScale for WifiLocData and as a
                // double Point for the other outputs.
                PointScale ps = new PointScale(Float.valueOf(X), Float.valueOf(Y));
                Point pt = new Point(Double.valueOf(X), Double.valueOf(Y));
                Point coordPoint = pt;
                ptList.add(pt);

                List<ApFingerPrintInfo> wifidata = new ArrayList<ApFingerPrintInfo>();
                List<BssidChannelRssi> bcrList = new ArrayList<BssidChannelRssi>();
                String[] context = root.elementText("wifidata").split("#");
                String wifiStr = root.elementText("wifidata");
                wifiDataStr.add(wifiStr);
                
                long timestamp = Long.valueOf(root.element("wifidata").attributeValue("timestamp"));
                tpList.add(Long.valueOf(timestamp));

                // Index 0 of the '#' split is skipped. For example, head#a,b,1,-60#c,d yields one
                // record from a,b,1,-60. The part c,d has fewer than four fields and is dropped,
                // and any field past the fourth is ignored.
                for (int i = 1; i < context.length; i++) {
                    String st2[] = context[i].split(",");
                    if (st2.length >= 4) {
                        // Both objects receive the same four fields, in different orders.
                        wifidata.add(new ApFingerPrintInfo(st2[1], Integer.valueOf(st2[3]), st2[0], Integer.valueOf(st2[2])));
                        BssidChannelRssi bcrSt = new BssidChannelRssi(st2[0], st2[1], Integer.valueOf(st2[2]), Integer.valueOf(st2[3]));
                        bcrList.add(bcrSt);
                    }
                }
                
                fingerList.addAll(bcrList);
                wifilocdata.add(new WifiLocData(pid, ps, wifidata, timestamp));
                FingerData fg_data = new FingerData(pid, coordPoint, timestamp, fingerList);
                wifiData.add(fingerList);
                fdList.add(fg_data);
                // The coordinate becomes a Grid at level 0. A later line with an equal Grid key
                // replaces the earlier list in this HashMap.
                FingerMap.put(new Grid((float)pt.getX(),(float)pt.getY(),0),bcrList);
            }

        }
        catch (NumberFormatException e) {
            System.out.println("NumberFormatException file: " + filePathString + " data:" + tempString);
            e.printStackTrace();
        }
        catch (IOException e) {
            System.out.println("IOException file: " + filePathString + " data:" + tempString);
            e.printStackTrace();
        }
        catch (DocumentException e) {
            System.out.println("DocumentException file: " + filePathString + " data:" + tempString);
            e.printStackTrace();
        }
        catch (NullPointerException | IndexOutOfBoundsException e) {
            // A missing reader, or a line without coord or wifidata or with a one-part coord.
            System.out.println("Malformed line file: " + filePathString + " data:" + tempString);
            e.printStackTrace();
        }
        finally {
            if (Filereader != null) {
                try {
                    Filereader.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
