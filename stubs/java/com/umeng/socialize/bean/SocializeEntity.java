// Stand-in for Umeng social share (com.umeng.socialize): the share service a post went through.
package com.umeng.socialize.bean;

public class SocializeEntity {

	private String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}
}
