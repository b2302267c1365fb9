/*
 * Smack message whose XML output gets an extra type="normal" attribute added to its opening
 * message tag.
 */
package com.dralero.ctimsdkshort.bean;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.packet.Message;

public class NormalMessage extends Message {

	@Override
	public String toXML() {
		String xml = super.toXML();
		Pattern pattern = Pattern.compile("\\<message [^\\>]+\\>");
		Matcher matcher = pattern.matcher(xml);
		// The break limits this to the first opening tag that has attributes; if none matches, the
		// XML is returned unchanged.
		while (matcher.find()) {
			String xmlStr = matcher.group();
			// keep the existing attributes and append type="normal" to the opening tag
			String msgType = xmlStr.substring(0, xmlStr.lastIndexOf('>')) + " type=\"normal\">";
			xml = xml.replaceFirst(xmlStr, msgType);
			break;
		}
		return xml ;
	}

}
