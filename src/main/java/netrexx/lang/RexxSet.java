package netrexx.lang;

/** The settings that arithmetic is done under. */
public class RexxSet {
  public int digits=9;
  }
