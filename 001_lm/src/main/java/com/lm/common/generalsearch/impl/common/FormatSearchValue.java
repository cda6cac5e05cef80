/*
 * Normalizes user search input before it is matched against index values, choosing a routine by
 * index name. normalizeSearchValue is the entry point: title, author, subject, keyword, barcode
 * and location text goes through generalNormalize and then normalizeTextForSearch, ISBN values
 * through normalizeISN, LCCALL values through normalizeCallNumber, and OTCALL through
 * generalNormalize alone. normalizeSearchValueInAdvanced unpacks a colon-separated advanced-search
 * command, normalizes only its search word this way and reassembles it. In non-exact mode text
 * becomes double-quoted terms joined by & and |, with a not prefix, * and ? mapped to % and _, and
 * literal % and _ escaped.
 */
package com.lm.common.generalsearch.impl.common;

import com.ibm.icu.text.BreakIterator;

import java.util.Locale;

import org.apache.log4j.Logger;

public class FormatSearchValue
{
     /**
     * Normalization the value to be searched.
     *
     * @param value The value to be searched.
     * @param index The name of index.
     * @return String The normalization value.
     */
     public static String normalizeSearchValue(String value, String index, String mode, boolean separateThai)
     {
         // Title indexes are the only text indexes that pass true, so only they drop the articles
         // a, an and the.
         if(index.equalsIgnoreCase("TITLE") || index.equalsIgnoreCase("Z3950TITLE"))
         {
             value = generalNormalize(value);
             value = normalizeTextForSearch(value, mode, true, separateThai);
         } else if(index.equalsIgnoreCase("AUTHOR") || index.equalsIgnoreCase("Z3950AUTHOR")
                 || index.equalsIgnoreCase("SUBJECT") || index.equalsIgnoreCase("Z3950SUBJECT")
                 || index.equalsIgnoreCase("KEYWORD") || index.equalsIgnoreCase("Z3950KEYWORD")
                 || index.equalsIgnoreCase("BARCODE") || index.equalsIgnoreCase("LOCATION")
                 || index.equalsIgnoreCase("AUTHOR_NAME") || index.equalsIgnoreCase("AUTHOR_SUBJECT")) {
             value = generalNormalize(value);
             value = normalizeTextForSearch(value, mode, false, separateThai);
         } else if(index.equalsIgnoreCase("ISBN") || index.equalsIgnoreCase("Z3950ISBN")) {
             value = normalizeISN(value);
         } else if(index.equalsIgnoreCase("LCCALL")) {
             value = normalizeCallNumber(value); //Need to normalize for comparing value.
         } else if(index.equalsIgnoreCase("OTCALL")) {
             value = generalNormalize(value);
         } else {
             //Nothing to normalize
             return value;
         }

         // An empty result is returned as null; an unknown index returns before this check, so it
         // can still yield an empty string.
         if (value.equals("")) {
           return null;
         }

         // The word is written both to standard output and to the log4j logger named for
         // FormatSaveValue.
         System.out.println("Normalized search word:" + value);
         (Logger.getLogger(FormatSaveValue.class)).info("Normalized search word:" + value);

         return value;
     }


