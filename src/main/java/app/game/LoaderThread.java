/*
 * Background thread that calls handler.handle with 0 up to count - 1 in order, sleeping 50 ms and
 * yielding between calls so other threads can run.
 */
package app.game;

import app.callback.CodeHandler;

class LoaderThread extends Thread {

  private int count;
  private CodeHandler handler;
  private boolean running;
  private final ResourceStore store;

  public LoaderThread(ResourceStore store, CodeHandler handler, int n) {
    this.store = store;
    this.handler = handler;
    count = n;
    running = true;
  }

  public final void run() {
    for(int i = 0; i < count; i++) {
      handler.handle(i);
      try {
        Thread.sleep(50L);
      } catch(Exception _ex) {
      }
      Thread.yield();
    }

    running = false;
  }

}
