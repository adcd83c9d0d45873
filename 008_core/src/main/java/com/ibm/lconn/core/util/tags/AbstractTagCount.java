/*
 * A tag with a count that receives visibility and intensity bin numbers.
 */
package com.ibm.lconn.core.util.tags;

public interface AbstractTagCount
{
	public int getCount();

	public void setVisibilityBin( int bin );
	
	public void setIntensityBin( int bin );
}
