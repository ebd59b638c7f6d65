/*
 * Runs queries against MySQL tables and turns each result row into a JSONObject, appended to a
 * JSONArray. The constructor opens one connection that every query shares until detach closes it.
 * The query methods put caller-supplied table names into the SQL as backtick-quoted identifiers
 * and bind values as parameters. executeSQL then runs the statement and builds the JSON, mapping
 * any Category column through Constants.ShopType.getType.
 */
package com.prirarix.indoormap.stuff;

import com.prirarix.indoormap.common.Constants;
import com.prirarix.indoormap.tools.MySQLTool;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrawlerReader {
	private  Connection con ;
	/**
	 * If getConnection returns null, executeSQL skips the query and every method returns an empty
	 * result.
	 */
	public CrawlerReader() {
		MySQLTool.RegisterJDBCDriver();
    	 this.con = MySQLTool.getConnection();
    }
	
	/**
	 * Closes the shared connection but does not clear the field, so call it only once querying is
	 * finished.
	 */
	public  void detach(){
		try {
			if (con != null) {
				con.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public JSONArray getGroupon2Json(String Tablename,String MapName) throws JSONException {
    	JSONArray dbdata = new JSONArray();
        // MapName is bound to the site placeholder and Tablename is quoted as an identifier.
        String sql = "select * from "+ quoteIdentifier(Tablename) +" where site=?";
        executeSQL(dbdata, sql, MapName);
        return dbdata;
    }
	
	public JSONArray getGroupon2JsonbyCount(String Tablename,String MapName) throws JSONException {
		// "***" is a placeholder for the quoted table name. Rows are grouped by ShopName, giving
		// the lowest price, the highest price and the row count for each shop.
		String sql = "select min(price) AS LowestPrice, max(price) AS HighestPrice,COUNT(ShopName) AS Count,ShopName,_id,context from *** where site=? group by ShopName";
		JSONArray dbdata = null;
		// Returns null if either argument is null, and an empty array if there are no matching
		// rows.
		if(Tablename!=null&&MapName!=null){
		String sql1 = sql.replace("***", quoteIdentifier(Tablename));
		dbdata = new JSONArray();
		executeSQL(dbdata, sql1, MapName);
		}
        return dbdata;
    }
	
	public static String chinaToUnicode(String str){ 
		String result=""; 
		for (int i = 0; i < str.length(); i++){ 
		int chr1 = (char) str.charAt(i); 
		if(chr1>=19968&&chr1<=171941){// escape CJK ideographs
		result+="\\u" + Integer.toHexString(chr1); 
		}else{ 
		result+=str.charAt(i); 
		} 
		} 
		return result; 
		}
	
	public JSONArray getGroupon2JsonbyShopName(String mapname,String shopname) throws JSONException, UnsupportedEncodingException {
    	JSONArray dbdata = new JSONArray();
    	// The shop name goes through StringUtils.unicodeToString before it is bound, and mapname
    	// is used as the table name.
    	String Shopname =  StringUtils.unicodeToString(shopname);
        String sql = "select * from *** where shop = ?".replace("***",quoteIdentifier(mapname));
        System.out.println("sql="+sql);
        executeSQL(dbdata, sql, Shopname);
        return dbdata;
    }
	
	public JSONArray getGroupon2JsonbySite(String mapname,String site) throws JSONException, UnsupportedEncodingException {
    	JSONArray dbdata = new JSONArray();
    	String Site =  StringUtils.unicodeToString(site);
        String sql = "select * from *** where site = ?".replace("***",quoteIdentifier(mapname));
        System.out.println("sql="+sql);
        executeSQL(dbdata, sql, Site);
        return dbdata;
    }
	
	/**
	 * Wraps the name in backticks and doubles any backtick inside it, so a`b becomes `a``b`.
	 * String.valueOf turns null into `null`.
	 */
	private static String quoteIdentifier(String name) {
		return "`" + String.valueOf(name).replace("`", "``") + "`";
	}
	
	/**
	 * Binds params in order to placeholders 1, 2 and so on, so their order must match the "?"
	 * order in sql. SQL errors are printed and leave dbdata with whatever rows were added before
	 * the error.
	 */
	private  void executeSQL(JSONArray dbdata,String sql,String... params) throws JSONException {
    	
    	PreparedStatement stmt = null;
		ResultSet rs = null;
	    
		try {
			if (con != null) {
				stmt = con.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
				for (int i = 0; i < params.length; i++) {
					stmt.setString(i + 1, params[i]);
				}
				rs = stmt.executeQuery();
				ResultSetMetaData metadata = null;
				while (rs.next()) {
					metadata = rs.getMetaData();
			        int columnindex = metadata.getColumnCount();
					
					JSONObject subjson = new JSONObject();
					// Walks the columns from last to first. When a join returns two columns with
					// the same name, the lower-numbered column is written last, so its value is
					// the one kept.
					while (columnindex > 0) {
						if(metadata.getColumnName(columnindex).equals("Category")){
							subjson.put(metadata.getColumnName(columnindex),
									rs.getString(columnindex) == null ? JSONObject.NULL : Constants.ShopType.getType(rs.getString(columnindex)));
						}else{
							subjson.put(metadata.getColumnName(columnindex),
									rs.getString(columnindex) == null ? JSONObject.NULL : rs.getString(columnindex));
						}
						columnindex--;
					}
				    dbdata.put(subjson);
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// The result set is closed before its statement; the connection stays open for later
			// queries.
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
    }
	
	public JSONArray getGroupon2JsonbyCount(String groupbuyTB, String building,String floor) throws JSONException {
	    	JSONArray dbdata = new JSONArray();
	        // The first %s becomes the quoted "poi_" + building table, so "mall" gives `poi_mall`.
	        // The second becomes the group-buy table, and the two are joined on shop = ShopName.
	        String sql ="select x,y,z,Category,ShopName,discount,min(price) as minprice,max(price) as maxprice ,count(ShopName) as count from %s, %s where shop=ShopName &&z=? && mallspelling=? group by ShopName ";
	        String sql1 = String.format(sql, quoteIdentifier("poi_" + building),quoteIdentifier(groupbuyTB));
	        System.out.println(""+sql1);
	        // floor is bound to z and building to mallspelling, in that order.
	        executeSQL(dbdata, sql1, floor, building);
	        return dbdata;
	    }
	
	public JSONArray getGroupon2JsonbySite(String groupbuyTB, String building,String floor) throws JSONException {
		JSONArray dbdata = new JSONArray();
        // Same join and filters as the grouped query above, but returns every column of every
        // joined row.
        String sql = "select * from " + quoteIdentifier(groupbuyTB) + " join " + quoteIdentifier("poi_" + building) + " on ShopName = shop where z=? and mallspelling=?";
        System.out.println(""+sql);
        executeSQL(dbdata, sql, floor, building);
        return dbdata;
    }
	
}
