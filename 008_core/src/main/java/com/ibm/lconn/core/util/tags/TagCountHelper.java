package com.ibm.lconn.core.util.tags;

import java.util.Collection;

public class TagCountHelper
{
	public static final int DEFAULT_INTENSITY_BIN_COUNT = 5;
	
	public static void intensityBinTagCounts( Collection<? extends AbstractTagCount> tagCounts )
	{
		intensityBinTagCounts( tagCounts, DEFAULT_INTENSITY_BIN_COUNT );
	}
	
	/*
	 * Intensity bin the tag counts on a logarithmic scale, for use in tag clouds.
	 * The visibility bin uses 100 bins, the intensity bin uses the given number of bins.
	 */
	public static void intensityBinTagCounts( Collection<? extends AbstractTagCount> tagCounts, int bins )
	{
		// On an empty collection these limits stay unchanged and no bins are set.
		double minCount = Integer.MAX_VALUE;
		double maxCount = -Integer.MAX_VALUE - 1;
		
		for ( AbstractTagCount t : tagCounts )
		{
			minCount = Math.min(minCount, t.getCount());
			maxCount = Math.max(maxCount, t.getCount());
		}

		// I add one to all the counts because count could theoretically be 0 or negative, Math.log does not like that
		minCount = Math.log( 1.0 + minCount );
		// multiplied by 1.0001 because Math.floor at bin boundaries could create an index out of bounds
		maxCount = Math.max( 0.01, Math.log( 1.0 + maxCount ) - minCount ) * 1.0001;
		
		for ( AbstractTagCount t : tagCounts )
		{
			t.setVisibilityBin( (int) ( 1.0 + Math.floor( 100.0d * ( Math.log( 1 + t.getCount() ) - minCount ) / maxCount ) ) );
			// Example: counts 0..99 and 5 bins give a span of ln(100)·1.0001 ≈ 4.6055, so count 99
			// maps to floor(4.9995)+1 = 5 and count 0 to bin 1. Results run from 1 to bins.
			t.setIntensityBin( (int) ( 1.0 + Math.floor( (double) bins * ( Math.log( 1 + t.getCount() ) - minCount ) / maxCount ) ) );
		}
	}

}
