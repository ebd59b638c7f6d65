/*
 * Holds the username, mac, serialno, method, ip and userId values added to a login request
 * message.
 */
package cn.com.ixdato.travel_second_phase.model;

public class PriraRix {
    public String username; // 报文中登陆请求时添加的username
    public String mac; // 报文中登陆请求时添加的mac
    public String serialno; // 报文中登陆请求时添加的serialno
    public String method; // 报文中登陆请求时添加method的值,固定填写keep_ipaddr_and_mac
    public String ip; //  固定写user_ip的值
    public String userId; //  固定写userId的值
}
