/*
 * Regex constants and helpers that check a user name, password or e-mail, pull @mentions and #tags
 * out of text, and split photo metadata fractions such as focal length and exposure bias into
 * numerator and denominator. Each helper first guards its input with Detect.isValid and compiles
 * its pattern anew on every call. The boolean checks return false on rejected input, and the list
 * and string helpers return null.
 */
package com.sellavan.place.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtil {

	/**
	 * 匹配用户名
	 */
	public static final String REPEX_USERNAME = "^[A-Za-z0-9_\u4E00-\u9FA5]+$";
	
	/**
	 * 匹配密码
	 */
	public static final String REPEX_PASSWORD = "^.{6,}$";
	
	/**
	 * 匹配邮箱
	 */
	public static final String REPEX_MAIL = "^[\\w.]+@[\\w.]+$";
	
	/**
	 * 匹配@
	 */
	public static final String REPEX_AT = "@([A-Za-z0-9_\u4E00-\u9FA5]{1,})\\s*";

	/**
	 * 匹配tag
	 */
	public static final String REPEX_TAG = "#([A-Za-z0-9_\u4E00-\u9FA5]{1,})\\s*";
	
	/**
	 * 匹配焦距
	 */
	public static final String REPEX_FOCAL_LENGTH = "([0-9]*)/([0-9]*)";
	
	/**
	 * 匹配曝光补偿
	 */
	public static final String REPEX_EXPOSUREBIASVALUE = "(^-?[0-9]*)/(-?[0-9]*) EV";

	/**
	 * Uses find(), so an unanchored regex passes if any substring matches; the username, password
	 * and mail patterns carry ^ and $ and must therefore cover the whole text.
	 */
	public static boolean match(String regex, String txt) {
		if (!Detect.isValid(regex) || !Detect.isValid(txt)) {
			return false;
		}
		Pattern pattern = Pattern.compile(regex);
		boolean has = pattern.matcher(txt).find();
		return has;
	}

	/**
	 * 用户名校验
	 * @param txt
	 * @return
	 */
	public static boolean matchUsername(String txt) {
		return match(REPEX_USERNAME, txt);
	}

	/**
	 * 密码校验
	 * @param txt
	 * @return
	 */
	public static boolean matchPassword(String txt) {
		// Any six or more characters: "12345" fails and "123456" passes.
		return match(REPEX_PASSWORD, txt);
	}
	
	/**
	 * 邮箱校验
	 * @param txt
	 * @return
	 */
	public static boolean matchMail(String txt) {
		return match(REPEX_MAIL, txt);
	}
	
	/**
	 * 匹配@
	 * @param txt
	 * @return
	 */
	public static List<String> matchAtList(String txt) {
		// Returns null for text rejected by Detect.isValid but an empty list when there are no
		// mentions. Group 1 drops the @ and trailing whitespace, e.g. "hi @tom @李 x" gives ["tom",
		// "李"].
		if (!Detect.isValid(txt)) {
			return null;
		}
		Pattern pattern = Pattern.compile(REPEX_AT);
		Matcher matcher = pattern.matcher(txt);
		List<String> atList = new ArrayList<String>();
		while (matcher.find()) {
			atList.add(matcher.group(1));
		}
		return atList;
	}
	
	/**
	 * 匹配@
	 * @param txt
	 * @return
	 */
	public static String matchAt(String txt) {
		// Comma-joins the names from matchAtList, e.g. "@a @b" gives "a,b"; returns null when
		// Detect.isValid rejects the list.
		List<String> atList = matchAtList(txt);
		if (!Detect.isValid(atList)) {
			return null;
		}
		StringBuffer users = new StringBuffer();
		for (int i = 0; i < atList.size(); i++) {
			if (i != 0)
				users.append(",");
			users.append(atList.get(i));
		}
		Debug.i(users.toString());
		return users.toString();
	}
	
	/**
	 * 匹配tag
	 * @param txt
	 * @return
	 */
	public static List<String> matchTagList(String txt) {
		// Same scan as matchAtList with # in place of @.
		if (!Detect.isValid(txt)) {
			return null;
		}
		Pattern pattern = Pattern.compile(REPEX_TAG);
		Matcher matcher = pattern.matcher(txt);
		List<String> tagList = new ArrayList<String>();
		while (matcher.find()) {
			tagList.add(matcher.group(1));
		}
		return tagList;
	}
	
	/**
	 * 匹配tag
	 * @param txt
	 * @return
	 */
	public static String matchTag(String txt) {
		// Comma-joins the tags, e.g. "#sun #sea" gives "sun,sea".
		List<String> tagList = matchTagList(txt);
		if (!Detect.isValid(tagList)) {
			return null;
		}
		StringBuffer tags = new StringBuffer();
		for (int i = 0; i < tagList.size(); i++) {
			if (i != 0)
				tags.append(",");
			tags.append(tagList.get(i));
		}
		Debug.i(tags.toString());
		return tags.toString();
	}
	
	/**
	 * 匹配焦距
	 * @param txt
	 * @return
	 */
	public static List<String> matchFocalLength(String txt) {
		// Only the first match is used, e.g. "35/1" gives ["35", "1"]. Text with no slash gives an
		// empty list, and a lone "/" gives two empty strings because both groups use *.
		if (!Detect.isValid(txt)) {
			return null;
		}
		Pattern pattern = Pattern.compile(REPEX_FOCAL_LENGTH);
		Matcher matcher = pattern.matcher(txt);
		List<String> list = new ArrayList<String>();
		if (matcher.find()) {
			list.add(matcher.group(1));
			list.add(matcher.group(2));
		}
		
		return list;
	}
	
	/**
	 * 匹配曝光补偿
	 * @param txt
	 * @return 索引0为分子index1为分母 若原始字符串为空返回null
	 */
	public static List<String> matchExposurebiasvalue(String txt) {
		// The ^ makes the numerator start the text, and " EV" must follow the denominator, e.g.
		// "-1/3 EV" gives ["-1", "3"], while "1/3" without the suffix gives an empty list.
		if (!Detect.isValid(txt)) {
			return null;
		}
		Pattern pattern = Pattern.compile(REPEX_EXPOSUREBIASVALUE);
		Matcher matcher = pattern.matcher(txt);
		List<String> list = new ArrayList<String>();
		if (matcher.find()) {
			list.add(matcher.group(1));
			list.add(matcher.group(2));
		}
		return list;
	}

}
