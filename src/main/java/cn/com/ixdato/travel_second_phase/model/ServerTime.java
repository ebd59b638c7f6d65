/*
 * Holds server time fields; getDate adds 1900 to year and 1 to month.
 */
package cn.com.ixdato.travel_second_phase.model;

public class ServerTime {
	
    private String year;
    private String day;
    private String date;
    private int minutes;
    private String month;
    private String hours;
    
    public String getDate(){
    	// A null or non-numeric year or month throws NumberFormatException.
    	return (Integer.parseInt(year)+1900)+"-"+(Integer.parseInt(month)+1)+"-"+date;
    }
}
