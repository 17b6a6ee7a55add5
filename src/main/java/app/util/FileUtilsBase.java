package app.util;

/**
 * Base of the file helper classes.
 */
abstract class FileUtilsBase {
}
