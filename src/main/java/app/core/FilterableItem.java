package app.core;

import app.data.list.core.model.ListItem;

/**
 * An item the list adapters and list fragments filter by typed text and select by id.
 */
public interface FilterableItem extends ListItem {
}
