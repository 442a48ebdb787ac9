/*
 * Gives every subclass one mutable short status that starts at 1 and keeps that value until
 * setStatus changes it.
 */
package com.sellavan.place.entity;

import java.io.Serializable;

/**
 * Something the user sends (a comment, a message). status follows DictionaryConst.SendStatus:
 * 1 sent, 2 sending, 3 failed; what the server sends back defaults to sent.
 */
public class SendEntity implements Serializable {
	private short status = 1;

	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}
}