     /**
     * Normalization the value to be searched in advanced search.
     *
     * @param value command from client
     * @return String
     */
     public static String normalizeSearchValueInAdvanced(String value, boolean separateThai)
     {
        // value must hold at least two colons, and four when the strategy is INDEX, as
        // nr:strategy:indexName:mode:searchWord; a missing colon makes indexOf return -1 and
        // substring throw StringIndexOutOfBoundsException.
        int posStart = 0;

        //Get parameter NR
        String nr = value.substring(posStart,value.indexOf(':',posStart));
        posStart = value.indexOf(':',posStart) + 1;

        //Get parameter strategy
        String strategy = value.substring(posStart,value.indexOf(':',posStart));
        posStart = value.indexOf(':',posStart) + 1;

        String indexName = "";
        String searchWord = "";
        String extra = "";

        // Only INDEX commands are rewritten; any other strategy is returned exactly as received.
        if(strategy.trim().equalsIgnoreCase("INDEX")){

          //Get parameter indexName
          indexName = value.substring(posStart,value.indexOf(':',posStart));
          posStart = value.indexOf(':',posStart) + 1;

          // This fourth field is passed on as the mode, so "EXACT" here selects the exact branch
          // of normalizeTextForSearch.
          String paramP = value.substring(posStart,value.indexOf(':',posStart));
          posStart = value.indexOf(':',posStart) + 1;

          //Get parameter searchWord
          if(value.indexOf('[')>-1){
            searchWord = value.substring(posStart,value.indexOf('[',posStart));
            posStart = value.indexOf('[',posStart);
            extra = value.substring(posStart);
          } else {
            searchWord = value.substring(posStart);
          }

          //Normalize search word
          searchWord = normalizeSearchValue(searchWord, indexName, paramP, separateThai);
          // A word that normalizes to nothing becomes an empty field so the rebuilt command keeps
          // its five fields.
          if (searchWord == null) {
            searchWord = "";
          }

          value = nr + ":" + strategy + ":" + indexName + ":" + paramP + ":" + searchWord + extra;
        }

        return value;
     }


