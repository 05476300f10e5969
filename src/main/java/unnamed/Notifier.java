/*
 * Hooks for reset and data notifications; both bodies are empty, so calling them here has no
 * effect.
 */
package unnamed;

public class Notifier {
    public void reset() {
    }

    public void notifyData(String key, int[] data) {
    }
}
