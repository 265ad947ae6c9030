/*
 * Describes one request header as a key and value pair.
 */
package me.dradeto.jsbridge.network;

public interface RequestHeader {

	public String key();

	public String value();
}
