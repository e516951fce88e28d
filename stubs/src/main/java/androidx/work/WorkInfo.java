// Stand-in for androidx.work's WorkInfo (work-runtime is served only as an AAR).
package androidx.work;

import java.util.UUID;

public final class WorkInfo {
    public enum State {
        ENQUEUED, RUNNING, SUCCEEDED, FAILED, BLOCKED, CANCELLED;

        public boolean isFinished() {
            return this == SUCCEEDED || this == FAILED || this == CANCELLED;
        }
    }

    private final UUID id;
    private final State state;

    /**
     * Unlike WorkManager's WorkInfo, this stub carries only an id and a state.
     */
    WorkInfo(UUID id, State state) {
        this.id = id;
        this.state = state;
    }

    public UUID getId() {
        return id;
    }

    public State getState() {
        return state;
    }
}
