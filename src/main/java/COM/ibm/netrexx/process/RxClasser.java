package COM.ibm.netrexx.process;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import netrexx.lang.Rexx;

/** The classes and methods seen in passes 0 and 1, and the methods of netrexx.lang.Rexx.
    Keys are lower case: "class", "class.method.argcount". */
class RxClasser {
  final HashMap<String,RxProgram> owners=new HashMap<>();   // class -> the program that defines it
  final HashMap<String,String> names=new HashMap<>();       // class -> its name as written
  final HashMap<String,Boolean> methods=new HashMap<>();    // method -> returns a value
  final HashMap<String,Set<String>> vars=new HashMap<>();   // method -> its variables

RxClasser(RxTranslator translator) {
  }

// The method of Rexx with this name and number of Rexx arguments that returns Rexx, or null
Method rexxmethod(String name,int args) {
  for (Method m : Rexx.class.getMethods())
    if (m.getName().equalsIgnoreCase(name)&&m.getReturnType()==Rexx.class&&m.getParameterCount()==args
        &&Arrays.stream(m.getParameterTypes()).allMatch(c -> c==Rexx.class)) return m;
  return null;
  }
  }