    /**
     * Normalization the text to be searched.
     *
     * @param searchedText The text to be searched.
     * @return String The normalization text.
     */
     static public String normalizeTextForSearch(String searchedText, String mode, boolean removeA_AN_THE, boolean separateThai) {
          int cuo_count; //count " marks

          searchedText = searchedText.toLowerCase();

        //Normalization search
          if (!mode.equalsIgnoreCase("EXACT")) {
            // Literal % and _ are escaped first so only the wildcards made on the next lines stay
            // active, e.g. "a_b*c?" becomes "a\_b%c_".
            searchedText = searchedText.replaceAll("%", "\\\\%").replaceAll("_", "\\\\_");
            searchedText = searchedText.replaceAll("\\*+", "*");
            searchedText = searchedText.replaceAll("[*]", "%").replaceAll("[?]", "_");
              //"_" is any character

              cuo_count = 0;
              for(int i = 0; i < searchedText.length(); i++)
                if(searchedText.charAt(i) == '\"') {
                  cuo_count++;
                }
              // An unmatched double quote is closed at the end so the scan below always finds
              // pairs.
              if(cuo_count%2 == 1)
               searchedText = searchedText + "\"";
              searchedText = searchedText.replaceAll(" +", " ");
              searchedText = searchedText.trim();
              String allQuote = "";


              // wrap each unquoted word and each quoted phrase in quotes, joined by &
              int j = 0, i = 0, cuo = 0;
              // Text before each quote is split on spaces and each word wrapped as "word"&, the
              // quoted span is wrapped whole, and j moves past the closing quote; cat "old man"
              // sea becomes "cat"&"old man"&"sea"&.
              while(j < searchedText.length()) {
                  i = searchedText.indexOf('\"',j);
                  if(i == -1)
                    break;
                  String nonQuote = searchedText.substring(j,i).trim();
                  if(nonQuote.length()>0) {

                         String [] splitWord = nonQuote.split(" ");
                         for(int ii = 0; ii < splitWord.length; ii++) {
                             splitWord[ii] = splitWord[ii].trim();
                             if(splitWord[ii].length() > 0)
                               allQuote = allQuote + "\""+ splitWord[ii] + "\"&";
                         }
                        }
                  cuo = searchedText.indexOf('\"',i+1);
                  if(cuo == -1)
                    break;
                  String quote = searchedText.substring(i+1, cuo).trim();
                  allQuote = allQuote + "\""+ quote + "\"&";
                        j = cuo+1;
              }
              // Text after the last closing quote, or the whole text when it has no quotes, is
              // split into words the same way.
              if (j < searchedText.length()) {
                String nonQuote = searchedText.substring(j).trim();
                if(nonQuote.length()>0) {

                     String [] splitWord = nonQuote.split(" ");
                     for(int ii = 0; ii < splitWord.length; ii++) {
                         splitWord[ii] = splitWord[ii].trim();
                         if(splitWord[ii].length() > 0)
                           allQuote = allQuote + "\""+ splitWord[ii] + "\"&";
                     }
                    }
              }
            searchedText = allQuote;


            // An empty quoted phrase is dropped here, leaving a stray & whose empty piece the next
            // loop skips.
            searchedText = searchedText.replaceAll("\"\"","");

            if (removeA_AN_THE) {
              searchedText = searchedText.replaceAll("\"a\"\\|", "").replaceAll("\"an\"\\|", "").replaceAll("\"the\"\\|", "");
              // Each standalone a, an or the bounded by non-alphanumeric characters, such as the
              // quotes in "the"&, becomes a space, so "the"&"cat"& turns into " &"cat"&; the blank
              // piece is dropped below.
              searchedText = searchedText.replaceAll("\\s*\\P{Alnum}a\\P{Alnum}\\s*", " ").replaceAll("\\s*\\P{Alnum}an\\P{Alnum}\\s*", " ").replaceAll("\\s*\\P{Alnum}the\\P{Alnum}\\s*", " ");
            }

            String [] quoteWord = searchedText.split("\\&"); //quoteWord
            // Each piece is stripped of quotes and cut into ICU Thai word segments; with
            // separateThai a space follows every segment except punctuation and a segment directly
            // before punctuation, so unspaced Thai gains gaps while -cat or cat% stay joined.
            // Space segments come back as themselves, so without separateThai spacing is kept.
            BreakIterator boundary = BreakIterator.getWordInstance(new Locale("th", "TH")); //thai break iterator
            searchedText = "";
            for(i = 0; i < quoteWord.length; i++) {
              String thisQuoteWord = quoteWord[i].replaceAll("\"","");
              boundary.setText(thisQuoteWord);
              String separateWord = "";
              int end, start = boundary.first();
              for (end = boundary.next(); end != BreakIterator.DONE; start = end, end = boundary.next()) {
                String word = thisQuoteWord.substring(start, end);
                if(word.matches("\\p{Punct}"))
                  separateWord += word;
                else {
                  if(end < thisQuoteWord.length() && (thisQuoteWord.substring(end, end+1).matches("\\p{Punct}")))
                    separateWord += word;
                  else
                    separateWord += word + (separateThai?" ":"");
                }
              }
              separateWord = separateWord.replaceAll(" +", " ");
              separateWord = separateWord.trim();
              if(separateWord.length() != 0) {
                searchedText = searchedText + "\"" + separateWord + "\"&";
              }
            }

            // A piece that is only "-" turns the next piece into not"next", and a piece starting
            // with "- loses that hyphen and gets the prefix, e.g. "-cat" becomes not"cat".
            quoteWord = searchedText.split("&");
            searchedText = "";
            for(i = 0; i < quoteWord.length; i++){
                    if(quoteWord[i] != null && quoteWord.length > 0){
                            if(quoteWord[i].equals("\"-\"") && i < quoteWord.length - 1) {
                              searchedText = searchedText + "not" + quoteWord[i+1] + "&";
                              i++;
                            }
                            else
                                    if(quoteWord[i].indexOf("\"-") == 0) {
                                      searchedText = searchedText + "not" + quoteWord[i].replaceFirst("-", "") + "&";
                                    }
                                    else
                                            searchedText = searchedText + quoteWord[i] + "&";
                    }
            }
            // A standalone or between two terms turns its surrounding & into |, so
            // "cat"&"or"&"dog"& becomes "cat"|"dog"&.
            searchedText = searchedText.replaceAll("&\"or\"&", "|"); //replace AND OR with OR
            // Every appended piece ends with &, and an empty input still reaches here as "&", so
            // removing the last character never fails and empty input returns "".
            searchedText = searchedText.substring(0, searchedText.length() - 1);   //remove last &

        //return String
          return searchedText;
        } else {
          // Exact mode: wildcard, quote and minus characters become plain spaces and % and _ are
          // escaped, so none of them act as operators or wildcards.
          searchedText = searchedText.replaceAll("[*?\"-]", " ");
          searchedText = searchedText.replaceAll("%", "\\\\%").replaceAll("_", "\\\\_");
          if (removeA_AN_THE) {
            // Leading articles are stripped in the order the, an, a, each as a repeated run, so
            // "the the a story" becomes "story" but "a the story" becomes "the story".
            searchedText = searchedText.replaceFirst("(?i)^ *(the +)*", "").replaceFirst("(?i)^ *(an +)*", "").replaceFirst("(?i)^ *(a +)*", "");
          }
          // Unlike the non-exact branch this result is not trimmed, so one leading or trailing
          // space can remain.
          searchedText = searchedText.replaceAll(" +", " ");
          return searchedText;
        }

     } //END method normalizeTextForSearch



