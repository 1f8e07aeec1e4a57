/*
 * Loads settings once, when the class is initialized, from Server/BizActor.config under the
 * directory named by the BIZACTOR_HOME system property. It then prints the package implementation
 * version between banner lines, and get looks keys up in that shared Properties.
 */
package common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class ConfigurationManager {

  public static String newline = System.getProperty("line.separator"); 

  private static Properties properties;
  
  static {
    String BASE_DIR = System.getProperty("BIZACTOR_HOME");
    final String path = BASE_DIR + "/Server/BizActor.config";
    properties = new Properties();
    try (FileInputStream in = new FileInputStream(new File(path)))
    {
      properties.load(in);
    }
    catch (IOException e) {
      // A missing or unreadable file leaves properties empty, so every later get returns "".
      System.out.println("BizActor.config files not exist! (File Path:" + path + ")");
    }
    System.out.println("#############################################################");
    Package p = ConfigurationManager.class.getPackage();
	System.out.println(p.getImplementationVersion());
    System.out.println("#############################################################");
  }

  public static String get(String key)
  {
    return properties.getProperty(key, "");
  }
}
