package app.core;

/**
 * A request that RequestDispatcher runs on its own thread; it reports back through
 * RequestDispatcher.onRequestFinished when done.
 */
public interface RequestJob extends Runnable {
}
