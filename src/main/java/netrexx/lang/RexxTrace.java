package netrexx.lang;

/** Shows the clauses of a traced program, and their results, as they run. */
public class RexxTrace {
  public static void Trace(int line,String clause) {
    RexxIO.Say(String.format("%6d *-* %s",line,clause));
    }

  public static Rexx Result(Rexx value) {
    RexxIO.Say("       >>> \""+value+"\"");
    return value;
    }
  }
