/*
 * Declares callbacks for a subscription's Disposable, each value of type T, completion and errors.
 */
package observer;

public interface Observer<T> {
    public void onSubscribe(Disposable disposable);
    public void onNext(T value);
    public void onComplete();
    public void onError(Throwable throwable);
}
