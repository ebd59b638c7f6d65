/*
 * Wraps JDBC access to one MySQL database around a single static Connection that getConnection
 * opens lazily and reopens when it is closed or fails a validity check. Every helper draws from
 * that shared connection and closes only its own statements and result sets, leaving the
 * connection to closeConnection. main calls RegisterJDBCDriver before its first getConnection.
 * Writes take three forms: writeDB runs a CREATE TABLE template and raw INSERT value strings,
 * writeVOList2DB reflects an object's fields into a parameterized INSERT, and insert builds one
 * fingerprint row per grid cell.
 */
package com.prirarix.indoormap.tools;

import com.prirarix.indoormap.algorithm.ApFingerPrintInfo;
import com.prirarix.indoormap.common.Constants;
import com.prirarix.indoormap.stuff.Grid;
import com.prirarix.indoormap.stuff.WifiOrigFpData;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class MySQLTool {
	
	public static final String COMMA = ",";
	public static final String SPACE = " ";
	
	/**
	 * Shared by every method here; once it is closed, all callers are affected until getConnection
	 * reopens it.
	 */
	static Connection con = null;
	
	/**
	 * Table template whose ?? marker is replaced by the table name; it defines _id, sampledate, x,
	 * y, z and twenty ap_bssid/ap_rssi column pairs.
	 */
	public static String creatTable = "CREATE TABLE IF NOT EXISTS `??` ( `_id` int(11) NOT NULL AUTO_INCREMENT,"
			+ "`sampledate` date DEFAULT NULL,`x` float DEFAULT NULL,`y` float DEFAULT NULL,`z` float DEFAULT NULL,"
			+ "`ap_bssid1` varchar(20) DEFAULT NULL,`ap_rssi1` double DEFAULT NULL,`ap_bssid2` varchar(20) DEFAULT NULL,"
			+ "`ap_rssi2` double DEFAULT NULL,`ap_bssid3` varchar(20) DEFAULT NULL,`ap_rssi3` double DEFAULT NULL,"
			+ "`ap_bssid4` varchar(20) DEFAULT NULL,`ap_rssi4` double DEFAULT NULL,"
			+ "`ap_bssid5` varchar(20) DEFAULT NULL,`ap_rssi5` double DEFAULT NULL,"
			+ "`ap_bssid6` varchar(20) DEFAULT NULL,`ap_rssi6` double DEFAULT NULL,"
			+ "`ap_bssid7` varchar(20) DEFAULT NULL,`ap_rssi7` double DEFAULT NULL,"
			+ "`ap_bssid8` varchar(20) DEFAULT NULL,`ap_rssi8` double DEFAULT NULL,"
			+ "`ap_bssid9` varchar(20) DEFAULT NULL,`ap_rssi9` double DEFAULT NULL,"
			+ "`ap_bssid10` varchar(20) DEFAULT NULL,`ap_rssi10` double DEFAULT NULL,"
			+ "`ap_bssid11` varchar(20) DEFAULT NULL,`ap_rssi11` double DEFAULT NULL,"
			+ "`ap_bssid12` varchar(20) DEFAULT NULL,`ap_rssi12` double DEFAULT NULL,"
			+ "`ap_bssid13` varchar(20) DEFAULT NULL,`ap_rssi13` double DEFAULT NULL,"
			+ "`ap_bssid14` varchar(20) DEFAULT NULL,`ap_rssi14` double DEFAULT NULL,"
			+ "`ap_bssid15` varchar(20) DEFAULT NULL,`ap_rssi15` double DEFAULT NULL,"
			+ "`ap_bssid16` varchar(20) DEFAULT NULL,`ap_rssi16` double DEFAULT NULL,"
			+ "`ap_bssid17` varchar(20) DEFAULT NULL,`ap_rssi17` double DEFAULT NULL,"
			+ "`ap_bssid18` varchar(20) DEFAULT NULL,`ap_rssi18` double DEFAULT NULL,"
			+ "`ap_bssid19` varchar(20) DEFAULT NULL,`ap_rssi19` double DEFAULT NULL,"
			+ "`ap_bssid20` varchar(20) DEFAULT NULL,`ap_rssi20` double DEFAULT NULL,"
			+ "PRIMARY KEY (`_id`)) ENGINE=InnoDB AUTO_INCREMENT=1241 DEFAULT CHARSET=utf8"; 
	
	
	/**
	 * Loads the driver class so it registers with DriverManager; a missing class is only printed.
	 */
	public static void RegisterJDBCDriver() {
		 try {
			 Class.forName("com.mysql.jdbc.Driver");
		 } catch (ClassNotFoundException e) {
             e.printStackTrace();
         } 
	}
	
	public static void unregisterJDBCDriver(){
		try {
			DriverManager.deregisterDriver(DriverManager.getDriver("jdbc:mysql://"+Constants.ALIYUN_IP+":"+Constants.PORT+"/"+Constants.SERVER_NAME));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public static Connection getConnection() {
    	try {
    		// Reopens when there is no connection, when it is closed, or when isValid finds it
    		// dead within 2 seconds; if opening fails, the old or null value is still returned.
    		if(con==null||con.isClosed()){
    			con =DriverManager.getConnection("jdbc:mysql://"+Constants.ALIYUN_IP+":"+Constants.PORT+"/"+Constants.SERVER_NAME, 
    					Constants.USER_NAME, Constants.USER_KEY);
    		}else if(!con.isValid(2)){
    			con =DriverManager.getConnection("jdbc:mysql://"+Constants.ALIYUN_IP+":"+Constants.PORT+"/"+Constants.SERVER_NAME, 
    					Constants.USER_NAME, Constants.USER_KEY);
    		}
		} catch (SQLException e) {
			e.printStackTrace();
		}
        return con;
    }
	
	public static Statement getStatement(Connection con) throws SQLException {
		return con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
	}
	
	public static void closeConnection() throws SQLException {
		if (con != null && !con.isClosed())
			con.close();
	}
	
	/**
	 * 
	 * @param wifiData   sql语句的  values (  " +data + " ) 的 data 
	 * @param tablename 表名
	 * @return
	 */
	public static boolean writeDB(List<String> wifiData , String tablename){
		boolean ret = true;
		Statement stmt = null;
		try {
			stmt = getStatement(getConnection());
			// The template already wraps ?? in backticks, so only embedded backticks are doubled
			// here. Each data string goes verbatim inside VALUES(...) with no column list, so it
			// must supply every column in table order. The first failing statement ends the loop
			// and makes the result false.
			stmt.execute(creatTable.replace("??", tablename.replace("`", "``")));
			for (String data : wifiData) {
				String sql = "INSERT INTO "+quoteIdentifier(tablename)+" VALUES ("+data+")";
				System.out.println(sql);
				stmt.executeUpdate(sql);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			ret = false;
		} finally {
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	
	public static void closeResultSet(ResultSet rs) throws SQLException {
		if (rs != null)
			rs.close();
	}

	public static void closeStatement(Statement stmt) throws SQLException {
		if (stmt != null)
			stmt.close();
	}
	
	/**
	 * to check wether this table has been created in DB 
	 * @param table
	 * @return
	 */
	public static boolean isTableExist(String table){
		// Parameterized lookup in information_schema; the result is true when at least one row
		// comes back, and false when none does or the query fails.
		String sql = "SELECT table_name FROM information_schema.TABLES WHERE table_name =?";
    	boolean ret =false;
    	Statement stmt = null;
    	ResultSet rs = null;
    	try {
    		PreparedStatement ps = MySQLTool.getConnection().prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
    		stmt = ps;
    		ps.setString(1, table);
			rs=ps.executeQuery();
			ret = rs.next();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			try {
				if(rs!=null)rs.close();
				if(stmt!=null)stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
    	return ret;
	}
	
	
	
	/**
	 * to write an easy data object  or VO (object without function) to the MySQL DB
	 * @param datalist
	 * @param tableName
	 */
	public static void writeVOList2DB(List<? extends Object> datalist,String tableName){
		Statement stmt = null;
		// When the table is not found, nothing is written and no error is reported.
		if (isTableExist(tableName)) {
			Connection connection = getConnection();
			try {
				stmt = getStatement(connection);
				for (int i = 0; i < datalist.size(); i++) {
					writeVO2DB(datalist.get(i), stmt, tableName);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Builds one INSERT from the object's own declared fields, not inherited ones. Each field name
	 * becomes a column and each value is bound as a String, with null kept as null, so field names
	 * must match table columns; a WifiOrigFpData yields nine columns.
	 */
	private static <T> void writeVO2DB(T VO,Statement stmt,String table){
		Class<?> classtype = VO.getClass();
		Field[] fields = classtype.getDeclaredFields();	
		StringBuffer colunms = new StringBuffer();
		StringBuffer values = new StringBuffer();
		List<String> params = new ArrayList<String>();
		for (Field _field : fields) {   	
			try {
				// The field is read before anything is appended, so a field that cannot be read
				// adds neither a column nor a placeholder, and the three lists stay aligned.
				Object value = _field.get(VO);
				colunms.append(_field.getName()).append(COMMA);
				values.append("?").append(COMMA);
				params.add(value == null ? null : String.valueOf(value));
				System.out.println("value="+_field.get(VO)+" name="+_field.getName());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		colunms.deleteCharAt(colunms.length()-1);
		values.deleteCharAt(values.length()-1);
		String sql = "INSERT INTO "+quoteIdentifier(table)+"("+colunms.toString()+") VALUES ("+values.toString()+")";
		System.out.println(sql);
		PreparedStatement ps = null;
		try {
			ps = stmt.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.size(); i++) {
				ps.setString(i + 1, params.get(i));
			}
			ps.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (ps != null) ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Wraps a name in backticks and doubles any backtick inside it, so a`b becomes `a``b`.
	 */
	private static String quoteIdentifier(String name) {
		return "`" + name.replace("`", "``") + "`";
	}
	
	
	/**
	 * Manual run: registers the driver, writes two default-valued WifiOrigFpData rows to
	 * WifiOrigData if that table exists, then deregisters the driver.
	 */
	public static void main(String[] arg){
		RegisterJDBCDriver();
		Connection con = getConnection();
		Statement stmt = null;
		try {
			stmt = getStatement(con);
			
			List<WifiOrigFpData> list = new ArrayList<WifiOrigFpData>();
			list.add(new WifiOrigFpData());
			list.add(new WifiOrigFpData());
			writeVOList2DB(list, "WifiOrigData");
			
		}catch (SQLException e) {
			e.printStackTrace();
		}finally {
			try {
				stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		unregisterJDBCDriver();
		
	}
	
	public static  int executeUpdate(String sql){
		Statement stmt = null;
		int ret = 0;
		try {
			stmt = getStatement(getConnection());
			// Returns the affected row count, or 0 when the statement fails.
			ret = stmt.executeUpdate(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			try {
				if(stmt!=null)stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}  
		}
		return ret;
	}
	
	
	public static boolean insert(String building,List<ApFingerPrintInfo> list, Grid grid, int floor){
		// The table is named after the building, and the floor argument is stored as z in place of
		// grid.z.
		String sql = "insert into "+quoteIdentifier(building)+" (%s) values (%s)";
		String columnNames = "x,y,z,";
		String values = "?,?,?,";
		List<Object> params = new ArrayList<Object>();
		params.add(grid.x);
		params.add(grid.y);
		params.add(floor);
		// Appends one ap_bssidN, ap_rssiN, countN triple per AP, numbered from 1, with commas only
		// between triples. Two APs give x,y,z,ap_bssid1,ap_rssi1,count1,ap_bssid2,ap_rssi2,count2
		// and nine placeholders.
		for(int i=1;i<=list.size();i++){
			columnNames += "ap_bssid"+i+","+"ap_rssi"+i+","+"count"+i;
			values += "?,?,?";
			params.add(String.valueOf(list.get(i-1).apBssid.getBSSID()));
			params.add(String.valueOf(list.get(i-1).getdbmAveageRssi()));
			params.add(String.valueOf(list.get(i-1).count));
			if(i!=list.size()){
				columnNames+=",";
				values+=",";
			}
		}
		String statement = String.format(sql, columnNames,values);
		System.out.println(statement);
		int ret = 0;
		PreparedStatement ps = null;
		try {
			ps = getConnection().prepareStatement(statement, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
			for (int i = 0; i < params.size(); i++) {
				// Through setObject, x and y stay floats and the floor stays an integer, while AP
				// values are bound as strings.
				ps.setObject(i + 1, params.get(i));
			}
			ret = ps.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			try {
				if(ps!=null)ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return ret!=0?true:false;
	}
	
	
}
