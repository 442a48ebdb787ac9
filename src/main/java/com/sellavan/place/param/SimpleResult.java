/*
 * Base class that the result types here extend: it keeps a success flag as text, a numeric code
 * and a message, and reports success through isOk.
 */
package com.sellavan.place.param;

import java.io.Serializable;

public class SimpleResult implements Serializable{


	private static final String TRUE = "true";

	public static final int STATUS_AUTH_FAIL = 110;
	
    public static final int IGNORABLE_ERROR=130;
	
	private String success;
	
	private int code;
	
	private String msg;
	
	public boolean isOk() {
		// Exact, case-sensitive match: "true" gives true, while null, "TRUE" or "1" give false.
		return TRUE.equals(success);
	}

	
	
	
	public String getMsg() {
        return msg;
    }




    public int getCode() {
        return code;
    }




    public String toString() {
		return "SimpleResult{" +
				"success=" + success +	",code="+code+",msg="+msg+
				"}";
	}
	/**
	 * Copies only success; code and msg keep this object's values, and a null argument changes
	 * nothing.
	 */
	public void copy(SimpleResult simpleResult){
        if(simpleResult != null){
            this.success = simpleResult.success;
        }
    }

}
