package spec;

/**
 * What a builder's configure step writes a template into.
 */
public interface TemplateSink {
}
