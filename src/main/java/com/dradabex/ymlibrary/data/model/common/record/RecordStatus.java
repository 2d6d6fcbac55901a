/*
 * An enum of attendance statuses, each keyed by an int code with a display name; getStatusByCode
 * finds a constant by scanning values() in declaration order.
 */
package com.dradabex.ymlibrary.data.model.common.record;

/**
 * Attendance statuses.
 */
public enum RecordStatus {

    NORMAL(1, "正常"),
    LATE(2, "迟到"),
    LEAVE_EARLY(3, "早退"),
    ABSENT(4, "缺勤");

    private final int code;
    private final String name;

    RecordStatus(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Null for an unknown code.
     */
    public static RecordStatus getStatusByCode(int code) {
        for (RecordStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        // A code such as 0 or 5 matches no constant and reaches this line.
        return null;
    }
}
