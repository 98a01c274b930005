/*
 * Maps the ints 1, 2 and 3 kept in a flag column to INVALID, DIRTY and CLEAN, and back again
 * through getFlag.
 */
package com.valnetec.yunpian.app.database.interaction;

public enum StateFlag {
    INVALID(1),//无效
    DIRTY(2),
    CLEAN(3);

    private int state;

    private StateFlag(int _state) {
        state = _state;
    }

    public int getFlag() {
        return state;
    }


    /**
     * Any other int, 0 included, returns null, so callers must check the result before using it.
     */
    public static StateFlag valueOf(int i) {
        StateFlag v = null;
        switch (i) {
            case 1:
                v = INVALID;
                break;
            case 2:
                v = DIRTY;
                break;
            case 3:
                v = CLEAN;
                break;
            default:
                v = null;
        }
        return v;
    }
}
