/*
 * Ranks a sequence of element widths among all sequences with the same element count and the same
 * total width, using binomial counts from the private helper. countSequences walks the elements
 * left to right. At each element it adds the number of sequences that put a narrower width at that
 * position. It then subtracts those in which a later element would exceed m, and, when isSingle is
 * set, those excluded by the pos test.
 */
package app.barcode;

public final class Combinations {

   
    
    // Integer combinations formula
    private static int binomial(int n, int k)
    {
      int v=1;
      // Multiplies by n, n-1, ... and divides by 1, 2, ... in step, so after i rounds v holds C(n,
      // i) and each division is exact; k is replaced by n-k when that is smaller. Example n=5,
      // k=2: v=5/1=5, then 5*4/2=10. If m is zero or negative, both loops are skipped and 1 is
      // returned.
      int m = Math.min(k, n - k);
      int c = 1;
      int i = 1;
      int j = n;
      while (i <= m)
      {
        v*=j;
        if (c<=m)
        {
          v/=c;
          c++;
        }
        
        i++;        
        j--;
      }
      while (c <= m)
      {
        v/=c;
        c++;
      }
      return v;
    }


    // Counts the width sequences that come before the given one, each element at most m wide
    public static int countSequences(int[] all, int m, boolean isSingle)
    {
      // Example: all={1,2} gives 0, since the first element is already at width 1 and adds
      // nothing. all={2,1} with m=2 and isSingle false gives 1: j0=1 leaves v=2 for one element,
      // binomial(1,0)=1, and v is not above m, so nothing is removed.
      int n = all.length;
      int verticies=0;
      for (int width : all)
    	  verticies+=width;

      int res=0;
      int pos=0;     // bit set while the current element is still at its narrowest width

      for (int all_pos = 0; all_pos < n - 1; all_pos++)
      {
        int bit = 1 << all_pos;
        // The bit is set for j0=1 only and the for-update clears it, so pos is zero only once the
        // current element is past width 1 and every earlier element had width above 1.
        pos |= bit;
        int j0;
        for (j0 = 1; j0 < all[all_pos]; j0++, pos &= ~bit)
        {
          // v is what is left for the later elements if this one takes width j0; d starts as the
          // number of ways to split v among the remaining-1 later elements, each at least 1.
          int v = verticies - j0;
          int remaining = n - all_pos;
          int d = binomial(v - 1, remaining - 2);
          if (isSingle && pos == 0 &&
              v - (remaining - 1) >= remaining - 1)
          {
            d -= binomial(v - remaining, remaining - 2);
          }
          // With two or more later elements, h counts the splits whose first later element is
          // wider than m, and the product removes such splits for each later element. With exactly
          // one left, that element takes all of v, so one split is dropped when v exceeds m.
          if (remaining - 1 > 1)
          {
            int h=0;
            for (int k = v - (remaining - 2); k > m; k--)
              h += binomial(v - k - 1, remaining - 3);
            d -= h * (n - 1 - all_pos);
          }
          else if (v > m)
          {
            d--;
          }
          res+=d;
        }
        // After the loop j0 equals the current width, or 1 if that width is 1 or less, so this
        // takes the current element out of the remaining total.
        verticies -= j0;
      }
      return res;     
    }
}
