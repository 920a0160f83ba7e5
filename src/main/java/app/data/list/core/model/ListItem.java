package app.data.list.core.model;

/**
 * An item of the app's lists: found again by its id, and kept by the list filter when it
 * meets the typed text.
 */
public interface ListItem {
    long getId();

    boolean meetsCondition(CharSequence criteria);
}
