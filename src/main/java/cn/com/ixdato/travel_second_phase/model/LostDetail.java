package cn.com.ixdato.travel_second_phase.model;

public class LostDetail {
    public String  address	;	//物品的寻物地址
    public String  description	;	//物品的描述
    public String	color	;	//物品的颜色
    /**
     * The date is a ServerTime object, not a string; getDate() turns it into text.
     */
    public ServerTime	createTime	;	//物品的寻物日期
    public String	name	;	//物品的名称
    public String	stuff	;	//物品的成分
}
