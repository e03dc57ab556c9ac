/*
 * Gives each thread its own event loop, created on that thread's first call, bound to that thread
 * and reused on later calls.
 */
package unnamed;

public abstract class ThreadLocalEventLoop {
   public static final ThreadLocal<EventLoop> threadLocalEventLoop = new ThreadLocal<>();

   public static EventLoop getEventLoop() {
      ThreadLocal<EventLoop> threadLocal = threadLocalEventLoop;
      EventLoop eventLoop = threadLocal.get();
      if (eventLoop == null) {
         eventLoop = (EventLoop)(new ThreadEventLoop(Thread.currentThread()));
         threadLocal.set(eventLoop);
      }

      return eventLoop;
   }
}
