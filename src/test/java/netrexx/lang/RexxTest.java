/*
 * Tests call the Rexx operator methods directly, with null as the first argument, and drive
 * RexxParse.parse with a template given as a char array.
 */
package netrexx.lang;

import static org.junit.Assert.*;

import org.junit.Test;

public class RexxTest {
  static Rexx r(String s) {
    return Rexx.toRexx(s);
    }

  @Test public void arithmetic() {
    // 2*1.5 keeps one decimal (3.0), 6/2 gives 3, and 1/3 rounds to 9 digits.
    assertEquals("3.0 3 0.333333333",r("2").OpMult(null,r("1.5"))+" "+r("6").OpDiv(null,r("2"))+" "+r("1").OpDiv(null,r("3")));
    assertEquals("2000 0.0000001 3 -4",r("2e3").OpPlus(null)+" "+r("1E-7").OpPlus(null)+" "+r("7").OpDivI(null,r("2"))+" "+r(" 4 ").OpMinus(null));
    assertThrows(NumberFormatException.class,() -> r("a").OpAdd(null,r("1")));
    }

  @Test public void comparisonAndConcatenation() {
    assertTrue(r("1").OpEq(null,r("1.0"))&&r(" a ").OpEq(null,r("a"))&&r("10").OpGt(null,r("9")));
    // "9a" is not a number, so "10" and "9a" compare as strings, and 1 vs 1.0 differ under strict
    // comparison.
    assertTrue(r("10").OpLt(null,r("9a"))&&r("1").OpNotEqS(null,r("1.0"))&&r("b").OpGtEq(null,r("a")));
    assertEquals("ab a b",r("a").OpCc(null,r("b")).OpCcblank(null,r("a b")).toString());
    // "2" is neither 0 nor 1, so it is not a boolean.
    assertThrows(NumberFormatException.class,() -> r("2").toboolean());
    }

  @Test public void templates() {
    Rexx[] w=new Rexx[2];
    // The last word takes the rest unstripped, leaving " b c ".
    RexxParse.parse(r(" a  b c "),"ww".toCharArray(),w);
    assertEquals("a| b c ",w[0]+"|"+w[1]);
    RexxParse.parse(r("a b c d"),".w.w".toCharArray(),w);
    assertEquals("b d",w[0]+" "+w[1]);
    // ':' is not found, so the first word takes all of "k=v" and the second is empty.
    RexxParse.parse(r("k=v"),"w':'w".toCharArray(),w);
    assertEquals("k=v|",w[0]+"|"+w[1]);
    }
  }
