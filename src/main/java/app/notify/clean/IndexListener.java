package app.notify.clean;

public interface IndexListener {

    /**
     * Receives the new index after it changes.
     */
    void onIndexChanged(int i);

}
