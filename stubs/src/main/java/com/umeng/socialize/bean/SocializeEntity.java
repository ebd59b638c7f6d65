// Stand-in for the Umeng social SDK entity (com.umeng.socialize.bean.SocializeEntity): the service's
// descriptor.
package com.umeng.socialize.bean;

public class SocializeEntity {

	public final String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}
}
