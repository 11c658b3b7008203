/*
 * Supplies a transition that does nothing, with one shared instance and one shared factory cast to
 * any resource type. Its transition method always returns false.
 */
package app.transition;

import com.bumptech.glide.load.DataSource;

public class NoTransition<R> implements Transition<R> {

    public static final NoTransition<?> NO_TRANSITION = new NoTransition<>();
    public static final TransitionFactory<?> NO_TRANSITION_FACTORY = new NoTransition.Factory<>();

    @SuppressWarnings("unchecked")
    public static <R> TransitionFactory<R> factory() {
        // The unchecked cast holds because neither the factory nor the instance stores anything of
        // type R.
        return (TransitionFactory<R>) NO_TRANSITION_FACTORY;
    }

    public static class Factory<R> implements TransitionFactory<R> {

        @SuppressWarnings("unchecked")
        @Override
        public Transition<R> build(DataSource dataSource, boolean isFirstResource) {
            return (Transition<R>) NO_TRANSITION;
        }
    }

    @Override
    public boolean transition(Object data, ViewAdapter adapter) {
        return false;
    }
}
