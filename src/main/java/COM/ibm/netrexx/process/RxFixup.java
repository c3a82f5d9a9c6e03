package COM.ibm.netrexx.process;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import netrexx.lang.Rexx;

/** Rewrites the SourceFile name in a class file (x.java) to the program's own file name (x.nrx). */
class RxFixup {
  private final byte[] name;
  private final String javaname;
  // bytes taken by a constant pool entry, by its tag (Utf8 aside)
  private static final String SIZES="000559933555500435533";

RxFixup(Rexx programname) {
  String n=Rexx.toString(programname);
  name=n.getBytes(StandardCharsets.UTF_8);
  javaname=n.replaceFirst("\\.[^.]*$","")+".java";
  }

void fixit(String classfilepath,String classfilename) {
  try {
    Path path=Path.of(classfilepath);
    byte[] b=Files.readAllBytes(path);
    int p=10, count=(b[8]&255)<<8|b[9]&255;
    for (int i=1; i<count; i++) {
      int tag=b[p];
      if (tag!=1) {
        p+=SIZES.charAt(tag)-'0';
        if (tag==5|tag==6) i++;             // long and double take two slots
        continue;
        }
      int len=(b[p+1]&255)<<8|b[p+2]&255;
      if (new String(b,p+3,len,StandardCharsets.UTF_8).equals(javaname)) {
        ByteArrayOutputStream out=new ByteArrayOutputStream();
        out.write(b,0,p+1);
        out.write(name.length>>8);
        out.write(name.length);
        out.write(name,0,name.length);
        out.write(b,p+3+len,b.length-p-3-len);
        Files.write(path,out.toByteArray());
        return;
        }
      p+=3+len;
      }
    }
  catch (IOException e) {}                  // a missing class file is passed over
  }
  }
