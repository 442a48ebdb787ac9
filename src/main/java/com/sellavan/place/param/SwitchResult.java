/*
 * Response holder whose public payload exposes showqq as text, through both the field and its
 * accessors.
 */
package com.sellavan.place.param;

public class SwitchResult extends SimpleResult {
	public Data data;

	public class Data {
		public String showqq;

		public String getShowqq() {
			return showqq;
		}

		public void setShowqq(String showqq) {
			this.showqq = showqq;
		}

	}

}
