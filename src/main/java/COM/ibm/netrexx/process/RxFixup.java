package COM.ibm.netrexx.process;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import netrexx.lang.Rexx;

/** Rewrites the SourceFile name in a class file (x.java) to the program's own file name (x.nrx):
    the constant pool entry that holds it is replaced (nothing in a class file counts its bytes). */
class RxFixup {
  private final String from, to;            // the two constant pool entries, a char a byte

RxFixup(Rexx programname) {
  String name=Rexx.toString(programname);
  from=entry(name.replaceFirst("\\.[^.]*$","")+".java");
  to=entry(name);
  }

// A Utf8 constant pool entry: tag 1, length, bytes
private static String entry(String s) {
  s=new String(s.getBytes(UTF_8),ISO_8859_1);
  return "\1"+(char)(s.length()>>8)+(char)(s.length()&255)+s;
  }

void fixit(String classfilepath,String classfilename) {
  try {
    Path path=Path.of(classfilepath);
    String b=new String(Files.readAllBytes(path),ISO_8859_1);
    int p=b.indexOf(from);
    if (p>=0) Files.write(path,(b.substring(0,p)+to+b.substring(p+from.length())).getBytes(ISO_8859_1));
    }
  catch (IOException e) {}                  // a missing class file is passed over
  }
  }
