package common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class PropertyManager {
	private static Properties p_properties;
	
	/**
	 * Loads BizActor.prop from the BIZACTOR_HOME server folder
	 */
	static {
		// A missing or unreadable prop file leaves the properties empty, so every get returns "".
		String root = System.getProperty("BIZACTOR_HOME");
		String propFilePath = root + "/Server/BizActor.prop";
		
		p_properties = new Properties();

		try (FileInputStream streams = new FileInputStream(new File(propFilePath))){
			p_properties.load(streams);
		} catch (IOException e) {
		}
	}
	
	/**
	 * Get the property value
	 * @param key property name
	 * @return the value, or an empty string if not set
	 */
	public static String get(String key) {
		return p_properties.getProperty(key, "");
	}

	/**
	 * BizActorProp 의 값을 "${" 와 "}" 로 둘러싸인 부분이 있으면 그 부분을 BizActorProp 의 값으로 치환
	 * @param target 치환할 문자열
	 * @return 치환된 문자열
	 */
	public static String replacePropString(String target) {
		String sResult = target;
		int nStart = -1;
		while(true) {
			// Example: with A=/opt, "${A}/bin" becomes "/opt/bin". Unknown names and an empty
			// "${}" are left as they are.
			nStart = sResult.indexOf("${", ++nStart);
			if(nStart < 0) break;
			
			int nEnd = sResult.indexOf('}', nStart);
			if(nEnd > nStart+2) {
				String sName = sResult.substring(nStart + 2, nEnd);
				String sValue = p_properties.getProperty(sName);
				if(sValue != null) {
					sResult = sResult.substring(0, nStart) + sValue + sResult.substring(nEnd+1);
				}
			}
			
		}
		return sResult;
	}
}
