/*
 * Holds the result string and error id of a device-token reply. Both start empty and are filled by
 * the package-private constructor or by the setters.
 */
package com.aldedex.cloud;

public class ClassReceiveDataErrDeviceToken {
	private String result="";
	private String errorId="";

	ClassReceiveDataErrDeviceToken(String result,String errorId){
		this.result=result;
		this.errorId=errorId;
	}

	public String getErrorId() {
		return errorId;
	}

	public String getResult() {
		return result;
	}

	public void setErrorId(String errorId) {
		this.errorId = errorId;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
