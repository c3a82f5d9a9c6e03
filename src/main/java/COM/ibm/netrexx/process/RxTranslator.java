package COM.ibm.netrexx.process;

import java.util.Date;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;
import netrexx.lang.RexxParse;

import sun.tools.javac.Main;

/** NetRexx translator--provides the 'driver' for the whole translation process.
<p>A set of programs is translated in several passes (pass 0, pass 1 and
pass 2, with cross-class checks in between), after which the generated
Java source can be compiled with javac and the resulting class files
fixed up.
*/
public class RxTranslator {

  // Return codes for translator
  /** No errors, no warnings; all went well.*/
  public static final int EXIT_OK    = 0;
  /** Warnings issued; no errors. */
  public static final int EXIT_WARN  = 1;
  /** One or more errors detected, or another problem caused a halt. */
  public static final int EXIT_ERROR = 2;

  // ----------------------------------
  // Translation data (shared by all the program translations below):

  // The components used for the program currently being handled:
  RxClasser classer;
  RxProgram program;
  RxConverter converter;

  /** True during pass 0. */
  boolean pass0=false;
  /** True during pass 1. */
  boolean pass1=false;
  /** True during pass 2. */
  boolean pass2=false;
  /** This indicates the class pass (0, 1, or 2). */
  int pass = 0;

  // Standard instances
  static final Rexx rexxclass=Rexx.toRexx("netrexx.lang.Rexx");
  static final Rexx rexxsetclass=Rexx.toRexx("netrexx.lang.RexxSet");
  static final Rexx rexxparseclass=Rexx.toRexx("netrexx.lang.RexxParse");
  static final Rexx rexxtraceclass=Rexx.toRexx("netrexx.lang.RexxTrace");
  static final Rexx rexxutilclass=Rexx.toRexx("netrexx.lang.RexxUtil");
  static final Rexx rexxnootherclass=Rexx.toRexx("netrexx.lang.NoOtherwiseException");
  static final Rexx rexxioclass=Rexx.toRexx("netrexx.lang.RexxIO");

  static final Rexx objectclass=Rexx.toRexx("java.lang.Object");
  static final Rexx classclass=Rexx.toRexx("java.lang.Class");
  static final Rexx stringclass=Rexx.toRexx("java.lang.String");
  static final Rexx stringarrayclass=Rexx.toRexx("java.lang.String[]");
  static final Rexx strings=RxTranslator.stringclass.OpCcblank(null,RxTranslator.rexxclass);
  static final Rexx enumclass=Rexx.toRexx("java.util.Enumeration");
  static final Rexx vectorclass=Rexx.toRexx("java.util.Vector");

  static final Rexx boolclass=Rexx.toRexx("boolean");         // identify primitive classes
  static final Rexx charclass=Rexx.toRexx("char");
  static final Rexx byteclass=Rexx.toRexx("byte");
  static final Rexx shortclass=Rexx.toRexx("short");
  static final Rexx intclass=Rexx.toRexx("int");
  static final Rexx longclass=Rexx.toRexx("long");
  static final Rexx floatclass=Rexx.toRexx("float");
  static final Rexx doubleclass=Rexx.toRexx("double");
  static final Rexx chararrayclass=Rexx.toRexx("char[]");

  static final Rexx nullclass=Rexx.toRexx("null");
  static final Rexx voidclass=Rexx.toRexx("void");

