/*
 * Holds pending broadcast message strings in one static first-in, first-out queue shared by all
 * callers; poll returns null when it is empty, and init empties it.
 */
package kr.co.welrirex.playercore;

import java.util.LinkedList;
import java.util.Queue;

public class BroadcastMessageQueue {
    static Queue<String> messageQueue = new LinkedList<String>();

    public static void init() {
        messageQueue.clear();
    }

    public static int size() {
        return messageQueue.size();
    }

    public static boolean offer(String message) {
        return messageQueue.offer(message);
    }

    public static String poll() {
        return messageQueue.poll();
    }
}
