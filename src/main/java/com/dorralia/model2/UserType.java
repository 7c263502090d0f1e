package com.dorralia.model2;

/**
 * Lists login states with int codes 0 to 2 that match their declaration order.
 */
public enum UserType {

    NOT_LOGIN(0),
    VISITOR(1),
    USER(2);

    /**
     * The inverse of getValue. Any code outside 0 to 2 returns null.
     */
    public static UserType fromValue(int val) {
        UserType ret = null;

        switch (val) {
            case 0:
                ret = NOT_LOGIN;
                break;
            case 1:
                ret = VISITOR;
                break;
            case 2:
                ret = USER;
                break;
        }

        return ret;
    }


    private int value = 0;

    private UserType(int v) {
        value = v;
    }

    public int getValue() {
        return value;
    }
}
