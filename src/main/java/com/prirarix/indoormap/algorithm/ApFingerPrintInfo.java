/*
 * Accumulates signal-level samples for one access point. It keeps a dBm sum, a linear milliwatt
 * sum and a sample count, so either an arithmetic dBm mean or a power mean can be read back.
 * Equality and hashing depend only on apBssid, so instances for the same access point match in
 * sets and maps.
 */
package com.prirarix.indoormap.algorithm;

public class ApFingerPrintInfo {
   public long timestamp;
   public BSSID apBssid;
   public String  SSID;
   public int     mLevelSum;

   public int     count;
   /**
    * Keeps the level passed to the constructor; add never changes it.
    */
   private int Rssi;
   private double milliWalt;
   public ApFingerPrintInfo(String bssid)
   {
      apBssid = BSSID.getBSSID(bssid);
      mLevelSum = 0;
      milliWalt = 0;
      count = 0;

   }
   
   public ApFingerPrintInfo(String bssid, int level, String ssid)
   {
      Rssi = level;
      apBssid = BSSID.getBSSID(bssid);
      mLevelSum = level;
      milliWalt = this.getMilliWalt(level);
      count = 1;
      SSID = ssid;
   }

   public ApFingerPrintInfo(String bssid, int level)
   {
      Rssi = level;
      apBssid = BSSID.getBSSID(bssid);
      mLevelSum = level;
      milliWalt = this.getMilliWalt(level);
      count = 1;
      SSID = null;
   }

   public ApFingerPrintInfo(BSSID bs)
   {
      apBssid = bs;
      mLevelSum = 0;
      milliWalt = 0;
      count = 0;
   }
   
   public ApFingerPrintInfo(BSSID bs, int level, String ssid)
   {
      Rssi = level;
      apBssid = bs;
      mLevelSum = level;
      milliWalt = this.getMilliWalt(level);
      count = 1;
      SSID = ssid;
   }
   
   public ApFingerPrintInfo(String bssid, int level, String ssid, int frequency)
   {
      Rssi = level;
      apBssid = BSSID.getBSSID(bssid, frequency, level);
      mLevelSum = level;
      milliWalt = this.getMilliWalt(level);
      count = 1;
      SSID = ssid;
   }

   public void add(int level)
   {
      mLevelSum += level;
      milliWalt += this.getMilliWalt(level);
      count++;
   }
   
   /**
    * Adds power already in milliwatts and counts it but leaves mLevelSum unchanged, so the dBm
    * mean then divides a sum of fewer terms by the larger count.
    */
   public void add(double mw)
   {
      milliWalt += mw;
      count++;
   }

   /**
    * Averages in linear power. For -60 and -70 dBm: (1e-6 + 1e-7)/2 = 5.5e-7 mW, and 10*log10
    * gives -62.6, cast to -62, where getdbmAveageRssi gives -65. With count 0 the result is NaN,
    * which casts to 0.
    */
   public int getmWAveageRssi()
   {
      return (int)(10 * Math.log10(milliWalt / count));
   }
   
   /**
    * Integer division truncates toward zero; a count of 0 throws ArithmeticException.
    */
   public int getdbmAveageRssi()
   {

      return mLevelSum / count;
   }
   
   public int getRSSI()
   {
      return Rssi;
   }
   
   public double getRSSImV()
   {
      return milliWalt;
   }
   
   private double getMilliWalt(double dbm){
      return Math.pow( 10, dbm / 10 );
   }
   @Override
   public int hashCode() {

      final int prime = 31;
      int result = 1;
      result = prime * result + ((apBssid == null) ? 0 : apBssid.hashCode());
      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      if (getClass() != obj.getClass())
         return false;
      ApFingerPrintInfo other = (ApFingerPrintInfo) obj;
      if (apBssid == null) {
         if (other.apBssid != null)
            return false;
      } else if (!apBssid.equals(other.apBssid))
         return false;
      return true;
   }
    
   @Override
   public String toString() {
      return " [apBssid=" + apBssid + ", mLevelSum=" + mLevelSum +" ,rssi="
            + Rssi + ", count=" + count + ", ssid="
            + SSID + "]";
   }

   /**
    * Overwrites the sum and count but not the milliwatt total.
    */
   public void set(int rssi, int num)
   {
      count = num;
      mLevelSum = rssi;
   }

   public String getSSID()
   {
      return SSID;
   }

   public BSSID getBSSID()
   {
      return apBssid;
   }
   

}
