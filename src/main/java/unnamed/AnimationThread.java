package unnamed;

/**
 * Background loop that animates the owner canvas every 70 ms and
 * deactivates the scene 1 screen after 60 seconds.
 */
final class AnimationThread implements Runnable {

    /**
     * The canvas being animated.
     */
    private final ActorState owner;

    /**
     * System time (ms) when this thread was created, used for the timeout.
     */
    private long startTime;

    /**
     * Creates the animation thread tied to the loading canvas.
     *
     * @param owner the canvas to animate
     */
    AnimationThread(ActorState owner) {
        this.owner = owner;
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Main loop: advances the frame counter every 70ms, repaints the canvas,
     * and deactivates the scene 1 screen after 60 seconds.
     */
    public final void run() {
        while (ActorState.loading) {
            // The counter climbs by 5 per 70 ms step. Once it passes 255, it restarts at 15 and a
            // tick fires, which is about every 49 steps.
            if (owner.panelY > 255) {
                // Reset and trigger a new animation cycle
                owner.panelY = 15;
                ActorState.refreshPanel(owner);
            } else {
                owner.panelY += 5;
            }

            // A repaint is queued and then serviced at once, so each frame finishes before the
            // sleep.
            owner.repaint();
            owner.serviceRepaints();

            // Stop after 60 seconds
            if (System.currentTimeMillis() - startTime >= 60000L) {
                // Clearing the shared flag ends this loop after the current sleep.
                ActorState.loading = false;
                MusicPromptScreen resScreen = (MusicPromptScreen)
                        SceneManager.getInstance().showScene(1);
                resScreen.setPromptActive(false);
            }
            try {
                Thread.sleep(70L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
