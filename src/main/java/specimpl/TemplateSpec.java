/*
 * Creates one Template per instance and holds it in a final field for the life of the spec.
 */
package specimpl;

import model.Template;
import spec.TemplateSink;

/**
 * The sink that one build fills; its template is the build's result.
 */
public class TemplateSpec implements TemplateSink {
    public final Template template = new Template();
}
