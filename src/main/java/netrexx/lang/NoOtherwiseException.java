package netrexx.lang;

/** Raised when no WHEN of a SELECT matches and it has no OTHERWISE. */
public class NoOtherwiseException extends RuntimeException {
  }
