package com.lanrato.riversdk.core.login.model;

/**
 * Account types, each with its wire value.
 */
public enum UserType {
    GUEST("1"),
    GOOGLEPLAY("2"),
    FACEBOOK("3");

    private final String value;

    UserType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The type whose value or name (any case) is s; null for null or unknown.
     */
    public static UserType toUserType(String s) {
        if (s == null) {
            return null;
        }
        for (UserType type : values()) {
            if (type.value.equals(s) || type.name().equalsIgnoreCase(s)) {
                return type;
            }
        }
        return null;
    }
}
