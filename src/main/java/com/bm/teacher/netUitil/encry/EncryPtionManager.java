/*
 * Wraps the AESOperator singleton: encry rethrows any failure as IllegalStateException and removes
 * spaces from the result, while decry prints the failure and returns null.
 */
package com.bm.teacher.netUitil.encry;

public class EncryPtionManager {
	public static String encry(String s){
		String enString=null;
		try {
			enString=AESOperator.getInstance().encrypt(s);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return enString.replace(" ", "");
	}
	public static String decry(String s){
		String deString=null;
		try {
			deString=AESOperator.getInstance().decrypt(s);
					
			} catch (Exception e) {
			e.printStackTrace();
		}
		return deString;
	}

}
