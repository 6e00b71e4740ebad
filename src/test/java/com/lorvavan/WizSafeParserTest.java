package com.lorvavan;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class WizSafeParserTest {

	@Test
	public void findsTagAmongOthersOnOneLineOrOnALineOfItsOwn() {
		ArrayList<String> oneLine = new ArrayList<String>(Arrays.asList(
				"<lecture><RESULT_CD>1</RESULT_CD><lectureTitle>제목</lectureTitle></lecture>"));
		assertEquals("1", WizSafeParser.xmlParser_String(oneLine, "<RESULT_CD>"));
		assertEquals("제목", WizSafeParser.xmlParser_String(oneLine, "<lectureTitle>"));

		ArrayList<String> ownLines = new ArrayList<String>(Arrays.asList("<lecture>", "<vedioPath>", " http://media.example/a.mp4", "</vedioPath>", "</lecture>"));
		assertEquals("http://media.example/a.mp4", WizSafeParser.xmlParser_String(ownLines, "<vedioPath>"));
	}

	@Test
	public void absentTagGivesEmptyText() {
		ArrayList<String> lines = new ArrayList<String>(Arrays.asList("<lecture>", "<RESULT_CD>1</RESULT_CD>", "</lecture>"));
		assertEquals("", WizSafeParser.xmlParser_String(lines, "<vedioPath>"));
	}
}
