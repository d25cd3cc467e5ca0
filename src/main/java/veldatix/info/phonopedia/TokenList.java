/*
 * Splits a string on a separator string into an ordered Vector of substrings.
 */
package veldatix.info.phonopedia;

import java.util.Vector;

public class TokenList {
    Vector tokens = new Vector();

    public TokenList() {}

    public TokenList(String content, String sep){
        int startIndex = 0;
        int endIndex = 0;

        // Each separator found yields the text before it, and the last pass adds whatever remains,
        // so "a,,b" split on "," gives "a", "", "b", and a trailing separator yields a final empty
        // token.
        while(endIndex != -1){
            endIndex = content.indexOf(sep, startIndex);
            if(endIndex != -1) {
                char [] destination = new char[endIndex - startIndex];
                content.getChars(startIndex, endIndex, destination, 0);
                String line = String.valueOf(destination);
                tokens.addElement(line);
                // Skips the whole separator, so separators longer than one character work too.
                startIndex = endIndex + sep.length();
            } else {
                char [] destination = new char[content.length() - startIndex];
                content.getChars(startIndex, content.length(), destination, 0);
                String line = String.valueOf(destination);
                tokens.addElement(line);
            }
        }

    }
}
