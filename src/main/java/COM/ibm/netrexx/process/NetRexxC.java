/*
 * Splits the arguments into options and program files, translates all the files together, then
 * compiles them unless an option turned compile off, and exits with the translator's exit value.
 */
package COM.ibm.netrexx.process;

import java.util.ArrayList;
import netrexx.lang.Rexx;

/** The start: translates the files named (options begin with '-'), then compiles them unless -nocompile. */
public class NetRexxC {

public static void main(String[] args) {
  String options="";
  ArrayList<Rexx> files=new ArrayList<>();
  RxFlag flag=new RxFlag();
  for (String arg : args)
    if (arg.startsWith("-")) {
      options+=" "+arg;
      flag.setFlag(Rexx.toRexx(arg.substring(1)));
      }
    else files.add(Rexx.toRexx(new java.io.File(arg).getName().contains(".") ? arg : arg+".nrx"));
  RxTranslator translator=new RxTranslator();
  translator.translate(Rexx.toRexx(options.trim()),files.toArray(new Rexx[0]));
  if (flag.compile) translator.compile(flag.keep);
  System.exit(translator.getexitvalue());
  }
  }
