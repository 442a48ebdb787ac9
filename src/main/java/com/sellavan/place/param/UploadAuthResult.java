/*
 * Response holder whose payload gives a file name and an upload token, readable as public fields
 * or through getters.
 */
package com.sellavan.place.param;

public class UploadAuthResult extends SimpleResult {
	public Data data;

	public class Data {

		public String getFile_name() {
			return file_name;
		}

		public String getUpload_token() {
			return upload_token;
		}

		public String file_name;

		public String upload_token;

	}

}
