package app.model;

import app.core.FilterableItem;

/**
 * A list item known by its id.
 */
public interface Identifiable extends FilterableItem {
}
