package transport;

/**
 * The data that an app.logging.StringDecoder turns into text.
 */
public interface Payload {
}
