/*
 * Pairs client and server fingerprint XML files of one building and floor from a fixed processing
 * directory and merges each pair into one output file. processing2SideFP selects the files, pairs
 * names that agree on their first four '_' fields and orders each pair client first. combineCS
 * then gives server points the coordinates of client points with the same id, and writeXml writes
 * the merged points. Output names keep fields 0, 1, 2 and 4 of the client name, with field 3
 * replaced by the timestamp given to the constructor.
 */
package com.prirarix.indoormap.algorithm.fingerprint;

import com.prirarix.indoormap.algorithm.Point;
import com.prirarix.indoormap.algorithm.XmlParse;
import com.prirarix.location.LS.sf.app.FingerXml;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

class TwoSidesFP {
    private static final String PROCESSPATH = "finger_data/finger_processing/";

    private String buildingname;
    private String floorname;
    private String timestamp;

    public TwoSidesFP(String buildingname, String floorname, String timestamp) {
        this.buildingname = buildingname;
        this.floorname = floorname;
        this.timestamp = timestamp;
    }

    public boolean processing2SideFP() {
        String flagStr = null;
        FilenameFilter ff = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                // Only names with exactly six '_' fields whose first two equal the building and
                // floor pass; the file check resolves the name against PROCESSPATH rather than the
                // dir argument.
                return new File(PROCESSPATH + name).isFile() && // file
                        name.split("_").length == 6 && // name right
                        name.split("_")[0].equals(buildingname) && // BD match
                        name.split("_")[1].equals(floorname);
            }
        };
        File inputFile = new File(PROCESSPATH);
        String[] fpFilesStr = inputFile.list(ff);// server and client
        List<String[]> filePairList = new ArrayList<String[]>();

        List<String> fplist = new ArrayList<String>();
        int i;
        for (i = 0; i < fpFilesStr.length; i++) {
            fplist.add(fpFilesStr[i]);
        }
        // 将同一采集的 server 与 client 文件配对
        i = 0;
        // Each round takes the first remaining name, removes it and scans the rest for one
        // matching its first four fields; setting i to -1 makes the next scan start at 0 after the
        // increment. An unmatched name is dropped: of an A client file, an A server file and a B
        // client file, the A files pair and the B file is discarded.
        while (fplist.size() > 0) {
            if (flagStr == null) {
                flagStr = fplist.get(i);
                fplist.remove(i);
                i = -1;
            } else if (i >= fplist.size()) {
                // 没有配对文件，丢弃
                flagStr = null;
                i = -1;
            } else {
                String[] flagSplit = flagStr.split("_");
                String[] fplists = fplist.get(i).split("_");
                if (flagSplit[0].equals(fplists[0])
                        && flagSplit[1].equals(fplists[1])
                        && flagSplit[2].equals(fplists[2])
                        && flagSplit[3].equals(fplists[3])) {

                    filePairList.add(new String[] { flagStr, fplist.get(i) });
                    fplist.remove(i);
                    i = -1;
                    flagStr = null;
                }
            }
            i++;
        }

        String clientFile = "", serverFile = "";
        for (i = 0; i < filePairList.size(); i++) {
            // A pair whose first name has client.xml as its sixth field keeps its order; any other
            // pair is swapped, so its second name is treated as the client.
            if (filePairList.get(i)[0].split("_")[5].equals("client.xml")) {
                clientFile = filePairList.get(i)[0];
                serverFile = filePairList.get(i)[1];
            } else {
                clientFile = filePairList.get(i)[1];
                serverFile = filePairList.get(i)[0];
            }
            String[] temp = clientFile.split("_");
            // process
            writeXml(combineCS(clientFile, serverFile), PROCESSPATH + temp[0]
                    + "_" + temp[1] + "_" + temp[2] + "_" + timestamp + "_"
                    + temp[4] + ".xml");
        }
        return true;
    }

    public boolean writeXml(XmlParse xml, String path) {
        FingerXml xmlWritor = new FingerXml(path);

        for (int i = 0; i < xml.ptList.size(); i++) {
            int id = xml.pdList.get(i);
            float x = (float) xml.ptList.get(i).getX();
            float y = (float) xml.ptList.get(i).getY();
            long timestamp = xml.tpList.get(i);
            String wifidata = xml.wifiDataStr.get(i);
            // Points with x at or below zero are skipped; the lists are read in parallel by index.
            if (x - 0.0 > 0) {
                xmlWritor.addFinger(id, x, y, timestamp, wifidata);
            }
        }
        return true;
    }

    private XmlParse combineCS(String client, String server) {
        XmlParse clientXml = new XmlParse(PROCESSPATH + client);
        XmlParse serverXml = new XmlParse(PROCESSPATH + server);
        int clientPid;
        for (int i = 0; i < clientXml.ptList.size(); i++) {
            Point p = clientXml.ptList.get(i);
            clientPid = clientXml.pdList.get(i);
            // The matched server point takes the client's coordinates. Each client point searches
            // the whole server list, so an absent id or another order does not stop later matches.
            for (int j = 0; j < serverXml.ptList.size(); j++) {
                if (serverXml.pdList.get(j) == clientPid) {
                    serverXml.ptList.set(j, p);
                    break;
                }
            }
        }
        // Server points whose id no client point has keep their own coordinates, and with repeated
        // server ids only the first one is updated.
        return serverXml;
    }
}
