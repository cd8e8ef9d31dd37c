/*
 * Checked exception with an optional message, declared by CipherDialog.decrypt.
 */
package com.gn.codebase.util;

public class CipherException extends Exception {

	public CipherException(){
		super();
	}
	
	public CipherException(String detailMessage){
		super(detailMessage);
	}
}
