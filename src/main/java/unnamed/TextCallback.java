package unnamed;

/**
 * Receives the text typed in the native text-entry screen, with the id of the request.
 */
public interface TextCallback {
    /**
     * The id says which request the text answers, so one receiver can serve several entries.
     */
    void accept(String text, int id);
}
