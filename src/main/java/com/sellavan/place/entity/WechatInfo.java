/*
 * A one-field record with no setter or constructor argument, so unionid is filled only from
 * outside, such as by deserialization.
 */
package com.sellavan.place.entity;

/**
 * The WeChat account data exported by the share SDK; only the union id is read.
 */
public class WechatInfo {
	private String unionid;

	public String getUnionid() {
		return unionid;
	}
}
