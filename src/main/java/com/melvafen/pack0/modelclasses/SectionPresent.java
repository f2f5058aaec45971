/*
 * Records whether a section is present and how many rows it has, both set through the constructor.
 */
package com.melvafen.pack0.modelclasses;

public class SectionPresent {
	
	public boolean isSectionPresent;
	
	public int noOfRows;   

	public SectionPresent(boolean isSectionPresent, int noOfRows) {
		super();
		this.isSectionPresent = isSectionPresent;
		this.noOfRows = noOfRows;
	}
	
}
