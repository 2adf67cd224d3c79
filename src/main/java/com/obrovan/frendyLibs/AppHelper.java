/*
 * Lazily builds one shared AppHelper; synchronized getInstance stops concurrent first calls from
 * creating two.
 */
package com.obrovan.frendyLibs;

public final class AppHelper {

	private static AppHelper instance = null;

	private AppHelper(){}

	public static final synchronized AppHelper getInstance(){
		if(instance==null){
			instance=new AppHelper();
		}
		return instance;

	}
}
