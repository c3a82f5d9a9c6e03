package COM.ibm.netrexx.process;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import netrexx.lang.Rexx;

/** Reads a program's file, keeps its lines and turns them into tokens with clause ends;
    collects the Java that the parser emits and writes it out. */
class RxStreamer {
  private final RxTranslator translator;
  Rexx infile, infilefull, infiledir, outfilefull;
  Rexx[] classes;
  String[] lines;
  ArrayList<RxToken> tokens=new ArrayList<>();
  private StringBuilder out=new StringBuilder();
  private int outline=1, indent;
  // a literal, a number (which may have a signed exponent), a symbol, an operator
  private static final Pattern TOKEN=Pattern.compile("([\"'])(?:(?!\\1).|\\1\\1)*\\1|([0-9]|\\.[0-9])([\\w$.]|(?<=[eE])[+-](?=[0-9]))*|[\\w$]+"
    +"|\\\\==?|==|\\|\\||&&|<>|><|>=|<=|\\*\\*|//|[-+*/%=<>\\\\&|(),.;]");

RxStreamer(RxTranslator translator) {
  this.translator=translator;
  }

void openfiles(Rexx filename) {
  File file=new File(Rexx.toString(filename)).getAbsoluteFile();
  String dir=file.getParent()+File.separator;
  infile=Rexx.toRexx(file.getName());
  infilefull=Rexx.toRexx(file.getPath());
  infiledir=Rexx.toRexx(dir);
  outfilefull=Rexx.toRexx(dir+file.getName().replaceFirst("\\.[^.]*$","")+".java");
  try {lines=Files.readString(file.toPath()).split("\r?\n",-1);}
  catch (IOException e) {throw new RxQuit(translator,null,"file.not.found",infilefull);}

  int depth=0, start=0;              // comment nesting, and the line the comment began on
  for (int ln=1; ln<=lines.length; ln++) {
    String s=lines[ln-1];
    boolean blank=true;
    Matcher m=TOKEN.matcher(s);
    for (int i=0; i<s.length(); ) {
      char c=s.charAt(i);
      if (s.startsWith("/*",i)) {
        if (depth++==0) start=ln;
        i+=2;
        blank=true;
        }
      else if (depth>0) {
        if (s.startsWith("*/",i)) {depth--; i++;}
        i++;
        }
      else if (c==' '||c=='\t') {i++; blank=true;}
      else if (s.startsWith("--",i)) break;
      else {
        boolean quote=c=='\''||c=='"';
        if (!m.region(i,s.length()).lookingAt())
          throw new RxQuit(translator,new RxToken('O',"",ln,blank),quote ? "unclosed.string" : "invalid.character",new Rexx(c));
        String text=m.group();
        char type=quote ? 'L' : m.group(2)!=null ? 'N' : Character.isLetter(c)||c=='_'||c=='$' ? 'S' : c==';' ? ';' : 'O';
        if (quote) text=text.substring(1,text.length()-1).replace(""+c+c,""+c);
        tokens.add(new RxToken(type,text,ln,blank));
        blank=false;
        i=m.end();
        }
      }
    if (depth>0) continue;
    RxToken last=tokens.isEmpty() ? null : tokens.get(tokens.size()-1);
    if (last==null||last.type==';') continue;
    if (last.line==ln&&last.type=='O'&&last.text.equals("-")) tokens.remove(last);  // continued
    else tokens.add(new RxToken(';',"",ln,true));
    }
  if (depth>0) throw new RxQuit(translator,new RxToken(';',"",start,true),"unclosed.comment");
  tokens.add(new RxToken('E',"",lines.length,true));
  }

// Add a piece of Java: with format one a line, indented; without, on the line of its clause
void put(String java,int line) {
  if (java.isEmpty()||!translator.pass2) return;
  RxFlag flag=translator.program.flag;
  if (flag.format|flag.diag) {
    if (java.startsWith("}")) indent--;
    out.append(out.length()>0 ? "\n" : "").append("  ".repeat(indent)).append(java);
    if (java.endsWith("{")) indent++;
    }
  else {
    for (; outline<line; outline++) out.append('\n');
    out.append(java);
    }
  }

void outwrite() {
  try {Files.writeString(Path.of(Rexx.toString(outfilefull)),out.append('\n'));}
  catch (IOException e) {throw new RxQuit(translator,null,"cannot.write",outfilefull);}
  }

// Nothing stays open (the file is read and written whole): let go of what translation held
void closefiles() {
  tokens=null;
  out=null;
  }

void disposeoutputfile(boolean delete) {
  if (delete) new File(Rexx.toString(outfilefull)).delete();
  }
  }
