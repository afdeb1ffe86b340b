/*
 * Callback through which widgets report numbered events, together with the widget that raised
 * them.
 */
package unnamed;

public interface MapListener {
    void onEvent(int eventId, UiWidget source);
}
