package com.Player.web.response;

/**
 * Head of every web reply: e is the status code (200 success, 406 wrong user or password, 409 user
 * exists).
 */
public class Header {
	public int e;
}
