// Stand-in for the Tencent IM SDK (old com.tencent API): kind of message element.
package com.tencent;

public enum TIMElemType {
	Invalid, Text, Image, Sound, Custom, File, GroupTips, Face, Location, GroupSystem, SNSTips, ProfileTips, Video
}