  static final RxSignature rexxsig=new RxSignature(RxTranslator.rexxclass); // instances for type identity
  static final RxSignature rexxsetsig=new RxSignature(RxTranslator.rexxsetclass);
  static final RxSignature rexxparsesig=new RxSignature(RxTranslator.rexxparseclass);
  static final RxSignature rexxtracesig=new RxSignature(RxTranslator.rexxtraceclass);
  static final RxSignature rexxutilsig=new RxSignature(RxTranslator.rexxutilclass);
  static final RxSignature rexxiosig=new RxSignature(RxTranslator.rexxioclass);
  static final RxSignature rexxnoothersig=new RxSignature(RxTranslator.rexxnootherclass);
  static final RxSignature objectsig=new RxSignature(RxTranslator.objectclass);
  static final RxSignature classsig=new RxSignature(RxTranslator.classclass);
  static final RxSignature stringsig=new RxSignature(RxTranslator.stringclass);
  static final RxSignature stringarraysig=new RxSignature(RxTranslator.stringarrayclass);
  static final RxSignature enumsig=new RxSignature(RxTranslator.enumclass);
  static final RxSignature vectorsig=new RxSignature(RxTranslator.vectorclass);
  static final RxSignature boolsig=new RxSignature(RxTranslator.boolclass); // primitive types
  static final RxSignature charsig=new RxSignature(RxTranslator.charclass);
  static final RxSignature bytesig=new RxSignature(RxTranslator.byteclass);
  static final RxSignature shortsig=new RxSignature(RxTranslator.shortclass);
  static final RxSignature intsig=new RxSignature(RxTranslator.intclass);
  static final RxSignature longsig=new RxSignature(RxTranslator.longclass);
  static final RxSignature floatsig=new RxSignature(RxTranslator.floatclass);
  static final RxSignature doublesig=new RxSignature(RxTranslator.doubleclass);
  static final RxSignature chararraysig=new RxSignature(RxTranslator.chararrayclass);

  static final RxSignature nullsig=new RxSignature(RxTranslator.nullclass);
  static final RxSignature voidsig=new RxSignature(RxTranslator.voidclass);

  static final Rexx primitives=Rexx.toRexx("int long short char byte float double boolean");
  static final Rexx booleanlits=Rexx.toRexx("");

  static final int convertible=50;

  // ----------------------------------
  // properties-- General understanding (across all programs):

  private RxProgram[] programlist;   // the set of programs so far

  // status-- Status and control flags:
  private Rexx starttime=Rexx.toRexx("");
  private boolean badjavac = false;
  private ResourceBundle messagebundle;
  private boolean badmessages = false;