     /**
      * Normalization the ISN to be searched.
      *
      * @param number The ISN to be searched.
      * @return The normalization ISN.
      */
      static public String normalizeISN(String number) {
          //ISBN
          number = number.toLowerCase();
          // Only digits and x survive, so hyphens and spaces in "978-0-306-40615-7" are dropped.
          number = number.replaceAll("[^0-9x]", "");
          // A 978/979 code loses its last character and keeps 12; a 977 code keeps characters 3 to
          // 9, so 9770317847001 gives "0317847"; any other 13-character prefix is kept whole.
          if(number.length() >= 13) {
            number = number.substring(0,13);
            if (number.matches("97[89]\\d{9}[0-9x]")) {
              number = number.substring(0,12);
            } else if (number.matches("977\\d{9}[0-9x]")) {
              number = number.substring(3,10);
            }
          //ISSN
          } else if(number.length() == 8){
            // An 8-character value keeps its first seven characters.
            number = number.substring(0,7);
          } else {
            //ISBN10 -> ISBN13
            number = "978" + number;
            if(number.length() >= 13){
              number = number.substring(0,12);
            }
          }
          return number;

      } //END method normalizeISN


      /**
      * Normalization the call number to be searched.
      *
      * @param call_number The call number to be searched.
      * @return String The normalization call number.
      */
       static public String normalizeCallNumber(String call_number) {

           // Pure-digit and empty call numbers are returned as given.
           if (call_number.matches("\\d+") || call_number.length() == 0) {
             return call_number;
           }
           String longCallnum = FormatSaveValue.normalizeCallNumber(call_number);

           // trailing part of the call number up to and including the last non-zero character
           String lastKeyNonZero = "";
           // Walks back from the end, prepending lowercase characters until one that is not '0'
           // has been taken, so "QA76.90" gives "90" and "PS3545.A" gives "a".
           for(int i = call_number.length(); i > 0; i--) {
             lastKeyNonZero = call_number.charAt(i-1) + lastKeyNonZero;
             lastKeyNonZero = lastKeyNonZero.toLowerCase();
             if (call_number.charAt(i-1) != '0') {
               break;
             }
           }
           // A key starting with a non-digit gets "00" appended, so "a" is searched as "a00".
           if (lastKeyNonZero.substring(0,1).matches("[^\\d]")) {
               lastKeyNonZero += "00";
           }
           // The result is the long form from FormatSaveValue cut right after the last occurrence
           // of the key; if the key is absent, the original input is returned.
           int lastIndexNonZero = longCallnum.lastIndexOf(lastKeyNonZero);
           if (lastIndexNonZero != -1) {
              return longCallnum.substring(0,lastIndexNonZero+lastKeyNonZero.length());
           } else {
              return call_number;
           }
       }


       // strips apostrophes, collapses most punctuation and whitespace to a single space, lowercases and trims
       static public String generalNormalize(String text)
       {
           // Apostrophes are deleted before the punctuation pass, so "don't" becomes "dont" rather
           // than "don t".
           text = text.replaceAll("'", "");
           // Runs of whitespace and ASCII punctuation other than ~ @ # $ & + * - % _ ? collapse to
           // one space; the kept symbols include the wildcard and operator characters
           // normalizeTextForSearch reads, while double quotes become spaces here.
           text = text.replaceAll("([^\\P{Punct}~@#$&+*\\-%_?]|[\\p{Space}])+", " ");
           text = text.toLowerCase();
           text = text.trim();
           return text;
       }

}   //end class FormatSearchValue
