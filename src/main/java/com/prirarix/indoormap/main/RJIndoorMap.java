/*
 * Keeps one shared instance that loads settings from a Properties object into the static Constants
 * fields, and creates the fingerprint reader and the preprocessing object once those settings are
 * in place. Each locating overload builds a new LocationAlgorithm for the given map, stores it in
 * a field, and returns that algorithm's match result for the caller's scan and Grid. A map can
 * also be chosen by name through reflection. The static JDBC helpers pass connections, statements
 * and result sets through to MySQLTool.
 */
package com.prirarix.indoormap.main;

import com.prirarix.indoormap.algorithm.AlgPreProcessData;
import com.prirarix.indoormap.algorithm.LocationAlgorithm;
import com.prirarix.indoormap.algorithm.ReadFile;
import com.prirarix.indoormap.building.MapInfo;
import com.prirarix.indoormap.common.Constants;
import com.prirarix.indoormap.stuff.Grid;
import com.prirarix.indoormap.stuff.PointScale;
import com.prirarix.indoormap.stuff.uploadWifiData;
import com.prirarix.indoormap.tools.MySQLTool;
import com.prirarix.indoormap.tools.PropertyTools;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

public class RJIndoorMap {
	private static final Logger logger = Logger.getLogger(com.prirarix.indoormap.main.RJIndoorMap.class);
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static RJIndoorMap Instance = new RJIndoorMap();
    private Grid Loc;
    private AlgPreProcessData PreCalcu;
    private MapInfo MapInfo;
    private LocationAlgorithm LocAlgorithm;
    /**
     * Weight given to the inertial position in complementaryFilter; the wifi position gets the
     * rest, 1 - 0.83 = 0.17.
     */
    private float alpha = 0.83f;
    private ReadFile fpReader;
    private Connection con;
    private Statement statement;
    
    public static RJIndoorMap getInstance() {
        return Instance;


    }
    /**
     * Returns the configuration from PropertyTools without storing it or applying it to Constants.
     */
    public  Properties init(){
		return PropertyTools.getConfigs();
    };  
    
