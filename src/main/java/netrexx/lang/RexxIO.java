/*
 * Say writes a line to standard output; Ask reads one line from standard input through a reader
 * shared by every call.
 */
package netrexx.lang;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;

/** Line input and output for translated programs. */
public class RexxIO {
  private static final BufferedReader in=new BufferedReader(new InputStreamReader(System.in));

  public static void Say(Rexx line) {System.out.println(line);}
  public static void Say(String line) {System.out.println(line);}

  public static Rexx Ask() {
    try {
      String line=in.readLine();
      // At end of input Ask returns an empty string rather than null.
      return new Rexx(line==null ? "" : line);
      }
    catch (IOException e) {throw new UncheckedIOException(e);}
    }
  }
