/*
 * Response holder with an empty payload, so only the inherited status fields carry information.
 */
package com.sellavan.place.param;

public class UploadAvatarResult extends SimpleResult {
	public Data data;

	public class Data {

	}

}
