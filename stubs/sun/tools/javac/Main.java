// Stand-in for the old in-process javac API, which current JDKs no longer have: hands on to javax.tools.
package sun.tools.javac;

import java.io.OutputStream;
import javax.tools.ToolProvider;

public class Main {
  private final OutputStream out;

  public Main(OutputStream out,String program) {
    this.out=out;
    }

  public boolean compile(String[] args) {
    return ToolProvider.getSystemJavaCompiler().run(null,out,out,args)==0;
    }
  }
