// Cyclic meeting point for a set of threads: sync() waits until every party still taking part has
// arrived; finish() takes a party out for good, releasing the others if they were waiting on it.
package sun.serengeti.util;

public class Barrier {
    private final String name;
    private int parties;
    private int arrived = 0;
    private long generation = 0;

    public Barrier(String name, int parties) {
        this.name = name;
        this.parties = parties;
    }

    public synchronized void sync() throws InterruptedException {
        // The generation is captured on arrival. A released waiter then never waits again, even if
        // new threads arrive before it wakes, and spurious wakeups do not release it.
        long gen = generation;
        if (++arrived >= parties) {
            trip();
            return;
        }
        try {
            while (gen == generation)
                wait();
        } catch (InterruptedException e) {
            // The arrival is undone only if the barrier has not already tripped for this
            // generation.
            if (gen == generation)
                arrived--;
            throw e;
        }
    }

    public synchronized void finish() {
        // parties never drops below zero, however many times finish is called.
        if (parties > 0)
            parties--;
        // The arrived > 0 test stops finish from starting a new generation when no one is waiting.
        if (arrived > 0 && arrived >= parties)
            trip();
    }

    private void trip() {
        arrived = 0;
        generation++;
        notifyAll();
    }

    public String toString() {
        return name;
    }
}