  // parse templates and constants
  private static final char[] wordTemplate={'w','w','w','w','w','.'};
  private static final Rexx emptyRexx=Rexx.toRexx("");
  private static final char[] tokenTemplate={'w','w'};
  private static final Rexx dashRexx=new Rexx('-');


public RxTranslator() {
  Rexx[] parsewords=new Rexx[5];

  RexxParse.parse(Rexx.toRexx((new Date()).toString()),RxTranslator.wordTemplate,parsewords);
  Rexx month=parsewords[1];
  Rexx day=parsewords[2];
  Rexx tm=parsewords[3];
  Rexx tz=parsewords[4];
  starttime=new Rexx(day.toint()).OpCcblank(null,month).OpCcblank(null,tz).OpCcblank(null,tm);
  }


// Process the main program
public void translate(Rexx jobargs,Rexx[] filelist) {
  // This version (because we have multi-file translation) receives a
  // complete list of files to be translated.

  int filecount;
  RxFlag parsedoptions;
  boolean okrun=true;          // true if OK for translation
  Rexx a;
  RxFlag opt;

  programlist=new RxProgram[1];
  program=new RxProgram(new RxFlag(),Rexx.toRexx(""));  // dummy program
  programlist[0]=program;

  filecount=filelist.length;
  if (filecount==0) {
    new RxQuit(this,null,"no.file.specifications");   // report no programs to be translated
    okrun=false;         // will say why, too
    }

  // Process any options
  parsedoptions=new RxFlag();           // parse default options

  while (jobargs.OpNotEqS(null,RxTranslator.emptyRexx)) {
    Rexx[] parsewords=new Rexx[2];

    RexxParse.parse(jobargs,RxTranslator.tokenTemplate,parsewords);
    a=parsewords[0];
    jobargs=parsewords[1]; // next options
    if (a.left(new Rexx(1)).OpEqS(null,RxTranslator.dashRexx)) { // found leading -
      a=a.substr(new Rexx(2));  // pick rest of flag
      }
    if (parsedoptions.setFlag(a)==false)
      {                         // not found
      new RxQuit(this,null,"unknown.command.option",a); // give message
      okrun=false;         // will say why, too
      }

    } // a

  // fix options
  if (parsedoptions.diag) parsedoptions.format=true;

  // display release banner if required
  if (parsedoptions.verbose>0&parsedoptions.logo) {
    if (parsedoptions.verbose<=3) RexxIO.Say("NetRexx portable processor, version 1.113"); // message
    else RexxIO.Say("NetRexx portable processor, version 1.113  [3 Aug 1997]"); // message
    RexxIO.Say("Copyright (c) Example Corporation, 1997.  All rights reserved."); // message
    }

  if (okrun==false) {
    showpendings();
    programlist=new RxProgram[0];
    return;
    }

  // create all program objects
  programlist=new RxProgram[filecount];

  for( int programx=filecount, ix=0; programx>0; ) {
    programx--;
    opt=new RxFlag(parsedoptions);
    programlist[ix]=new RxProgram(opt,filelist[ix]); // create
    ix++;
    } // programx

  try {                     // catch setup troubles
    program=programlist[0];      // handle default in RxClasser
    classer=new RxClasser(this);      // prepare classer
    converter=new RxConverter(this);  // and so on
    }
  catch (RxQuit hq) {
    showpendings();
    programlist=new RxProgram[0];
    return;
    } // halt

  //
  // pass 0
  //
  pass=0;                // RxClasser knows we are in pass 0.
  pass0=true;

  for( int programx0=filecount, ix0=0; programx0>0; ) {
    programx0--;
    program=programlist[ix0];

    try {                   // catch setup troubles

      if (program.flag.diag) RexxIO.Say(Rexx.toRexx("# --- pass 0 ---").OpCcblank(null,program.programname));

      // Read and tokenize source program
      program.streamer=new RxStreamer(this);
      program.streamer.openfiles(filelist[ix0]);

      // Check for duplicate programs at this time
      if (ix0>0) for( int programy=ix0, ix1=0; programy>0; ) {
        programy--;
        if (programlist[ix1].streamer.infilefull.OpEqS(null,program.streamer.infilefull)) throw new RxQuit(this,null,"duplicate.program",program.streamer.infilefull);
        ix1++;
        } // programy

      // now set program name properly
      program.programname=program.streamer.infile;
      // initialize system components
      program.tracer=new RxTracer(this);      // prepare tracer
      program.parser=new RxParser(this);      // prepare parser

      if (program.flag.verbose>3) RexxIO.Say(Rexx.toRexx("Translating '").OpCc(null,program.programname).OpCc(null,Rexx.toRexx("' [Pass 0]")));

      program.parser.parseprogram();
      }
    catch (RxQuit hq) {
      program.abandon=true;                 // cannot compile this piece
      }                        // hq

    ix0++;
    } // programx0

  //
  // After pass 0 we now can inspect dependencies across all programs
  //
  for( int programx10=filecount, ix2=0; programx10>0; ) {
    programx10--;
    program=programlist[ix2];

    if (!program.abandon) {              // viable
      try {                    // catch setup troubles
        if (program.flag.diag) RexxIO.Say(Rexx.toRexx("# --- pass + ---").OpCcblank(null,program.programname));
        program.parser.crossclass();
        }
      catch (RxQuit hq) {
        program.abandon=true;              // cannot compile this piece
        }                       // hq
      }
    ix2++;
    } // programx10

  //                   Pass 1 - declare all classes and methods
  //
  pass=1;                // RxClasser knows we are in pass 1
  pass0=false;
  pass1=true;

  for( int programx2=filecount, ix3=0; programx2>0; ) {
    programx2--;
    program=programlist[ix3];

    if (!program.abandon) {              // viable
      try {                    // catch setup troubles
        if (program.flag.diag) RexxIO.Say(Rexx.toRexx("# --- pass 1 ---").OpCcblank(null,program.programname));
        if (program.flag.verbose>3) RexxIO.Say(Rexx.toRexx("Translating '").OpCc(null,program.programname).OpCc(null,Rexx.toRexx("' [Pass 1]")));
        program.parser.parseprogram();
        }
      catch (RxQuit hq) {
        program.abandon=true;              // cannot compile this piece
        }                       // hq
      }
    ix3++;
    } // programx2

  //
  // After pass 1 we now can inspect dependencies across all programs
  //
  for( int programx12=filecount, ix4=0; programx12>0; ) {
    programx12--;
    program=programlist[ix4];

    if (!program.abandon) {              // viable
      try {                    // catch setup troubles
        if (program.flag.diag) RexxIO.Say(Rexx.toRexx("# --- pass + ---").OpCcblank(null,program.programname));
        program.parser.crossclass();
        }
      catch (RxQuit hq) {
        program.abandon=true;              // cannot compile this piece
        }                       // hq
      }
    ix4++;
    } // programx12

  //                   Pass 2 - translation
  //
  pass=2;                // RxClasser knows we are in pass 2
  pass1=false;
  pass2=true;

  for( int programx4=filecount, ix5=0; programx4>0; ) {
    programx4--;
    program=programlist[ix5];

    // Issue a message showing the original program name and the number of clauses processed
    Rexx prefix;
    if (program.flag.verbose>3) {
      int numc;
      String clausetext;
      if (program.parser==null) numc=0;
      else numc=program.parser.clauses();
      if (numc==0) clausetext="";
      else if (numc==1) clausetext=", over one clause";
      else clausetext=", over "+numc+" clauses";
      prefix=Rexx.toRexx(" [pass 2"+clausetext+']');
      }
    else prefix=Rexx.toRexx("");
    if (program.flag.verbose>0) RexxIO.Say(Rexx.toRexx("Program").OpCcblank(null,program.programname).OpCc(null,prefix));
    showpendings();

    if (!program.abandon) {              // viable
      try {                    // normal errors
        if (program.flag.diag) RexxIO.Say(Rexx.toRexx("# --- pass 2 ---").OpCcblank(null,program.programname));
        program.parser.parseprogram();
        program.streamer.outwrite();        // write out data areas
        }
      catch (RxQuit hq) {
        program.abandon=true;              // cannot compile this piece
        }                       // hq
      }
    if (program.streamer!=null)
                                 // may not have input opened
    program.streamer.closefiles();

    ix5++;
    } // programx4
  //
  // clean up major structures
  // most gc will happen by itself after this point

  classer=null;      // drop shared remains
  converter=null;

  for( int programx6=filecount, ix6=0; programx6>0; ) {
    programx6--;
    programlist[ix6].parser=null;
    programlist[ix6].tracer=null;
    ix6++;
    } // programx6
  }


// End of translator

// Compile step
public void compile(boolean forcecoff) {
  compile(forcecoff,false); // call full version
  }

public void compile(boolean forcecoff,boolean loadclasses) {
  // forcecoff forces retention of the Java source; loadclasses is not used here

  int filecount;
  boolean compileok=true;
  boolean debugneeded=false;
  boolean diagallowed=false;
  int maxlev=0;

  // compilation -- we expect the Java source in the out files

  // Work out the maximum verbosity of all programs and check whether we can really compile:
  filecount=programlist.length;
  if (filecount<=0) compileok=false;

  for( int programx=filecount, ix=0; programx>0; ) {
    programx--;
    program=programlist[ix];
    if (program.errorcount>0) compileok=false;    // errors found, cannot compile
    if (program.flag.symbols) debugneeded=true;
    if (program.flag.diag) diagallowed=true;
    if (program.flag.verbose>maxlev) maxlev=program.flag.verbose;
    ix++;
    } // programx

  if (diagallowed) RexxIO.Say(Rexx.toRexx("# compileok=").OpCc(null,Rexx.toRexx(compileok? "1" : "0")));

  if (compileok) {                  // OK to compile

    // set up compiler arguments
    String[] javaparms;         // compiler arguments

    int ix0=0;            // points to next free

    if (debugneeded) {         // extra slot for the debug option
      javaparms=new String[filecount+2];
      javaparms[1]="-g";}
    else javaparms=new String[filecount+1];

    javaparms[ix0]="-nowarn";            // always suppress warnings from javac
    ix0=javaparms.length-filecount;           // next free position

    // Add in the files to be compiled
    for( int filex=filecount, ix1=0; filex>0; ) {
      filex--;
      program=programlist[ix1];
      javaparms[ix0+ix1]=Rexx.toString(program.streamer.outfilefull);
      ix1++;
      } // filex

    // Compile the Java program
    if (maxlev>3) RexxIO.Say(Rexx.toRexx("Compiling: '").OpCc(null,new Rexx(javaparms)).OpCc(null,new Rexx('\'')));
    else if (diagallowed) RexxIO.Say(Rexx.toRexx("# Compiling:").OpCcblank(null,new Rexx(javaparms)));

    Main sc=new Main(System.out,"javac");
    boolean sig=sc.compile(javaparms);

    if (diagallowed) RexxIO.Say(Rexx.toRexx("# Compiled: ok=").OpCc(null,Rexx.toRexx(sig ? "1" : "0")));
    badjavac= !sig;          // remember if trouble

    // Turn the names produced by JAVAC into their final form
    for( int programx2=filecount, ix2=0; programx2>0; ) { // passes through all
      programx2--;
      program=programlist[ix2];
      RxFixup renamer=new RxFixup(program.streamer.infile);       // initialize (with input program name)

      for( int classx=program.streamer.classes.length, ix3=0; classx>0; ) { // passes through all the file names
        classx--;
        Rexx classfile=program.streamer.classes[ix3].OpCc(null,Rexx.toRexx(".class")); // class file name
        Rexx classfilepath=program.streamer.infiledir.OpCc(null,classfile);// get qualified name
        renamer.fixit(Rexx.toString(classfilepath),Rexx.toString(classfile));          // fix this file up
        ix3++;
        } // classx

      ix2++;
      } // programx2

    } // .is compileok

  // We always do clean up of the output files
  for( int programx3=filecount, ix4=0; programx3>0; ) {
    programx3--;
    program=programlist[ix4];

    if (program.errorcount==0) {    // Output may be kept
      // [also always keep if compile failed]
      boolean forc=badjavac | forcecoff;   // compile (java) failed, keep as output
      program.streamer.disposeoutputfile(!forc);
      }
    if (program.flag.verbose>0) {
      boolean success;
      Rexx problems;
      Rexx prefix;

      prefix=Rexx.toRexx("");
      problems=Rexx.toRexx("");
      success=true;

      if (program.streamer!=null)
        if (program.streamer.classes!=null)
          if (program.streamer.classes.length>1) {
            problems=new Rexx(program.streamer.classes.length).OpCc(null,Rexx.toRexx(" classes"));
            }

      if (badjavac) {
        success=false;
        if (!problems.OpEqS(null,RxTranslator.emptyRexx)) problems=problems.OpCc(null,Rexx.toRexx(", "));
        problems=problems.OpCc(null,Rexx.toRexx("javac failed"));
        }
      if (program.errorcount>0) {
        success=false;
        if (!problems.OpEqS(null,RxTranslator.emptyRexx)) problems=problems.OpCc(null,Rexx.toRexx(", "));
        if (program.errorcount==1) problems=problems.OpCc(null,Rexx.toRexx("one error"));
        else problems=problems.OpCc(null,new Rexx(program.errorcount)).OpCc(null,Rexx.toRexx(" errors"));
        }
      if (program.warncount>0) {
        if (!problems.OpEqS(null,RxTranslator.emptyRexx)) problems=problems.OpCc(null,Rexx.toRexx(", "));
        if (program.warncount==1) problems=problems.OpCc(null,Rexx.toRexx("one warning"));
        else problems=problems.OpCc(null,new Rexx(program.warncount)).OpCc(null,Rexx.toRexx(" warnings"));
        }
      if (!problems.OpEqS(null,RxTranslator.emptyRexx)) prefix=Rexx.toRexx(" [").OpCc(null,problems).OpCc(null,new Rexx(']'));
      Rexx msg=program.programname;
      if (success) RexxIO.Say(Rexx.toRexx("Compilation of '").OpCc(null,msg).OpCc(null,Rexx.toRexx("' successful")).OpCc(null,prefix));// good
      else RexxIO.Say(Rexx.toRexx("Compilation of '").OpCc(null,msg).OpCc(null,Rexx.toRexx("' failed")).OpCc(null,prefix));// bad
      }

    ix4++;
    } // programx3
  }


// Display previous problems, if any (such as arise after major failures)
public void showpendings() {
  if (program.pendings==null) return;         // nothing to do

  for( int px=program.pendings.size(), ix=0; px>0; ) {
    px--;
    RexxIO.Say(program.pendings.elementAt(ix));   // give message
    ix++;
    } // px

  program.pendings=null;       // discard pending list
  }

public Rexx getstarttime() {
  return starttime;
  }

/**
 * Get exit code value for this translation
 *
 * @return Return value for translator
 */
public int getexitvalue() {
  int code;
  int problems;

  if (programlist.length == 0) return RxTranslator.EXIT_ERROR;        // .. no programs?
  if (badjavac) return RxTranslator.EXIT_ERROR;           // .. trouble from javac?

  code = RxTranslator.EXIT_OK;
  problems = 0;

  for( int programx12 = programlist.length, ix2=0; programx12 > 0; ) {
    programx12--;
    program = programlist[ix2];
    if (program.abandon |        // bad still ..
    program.errorcount > 0) return RxTranslator.EXIT_ERROR; // .. errors flagged
    problems += program.warncount;
    ix2++;
    } // programx12
  if (problems > 0) code = RxTranslator.EXIT_WARN; // warnings issued

  return code;
  }

/**
 * Make a message from the messagebundle
 *
 * @param name The bundle name
 * @param s1 First substitution string (use '' if not needed).
 * @param s2 Second substitution string (use '' if not needed).
 * @param s3 Third substitution string (use '' if not needed).
 * @param s4 Fourth substitution string (use '' if not needed).
 * @return The formatted message
 */
public Rexx makemessage(String name) { // variations
  return makemessage(name, Rexx.toRexx(""), Rexx.toRexx(""), Rexx.toRexx(""), Rexx.toRexx("")); // [call real thing]
  }

public Rexx makemessage(String name, Rexx s1) { // variations
  return makemessage(name, s1, Rexx.toRexx(""), Rexx.toRexx(""), Rexx.toRexx("")); // [call real thing]
  }

public Rexx makemessage(String name, Rexx s1, Rexx s2) { // variations
  return makemessage(name, s1, s2, Rexx.toRexx(""), Rexx.toRexx("")); // [call real thing]
  }

public Rexx makemessage(String name, Rexx s1, Rexx s2, Rexx s3) { // variations
  return makemessage(name, s1, s2, s3, Rexx.toRexx("")); // [call real thing]
  }


public Rexx makemessage(String name, Rexx s1, Rexx s2, Rexx s3, Rexx s4) {
  Rexx inkey;

  if (badmessages) return Rexx.toRexx("");
  else {
    if (messagebundle==null)
      try {
        messagebundle=ResourceBundle.getBundle("COM.ibm.netrexx.process.NetRexxC"); // set up, one time only
        }
      catch (MissingResourceException e) {
        badmessages=true;      // note no more tries
        return Rexx.toRexx("");
        }
    }
  try {                    // catch any missing messages
    inkey=Rexx.toRexx(messagebundle.getString(name));
    }
  catch (MissingResourceException e) {
    return Rexx.toRexx("");    // simulate not loaded
    }

  if (inkey.pos(new Rexx('%')).toint()>0) {                                 // substitutions in message?
    inkey=inkey.changestr(Rexx.toRexx("%1"),s1).changestr(Rexx.toRexx("%2"),s2).changestr(Rexx.toRexx("%3"),s3).changestr(Rexx.toRexx("%4"),s4);
    } // % found
  return inkey.strip();
  }


} // RxTranslator
