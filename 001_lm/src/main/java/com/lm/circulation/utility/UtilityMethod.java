/*
 * Provides small helpers that test whether one character appears in a list of allowed characters.
 * It also has a main that prints sample results.
 */
package com.lm.circulation.utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UtilityMethod {
  
  /**
   * Input longer or shorter than one character is rejected before any regex is built.
   */
  public static boolean isInPermitList(String charactor, String listCharactor) {
    if (charactor.length() != 1) {
      return false;
    } 
    
    // Pattern.quote keeps characters such as '?' literal. With "(^|.+)" before it and ".*" after
    // it, a full match only needs the character somewhere in the list, so "A" in "124A" is true
    // and "B" is false.
    Pattern p = Pattern.compile(new StringBuilder("(^|.+)").append(Pattern.quote(charactor)).append("+.*").toString());
    Matcher m = p.matcher(listCharactor);
    if (m.matches()) {
      return true;
    }
    return false;
  }
  
  /**
   * Compares each one-character substring with equals, so the check is case-sensitive and a
   * multi-character string never matches.
   */
  public static boolean isInPermitListHard(String character, String listCharacter) {
    for (int i = 0; i < listCharacter.length(); i++) {
      if (listCharacter.substring(i, i + 1).equals(character)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Joins the char array into a string so the string overload can do the scan.
   */
  public static boolean isInPermitListHard(char aChar, char[] allowCharacter) {
    StringBuffer listCharStr = new StringBuffer();
    for (int i = 0; i < allowCharacter.length; i++) {
      listCharStr.append(allowCharacter[i]);
    }
    return isInPermitListHard(Character.toString(aChar), listCharStr.toString());
  }
  
  public static void main(String args[]) {
    UtilityMethod util = new UtilityMethod();
    System.out.println(new StringBuilder().append(util.isInPermitList("A", "124A")).toString());
    System.out.println(new StringBuilder().append(util.isInPermitList("B", "124A")).toString());
    System.out.println(new StringBuilder().append(util.isInPermitList("a", "124A")).toString());
    System.out.println(new StringBuilder().append(util.isInPermitList("a", "124Aa")).toString());
    System.out.println(new StringBuilder().append(util.isInPermitListHard("?", "124Aa?")).toString());
    
    String temp = new String();
    temp = "abcde";
    System.out.println(temp.matches("abcd."));
  }
  
    
}
