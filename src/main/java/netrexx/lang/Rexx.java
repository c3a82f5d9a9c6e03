/*
 * Holds one string and gives translated programs their operations: arithmetic parses both strings
 * as BigDecimal and rounds to the RexxSet's digits, or 9 for a null set; comparisons go
 * numerically when both parse, else as trimmed strings; the rest are string methods.
 */
package netrexx.lang;

import java.math.BigDecimal;
import java.math.MathContext;

/** A string, with the decimal arithmetic, comparisons and methods that act on it. */
public class Rexx {
  private final String s;

  public Rexx(String v) {s=v;}
  public Rexx(char c) {s=String.valueOf(c);}
  public Rexx(int i) {s=String.valueOf(i);}
  public Rexx(boolean b) {s=b ? "1" : "0";}
  public Rexx(String[] words) {s=String.join(" ",words);}

  public static Rexx toRexx(String v) {return new Rexx(v);}
  public static String toString(Rexx r) {return r.s;}
  public String toString() {return s;}

  // arithmetic, rounded to the set's digits (9 by default)
  private BigDecimal num() {return new BigDecimal(s.trim());}
  private static MathContext mc(RexxSet set) {return new MathContext(set==null ? 9 : set.digits);}
  private static Rexx out(BigDecimal d,RexxSet set) {
    int p=mc(set).getPrecision();
    d=d.round(mc(set));
    // Plain notation unless the integer part exceeds the digits or the scale exceeds twice them:
    // at 9 digits 1234567890 rounds to 1.23456789E+9, its ten integer digits exceeding 9.
    return new Rexx(d.precision()-d.scale()<=p&&d.scale()<=2*p ? d.toPlainString() : d.toString());
    }
  public Rexx OpAdd(RexxSet set,Rexx b) {return out(num().add(b.num()),set);}
  public Rexx OpSub(RexxSet set,Rexx b) {return out(num().subtract(b.num()),set);}
  public Rexx OpMult(RexxSet set,Rexx b) {return out(num().multiply(b.num()),set);}
  /**
   * stripTrailingZeros turns 10/1 into 1E+1, and out writes it back as 10; 1/4 gives 0.25.
   */
  public Rexx OpDiv(RexxSet set,Rexx b) {return out(num().divide(b.num(),mc(set)).stripTrailingZeros(),set);}
  public Rexx OpDivI(RexxSet set,Rexx b) {return out(num().divideToIntegralValue(b.num()).stripTrailingZeros(),set);}
  public Rexx OpRem(RexxSet set,Rexx b) {return out(num().remainder(b.num()),set);}
  /**
   * The power must be a whole number that fits an int, or intValueExact throws.
   */
  public Rexx OpPow(RexxSet set,Rexx b) {return out(num().pow(b.num().intValueExact(),mc(set)),set);}
  public Rexx OpMinus(RexxSet set) {return out(num().negate(),set);}
  public Rexx OpPlus(RexxSet set) {return out(num(),set);}

  // comparisons: numeric when both are numbers, else as strings less outer blanks
  private int cmp(RexxSet set,Rexx b) {
    // Subtracting at the set's precision makes numbers equal to that many digits compare equal; a
    // non-number on either side falls to the string compare.
    try {return num().subtract(b.num(),mc(set)).signum();}
    catch (NumberFormatException e) {return s.trim().compareTo(b.s.trim());}
    }
  public boolean OpEq(RexxSet set,Rexx b) {return cmp(set,b)==0;}
  public boolean OpNotEq(RexxSet set,Rexx b) {return cmp(set,b)!=0;}
  public boolean OpGt(RexxSet set,Rexx b) {return cmp(set,b)>0;}
  public boolean OpLt(RexxSet set,Rexx b) {return cmp(set,b)<0;}
  public boolean OpGtEq(RexxSet set,Rexx b) {return cmp(set,b)>=0;}
  public boolean OpLtEq(RexxSet set,Rexx b) {return cmp(set,b)<=0;}
  /**
   * The strict comparisons take the whole strings, blanks included, never as numbers.
   */
  public boolean OpEqS(RexxSet set,Rexx b) {return s.equals(b.s);}
  public boolean OpNotEqS(RexxSet set,Rexx b) {return !s.equals(b.s);}
  public Rexx OpCc(RexxSet set,Rexx b) {return new Rexx(s+b.s);}
  public Rexx OpCcblank(RexxSet set,Rexx b) {return new Rexx(s+" "+b.s);}

  public int toint() {return num().intValueExact();}
  public boolean toboolean() {
    // Only exactly 1 or 0 convert; anything else, even 1.0, throws.
    if (s.equals("1")) return true;
    if (s.equals("0")) return false;
    throw new NumberFormatException("Not a boolean: "+s);
    }

  public Rexx length() {return new Rexx(s.length());}
  public Rexx reverse() {return new Rexx(new StringBuilder(s).reverse().toString());}
  public Rexx upper() {return new Rexx(s.toUpperCase());}
  public Rexx left(Rexx n) {return new Rexx((s+" ".repeat(n.toint())).substring(0,n.toint()));}
  /**
   * Positions are 1-based; a start past the end gives an empty string.
   */
  public Rexx substr(Rexx n) {return new Rexx(s.substring(Math.min(n.toint()-1,s.length())));}
  /**
   * 1-based, with 0 when the needle is absent.
   */
  public Rexx pos(Rexx needle) {return new Rexx(s.indexOf(needle.s)+1);}
  public Rexx changestr(Rexx needle,Rexx to) {return new Rexx(s.replace(needle.s,to.s));}
  public Rexx strip() {return new Rexx(s.trim());}
  }
