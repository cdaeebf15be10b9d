package unnamed;

/**
 * Polls every 2 seconds and forces garbage collection under memory pressure; it ends only when
 * interrupted.
 */
public final class MemoryWatchdog extends Thread {
 
    public final void run() {
        try {
            while (true) {
                // collect garbage once free memory drops below 80% of the total
                if (Runtime.getRuntime().freeMemory() < Runtime.getRuntime().totalMemory() / 5L * 4L) {
                    Runtime.getRuntime().gc();
                }
                Thread.sleep(2000L);
            }
        } catch (InterruptedException ex) {
            return;
        }
    }
}
