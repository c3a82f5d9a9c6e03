package COM.ibm.netrexx.process;

import netrexx.lang.Rexx;

/** A type; the translator's standard instances are the ones compared against. */
class RxSignature {
  final Rexx type;

RxSignature(Rexx type) {
  this.type=type;
  }
  }
