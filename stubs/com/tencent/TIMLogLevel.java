// Stand-in for the Tencent IM SDK (old com.tencent API): SDK log level.
package com.tencent;

public enum TIMLogLevel {
	OFF, ERROR, WARN, INFO, DEBUG
}
