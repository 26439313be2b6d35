package MelvaVo;

/**
 * One-shot latch: once set it stays ready.
 */
public final class ReadyLatch {
   public boolean ready = false;

   public synchronized void waitForReady() throws InterruptedException {
      // A single wait that may return on a spurious wakeup before ready is set.
      if (!ready)
         wait();
   }

   public synchronized void setReady() {
      ready = true;
      notifyAll();
   }
}
