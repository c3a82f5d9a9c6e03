package COM.ibm.netrexx.process;

import java.util.Vector;
import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;

/** An error in a program: constructing one reports it and counts it; it is thrown where
    translation of that program cannot go on. */
public class RxQuit extends RuntimeException {

public RxQuit(RxTranslator translator,RxToken token,String key) {
  this(translator,token,key,Rexx.toRexx(""));
  }

public RxQuit(RxTranslator translator,RxToken token,String key,Rexx insert) {
  super(key);
  report(translator,token,"Error",key,insert);
  translator.program.errorcount++;
  }

// Say the message (in pass 2), or queue it for showpendings
static void report(RxTranslator translator,RxToken token,String kind,String key,Rexx insert) {
  RxProgram program=translator.program;
  Rexx text=translator.makemessage(key,insert);
  if (text.toString().isEmpty()) text=Rexx.toRexx(key);
  Vector<Rexx> lines=new Vector<>();
  if (token!=null) lines.add(Rexx.toRexx(String.format("%4d +++ %s",token.line,program.streamer.lines[token.line-1])));
  lines.add(Rexx.toRexx("     +++ "+kind+": "+text));
  if (translator.pass2) for (Rexx line : lines) RexxIO.Say(line);
  else if (program.pendings==null) program.pendings=lines;
  else program.pendings.addAll(lines);
  }
  }
