/*
 * Cuts text after the last delimiter: "a.tar.gz" with '.' gives "gz", and "name." gives an empty
 * string.
 */
package app.text;

public final class StringExtensions {
   private StringExtensions() {
   }

   /**
    * Returns the part of text after the last delimiter, or missing when text has no delimiter.
    */
   public static String substringAfterLast(String text, char delimiter, String missing) {
      int index = text.lastIndexOf(delimiter);
      return index == -1 ? missing : text.substring(index + 1);
   }
}
