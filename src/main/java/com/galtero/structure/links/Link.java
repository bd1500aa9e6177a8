package com.galtero.structure.links;

/**
 * A link on a page.
 */
public class Link {
}
