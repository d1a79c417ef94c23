package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's message entry: each message is printed as
 * "Unity <- method(message)" and kept, in order, for tests and the start to read.
 */
public class UnityPlayer {
	public static final List<String[]> messages = new ArrayList<>();

	public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
		messages.add(new String[] { gameObject, method, message });
		System.out.println("Unity <- " + method + "(" + message + ")");
	}
}
