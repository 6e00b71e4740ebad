package com.lorvavan;

import java.util.ArrayList;

public class WizSafeParser {

	/*
	 *	CMS가 보낸 XML 줄 목록에서 태그 사이의 값을 꺼낸다.
	 *	태그는 한 줄에 따로 있거나 다른 태그와 한 줄에 같이 있을 수 있다.
	 *	태그가 없으면 빈 문자열.
	 */
	public static String xmlParser_String(ArrayList<String> lines, String tag)
	{
		StringBuilder xml = new StringBuilder();
		for (String line : lines) {
			xml.append(line).append("\n");
		}
		String endTag = "</" + tag.substring(1);
		
		int start = xml.indexOf(tag);
		if (start < 0) {
			return "";
		}
		start += tag.length();
		int end = xml.indexOf(endTag, start);
		if (end < 0) {
			return "";
		}
		return xml.substring(start, end).trim();
	}
}
