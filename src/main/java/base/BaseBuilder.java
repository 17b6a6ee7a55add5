package base;

/**
 * Base of the builders.
 */
public abstract class BaseBuilder {
}
