package unnamed;

/**
 * Background loop that animates the owner canvas every 70 ms and
 * deactivates the scene 1 screen after 60 seconds.
 */
final class AnimationThread implements Runnable {

    /**
     * The canvas being animated.
     */
    private final ResourceLoader owner;

    /**
     * System time (ms) when this thread was created, used for the timeout.
     */
    private long startTime;

    /**
     * Creates the animation thread tied to a ResourceLoader.
     *
     * @param owner the canvas to animate
     */
    AnimationThread(ResourceLoader owner) {
        this.owner = owner;
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Main loop: advances the frame counter every 70ms, repaints the canvas,
     * and deactivates the scene 1 screen after 60 seconds.
     */
    public final void run() {
        while (ResourceLoader.running) {
            // The counter climbs by 5 per 70 ms step. Once it passes 255, it restarts at 15 and a
            // tick fires, which is about every 49 steps.
            if (owner.frameCounter > 255) {
                // Reset and trigger a new animation cycle
                owner.frameCounter = 15;
                ResourceLoader.tick(owner);
            } else {
                owner.frameCounter += 5;
            }

            // A repaint is queued and then serviced at once, so each frame finishes before the
            // sleep.
            owner.repaint();
            owner.serviceRepaints();

            // Stop after 60 seconds
            if (System.currentTimeMillis() - startTime >= 60000L) {
                // Clearing the shared flag ends this loop after the current sleep.
                ResourceLoader.running = false;
                MusicPromptScreen resScreen = (MusicPromptScreen)
                        Dialogs.getInstance().showScene(1);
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
