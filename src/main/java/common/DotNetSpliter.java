/*
 * Splits a string on a delimiter and returns an empty array for null or empty input. The String
 * overload of ParseToArray passes the delimiter to String.split as a regex. ParseToArrayForGen and
 * the char overload first escape regex metacharacters so the delimiter matches literally, then run
 * the same find loop, which keeps empty and trailing fields.
 */
package common;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class DotNetSpliter {
	public static String[] ParseToArray(String str, String delimiter)
	{
		try
		{
			if (str == null || str.equals("")) return new String[0];
			// The delimiter acts as a regex and trailing empty fields are dropped, so splitting
			// "a.b" on "." yields an empty array; an invalid pattern also yields an empty array
			// through the catch.
			return str.split(delimiter);
		}
		catch(PatternSyntaxException e)
		{
			return new String[0];
		}
    }

	public static String[] ParseToArrayForGen(String str, String delimiter)
	{
		try
		{
			if (str == null || str.equals("")) return new String[0];
			return splitByRegex(str, delimiter);
		}
		catch(PatternSyntaxException e)
		{
			return new String[0];
		}
	}
	
	public static String[] ParseToArray(String str, char delimiter)
	{
		try
		{
			if (str == null || str.equals("")) return new String[0];
			return splitByChar(str, delimiter);
		}
		catch(PatternSyntaxException e)
		{
			return new String[0];
		}
	}
	
	private static  String[] splitByChar(String src, char regex_c){
	    int start = 0;
	    String regex = null;
		
		
	    // Metacharacters get a backslash and any other char goes through Pattern.quote, so the
	    // delimiter always matches as a literal.
	    switch (regex_c) {
			case '[':
				regex = "\\[";
				break;
			case '\\':
				regex = "\\\\";
				break;
			case '^':
				regex = "\\^";
				break;
			case '$':
				regex = "\\$";
				break;
			case '.':
				regex = "\\.";
				break;
				
			case '|':
				regex = "\\|";
				break;
				
			case '?':
				regex = "\\?";
				break;
				
			case '*':
				regex = "\\*";
				break;
				
			case '+':
				regex = "\\+";
				break;
			
			case '(':
				regex = "\\(";
				break;
			case ')':
				regex = "\\)";
				break;
				
			default:
				regex = Pattern.quote(String.valueOf(regex_c));
		}
	    
	    
		List<String> list = new ArrayList<String>();
		Matcher m = Pattern.compile(regex).matcher(src);
		  
		// Each match closes the field that began at the previous match end, and the remainder is
		// added after the loop, so "a,,b," split on ',' gives "a", "", "b", "".
		while (m.find()) {
			list.add(src.subSequence(start, m.start()).toString());
		    
		    start = m.end();
		}
		list.add(src.subSequence(start, src.length()).toString());
		// A match of a non-empty delimiter always moves start past 0, so start is still 0 only
		// when nothing matched; the whole source then comes back as a single element.
		if (start == 0)
			return new String[]{src};
		return list.toArray(new String[list.size()]);
	}

	private static  String[] splitByRegex(String src, String regex){
	    int start = 0;
	    
		
		// backslashes are escaped first so later escapes are not doubled
	    if(regex.contains("\\"))
        {
            regex = regex.replaceAll("\\\\","\\\\\\\\");
        }
		if(regex.contains("["))
		{
			regex = regex.replaceAll("\\[", "\\\\[");
		}
		if(regex.contains("^"))
		{
			regex = regex.replaceAll("\\^", "\\\\^");
		}
		if(regex.contains("$"))
		{
			// In a replacement string "$" must itself be escaped, hence the extra backslash to
			// emit a literal \$.
			regex = regex.replaceAll("\\$", "\\\\\\$");
		}
		if(regex.contains("."))
		{
			regex = regex.replaceAll("\\.", "\\\\.");
		}
		
		if(regex.contains("|"))
		{
			regex = regex.replaceAll("\\|", "\\\\|");
		}
		if(regex.contains("?"))
		{
			regex = regex.replaceAll("\\?", "\\\\?");
		}
		if(regex.contains("*"))
		{
			regex = regex.replaceAll("\\*", "\\\\*");
		}
		if(regex.contains("+"))
		{
			regex = regex.replaceAll("\\+", "\\\\+");
		}
		if(regex.contains("("))
		{
			regex = regex.replaceAll("\\(", "\\\\(");
		}
		if(regex.contains(")"))
		{
			regex = regex.replaceAll("\\)", "\\\\)");
		}
		if(regex.contains("{"))
		{
			regex = regex.replaceAll("\\{", "\\\\{");
		}
	    
	    
		List<String> list = new ArrayList<String>();
		Matcher m = Pattern.compile(regex).matcher(src);
		  
		while (m.find()) {
			list.add(src.subSequence(start, m.start()).toString());
		    
		    start = m.end();
		}
		list.add(src.subSequence(start, src.length()).toString());
		if (start == 0)
			return new String[]{src};
		return list.toArray(new String[list.size()]);
	}
}
