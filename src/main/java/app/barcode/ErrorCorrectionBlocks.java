/*
 * Holds a count, a counts array and two ResultPoint values. Each point pairs one codeword argument
 * as x with codewordsPer as y. The array is stored as passed, and the getters return the stored
 * arrays, so callers share them.
 */
package app.barcode;

import com.google.zxing.ResultPoint;

public final  class ErrorCorrectionBlocks {
    final private int count;
	final private int[] counts;
    final private ResultPoint[] blocks;   

    public ErrorCorrectionBlocks(int count, int[] counts, int firstCodewords, int secondCodeword, int codewordsPer)
    {
    	this.count=count;
    	this.counts=counts;
    	
    	this.blocks=new ResultPoint[] { new ResultPoint(firstCodewords, codewordsPer),new  ResultPoint(secondCodeword, codewordsPer) };         
    }
	public  ResultPoint[] getBlocks() {
		return blocks;
	}
	public int[] getCounts() {
		return counts;
	}
	public int getCount() {
		return count;
	}



  
}
