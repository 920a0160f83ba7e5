package observer;

/**
 * Handle for one subscription, handed to Observer.onSubscribe.
 */
public interface Disposable {
}
