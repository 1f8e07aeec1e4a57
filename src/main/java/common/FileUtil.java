/*
 * Static file helpers for a history and deploy store rooted at the BIZACTOR_HOME system property.
 * createHistory takes the CM table out of a DataSet, gzips the remaining tables as XML into a file
 * named with a five-digit sequence number and the object id, and appends a pipe-separated line to
 * that object's .txt index. readHistory reverses the gzip step. readTag and changeTag read and
 * rewrite the sixth field of index lines. The encode and decode methods encrypt strings or DataSet
 * XML with DES/CBC under one of two fixed keys, each also used as the IV, and the file variants
 * write or read whole files.
 */
package common;

import dataset.DataSet;
import dataset.DataTable;
import dataset.converter.DotNetXmlDataSetConverter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Objects;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

public class FileUtil {

	/**
	 * Walks the tree depth-first in sorted order, adding a directory's name before the names
	 * inside it. Only bare names are collected, so entries from different levels cannot be told
	 * apart. An unreadable or missing path adds nothing.
	 */
	public static void  getSubDirList (String path, ArrayList<String> list) throws Exception {

		File[] files = new File(path).listFiles();

		if(files == null) return;

		// Uses File's natural ordering by pathname, so whether case matters depends on the
		// platform.
		Arrays.sort(files);

		for (File file : files) {
			if (file.isDirectory()) {
				list.add(file.getName());
				// Recursion continues from the canonical path, so symbolic links are resolved
				// before descending.
				getSubDirList(file.getCanonicalFile().toString(), list);
			} else if (file.isFile()) {
				// Zero-length files are skipped, but empty directories are still listed.
				if (file.length() > 0) {
					list.add(file.getName());
				}
			}
		}
	}

