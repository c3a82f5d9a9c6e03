package COM.ibm.netrexx.process;

/** The trace setting in force at a point of a program (0 off, 1 all, 2 results), and the trace calls it emits. */
class RxTracer {
  private final RxTranslator translator;
  int level;

RxTracer(RxTranslator translator) {
  this.translator=translator;
  }

String clause(int line) {
  if (level==0) return "";
  return "RexxTrace.Trace("+line+","+RxParser.lit(translator.program.streamer.lines[line-1].trim())+");";
  }

String result(String code) {
  return level>1 ? "RexxTrace.Result("+code+")" : code;
  }
  }
