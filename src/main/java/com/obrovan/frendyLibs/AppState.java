/*
 * Lazily created singleton whose package-visible count field is shared by every caller of
 * getInstance.
 */
package com.obrovan.frendyLibs;

public final class AppState {
	int count = 0;
	private static AppState instance = null;
	private AppState(){}

	public static final synchronized AppState getInstance(){
		if(instance==null){
			instance=new AppState();
		}
		return instance;

	}
}