	/**
	 * Creates the directory if it is missing, then returns the highest sequence number among the
	 * data files in it. An empty directory gives 0. Names without a five-digit prefix before "_"
	 * parse to -1 and never raise the maximum.
	 */
	public static int getHistoryCnt(String histDir) throws Exception {

		File dir = new File(histDir);
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				throw new Exception("Cannot create directory : " + dir.getAbsolutePath());
			}
		}

		File[] files = dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File file, String name) {
				// Excludes the .txt index files, matching the extension case-insensitively, so
				// only data files are counted.
				return !name.toLowerCase().endsWith(".txt");
			}
		});

		int max = 0;

		if(files != null) {
			for (File file : files) {
				int n = parseHistoryCount(file.getName());
				if(n > max) max = n;
			}
		}

		return max;
	}

	/**
	 * Returns the next sequence number: a highest value of 41 yields "00042", and an empty
	 * directory yields "00001".
	 */
	public static String getMaxCnt(String histDir) throws Exception {
		int max = getHistoryCnt(histDir);
		return String.format("%05d", max + 1);
	}

	/**
	 * Creates missing parent directories and then overwrites any existing file with the given
	 * bytes.
	 */
	public static void createFile(String outDir, String outFileName, byte[] bytes) throws Exception {

		FileOutputStream file = null;
		try {
			File dir = new File(outDir);
			if (!dir.exists()) {
				if (!dir.mkdirs()){
					throw new Exception("Cannot create directory : " + dir.getAbsolutePath());
				}
			}

			File outFile = new File(outDir + File.separator + outFileName);
			file = new FileOutputStream(outFile);
			file.write(bytes);
			file.flush();
		} finally {
			if (file != null) file.close();
		}
	}

	/**
	 * In append mode a newline follows the line, so repeated calls build one record per line; in
	 * overwrite mode the text is written with no trailing newline.
	 */
	public static void createFile(String outDir, String outFileName, String line, boolean append) throws Exception {

		FileWriter fw = null;
		BufferedWriter bw = null;
		try {
			File dir = new File(outDir);
			if (!dir.exists()) {
				if (!dir.mkdirs()){
					throw new Exception("Cannot create directory : " + dir.getAbsolutePath());
				}
			}

			File outFile = new File(outDir + File.separator + outFileName);
			fw = new FileWriter(outFile, append);
			bw = new BufferedWriter(fw);
			bw.write(line);

			if (append) bw.newLine();

		} finally {
			// The buffered writer is closed first so that its buffer is flushed into the
			// FileWriter before that writer closes.
			if (bw != null) bw.close();
			if (fw != null) fw.close();
		}

	}

	/**
	 * Returns an empty list when the file does not exist. FileReader decodes with the platform
	 * default charset.
	 */
	public static ArrayList<String> readFile(String path, String fileName) throws Exception {

		FileReader fr = null;
		BufferedReader br = null;
		ArrayList<String> list = new ArrayList<>();

		try {
			File file = new File(path + File.separator + fileName);

			if(file.exists()) {
				fr = new FileReader(file);
				br = new BufferedReader(fr);

				String line = "";
				while((line = br.readLine()) != null) {
					list.add(line);
				}
			}
		} finally {
			if (br != null) br.close();
			if (fr != null) fr.close();
		}

		return list;
	}

	/**
	 * Throws FileNotFoundException for a missing path, then reads the whole file in 1 KB chunks.
	 */
	public static byte[] readFile(String filePath) throws Exception {

		FileInputStream in = null;
		ByteArrayOutputStream bos = null ;

		try {
			File file = new File(filePath);
			if (!file.exists()) {
				throw new FileNotFoundException(filePath);
			}

			in = new FileInputStream(file);
			bos = new ByteArrayOutputStream();

			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}

			return bos.toByteArray();

		} finally {
			if (bos != null) bos.close();
			if (in != null) in.close();
		}
	}

	/**
	 * Makes a single read call, so the result holds at most size bytes and may be shorter even
	 * when the file is larger. An empty file gives an empty array.
	 */
	public static byte[] readFile(String path, int size) throws Exception {

		FileInputStream fis = null;
		ByteArrayOutputStream bos = null ;

		try {

			File file = new File(path);
			if (!file.exists()) {
				throw new FileNotFoundException(path);
			}

			fis = new FileInputStream(file);
			bos = new ByteArrayOutputStream();

			byte[] buffer = new byte[size];
			int  len;

			if ((len = fis.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}

			return bos.toByteArray();

		} finally {
			if (bos != null) bos.close();
			if (fis != null) fis.close();
		}
	}

	/**
	 * Drops every line containing findStr and rewrites the rest with the platform line separator.
	 * If no lines remain, the file is deleted, along with its directory if that becomes empty.
	 * Returns false when the file is missing.
	 */
	public static boolean modifyFile(String path, String fileName, String findStr) throws Exception {
		FileReader fr = null;
		FileWriter fw = null;

		BufferedReader br = null;
		BufferedWriter bw = null;

		boolean result = false;

		try {
			File file = new File(path + File.separator + fileName);

			if (file.exists()) {
				fr = new FileReader(file);
				br = new BufferedReader(fr);

				String line = "";
				StringBuilder buff = new StringBuilder();

				while ((line = br.readLine()) != null) {
					if(line.contains(findStr)) continue;

					buff.append(line);
					buff.append(System.getProperty("line.separator"));
				}

				if (buff.length() == 0) {
					// The readers are closed before deletion because an open handle can block
					// deleting the file on some platforms; closing them again in finally has no
					// effect.
					br.close();
					fr.close();

					result = deleteFile(path, fileName, true);
				} else {
					fw = new FileWriter(file, false);
					bw = new BufferedWriter(fw);
					bw.write(buff.toString());

					result = true;
				}
			}
		} finally {
			if (bw != null) bw.close();
			if (fw != null) fw.close();
			if (br != null) br.close();
			if (fr != null) fr.close();
		}

		return result;
	}

	/**
	 * When the directory is emptied and removed, result reports that directory deletion rather
	 * than the file deletion.
	 */
	public static boolean deleteFile(String path, String fileName, boolean isDelDirIfEmpty) throws Exception {

		boolean result = false;
		File file = new File(path + File.separator + fileName);
		if (file.exists()) result = file.delete();

		if (isDelDirIfEmpty) {
			File dir = new File(path);
			if(dir.isDirectory()) {
				// requireNonNull turns a failed directory listing into a NullPointerException.
				if(Objects.requireNonNull(dir.listFiles()).length == 0) result = dir.delete();
			}
		}

		return result;
	}

	/**
	 * Deletes recursively and returns true for a path that does not exist. Failures on children
	 * are ignored, so the result reflects only whether the top folder itself was removed.
	 */
	public static boolean deleteFile(String path) {

		File folder = new File(path);

		if(!folder.exists()) return true;
		File[] files = folder.listFiles();
		if (files != null) {
			for(File file : files) {
				if(file.isDirectory()) {
					deleteFile(file.getPath());
				} else {
					file.delete();
				}
			}
		}
		return folder.delete();
	}

	/**
	 * A DataSet with no tables yields null rather than an empty archive.
	 */
	public static byte[] compressDataSet(DataSet ds) throws Exception {
		if(ds.getTableCount() == 0) return null;

		String xml = DotNetXmlDataSetConverter.convertFromDataSet(ds);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(baos);
		gzip.write(xml.getBytes(StandardCharsets.UTF_8));
		// Closing the gzip stream writes its trailer, so it must happen before toByteArray.
		gzip.close();

		return baos.toByteArray();
	}

	/**
	 * Null or empty input yields null. Otherwise the gzip stream is inflated fully and the UTF-8
	 * XML is parsed back into a DataSet.
	 */
	public static DataSet decompressDataSet(byte[] bytes) throws Exception {
		if(bytes == null || bytes.length == 0) return null;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
			byte[] buffer = new byte[8192];
			int len;
			while((len = gzip.read(buffer)) > 0) {
				baos.write(buffer, 0, len);
			}
		}

		String xml = new String(baos.toByteArray(), StandardCharsets.UTF_8);

		return DotNetXmlDataSetConverter.convertToDataSet(xml);
	}

	/**
	 * Mutates the caller's DataSet by removing CM and possibly a tag column. The type must be SA,
	 * BR or DA; any other value leaves histDir null, and new File(null) in getHistoryCnt then
	 * throws NullPointerException. Returns the sequence number used.
	 */
	public static String createHistory(DataSet ds, String type) throws Exception {

		String objId = null;
		String histDir = null;
		String stat = null;
		String work = null;
		String userId = null;

		// The copy is taken before removal so that the timestamp, tag and description stay
		// readable after CM is excluded from the stored snapshot.
		DataTable sys = ds.getTable("CM").copy();
		ds.removeTable("CM");

		switch (type) {
			case "SA":
				objId = ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");
				histDir = getHistDirPath(type, objId);
				stat = ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_STAT");
				work = ds.getTable("SYS_OM_ACT").getRow(0).getString("SOA_SVC");
				userId = ds.getTable("SYS_OM_ACT").getRow(0).getString("SU_ID");
				// The tag column is dropped from the snapshot; the tag is kept in the index line
				// instead.
				if(ds.getTable("SYS_OM_ACT").isExistColumn("SOA_TAG"))
					ds.getTable("SYS_OM_ACT").removeColumn("SOA_TAG");
				break;

			case "BR":
				objId = ds.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");
				histDir = getHistDirPath(type, objId);
				stat = ds.getTable("SYS_BM_ACT").getRow(0).getString("SBA_STAT");
				work = ds.getTable("SYS_BM_ACT").getRow(0).getString("SBA_SVC");
				userId = ds.getTable("SYS_BM_ACT").getRow(0).getString("SU_ID");
				if(ds.getTable("SYS_BM_ACT").isExistColumn("SBA_TAG"))
					ds.getTable("SYS_BM_ACT").removeColumn("SBA_TAG");
				break;

			case "DA":
				objId = ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");
				histDir = getHistDirPath(type, objId);
				stat = ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_STAT");
				work = ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_SVC");
				userId = ds.getTable("SYS_DM_ACT").getRow(0).getString("SU_ID");
				if(ds.getTable("SYS_DM_ACT").isExistColumn("SDA_TAG"))
					ds.getTable("SYS_DM_ACT").removeColumn("SDA_TAG");
				break;
		}

		// One sequence number names both the data file and its index line; with 00003_X already
		// present, the next is 00004.
		String maxCnt = getMaxCnt(histDir);

		createFile(histDir, maxCnt + "_" + objId, compressDataSet(ds));
		
		// Index fields are sequence|timestamp|status|service|user|tag|description. The tag sits at
		// index 5, as readTag and replaceTagField expect, and URL-encoding the description keeps
		// any '|' inside it from splitting fields.
		String histLine = String.format("%s|%s|%s|%s|%s|%s|%s", maxCnt, 
															new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(sys.getRow(0).getTimestamp("CM_HIST")),
															stat, work, userId,
															sys.getRow(0).getStringNullToEmpty("CM_TAG"),
															URLEncoder.encode(sys.getRow(0).getStringNullToEmpty("CM_DESC"), "UTF-8"));
		
		createFile(histDir, objId + ".txt", histLine, true);

		return maxCnt;
	}
	
	/**
	 * histFileName is the data file name written by createHistory, such as "00004_" followed by
	 * the object id.
	 */
	public static DataSet readHistory(String path, String histFileName) throws Exception {
		return decompressDataSet(readFile(path + File.separator + histFileName));
	}

	/**
	 * CM_HIST must contain "_" with at least two characters before it; otherwise substring throws.
	 * The text up to two characters before the first "_" names the month folder, so "abcdef_x"
	 * gives "abcd".
	 */
	public static void createDeployHistory(DataSet ds, boolean isMaster) throws Exception {

		String cmHist = ds.getTable("CM").getRow(0).getString("CM_HIST");
		String histMonth = cmHist.substring(0, cmHist.indexOf("_") - 2);

		String currCnt = ds.getTable("CM").getRow(0).getString("CM_NO");
		// Five spaces keep the previous-number column as wide as a formatted number on a first
		// deployment.
		String prevCnt = "     ";

		// CM_NO "00007" gives "00006"; CM_NO "1" keeps the blank value. A non-numeric CM_NO throws
		// NumberFormatException.
		if (Integer.parseInt(currCnt) > 1) {
			prevCnt = String.format("%05d", Integer.parseInt(currCnt) - 1);
		}

		String dirPath = "";
		String histLine = "";

		// Master lines carry a sixth field, SRC_CM_NO, that slave lines do not.
		if (isMaster) {
			// BIZACTOR_HOME must be set, or trim throws NullPointerException.
			dirPath = System.getProperty("BIZACTOR_HOME").trim() + "/Deploy/Master/" + histMonth;
			histLine = String.format("%s|%s|%s|%s|%s|%s", currCnt,
															prevCnt,
															ds.getTable("CM").getRow(0).getString("SVC_ID"),
															ds.getTable("CM").getRow(0).getString("SVR_INFO"),
															ds.getTable("CM").getRow(0).getStringNullToEmpty("CM_REMARKS"),
															ds.getTable("CM").getRow(0).getString("SRC_CM_NO"));
		} else {
			dirPath = System.getProperty("BIZACTOR_HOME").trim() + "/Deploy/Slave/" + histMonth;
			histLine = String.format("%s|%s|%s|%s|%s", currCnt,
														prevCnt,
														ds.getTable("CM").getRow(0).getString("SVC_ID"),
														ds.getTable("CM").getRow(0).getString("SVR_INFO"),
														ds.getTable("CM").getRow(0).getStringNullToEmpty("CM_REMARKS"));
		}
		createFile(dirPath, cmHist + ".txt", histLine, true);
	}

	/**
	 * Returns the sixth field of the first line starting with objId. This is a prefix match, so a
	 * shorter id also matches longer ones that begin with it. Returns an empty string when the
	 * file or a matching line is missing.
	 */
	public static String readTag(String filePath, String objId) throws Exception {
		FileReader fr = null;
		BufferedReader br = null;
		String tag = "";

		try {
			File deployFile = new File(filePath);

			if (deployFile.exists()) {
				fr = new FileReader(deployFile);
				br = new BufferedReader(fr);

				String line = "";
				while ((line = br.readLine()) != null) {
					if (line.startsWith(objId)) {
						// The -1 limit keeps trailing empty fields, so an empty tag still occupies
						// index 5. A matched line with fewer than six fields throws
						// ArrayIndexOutOfBoundsException.
						tag = line.split("\\|", -1)[5]; // tag column
						break;
					}
				}
			}
		} finally {
			if (br != null) br.close();
			if (fr != null) fr.close();
		}
		return tag;
	}

	/**
	 * Type "SA" and id "X" give BIZACTOR_HOME/History/SA/X after trimming the property value.
	 */
	public static String getHistDirPath(String type, String objId) throws Exception {
		return System.getProperty("BIZACTOR_HOME").trim() +	"/History/" + type + "/" + objId;
	}

	/**
	 * Rewrites the whole file. Unlike readTag, every line starting with objId has its tag
	 * replaced, not only the first, and all lines are rejoined with the system line separator.
	 */
	public static void changeTag(String filePath, String tag, String objId) throws Exception {

		FileReader fr = null;
		FileWriter fw = null;
		BufferedReader br = null;
		BufferedWriter bw = null;

		try {
			File deployFile = new File(filePath);

			if (deployFile.exists()) {
				String line;

				fr = new FileReader(deployFile);
				br = new BufferedReader(fr);

				StringBuilder sb = new StringBuilder();
				while ((line = br.readLine()) != null) {

					if (line.startsWith(objId)) line = replaceTagField(line, tag);

					sb.append(line).append(System.lineSeparator());
				}

				// 파일 덮어쓰기 및 쓰기
				fw = new FileWriter(deployFile, false);
				bw = new BufferedWriter(fw);
				bw.write(sb.toString());
				bw.flush();
			}
		} finally {
			if (bw != null)  bw.close();
			if (fw != null)  fw.close();
			if (br != null)  br.close();
			if (fr != null) fr.close();
		}
	}

	/**
	 * split without a limit drops trailing empty strings, so a line with an empty description has
	 * six columns and its seventh field is written as an empty string. A line with fewer than five
	 * fields throws.
	 */
	private static String replaceTagField(String line, String tag) throws Exception {
		String[] columns = line.split("\\|");
		return String.format("%s|%s|%s|%s|%s|%s|%s", columns[0], columns[1], columns[2], columns[3], columns[4], tag, columns.length > 6 ?  columns[6] : "");
	}

	/**
	 * "00012_OBJ" gives 12. A five-character non-numeric prefix, or any prefix of a different
	 * length, gives -1.
	 */
	private static int parseHistoryCount(String name) {
		String[] elements = name.split("_");
		if (elements.length > 0) {
			if (elements[0].length() == 5) {
				try {
					return Integer.parseInt(elements[0]);
				} catch (Exception e) {
					return -1;
				}
			}
		}
		return -1;
	}
	
    // DES key and IV, 8 bytes each
    private static String primaryKey = "KEY1_XXX"; // Primary Key
    /**
     * Selected when isPrimary is false. The String is converted with the platform default charset,
     * and DES/CBC needs an 8-byte IV, so the encoded key must be exactly 8 bytes.
     */
    private static String fallBackKey = "KEY2_XXX"; // Fallback Key

    /**
     * The plaintext is encoded as UTF-16LE before PKCS5 padding, so "AB" becomes 4 bytes padded to
     * one 8-byte block. Output lengths are always a multiple of 8.
     */
    public static byte[] encodeStringToByteArray(String plainStr, boolean isPrimary) throws Exception {
		String key = isPrimary ? primaryKey : fallBackKey;
		
		SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "DES");
		IvParameterSpec iv = new IvParameterSpec(key.getBytes());
		
		Cipher ds = Cipher.getInstance("DES/CBC/PKCS5Padding");
		ds.init(Cipher.ENCRYPT_MODE, secretKey, iv);
		
		return ds.doFinal(plainStr.getBytes(StandardCharsets.UTF_16LE));
    }
    
    /**
     * Returns true only after the write completes; failures propagate as exceptions, not false.
     * The file is opened and truncated before encryption runs, so an encryption error leaves an
     * empty file.
     */
    public static boolean encodeStringToFile(String filePath, String plainStr, boolean isPrimary) throws Exception {
		// write to file
		boolean success = false;
		
	    try (FileOutputStream fos = new FileOutputStream(new File(filePath))) {
	    	byte[] encoded = encodeStringToByteArray(plainStr, isPrimary);
	        fos.write(encoded);
	        success = true;
	    }
	    
	    return success;
	}
	
    /**
     * Serializes the DataSet to XML first, so decodeDataFromXmlFile can reverse it with the same
     * key choice.
     */
    public static boolean encodeDataToXmlFile(String filePath, DataSet ds, boolean isPrimary) throws Exception {	
		return encodeStringToFile(filePath, DotNetXmlDataSetConverter.convertFromDataSet(ds), isPrimary);	
	}

	/**
	 * Returns an empty string when the file is missing or on any failure, such as a wrong key
	 * breaking the padding check. The error is logged, so callers cannot tell a failure from empty
	 * content.
	 */
	public static String decodeStringFromFile(String filePath, boolean isPrimary) {
		String decrypted = "";

		try {
			String key = isPrimary ? primaryKey : fallBackKey;
			SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "DES");
			IvParameterSpec iv = new IvParameterSpec(key.getBytes());
			Cipher ds = Cipher.getInstance("DES/CBC/PKCS5Padding");
			ds.init(Cipher.DECRYPT_MODE, secretKey, iv);

			// read file
			Path path = Paths.get(filePath);
			if (Files.exists(path)) {
				byte[] encoded = Files.readAllBytes(path);
				decrypted = new String(ds.doFinal(encoded), StandardCharsets.UTF_16LE);
			}
		} catch (Exception e) {
			LogWriter.WriteMLog("Modeling Server", e.getMessage(), LogWriter.MSG_TYPE.ERROR, e);
		}

		return decrypted;
	}

	/**
	 * Skips the first offsetPlainTextLength bytes as an unencrypted header and decrypts the rest,
	 * which must be a multiple of 8 bytes. A file no longer than the offset yields an empty
	 * string.
	 */
	public static String decodeStringFromFile(String filePath, boolean isPrimary, int offsetPlainTextLength) {
		String decrypted = "";
		try {
			String key = isPrimary ? primaryKey : fallBackKey;
			SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "DES");
			IvParameterSpec iv = new IvParameterSpec(key.getBytes());
			Cipher ds = Cipher.getInstance("DES/CBC/PKCS5Padding");
			ds.init(Cipher.DECRYPT_MODE, secretKey, iv);

			// read file
			Path path = Paths.get(filePath);
			if (Files.exists(path)) {
				byte[] encoded = Files.readAllBytes(path);

				// PlainText 구간 다음 위치부터 바이너리 추출
				if (encoded.length > offsetPlainTextLength) {

					byte[] encodedData = new byte[encoded.length - offsetPlainTextLength];

					System.arraycopy(encoded, offsetPlainTextLength, encodedData, 0, encodedData.length);

					decrypted = new String(ds.doFinal(encodedData), StandardCharsets.UTF_16LE);
				}
			}
		} catch (Exception e) {
			LogWriter.WriteMLog("Modeling Server", e.getMessage(), LogWriter.MSG_TYPE.ERROR, e);
		}

		return decrypted;
	}
    
    /**
     * Merges into the caller's DataSet. Success depends on its table count after the merge,
     * including tables it already held.
     */
    public static boolean decodeDataFromXmlFile(String filePath, DataSet ds, boolean isPrimary) {        
        boolean success = false;
        
        try {
        	ds.merge(DotNetXmlDataSetConverter.convertToDataSet(decodeStringFromFile(filePath, isPrimary)));
        	if(ds.getTableCount() > 0) {
        		success = true;
        	}
        } catch (Exception xe) {
        	LogWriter.WriteMLog("Modeling Server", xe.getMessage(), LogWriter.MSG_TYPE.ERROR, xe);
        }
        
        return success;
    }

	/**
	 * Standard Base64 encoding; decodeByBase64 is its inverse.
	 */
	public static String encodeByBase64(byte[] data) throws Exception {
		return DatatypeConverter.printBase64Binary(data);
	}

	public static byte[] decodeByBase64(String text) throws Exception {
		return DatatypeConverter.parseBase64Binary(text);
	}

    /**
     * Orders files ascending by name using case-sensitive String.compareTo.
     */
    static class NameAscCompare implements Comparator<File> {
		/**
		 * 오름차순
		 */
		@Override
		public int compare(File arg0, File arg1) {
			return (arg0.getName().compareTo(arg1.getName()));
		}
	}


	/**
	 * Swaps the arguments to give the descending counterpart of NameAscCompare.
	 */
	static class NameDescCompare implements Comparator<File> {
		/**
		 * 내림차순
		 */
		@Override
		public int compare(File arg0, File arg1) {
			return (arg1.getName().compareTo(arg0.getName()));
		}
	}
}
