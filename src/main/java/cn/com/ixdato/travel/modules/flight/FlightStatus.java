/*
 * Gathers String keys for flight status and time events; each value is the key text itself, a
 * three-letter code except for DEFALT_KEY, whose value is DEFAULT.
 */
package cn.com.ixdato.travel.modules.flight;

public class FlightStatus {
   /**
    * Static but not final, each key is one shared value any code may reassign; compare against it
    * with equals.
    */
   public static String CKI_KEY="CKI";	//预计开始值机时间...CheckIn
   public static String CKC_KEY="CKC";	//预计截止值机时间..CheckIn
   public static String ARR_KEY="ARR";	//预计到达时间...arrival
   public static String DEP_KEY="DEP";	//预计起飞时间..departure
   public static String BDO_KEY="BDO";	//预计开始登机时间..boarding
   public static String BDT_KEY="BDT";	//预计开始登机时间..boarding
   public static String BDF_KEY="BDF";	//预计结束登机时间..boarding
   public static String BDC_KEY="BDC";	//预计结束登机时间..boarding
   public static String DLY_KEY="DLY";	//延误时间
   public static String CNL_KEY="CNL";	//取消时间
   public static String RTN_KEY="RTN";	//返航时间
   public static String ALT_KEY="ALT";	//备降时间
   public static String ENR_KEY="ENR";	//空中时间enroute
   public static String BDP_KEY="BDP";	//正在登机boarding
   public static String ARN_KEY="ARN";	//到达时间（已经到达）
   public static String DEFALT_KEY="DEFAULT";
}
