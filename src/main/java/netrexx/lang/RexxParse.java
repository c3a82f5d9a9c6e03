package netrexx.lang;

/** Parses a string by a template: 'w' a word into the next slot, '.' a placeholder,
    and a literal pattern between two quote chars. */
public class RexxParse {
  public static void parse(Rexx source,char[] template,Rexx[] words) {
    String s=source.toString();
    int p=0, w=0, i=0;
    while (i<template.length) {
      int j=i, next;
      while (j<template.length&&template[j]!='\'') j++;       // targets i..j-1
      String section;
      if (j<template.length) {                                // up to the pattern
        next=j+1;
        while (template[next]!='\'') next++;
        String pattern=new String(template,j+1,next-j-1);
        int f=s.indexOf(pattern,p);
        if (f<0) f=s.length();
        section=s.substring(p,f);
        p=Math.min(f+pattern.length(),s.length());
        next++;
        }
      else {
        section=s.substring(p);
        p=s.length();
        next=j;
        }
      for (; i<j; i++) {
        String value=section;
        if (i<j-1) {                                          // one word; the last target gets the rest
          section=section.replaceFirst("^ +","");
          int b=section.indexOf(' ');
          value=b<0 ? section : section.substring(0,b);
          section=b<0 ? "" : section.substring(b+1);
          }
        if (template[i]=='w') words[w++]=new Rexx(value);
        }
      i=next;
      }
    }
  }
