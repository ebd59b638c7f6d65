/*
 * Holds one scan entry (SSID, BSSID, channel and RSSI) with getters and setters that do no
 * checking, so any field may be null.
 */
package com.prirarix.indoormap.algorithm;

public class BssidChannelRssi
{
   private String  ssid;
   private String  bssid;
   private Integer channel;
   private Integer rssi;
   
   public BssidChannelRssi()
   {
   }
   
   public BssidChannelRssi(String ssid,String bssid,Integer channel,Integer rssi){
      this.ssid=ssid;
      this.bssid=bssid;
      this.channel=channel;
      this.rssi=rssi;
   }

   public String getSsid()
   {
      return ssid;
   }

   public String getBssid()
   {
      return bssid;
   }

   public Integer getChannel()
   {
      return channel;
   }

   public Integer getRssi()
   {
      return rssi;
   }
   
   /**
    * Joins the four fields with tabs in declaration order; unset fields print as null.
    */
   public String toString(){
      String st=ssid+"\t"+bssid+"\t"+channel+"\t"+rssi;
      return st;
   }

   public void setSsid(String ssid)
   {
      this.ssid = ssid;
   }

   public void setBssid(String bssid)
   {
      this.bssid = bssid;
   }

   public void setChannel(Integer channelnum)
   {
      this.channel = channelnum;
   }

   public void setRssi(Integer rssi)
   {
      this.rssi = rssi;
   }
   
   
}
