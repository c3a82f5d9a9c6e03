/*
 * Translates one program's token list into Java by a single recursive descent that the translator
 * runs once per pass. Pass 0 records the classes and options, pass 1 records each method's
 * variables and whether it returns a value, and pass 2 reads those records back from the shared
 * classer to check names and to choose void or Rexx methods. Java goes out through put, which the
 * streamer keeps only in pass 2. Clauses before any METHOD fall into a generated main, and an
 * error ends only its own clause; the last one is rethrown at the end.
 */
package COM.ibm.netrexx.process;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import netrexx.lang.Rexx;

/** The parser: one recursive descent, run in every pass. Pass 0 checks the syntax and names the
    classes, pass 1 declares the methods and their variables, pass 2 checks names and emits Java. */
class RxParser {
  private final RxTranslator translator;
  private final RxProgram program;
  private RxStreamer streamer;
  private RxClasser classer;
  private List<RxToken> tokens;
  /**
   * pos indexes tokens; count counts clauses at every depth; depth is 1 for the program's top
   * block, so CLASS and METHOD are refused deeper; loopcount numbers the loops for their labels;
   * cline is the line of the current clause, passed with each put.
   */
  private int pos, count, depth, loopcount, cline;
  private RxQuit last;                    // the last error of this pass
  private String ckey, mkey;              // the class's key; the method's key (null outside one)
  private boolean inmain, numeric, call;  // call: the last term parsed ends in a method call
  private Set<String> vars;               // the variables of the method
  private RxSignature sig;                // the signature of the last expression parsed
  private String stops="";                // the keywords that end the expression being parsed
  private final List<String[]> loops=new ArrayList<>();   // {label, control variable}
  private final List<String> classes=new ArrayList<>();
  private static final RxSignature rexx=RxTranslator.rexxsig, bool=RxTranslator.boolsig;
  private static final List<String> OPS=List.of("|","&&","&","=","\\=","<>","><",">","<",">=","<=","==","\\==",
    "||","+","-","*","/","%","//","**");
  /**
   * Parallel to OPS. Below level 2 the name is a Java operator put between two booleans, so &&
   * becomes Java's exclusive or ^; from level 2 up it is the Rexx method called on the left
   * operand.
   */
  private static final String[] NAMES=("| ^ & OpEq OpNotEq OpNotEq OpNotEq OpGt OpLt OpGtEq OpLtEq OpEqS OpNotEqS"
    +" OpCc OpAdd OpSub OpMult OpDiv OpDivI OpRem OpPow").split(" ");
  /**
   * Higher levels bind tighter: | and && share level 0, ** alone is 6, and level(7) reaches
   * prefix.
   */
  private static final String LEVELS="001222222222234455556";   // the level of each of OPS, loosest 0

RxParser(RxTranslator translator) {
  this.translator=translator;
  program=translator.program;
  }

void parseprogram() {
  streamer=program.streamer;
  classer=translator.classer;
  tokens=streamer.tokens;
  pos=count=depth=loopcount=0;
  cline=1;
  last=null;
  mkey=ckey=null;
  put("import netrexx.lang.*;");
  // The first class is named after the file less its extension; CLASS instructions start any
  // further classes.
  startclass(streamer.infile.toString().replaceFirst("\\.[^.]*$",""));
  block("");
  endclass();
  if (translator.pass0) streamer.classes=classes.stream().map(Rexx::toRexx).toArray(Rexx[]::new);
  // Each error was reported when it was built; rethrowing the last one ends the pass with an error
  // only after the whole program has been parsed.
  if (last!=null) throw last;
  }

void crossclass() {
  for (Rexx c : streamer.classes)
    if (classer.owners.get(c.toString().toLowerCase())!=program) throw new RxQuit(translator,null,"duplicate.class",c);
  }

int clauses() {
  return count;
  }

static String lit(String s) {
  // Backslashes are doubled before quotes are escaped, else the backslash added before a quote
  // would be doubled as well: text a"b\ becomes "a\"b\\".
  return "\""+s.replace("\\","\\\\").replace("\"","\\\"")+"\"";
  }

private void put(String java) {
  streamer.put(java,cline);
  }

private RxToken tok() {
  return tokens.get(pos);
  }

private boolean take(String word) {
  if (!tok().is(word)) return false;
  pos++;
  return true;
  }

private void need(String word) {
  // The error points at the token after which the word was missing.
  if (!take(word)) throw error(tokens.get(pos-1),"expected","'"+word+"'");
  }

// The next tokens are a name and '=': an assignment, or a loop's control variable
private boolean assignment() {
  // An 'S' token is never the last one, as the list ends with 'E', so reading pos+1 stays in
  // range.
  return tok().type=='S'&&tokens.get(pos+1).is("=");
  }

private void skipends() {
  while (tok().type==';') pos++;
  }

private RxToken symbol() {
  if (tok().type!='S') throw error(tok(),"expected","a name");
  return tokens.get(pos++);
  }

private RxQuit error(RxToken token,String key,String insert) {
  return new RxQuit(translator,token,key,Rexx.toRexx(insert));
  }

private String set() {
  // After a NUMERIC in this class, operations pass the class's $set so its digits apply; before it
  // they pass null, which Rexx rounds to 9 digits. This is settled when the operation is parsed,
  // not when it runs.
  return numeric ? "$set" : "null";
  }

// ---- classes and methods

private void startclass(String name) {
  String key=name.toLowerCase();
  if (translator.pass0) {
    classes.add(name);
    classer.names.put(key,name);
    classer.owners.putIfAbsent(key,program);
    }
  // ckey is null only for the first class of the pass, which is made public; each class gets its
  // own $set and starts with tracing off and default digits.
  put((ckey==null ? "public " : "")+"class "+name+"{");
  put("static RexxSet $set=new RexxSet();");
  ckey=key;
  numeric=false;
  program.tracer.level=0;
  }

private void endclass() {
  endmethod();
  put("}");
  }

private void endmethod() {
  if (mkey!=null) put("}");
  mkey=null;
  }

// Start a method: its variables are declared in pass 1 and checked in pass 2
private void method(String key,String header,Set<String> args) {
  endmethod();
  mkey=key;
  // Only the generated main has a key ending in '.', since it carries no argument count.
  inmain=key.endsWith(".");
  // Pass 1 stores this same set, so variables added by later clauses are recorded; pass 2 reads it
  // back, so a variable assigned anywhere in the method is declared at its top.
  vars=translator.pass2 ? classer.vars.get(key) : new LinkedHashSet<>(args);
  if (translator.pass1) {
    classer.vars.put(key,vars);
    classer.methods.putIfAbsent(key,false);
    }
  put(header+"{");
  Set<String> local=new LinkedHashSet<>(vars);
  local.removeAll(args);
  // Arguments are already parameters, so only the others are declared, each set to null: vars
  // {n,i,total} with args {n} give Rexx i=null,total=null;.
  if (!local.isEmpty()) put("Rexx "+String.join("=null,",local)+"=null;");
  }

private void methodinstr() {
  String name=symbol().text.toLowerCase();
  Set<String> args=new LinkedHashSet<>();
  if (take("(")&&!take(")")) {
    do args.add(symbol().text.toLowerCase()); while (take(","));
    need(")");
    }
  while (tok().type!=';')
    if (take("returns")) do symbol(); while (take("."));
    else if (!take("static")&&!take("public")&&!take("private")) throw error(tok(),"unexpected",tok().text);
  // The key carries the argument count, so f(a) and f(a,b) are separate methods; RETURNS was
  // skipped above, and the return type comes only from pass 1's record of a RETURN with a value.
  String key=ckey+"."+name+"."+args.size();
  String type=Boolean.TRUE.equals(classer.methods.get(key)) ? "Rexx " : "void ";
  method(key,"public static "+type+name+"("+(args.isEmpty() ? "" : "Rexx "+String.join(",Rexx ",args))+")",args);
  }

// ---- clauses

// Parse clauses up to the end of the file or a keyword that ends the block, recovering at the next clause after an error
private void block(String enders) {
  depth++;
  for (;;) {
    skipends();
    RxToken k=tok();
    // enders is blank-delimited, so only a whole keyword ends the block.
    if (k.type=='E'||k.type=='S'&&enders.contains(" "+k.text.toLowerCase()+" ")) break;
    try {
      instruction();
      // Each instruction must leave the clause end as the next token; anything left over is an
      // error.
      if (tok().type!=';') throw error(tok(),"unexpected",tok().text);
      }
    catch (RxQuit q) {
      last=q;
      while (tok().type!=';'&&tok().type!='E') pos++;
      }
    }
  depth--;
  }

private void instruction() {
  RxToken k=tok();
  String w=k.type=='S' ? k.text.toLowerCase() : "";
  // For an assignment, pos++ below steps over the name and the '=' case steps over '='.
  if (assignment()) w="=";
  cline=k.line;
  count++;
  pos++;
  if (w.equals("class")||w.equals("method")) {
    // depth above 1 means inside a DO, LOOP, SELECT or OTHERWISE body.
    if (depth>1) throw error(k,"unexpected",k.text);
    if (w.equals("method")) methodinstr();
    else {
      String name=symbol().text;
      endclass();
      startclass(name);
      }
    return;
    }
  // Clauses with no METHOD before them in their class go into a main opened here.
  if (mkey==null) method(ckey+".main.","public static void main(String[] $args)",Set.of());
  put(program.tracer.clause(k.line));
  switch (w) {
    case "=":
      pos++;
      vars.add(w=k.text.toLowerCase());
      put(w+"="+program.tracer.result(rexx(""))+";");
      break;
    case "say":
      // A SAY with nothing after it prints an empty line.
      put("RexxIO.Say("+(tok().type==';' ? "\"\"" : program.tracer.result(rexx("")))+");");
      break;
    case "nop":
      break;
    case "if":
      put("if("+cond(" then ")+"){");
      then("then");
      int p=pos;
      skipends();
      if (take("else")) {
        put("}else{");
        then(null);
        }
      else pos=p;
      put("}");
      break;
    case "do":
      put("{");
      body(k);
      put("}");
      break;
    case "loop":
      loop(k);
      break;
    case "leave": case "iterate":
      String v=tok().type=='S' ? symbol().text : "", label=null;
      // loops lists the innermost last and the scan keeps the last match, so a bare LEAVE or
      // ITERATE acts on the innermost loop, a named one on the innermost with that control
      // variable.
      for (String[] l : loops) if (v.isEmpty()||l[1].equalsIgnoreCase(v)) label=l[0];
      if (label==null) throw error(k,"no.loop",k.text);
      // $1 labels the whole loop and $1p its body, so ITERATE in loop $1 emits break $1p; and
      // reaches the UNTIL test and the step.
      put("break "+label+(w.equals("leave") ? "" : "p")+";");
      break;
    case "select":
      int whens=0;
      for (skipends(); take("when"); whens++) {
        // Each WHEN after the first closes the previous branch and chains an else if.
        put((whens>0 ? "}else " : "")+"if("+cond(" then ")+"){");
        then("then");
        skipends();
        }
      if (whens==0) throw error(tok(),"expected","WHEN");
      put("}else{");
      // Without OTHERWISE the final else throws NoOtherwiseException at run time.
      if (!take("otherwise")) put("throw new NoOtherwiseException();");
      body(k);
      put("}");
      break;
    case "exit":
      // EXIT alone exits with 0; a value must convert by toint to a whole number.
      put("System.exit("+(tok().type==';' ? "0" : rexx("")+".toint()")+");");
      break;
    case "return":
      if (tok().type==';') put("return;");
      else if (inmain) throw error(k,"return.in.main","");
      else {
        // Pass 1 marks the method as returning a value; pass 2 then declares it as returning Rexx.
        if (translator.pass1) classer.methods.put(mkey,true);
        put("return "+rexx("")+";");
        }
      break;
    case "parse":
      parse(k);
      break;
    case "numeric":
      need("digits");
      // NUMERIC DIGITS with no value sets 9.
      put("$set.digits="+(tok().type==';' ? "9" : rexx("")+".toint()")+";");
      numeric=true;
      break;
    case "trace":
      RxToken x=symbol();
      // The setting applies to clauses parsed after it, up to the next TRACE or class; an unknown
      // word gives -1 and an error.
      program.tracer.level=List.of("off","all","results").indexOf(x.text.toLowerCase());
      if (program.tracer.level<0) throw error(x,"bad.trace",x.text);
      break;
    case "options":
      for (; tok().type!=';'; pos++)
        if (translator.pass0&&!program.flag.setFlag(Rexx.toRexx(tok().text))) {
          RxQuit.report(translator,tok(),"Warning","unknown.command.option",Rexx.toRexx(tok().text));
          program.warncount++;
          }
      break;
    case "then": case "else": case "when": case "otherwise": case "end":
      throw error(k,"unexpected",k.text);
    default:
      pos--;
      String code=expr("");
      // An expression standing as a clause must end in a method call: foo(1) or x.upper() stand,
      // x+1 is refused.
      if (!call) throw error(k,"not.a.call","");
      put(code+";");
    }
  }

// The instruction after THEN (or ELSE), either of which may stand after a clause end
private void then(String word) {
  skipends();
  if (word!=null) need(word);
  skipends();
  instruction();
  }

// The clauses of a DO, LOOP, SELECT or OTHERWISE up to its END
private void body(RxToken k) {
  block(" end ");
  if (!take("end")) throw error(k,"missing.end",k.text);
  }

// LOOP [var=e [TO e] [BY e] [FOR e] | e | FOREVER] [WHILE e | UNTIL e]: to, by and for evaluated once;
// UNTIL is tested at the end of each pass (ITERATE breaks out of the pass to it), before the variable steps
private void loop(RxToken k) {
  // Worked case: LOOP i=1 TO 3 emits i=1 and $1t=3, then $1:for(;;i=i.OpAdd(..,1)) whose first
  // test breaks when (i-$1t)*by > 0, so i runs 1, 2, 3; with BY -1 the sign flips and the same
  // test serves a count down.
  String n="$"+ ++loopcount, s=" to by for while until ", v="", to="", by="Rexx.toRexx(\"1\")", times="";
  if (assignment()) {
    vars.add(v=symbol().text.toLowerCase());
    pos++;
    put(v+"="+rexx(s)+";");
    for (;;)
      if (take("to")) put("Rexx "+(to=n+"t")+"="+rexx(s)+";");
      else if (take("by")) put("Rexx "+(by=n+"b")+"="+rexx(s)+";");
      else if (take("for")) put("int "+(times=n+"f")+"="+rexx(s)+".toint();");
      else break;
    }
  else if (!take("forever")&&!tok().is("while")&&!tok().is("until")&&tok().type!=';')
    put("int "+(times=n+"f")+"="+rexx(s)+".toint();");
  put(n+":for(;;"+(v.isEmpty() ? "" : v+"="+v+".OpAdd("+set()+","+by+")")+"){");
  if (!to.isEmpty()) put("if("+v+".OpSub("+set()+","+to+").OpMult("+set()+","+by+").OpGt("+set()+",Rexx.toRexx(\"0\")))break;");
  // FOR 3 lets the counter reach 2, 1 and 0, then breaks at -1: three passes.
  if (!times.isEmpty()) put("if(--"+times+"<0)break;");
  if (take("while")) put("if(!"+cond(s)+")break;");
  // UNTIL is parsed here but emitted after the body block, so it is tested at the end of each
  // pass.
  String until=take("until") ? "if("+cond(s)+")break;" : "";
  put(n+"p:{");
  loops.add(new String[] {n,v});
  body(k);
  loops.remove(loops.size()-1);
  // END may repeat the control variable's name; any other name is an error.
  if (tok().type=='S'&&!symbol().text.equalsIgnoreCase(v)) throw error(tokens.get(pos-1),"bad.end",tokens.get(pos-1).text);
  put("}");
  put(until);
  put("}");
  }

// PARSE ARG|ASK|VAR name|VALUE expr WITH template: the template goes to RexxParse as chars,
// 'w' a variable, '.' a placeholder, a literal pattern between quotes
private void parse(RxToken k) {
  String source="RexxIO.Ask()", template="", assign="";
  int words=0;
  if (take("arg")) {
    if (!inmain) throw error(k,"main.only","PARSE ARG");
    // PARSE ARG parses the program's arguments joined by blanks.
    source="new Rexx($args)";
    }
  else if (take("var")) source=variable(symbol());
  else if (take("value")) {
    source=rexx(" with ");
    need("with");
    }
  else need("ask");
  for (RxToken x; (x=tok()).type!=';'; pos++)
    if (x.type=='S') {
      vars.add(x.text.toLowerCase());
      // Each name takes the next slot of $w, copied to the variable after RexxParse fills them: x
      // '-' y gives template w'-'w and x=$w[0];y=$w[1];.
      assign+=x.text.toLowerCase()+"=$w["+words+++"];";
      template+="w";
      }
    else if (x.is(".")) template+=".";
    else if (x.type=='L') template+="'"+x.text+"'";
    else throw error(x,"unexpected",x.text);
  put("{Rexx[] $w=new Rexx["+words+"];RexxParse.parse("+source+","+lit(template)+".toCharArray(),$w);"+assign+"}");
  }

// ---- expressions

private String expr(String s) {
  // stops is shared by the whole descent; term and arguments save and restore it around nested
  // expressions.
  stops=s;
  return level(0);
  }

private String rexx(String s) {
  return as(expr(s),sig,rexx);
  }

private String cond(String s) {
  return as(expr(s),sig,bool);
  }

private String as(String code,RxSignature from,RxSignature to) {
  // The current token locates any conversion error.
  return translator.converter.convert(code,from,to,tok());
  }

private String level(int lev) {
  if (lev>6) return prefix();
  String l=level(lev+1), name;
  for (;;) {
    // The left signature is kept before parsing the right operand overwrites sig.
    RxSignature ls=sig;
    RxToken k=tok();
    int op=k.type=='O' ? OPS.indexOf(k.text) : -1;
    if (op>=0&&LEVELS.charAt(op)-'0'==lev) {
      pos++;
      name=NAMES[op];
      }
    else if (lev==3&&(k.type=='S'&&!stops.contains(" "+k.text.toLowerCase()+" ")||k.type=='N'||k.type=='L'||k.is("(")))
      name=k.blank ? "OpCcblank" : "OpCc";       // terms side by side
    else return l;
    String r=level(lev+1);
    if (lev<2) l="("+as(l,ls,bool)+name+as(r,sig,bool)+")";
    else l=as(l,ls,rexx)+"."+name+"("+set()+","+as(r,sig,rexx)+")";
    sig=lev<3 ? bool : rexx;
    // An operator's result is no method call, whatever its operands were.
    call=false;
    }
  }

private String prefix() {
  RxToken k=tok();
  // Prefix operators bind tighter than **: -2**2 parses as (-2)**2, which is 4.
  if (!k.is("-")&&!k.is("+")&&!k.is("\\")) return term();
  pos++;
  String x=prefix();
  if (k.is("\\")) x="(!"+as(x,sig,bool)+")";
  else x=as(x,sig,rexx)+(k.is("-") ? ".OpMinus(" : ".OpPlus(")+set()+")";
  sig=k.is("\\") ? bool : rexx;
  call=false;
  return x;
  }

private String term() {
  RxToken k=tok();
  String code;
  pos++;
  sig=rexx;
  call=false;
  if (k.type=='L'||k.type=='N') code="Rexx.toRexx("+lit(k.text)+")";
  else if (k.is("(")) {
    String old=stops;
    code="("+expr("")+")";
    stops=old;
    need(")");
    // Inside parentheses stops is cleared, so keywords are terms there; a call inside does not
    // make the whole a call.
    call=false;
    }
  else if (k.type!='S') throw error(k,"expected","an expression");
  else if (tok().is("(")&&!tok().blank) code=invoke(ckey,k);   // a method of this class
  else {
    String v=k.text.toLowerCase(), c=classer.names.get(v);
    // Only in pass 2, when pass 0 has recorded every class, a name that is no variable of the
    // method but names a class, followed by '.', calls that class's static method.
    if (translator.pass2&&!vars.contains(v)&&c!=null&&take(".")) code=c+"."+invoke(v,symbol());
    else code=variable(k);
    }
  while (take(".")) {                      // methods of Rexx
    RxToken m=symbol();
    List<String> a=arguments();
    Method rm=classer.rexxmethod(m.text,a.size());
    if (rm!=null) code=as(code,sig,rexx)+"."+rm.getName()+"("+String.join(",",a)+")";
    else if (translator.pass2) throw error(m,"no.method",m.text);
    sig=rexx;
    call=true;
    }
  return code;
  }

private String variable(RxToken k) {
  String v=k.text.toLowerCase();
  // Pass 2 refuses a name never assigned, taken as an argument or parsed into anywhere in the
  // method.
  if (translator.pass2&&!vars.contains(v)) throw error(k,"unset.variable",k.text);
  return v;
  }

// A call of a method of the class with this key
private String invoke(String key,RxToken k) {
  List<String> a=arguments();
  Boolean returns=classer.methods.get(key+"."+k.text.toLowerCase()+"."+a.size());
  if (translator.pass2&&returns==null) throw error(k,"no.method",k.text);
  // A method not yet known, in passes 0 and 1, is taken as returning Rexx; one without a value
  // RETURN gets the void signature, which the converter refuses where a value is needed.
  sig=Boolean.FALSE.equals(returns) ? RxTranslator.voidsig : rexx;
  call=true;
  return k.text.toLowerCase()+"("+String.join(",",a)+")";
  }

private List<String> arguments() {
  need("(");
  String old=stops;
  List<String> a=new ArrayList<>();
  if (!take(")")) {
    // Each argument is converted to Rexx, as every generated method parameter is Rexx.
    do a.add(rexx("")); while (take(","));
    need(")");
    }
  stops=old;
  return a;
  }
  }
