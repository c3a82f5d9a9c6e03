package COM.ibm.netrexx.process;

/** A token: type ('S' symbol, 'N' number, 'L' literal, 'O' operator, ';' clause end, 'E' end of file),
    text, line, and whether blanks came before it. */
class RxToken {
  final char type;
  final String text;
  final int line;
  final boolean blank;

RxToken(char type,String text,int line,boolean blank) {
  this.type=type; this.text=text; this.line=line; this.blank=blank;
  }

boolean is(String word) {
  return type!='L'&&text.equalsIgnoreCase(word);
  }
  }
