/*
 * Checks that splitting on a tab keeps empty pieces, the trailing empty one included.
 */
package veldatix.info.phonopedia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TokenListTest
{
   @Test
   public void keepsEmptyPiecesAndTheTextAfterTheLastSeparator()
   {
      assertEquals("[Zeta7, , 110 g, ]", new TokenList("Zeta7\t\t110 g\t", "\t").tokens.toString());
   }
}
