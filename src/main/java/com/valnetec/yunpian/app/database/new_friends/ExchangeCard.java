/*
 * Read-only view of a received card exchange: the peer's card and user ids, contact details and
 * exchange id.
 */
package com.valnetec.yunpian.app.database.new_friends;

public abstract class ExchangeCard {

    public abstract String peerCardId();

    public abstract int peerUserId();

    public abstract String name();

    public abstract String avatar();

    public abstract String mobile();

    public abstract String company();

    public abstract int exchangeId();

}
