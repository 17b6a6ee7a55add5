/*
 * Builds a Template by passing a new TemplateSpec to the subclass's configure hook, then returning
 * that spec's template field.
 */
package app.build;

import spec.TemplateSink;

import specimpl.TemplateSpec;

import base.BaseBuilder;

import model.Template;

public abstract class TemplateBuilder extends BaseBuilder {

    public final Template build() {
        TemplateSpec spec = new TemplateSpec();
        configure(spec);
        return spec.template;
    }

    /**
     * Each build call passes a fresh spec here, seen only through the TemplateSink type.
     */
    public abstract void configure(TemplateSink t);
}
