/*
 * Public holder for one XML fetch: the connection, its input stream, and the pull-parser factory
 * and parser that read it.
 */
package kr.co.welrirex.playercore.network;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.net.URLConnection;

public class LoadXmlData {
	public URLConnection conn;
	public InputStream in;
	public XmlPullParserFactory parserCreator;
	public XmlPullParser parser;
}
