package model;

/**
 * A template that a builder returns.
 */
public class Template {
}
