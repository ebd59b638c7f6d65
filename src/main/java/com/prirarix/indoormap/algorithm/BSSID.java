/*
 * Wraps a MAC-style address string on top of RadioMac, and only the factory methods can create
 * one. equals treats two BSSIDs as the same when they agree on all but the last character or on
 * all but the first two. It also compares against a plain RadioMac through that object's address
 * form.
 */
package com.prirarix.indoormap.algorithm;

public class BSSID extends RadioMac {

   private String BSSID;

   private BSSID(String ssid) {
      super(ssid);
      this.BSSID = ssid;
      this.frequency = 0;
   }
   
   private BSSID(String ssid, int frequency, int rssi) {
      super(ssid, frequency, rssi);
      this.BSSID = ssid;
      this.frequency = frequency;
      this.rssi = rssi;
   }

   public static BSSID getBSSID(String b) {
      if (b != null) {
         return new BSSID(b);
      }
      return null;
   }
   
   /**
    * b must be non-null. A string over 17 characters, the length of a colon-separated six-byte
    * address, returns null.
    */
   public static BSSID getBSSID(String b, int frequency, int rssi) {
	   if(b.length()>17)
		   return null;
	      return new BSSID(b, frequency, rssi);
   }

   @Override
   public int hashCode() {
      // Hashes only the characters from index 2 up to length-3, so a 17-character address ignores
      // its first two and last two characters. A string shorter than 4 characters throws
      // StringIndexOutOfBoundsException.
      String hash_bssid = BSSID.substring(2, this.BSSID.length() - 2);
      final int prime = 31;
      int result = 1;
      result = prime * result + ((hash_bssid == null) ? 0 : hash_bssid.hashCode());

      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      // Accepts only another BSSID or an object whose class is exactly RadioMac.
      if (obj.getClass() != getClass().getSuperclass() && getClass() != obj.getClass())
         return false;
      if (obj.getClass() == getClass()) {
         BSSID other = (BSSID) obj;
         if (BSSID == null) {
            if (other.BSSID != null)
               return false;
         } else if (!BSSID.regionMatches(0, other.BSSID, 0, BSSID.length() - 1)
                  && !BSSID.regionMatches(2, other.BSSID, 2, BSSID.length() - 2))
            return false;
      } else if (obj.getClass() == getClass().getSuperclass()) {
         RadioMac other = (RadioMac) obj;
         if (!isBSSIDEqualsRaidomac(other.RadioMac))
            return false;
      } else
         return false;
      return true;
   }

   // 查看BSSID与RadioMac是否一致
   public boolean isBSSIDEqualsRaidomac(String equalsMacStyle) {
      // A null BSSID matches only null. Otherwise equalsMacStyle must be non-null and must equal
      // one of the two converted forms.
      if (BSSID == null) {
         if (equalsMacStyle == null)
            return true;
         else
            return false;
      } else if (equalsMacStyle.equals(ATHproject(BSSID)) || equalsMacStyle.equals(BCMproject(BSSID)))
         return true;
      else
         return false;
   }

   @Override
   public String toString() {
      return " [BSSID=" + BSSID + super.toString() + "]";
   }

   public String getBSSID() {
      return BSSID;
   }

   public void setBSSID(String bSSID) {
      this.BSSID = bSSID;
   }

   public int getFrequency() {
      return frequency;
   }

   public void setFrequency(int frequency) {
      this.frequency = frequency;
   }

   public int getRssi() {
      return rssi;
   }

   public void setRssi(int rssi) {
      this.rssi = rssi;
   }

}
