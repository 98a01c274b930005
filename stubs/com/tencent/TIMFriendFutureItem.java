// Stand-in for the Tencent IM SDK (old com.tencent API): used by the app only as a type in its view interfaces.
package com.tencent;

public class TIMFriendFutureItem {
}
