/*
 * Declares no fields or methods, so an instance carries no data.
 */
package kr.co.welrirex.playercore;

public class AudioPlayerOperation {
}
