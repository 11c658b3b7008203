/*
 * Declares an operation that applies data of type R through an opaque view adapter.
 */
package app.transition;

public interface Transition<R> {

    boolean transition(R data, ViewAdapter adapter);

    interface ViewAdapter {
    }
}
