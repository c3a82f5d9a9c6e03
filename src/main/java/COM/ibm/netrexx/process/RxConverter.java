package COM.ibm.netrexx.process;

/** Turns Java code of one signature into another, or reports that it cannot. */
class RxConverter {
  private final RxTranslator translator;

RxConverter(RxTranslator translator) {
  this.translator=translator;
  }

String convert(String code,RxSignature from,RxSignature to,RxToken token) {
  if (from==to) return code;
  if (from==RxTranslator.voidsig) throw new RxQuit(translator,token,"no.value",to.type);
  return to==RxTranslator.boolsig ? code+".toboolean()" : "new Rexx("+code+")";
  }
  }
