/*
 * Defines four task states as shared constants. The constructor is private, so these are the only
 * instances and can be compared by identity.
 */
package MelvaVo;

public final class TaskState {

        public static final TaskState PENDING   = new TaskState("Pending");
        public static final TaskState ACTIVE    = new TaskState("Active");
        public static final TaskState DONE      = new TaskState("Done");
        public static final TaskState CANCELLED = new TaskState("Cancelled");

        public final String label;

        private TaskState(String label) {
            this.label = label;
        }

        public final String getLabel() { return label; }
        public final String toString() { return label; }
    }
