package app.notify.clean;

public interface IndexListener {

    /**
     * Receives the adapter position of a row swiped away.
     */
    void onItemSwiped(int position);

}
