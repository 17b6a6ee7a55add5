/*
 * Holds one static helper over Throwable.addSuppressed, which throws on a null exception or when
 * exception is cause itself.
 */
package app.errors;

public final class ExceptionUtils {
   private ExceptionUtils() {
   }

   /**
    * Attaches exception to cause as a suppressed exception, so it is reported with cause.
    */
   public static void addSuppressed(Throwable cause, Throwable exception) {
      cause.addSuppressed(exception);
   }
}
