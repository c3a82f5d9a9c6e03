/*
 * Each test writes NetRexx sources into a fresh folder and runs the translator in a separate JVM
 * through bash. It then runs the produced classes the same way and checks the merged output
 * together with the exit code. sh feeds both nrx and java, so every assertion sees text ending in
 * "rc=" plus the status. Sources must be written before nrx runs, and nrx must run before java can
 * find any class.
 */
package COM.ibm.netrexx.process;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Translates, compiles and runs real programs with the start class, as a user does. */
public class TranslatorTest {
  /**
   * A new folder for each test method, so exists() never sees files left by another test.
   */
  @Rule public TemporaryFolder dir=new TemporaryFolder();
  /**
   * The test JVM's class path, passed on so the child JVMs can load the translator and the
   * runtime.
   */
  static final String CP=System.getProperty("java.class.path");

  void write(String name,String source) throws Exception {
    Files.writeString(new File(dir.getRoot(),name+".nrx").toPath(),source);
    }

  // A bash command's output, then "rc=" and its exit code
  String sh(String command) throws Exception {
    // Merging stderr into stdout puts compiler messages and stack traces into the returned text;
    // the working folder makes plain file names resolve there.
    Process p=new ProcessBuilder("bash","-c",command).directory(dir.getRoot()).redirectErrorStream(true).start();
    // All output is read before waitFor, so a child that writes a lot is not left blocked on a
    // full pipe.
    return new String(p.getInputStream().readAllBytes())+"rc="+p.waitFor();
    }

  String nrx(String args) throws Exception {
    return sh("java -cp '"+CP+"' COM.ibm.netrexx.process.NetRexxC -nologo "+args);
    }

  String java(String args) throws Exception {
    // ":." adds the working folder, where the compiled classes are written, using the Unix path
    // separator.
    return sh("java -cp '"+CP+":.' "+args);
    }

  boolean exists(String file) {
    return new File(dir.getRoot(),file).exists();
    }

  @Test public void translatesCompilesAndRuns() throws Exception {
    // 1.50+1 keeps two decimals (2.50); 2**40 has 13 digits, more than the default 9, so it prints
    // as 1.09951163E+12.
    write("greet","name = 'World'\nsay 'Hello,' name || '!'\nsay 1.50 + 1 2**40 (10/4) (7//2)\nsay name.reverse().upper() name.length()\n");
    assertEquals("Program greet.nrx\nCompilation of 'greet.nrx' successful\nrc=0",nrx("greet"));
    assertEquals("Hello, World!\n2.50 1.09951163E+12 2.5 1\nDLROW 5\nrc=0",java("greet"));
    assertFalse(exists("greet.java"));
    write("div","x = 0\n\nsay 1 / x\n");
    nrx("div");
    assertTrue(java("div").contains("at div.main(div.nrx:3)"));
    }

  @Test public void errorsNameTheLineAndWriteNothing() throws Exception {
    write("a","say 1\nsay x\n");
    write("b","say 'abc\n");
    write("c","/* open\n");
    // All three files are processed in one call, and each error quotes its own line.
    String out=nrx("a b c");
    for (String m : new String[] {"2 +++ say x\n     +++ Error","1 +++ say 'abc\n     +++ Error","1 +++ /* open\n     +++ Error","rc=2"})
      assertTrue(out,out.contains(m));
    // A file with an error leaves neither a .java nor a .class behind.
    assertFalse(exists("a.java")||exists("a.class"));
    assertTrue(nrx("").endsWith("No file names were given\nrc=2"));
    assertTrue(nrx("none").endsWith("[one error]\nrc=2"));
    }

  @Test public void options() throws Exception {
    write("o","say 1\n");
    assertTrue(nrx("-bogus o").endsWith("Option 'bogus' is not known\nrc=2"));
    // With -verbose0 nothing is printed except the status; -nocompile keeps o.java and writes no
    // class.
    assertEquals("rc=0",nrx("-verbose0 -nocompile -format o"));
    assertTrue(exists("o.java")&&!exists("o.class"));
    assertTrue(Files.readString(new File(dir.getRoot(),"o.java").toPath()).contains("\n    RexxIO.Say"));
    assertTrue(nrx("-symbols o").endsWith("successful\nrc=0")&&sh("javap -l -cp . o").contains("LocalVariableTable"));
    }

