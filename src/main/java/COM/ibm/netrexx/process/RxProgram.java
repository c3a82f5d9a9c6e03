package COM.ibm.netrexx.process;

import java.util.Vector;
import netrexx.lang.Rexx;

/** One program being translated: its options, its name, its parts and its counts of problems. */
class RxProgram {
  RxFlag flag;
  Rexx programname;
  RxStreamer streamer;
  RxTracer tracer;
  RxParser parser;
  boolean abandon;
  int errorcount, warncount;
  Vector<Rexx> pendings;     // messages not yet shown, or null

RxProgram(RxFlag flag,Rexx programname) {
  this.flag=flag;
  this.programname=programname;
  }
  }
