package app.common.search;

import app.core.FilterableItem;

/**
 * A list item found by the search field's text.
 */
public interface SearchableItem extends FilterableItem {
}