  @Test public void loops() throws Exception {
    write("l","loop i=1 to 3; say i*i; end i\nloop j=10 to 1 by -3 for 3; say j; end\nn=0\nloop forever; n=n+1; if n>2 then leave; end\n"
      +"loop k=1 to 5; if k//2=0 then iterate; say 'odd' k; end\n"
      +"loop a=1 to 3; loop b=1 to 3; if b=2 then iterate a; if a=3 then leave a; say a b; end; end\n"
      +"c=0; loop until c>=3; c=c+1; if c=2 then iterate; say 'c' c; end\nloop 5 while n>1; n=n-1; say 'w' n; end\n");
    nrx("l");
    // j runs 10, 7, 4 because "for 3" stops it before it reaches 1. "iterate a" skips to a's next
    // pass, and "leave a" ends both loops at a=3. "until" is tested at the end of each pass, so
    // c=3 still prints. "while" stops once n reaches 1.
    assertEquals("1\n4\n9\n10\n7\n4\nodd 1\nodd 3\nodd 5\n1 1\n2 1\nc 1\nc 3\nw 2\nw 1\nrc=0",java("l"));
    }

  @Test public void choices() throws Exception {
    write("s","loop v=1 to 3; select; when v=1 then say 'one'\nwhen v=2\nthen do; say 'two'; end\notherwise say 'other'; end; end\n"
      +"if 3>2 & 1=1.0 then say 3>2; else say 'no'\nif 0 then nop\nelse exit 3\n");
    write("n","select; when 1=2 then nop; end\n");
    nrx("s n");
    // A true comparison prints 1; "else exit 3" makes 3 the process exit code.
    assertEquals("one\ntwo\nother\n1\nrc=3",java("s"));
    assertTrue(java("n").contains("NoOtherwiseException"));
    }

  @Test public void controlErrors() throws Exception {
    write("e","leave\nelse say 1\nwhen 1 then say 2\nloop i=1 to 2\nend j\nreturn 1\ndo\n");
    String out=nrx("e");
    for (int line : new int[] {1,2,3,5,6,7}) assertTrue(out,out.contains("   "+line+" +++"));
    assertTrue(out.endsWith("[6 errors]\nrc=2"));
    }

  @Test public void methodsAndClassesAcrossPrograms() throws Exception {
    write("lib","method twice(x) static returns Rexx\n  return x * 2\nmethod hello(who)\n  say 'Hello,' who\n");
    write("main","say LIB.twice(21)\nlib.hello('there')\nsay square(7)\nmethod square(n)\n  return n * n\nclass other\n");
    // lib's class is named in main as LIB, so class names match regardless of case.
    assertTrue(nrx("-verbose5 lib main").contains("Program main.nrx [pass 2, over 6 clauses]"));
    assertTrue(exists("other.class"));
    assertEquals("42\nHello, there\n49\nrc=0",java("main"));
    }

  @Test public void methodErrors() throws Exception {
    write("lib","method hello\n  say 'hi'\n");
    write("bad","say lib.hello(1)\nsay nothere()\nsay lib.hello()\n");
    write("dup","class LIB\n");
    String out=nrx("lib bad dup");
    for (int line : new int[] {1,2,3}) assertTrue(out,out.contains("   "+line+" +++"));
    // dup's LIB clashes with the class from lib.nrx.
    assertTrue(out.contains("Error: Class 'LIB'")&&out.endsWith("rc=2"));
    }

  @Test public void parseNumericTraceAndOptions() throws Exception {
    write("p","parse arg first rest\nparse value '2026-12-16' with y '-' m '-' d\nparse ask name\nsay first '|' rest '|' y m d name\n"
      +"numeric digits 20\ntrace results\nsay 1/3\ntrace off\nsay other.third()\nclass other\nmethod third\n  return 1/3\n");
    write("q","options verbose0 bogus\n");
    // The unknown option in q only warns, so the status is 1 and p still compiles into two
    // classes.
    assertTrue(nrx("p q").endsWith("1 +++ options verbose0 bogus\n     +++ Warning: Option 'bogus' is not known\nCompilation of 'p.nrx' successful [2 classes]\nrc=1"));
    // parse arg gives first "a" and rest "b c". Under digits 20, 1/3 prints 20 digits, while
    // other.third prints 9.
    assertEquals("a | b c | 2026 12 16 Joe\n     7 *-* say 1/3\n       >>> \"0.33333333333333333333\"\n0.33333333333333333333\n"
      +"     8 *-* trace off\n0.333333333\nrc=0",java("p a b c <<<Joe"));
    }
  }
