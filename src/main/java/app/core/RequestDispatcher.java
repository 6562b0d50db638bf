package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Limits concurrency to three running jobs; later jobs wait in FIFO order in pendingJobs.
 */
public final class RequestDispatcher {
    private static RequestDispatcher instance;
    private List runningJobs = new ArrayList();
    private List pendingJobs = new ArrayList();

    private RequestDispatcher() {
    }

    public static RequestDispatcher getInstance() {
        if (instance == null) {
            instance = new RequestDispatcher();
        }
        return instance;
    }

    // Moves the oldest pending job to the running list and starts it on its own thread.
    private void startNext() {
        if (this.pendingJobs.isEmpty()) {
            return;
        }
        RequestJob requestJob = (RequestJob) this.pendingJobs.get(0);
        this.pendingJobs.remove(0);
        this.runningJobs.add(requestJob);
        new Thread(requestJob).start();
    }

    // At most three jobs are started at once; the rest wait until one finishes.
    public final void enqueue(RequestJob requestJob) {
        // The job is always queued first, so it starts immediately only if fewer than three jobs
        // are running.
        this.pendingJobs.add(requestJob);
        if (this.runningJobs.size() < 3) {
            startNext();
        }
    }

    /**
     * Each finished job frees one slot, so exactly one pending job is started.
     */
    public final void onRequestFinished(RequestJob requestJob) {
        this.runningJobs.remove(requestJob);
        startNext();
    }
}
