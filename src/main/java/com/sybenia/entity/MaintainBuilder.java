/*
 * Supplies, per kind, the title and content arrays for four tables. DirectorMaintainBuilder
 * indexes each title/content pair together and skips a table whose array is null.
 */
package com.sybenia.entity;

public interface MaintainBuilder {

	public String[] getT1Title(String kind);
	
	public String[] getT1Content(String kind);
	
	public String[] getT2Title(String kind);
	
	public String[] getT2Content(String kind);
	
	public String[] getT3Title(String kind);
	
	public String[] getT3Content(String kind);
	
	public String[] getT4Title(String kind);
	
	public String[] getT4Content(String kind);
	
}