    /**
     * getFgrPrintDBConf must succeed before fpReader and PreCalcu are built. Any exception, such
     * as a non-numeric key, is printed and swallowed, so on a first failed call both fields stay
     * null.
     */
    public void init(Properties props){
		try {
		    Properties prop = PropertyTools.getConfigs();
			if (!getFgrPrintDBConf(props)) {
				throw new java.lang.Exception("Cannot find fingerprint DB conf");
			}
			fpReader = new ReadFile("finger_data/finger_location/");
			this.PreCalcu = new AlgPreProcessData();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    /**
     * Writes into static Constants fields that the whole program reads. Integer.parseInt throws
     * NumberFormatException when a key is missing or not numeric, and Boolean.parseBoolean gives
     * false for a missing key; if it returns at all, it returns true.
     */
    private boolean getFgrPrintDBConf(Properties props) {
		if (props == null) throw new IllegalArgumentException("null props not allowed");
        
        Constants.SmoothLenth = props.getProperty("UpPingerSmoothLenth");
        Constants.isUseDIFFtoEuclidean = Boolean.parseBoolean(props.getProperty("isUseDIFFtoEuclidean"));
        Constants.NetSideAlgoType = Integer.parseInt(props.getProperty("NetSideAlgoType"));
        Constants.UserSideAlgoType = Integer.parseInt(props.getProperty("UserSideAlgoType"));
        Constants.RssiThreshold_Loc = Integer.parseInt(props.getProperty("LocRssiThreshold"));
        Constants.RssiThreshold_Sample = Integer.parseInt(props.getProperty("RssiThreshold"));
        Constants.AlgAPCount = Integer.parseInt(props.getProperty("AlgAPCount"));
        return true;
	}
    public void destroy(){
        
    }
    
    /**
     * Matches by BSSID through isBssidMatch_gl. The result is true only when that match succeeds,
     * and any exception gives false. Each call overwrites the shared LocAlgorithm field.
     */
    public boolean locating(List<uploadWifiData> wifiResult,PointScale poi,
    		Grid yourloc,MapInfo mapName,Integer floor){
        boolean ret = false;

        try {
            Grid oldloc = new Grid();
            this.LocAlgorithm = new LocationAlgorithm(mapName);
            if (this.LocAlgorithm.isBssidMatch_gl(wifiResult, yourloc)){
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }

    /**
     * Matches the scan by radio MAC with no earlier position.
     */
    public boolean locating(List<uploadWifiData> wifiResult,Grid yourloc,MapInfo mapName) {
    	boolean ret = false;

        try {
        	this.LocAlgorithm = new LocationAlgorithm(mapName);
            	if (this.LocAlgorithm.isRadioMacMatch(wifiResult,yourloc)){
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }
    
    
    /**
     * Also passes the previous location and its time to the algorithm, so the match can take the
     * last fix into account.
     */
    public boolean locating(List<uploadWifiData> wifiResult,long lasttime,Grid lastloc,MapInfo mapName,Grid yourloc){
        boolean ret = false;

        try {
            this.LocAlgorithm = new LocationAlgorithm(mapName);
            	if (this.LocAlgorithm.isRadioMacMatch(wifiResult,lastloc,lasttime,yourloc)){
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }

    // Blends the inertial position with the wifi position; -1 marks a missing inertial value
    private void complementaryFilter(PointScale inertia, Grid wifiLoc,Grid loc) {
        // Only scaleX is checked for the -1 marker, and y follows the same branch. Example:
        // inertia x 10 and wifi x 20 give 0.83*10 + 0.17*20 = 11.7.
        if(inertia.scaleX !=-1)
        {
            loc.x = this.alpha*inertia.scaleX +(1-this.alpha)*wifiLoc.x;
            loc.y = this.alpha*inertia.scaleY +(1-this.alpha)*wifiLoc.y;
        }
        else
        {
            loc.x = wifiLoc.x;
            loc.y = wifiLoc.y;
        }
    }

    public Grid getLocation()
    {
        return  this.Loc;
    }
    public MapInfo getMapInfo() {
        return MapInfo;
    }
    
    public static void main(String[] args) {
        Instance = RJIndoorMap.getInstance();

    }
    
    /**
     * Reads the static field named "MI_" plus mapName from BuildingStigma, so "A" looks up MI_A.
     * If the class or field is missing, the error is printed and the previous MapInfo is kept.
     */
    public void setMapInfo(String mapName) {
        try {
            Class<?> demo = Class.forName("com.prirarix.indoormap.common.BuildingStigma");
            Field field = demo.getDeclaredField("MI_"+mapName);
            MapInfo map =null;
            // A null instance is accepted here because Field.get ignores the instance for a static
            // field.
            this.MapInfo = (MapInfo) field.get(map);
        } catch (Exception e) {
            e.printStackTrace();
        } 
        if (this.MapInfo != null) System.out.println("-----mapname chang="+this.MapInfo.mapName);
    }
    
    
    private void RegisterJDBCDriver(){
    	MySQLTool.RegisterJDBCDriver();
    }
    private void unregisterJDBCDriver(){
    	MySQLTool.unregisterJDBCDriver();
    }
    public static Connection getConnection(){
    	return MySQLTool.getConnection();
    }
    public static Statement getStatment(Connection con) throws SQLException{
    	return MySQLTool.getStatement(con);
    }
    /**
     * Runs the SQL text exactly as given; the caller must close the returned ResultSet and the
     * statement.
     */
    public static ResultSet SQLquery(String sql,Statement stmt) throws SQLException{
    	return stmt.executeQuery(sql);
    }
    public static void closeResultSet(ResultSet rs)throws SQLException{
    	MySQLTool.closeResultSet(rs); 
    }
    public static void closeStatement(Statement stmt) throws SQLException{
    	MySQLTool.closeStatement(stmt);
    }
    public static void closeConnection(Connection con2) throws SQLException{
    	MySQLTool.closeConnection();
    }
    public AlgPreProcessData getPreCalcu(){
        return this.PreCalcu;
    }
    
}
