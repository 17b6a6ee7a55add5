/*
 * Closes a resource at the end of a block while keeping any earlier failure as the primary one. If
 * a cause is given, a close error is added to it as suppressed. With no cause, a close error is
 * rethrown unwrapped, and a null closeable does nothing.
 */
package app.util;

import app.errors.ExceptionUtils;

import java.io.Closeable;

public abstract class Closeables {
   public static final void closeFinally(Closeable closeable, Throwable cause) {
      try {
         if (closeable != null) {
            if (cause == null) {
               closeable.close();
            } else {
               try {
                  closeable.close();
               } catch (Throwable closeException) {
                  ExceptionUtils.addSuppressed(cause, closeException);
               }
            }
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
