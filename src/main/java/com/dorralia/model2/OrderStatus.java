/*
 * Lists order states, each with an int code equal to its position in the declaration, 0 to 6.
 * fromValue turns a code back into its constant.
 */
package com.dorralia.model2;

public enum OrderStatus {
    TB_PROCESS(0),
    ONGOING(1),
    DENIED(2),
    CANCELLED(3),
    TOBERATE(4),    //待评级
    CUSTOMER_SERVICE(5),
    FINISHED(6);

    /**
     * The inverse of getValue: 4 gives TOBERATE. Any code outside 0 to 6 matches no case and
     * returns null, so callers must handle null.
     */
    public static OrderStatus fromValue(int val) {
        OrderStatus ret = null;

        switch (val) {
            case 0:
                ret = TB_PROCESS;
                break;
            case 1:
                ret = ONGOING;
                break;
            case 2:
                ret = DENIED;
                break;
            case 3:
                ret = CANCELLED;
                break;
            case 4:
                ret = TOBERATE;
                break;
            case 5:
                ret = CUSTOMER_SERVICE;
                break;
            case 6:
                ret = FINISHED;
                break;
        }

        return ret;
    }

    private int value = 0;

    /**
     * Stores the code from the constant's declaration, always replacing the 0 initializer.
     */
    private OrderStatus(int v) {
        value = v;
    }

    public int getValue() {
        return value;
    }
}
