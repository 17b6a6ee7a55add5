package app.util;

import app.checks.NullChecks;
import app.text.StringExtensions;

import java.io.File;

abstract class FileExtensionsKt extends FileUtilsBase {
   // Returns the part of the file name after the last dot, or an empty string if there is none.
   public static String getExtension(File file) {
      NullChecks.checkParameter(file, "<this>");
      String name = file.getName();
      NullChecks.checkExpression(name, "name");
      // Only the last dot counts: "archive.tar.gz" gives "gz", and "README" gives the fallback "".
      return StringExtensions.substringAfterLast(name, '.', "");
   }
}
