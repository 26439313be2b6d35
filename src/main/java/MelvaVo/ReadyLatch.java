package MelvaVo;

/**
 * One-shot latch: once set it stays ready.
 */
public final class ReadyLatch {
   public boolean ready = false;

   public synchronized void waitForReady() throws InterruptedException {
      // Waits again after any wakeup until ready is set.
      while (!ready)
         wait();
   }

   public synchronized void setReady() {
      ready = true;
      notifyAll();
   }
}
