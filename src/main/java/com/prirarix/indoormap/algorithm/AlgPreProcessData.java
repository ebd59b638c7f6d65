/*
 * Maps RSSI readings to weights through a table of rssi-weight rows on a 0.5 grid from -100 to
 * -30. The table is loaded at construction from a classpath resource next to the class and can be
 * extended from a file. getWeightedRssi snaps a reading to the grid and looks it up, and
 * getWeightsSum adds the weights of a set of readings. Once any row is out of range, the shared
 * _weightedRssiValuesValid flag turns both off: lookups return the raw reading and sums return 1.
 */
package com.prirarix.indoormap.algorithm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.StringTokenizer;

public class AlgPreProcessData {

   private HashMap<Float, Float>        _weightedRssiMap = new HashMap<Float, Float>();
   /**
    * Starts true and is only ever set to false, by an out-of-range row; nothing resets it.
    */
   private boolean           _weightedRssiValuesValid = true;

   public AlgPreProcessData()
   {
      this.readWeightedRssiMap();
   }

   /**
    * 若文件读取失败，则使用该函数初始化_weightedRssiMap
    */
   private void initWeightedRssiMap() {
	// The fallback table has 141 keys from -100 to -30 in steps of 0.5, each weighted 1. Because
	// 0.5 is exact in float, the keys fall on the grid used by getWeightedRssi.
	float lowLimit=-100;
	float upperLimit=-30;
	float step=(float)0.5;
	for (float i=lowLimit;i<=upperLimit;i+=step)
		_weightedRssiMap.put(i, 1.0f);
   }

   private void readWeightedRssiMap() {
      InputStream fis;
      BufferedReader bufReader = null;
      try {
         fis = AlgPreProcessData.class.getResourceAsStream("RSSI_Weight_LUT.txt");
         bufReader = new BufferedReader(new InputStreamReader(fis, "utf-8"));
         String line = null;
         // skip first line -> header line
         bufReader.readLine();
         while ((line = bufReader.readLine()) != null) {
            StringTokenizer stLine = new StringTokenizer(line, " ");
            float rssi = Float.parseFloat(stLine.nextToken().trim());
            float weight = Float.parseFloat(stLine.nextToken().trim());

            if (rssi < -100 || rssi > -30 || weight < 0 || weight > 1) {
               _weightedRssiValuesValid = false;
               // Rows read before the bad one stay in the map, but they go unused now that the
               // flag is false.
               break;
            }

            _weightedRssiMap.put(rssi, weight);
         }
      } catch (Exception e) {
         e.printStackTrace();
         initWeightedRssiMap();
      }
      finally {
         if (bufReader != null) {
            try {
               bufReader.close();
            }
            catch (IOException e) {
            }
         }
      }

   }

   /**
    * 从指定文件读入rssi的权值表。
    * @param filelName
    *            要读取的文件名。
    */
   public void readWeightedRssiMap(String filelName) {
      // Adds to the current map without clearing it. Rows are "rssi weight", separated by spaces,
      // after one header line. An IOException is only printed and leaves earlier entries in place.
      File file = new File(filelName);
      BufferedReader reader = null;
      try {

         reader = new BufferedReader(new FileReader(file));
         String tempString = null;
         reader.readLine();
         while ((tempString = reader.readLine()) != null) {

            StringTokenizer stLine = new StringTokenizer(tempString, " ");
            float rssi = Float.parseFloat(stLine.nextToken().trim());
            float weight = Float.parseFloat(stLine.nextToken().trim());

            if (rssi < -100 || rssi > -30 || weight < 0 || weight > 1) {
               _weightedRssiValuesValid = false;
               break;
            }

            _weightedRssiMap.put(rssi, weight);
         }

         reader.close();
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         if (reader != null) {
            try {
               reader.close();
            } catch (IOException e1) {
            }
         }
      }
   }

   /**
    * A reading missing from the table comes back as its raw, negative value and is dropped by the
    * >= 0 test. An empty array sums to 0 while the table is valid.
    */
   public float getWeightsSum(Float[] averageCellSignal) {
      float weightsSum = 1;

      if (_weightedRssiValuesValid) {
         weightsSum = 0;
         for (int index = 0; index < averageCellSignal.length; index++) {
            float actualRssi = averageCellSignal[index];
            float weightedRssi = getWeightedRssi(actualRssi);

            if (weightedRssi >= 0) {
               weightsSum += weightedRssi;
            }
         }
      }
      return weightsSum;
   }

   /**
    * Same as the Float version, except that each Integer is converted to float first.
    */
   public float getWeightsSum(Integer[] averageCellSignal) {
      float weightsSum = 1;

      if (_weightedRssiValuesValid) {
         weightsSum = 0;
         for (int index = 0; index < averageCellSignal.length; index++) {
            float actualRssi = averageCellSignal[index].intValue();
            float weightedRssi = getWeightedRssi(actualRssi);

            if (weightedRssi >= 0) {
               weightsSum += weightedRssi;
            }
         }
      }
      return weightsSum;
   }

/**
 * 获取actual_rssi的权值。
 * 权值表每行第一列为actual_rssi的值，第二列为相应的权值，两者用空格隔开，具体格式参照RSSI_Weight_LUT.txt。
 * @param actualRssi
 * @return(权值)如果该列表不可用或找不到对应项，则返回actualRssi；否则返回actualRssi按0.5精度取整后所对应的权值。
 */
public float getWeightedRssi(float actualRssi) {
      float weightedRssi = actualRssi;

      if (_weightedRssiValuesValid) {
         // Averaging two roundings snaps to the 0.5 grid: -67.3 gives (-67 + -68)/2 = -67.5, while
         // -66.9 gives (-67 + -67)/2 = -67.
         float rssi = (Math.round(actualRssi) + Math.round(actualRssi - 0.5f)) / 2.0f;
         Float value = _weightedRssiMap.get(rssi);
         if (value != null) {
            weightedRssi = value;
         }
      }
      return weightedRssi;
   }

   /**
    * Returns the live map, so callers' changes affect later lookups.
    */
   public HashMap<Float, Float> get_weightedRssiMap() {
      return _weightedRssiMap;
   }

}
