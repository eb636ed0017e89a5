package com.Player.web.response;

/**
 * Reply that carries only the head.
 */
public class ResponseCommon {
	public Header h;
}
