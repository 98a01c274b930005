/*
 * Hands MINA the same decoder and encoder for every session, so any state those codec objects keep
 * is shared by all sessions built with this factory.
 */
package com.file.transfer.client.codec;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * 编解码工厂：所有会话共用给定的解码器和编码器
 */
public class InfoCodecFactory implements ProtocolCodecFactory {

	private ProtocolDecoder decoder;

	private ProtocolEncoder encoder;

	public InfoCodecFactory(ProtocolDecoder decoder, ProtocolEncoder encoder) {
		this.decoder = decoder;
		this.encoder = encoder;
	}

	/**
	 * The session argument is ignored; each call returns the instance given to the constructor,
	 * and the same holds for getDecoder.
	 */
	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		return encoder;
	}

	public ProtocolDecoder getDecoder(IoSession session) throws Exception {
		return decoder;
	}
}
