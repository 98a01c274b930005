/*
 * Four introduction node states with codes 0 to 3; toIntroNode maps a stored int back to its
 * constant.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.view;

/**
 * 介绍node state
 */
public enum EIntroNode
{
    Original(0),    // 初始化状态

    Agency(1),      // 代理人对话

    Aimed(2),       // 终点对话

    Invalid(3);

    private EIntroNode(int nodeState)
    {
        mNode = nodeState;
    }

    private int mNode;

    /**
     * Any code outside 0 to 3, for example 7 or -1, falls to the default branch and yields
     * Invalid, so the result is never null.
     */
    public static EIntroNode toIntroNode(int nodeState)
    {
        EIntroNode result;
        switch (nodeState)
        {
            case 0:
                result = Original;
                break;
            case 1:
                result = Agency;
                break;
            case 2:
                result = Aimed;
                break;
            case 3:
                result = Invalid;
                break;
            default:
                result = Invalid;
                break;
        }
        return result;
    }
}
