/*
 * Declares the member account operations: login, sign-up, verification codes, profile and password
 * changes, logout, password reset, and turning push messages on or off. The methods that return a
 * Member hand back the server's parsed reply.
 */
package cn.com.ixdato.travel.modules.more.service;

import android.content.Context;

import cn.com.ixdato.travel.modules.more.Member;

public interface MemberService {

	/**
	 * 用户登录
	 */
	public Member login(Member member , Context context);
	
	public Member signUp(Member member,String verificationCode , Context context);
	
	public void sendVerficationCode(String tel , Context context);
	
	public Member modifyUserInfo(Member member,String verificationCode, Context context);
	
	public void modifyPassword(String oldPwd,String newPwd, Context context);
	
	public void logout();
	
	public void resetPassword(String tel ,String verificationCode , String newPwd, Context context);
	
	public void allowPush();
	
	public void fobbidPush();
}
