/*
 * Two genders, each pairing an int code with a display name.
 */
package com.dradabex.ymlibrary.data.model.common.user;

public enum Gender {

    MALE(1, "男"),
    FEMALE(2, "女");

    private final int code;
    private final String name;

    Gender(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
