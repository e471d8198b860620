package com.altadex.common.pushnotification;

import java.util.concurrent.atomic.AtomicInteger;

/** hands out a new notification id on each call */
public class NotificationID {
	private final static AtomicInteger c = new AtomicInteger(0);

	public static int getID() {
		return c.incrementAndGet();
	}
}
