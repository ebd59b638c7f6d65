-- Tables of com.prirarix.indoormap on MySQL/MariaDB (database Constants.SERVER_NAME, default TEST).
-- Raw reports written by MySQLTool.main (one column per WifiOrigFpData field).
CREATE TABLE IF NOT EXISTS `WifiOrigData` (
  `MeasurementID` int DEFAULT NULL,
  `WifiScanTimestamp` bigint DEFAULT NULL,
  `x` float DEFAULT NULL,
  `y` float DEFAULT NULL,
  `z` int DEFAULT NULL,
  `buildingName` varchar(64) DEFAULT NULL,
  `SSID` varchar(64) DEFAULT NULL,
  `BSSID` varchar(20) DEFAULT NULL,
  `SignalStrength` int DEFAULT NULL
) DEFAULT CHARSET=utf8;
-- Smoothed fingerprint grid written by GridSmoothing.fillSmoothedData2DB / MySQLTool.insert:
-- one table per building, named MapInfo.getBuildingName() (here the sample building demo).
CREATE TABLE IF NOT EXISTS `demo` (
  `x` float DEFAULT NULL, `y` float DEFAULT NULL, `z` float DEFAULT NULL,
  `ap_bssid1` varchar(20) DEFAULT NULL, `ap_rssi1` double DEFAULT NULL, `count1` int DEFAULT NULL,
  `ap_bssid2` varchar(20) DEFAULT NULL, `ap_rssi2` double DEFAULT NULL, `count2` int DEFAULT NULL,
  `ap_bssid3` varchar(20) DEFAULT NULL, `ap_rssi3` double DEFAULT NULL, `count3` int DEFAULT NULL,
  `ap_bssid4` varchar(20) DEFAULT NULL, `ap_rssi4` double DEFAULT NULL, `count4` int DEFAULT NULL,
  `ap_bssid5` varchar(20) DEFAULT NULL, `ap_rssi5` double DEFAULT NULL, `count5` int DEFAULT NULL,
  `ap_bssid6` varchar(20) DEFAULT NULL, `ap_rssi6` double DEFAULT NULL, `count6` int DEFAULT NULL,
  `ap_bssid7` varchar(20) DEFAULT NULL, `ap_rssi7` double DEFAULT NULL, `count7` int DEFAULT NULL,
  `ap_bssid8` varchar(20) DEFAULT NULL, `ap_rssi8` double DEFAULT NULL, `count8` int DEFAULT NULL,
  `ap_bssid9` varchar(20) DEFAULT NULL, `ap_rssi9` double DEFAULT NULL, `count9` int DEFAULT NULL,
  `ap_bssid10` varchar(20) DEFAULT NULL, `ap_rssi10` double DEFAULT NULL, `count10` int DEFAULT NULL,
  `ap_bssid11` varchar(20) DEFAULT NULL, `ap_rssi11` double DEFAULT NULL, `count11` int DEFAULT NULL,
  `ap_bssid12` varchar(20) DEFAULT NULL, `ap_rssi12` double DEFAULT NULL, `count12` int DEFAULT NULL,
  `ap_bssid13` varchar(20) DEFAULT NULL, `ap_rssi13` double DEFAULT NULL, `count13` int DEFAULT NULL,
  `ap_bssid14` varchar(20) DEFAULT NULL, `ap_rssi14` double DEFAULT NULL, `count14` int DEFAULT NULL,
  `ap_bssid15` varchar(20) DEFAULT NULL, `ap_rssi15` double DEFAULT NULL, `count15` int DEFAULT NULL,
  `ap_bssid16` varchar(20) DEFAULT NULL, `ap_rssi16` double DEFAULT NULL, `count16` int DEFAULT NULL,
  `ap_bssid17` varchar(20) DEFAULT NULL, `ap_rssi17` double DEFAULT NULL, `count17` int DEFAULT NULL,
  `ap_bssid18` varchar(20) DEFAULT NULL, `ap_rssi18` double DEFAULT NULL, `count18` int DEFAULT NULL,
  `ap_bssid19` varchar(20) DEFAULT NULL, `ap_rssi19` double DEFAULT NULL, `count19` int DEFAULT NULL,
  `ap_bssid20` varchar(20) DEFAULT NULL, `ap_rssi20` double DEFAULT NULL, `count20` int DEFAULT NULL
) DEFAULT CHARSET=utf8;
