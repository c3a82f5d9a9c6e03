package COM.ibm.netrexx.process;

import netrexx.lang.Rexx;

/** The options of a program: each set by its word, and turned off by the word with 'no' before it. */
class RxFlag {
  boolean diag, format, logo=true, symbols, compile=true, keep;
  int verbose=3;

RxFlag() {
  }

RxFlag(RxFlag f) {
  diag=f.diag; format=f.format; logo=f.logo; symbols=f.symbols; compile=f.compile; keep=f.keep; verbose=f.verbose;
  }

boolean setFlag(Rexx word) {
  String w=Rexx.toString(word).toLowerCase();
  boolean on=!w.startsWith("no");
  if (!on) w=w.substring(2);
  if (w.matches("verbose[0-5]?")&&(on|w.length()==7)) {
    verbose=!on ? 0 : w.length()>7 ? w.charAt(7)-'0' : 3;
    return true;
    }
  try {
    RxFlag.class.getDeclaredField(w).setBoolean(this,on);
    return true;
    }
  catch (ReflectiveOperationException|IllegalArgumentException e) {return false;}
  }
  }
