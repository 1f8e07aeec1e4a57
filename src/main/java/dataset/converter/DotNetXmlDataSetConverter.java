package dataset.converter;

import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import dataset.DataColumn;
import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import dataset.exception.DataSetException;
import dataset.type.DataType;

/**
 * DataSet to and from the XML of a .NET DataSet (WriteXml / ReadXml):
 * <pre>
 * &lt;NewDataSet&gt;
 *   &lt;xs:schema id="NewDataSet" ...&gt; one xs:element per table, holding one typed xs:element per column &lt;/xs:schema&gt;
 *   &lt;T&gt;&lt;COL_x0020_A&gt;text&lt;/COL_x0020_A&gt;&lt;N&gt;1&lt;/N&gt;&lt;/T&gt;   (one element per row)
 * &lt;/NewDataSet&gt;
 * </pre>
 * A null value has no element; an empty string is an empty element. Characters that a name
 * cannot hold are written as _xHHHH_ (a space is _x0020_) and decoded on reading. Timestamps
 * are ISO with the local offset, byte arrays Base64. Without the inline schema, reading makes
 * every column a STRING column, in the order the columns first appear.
 */
public class DotNetXmlDataSetConverter {
	private static final String XS = "http://www.w3.org/2001/XMLSchema";
	private static final String MSDATA = "urn:schemas-microsoft-com:xml-msdata";
	private static final Pattern ENCODED = Pattern.compile("_x([0-9A-Fa-f]{4})_");

	/** With the inline schema. */
	public static String convertFromDataSet(DataSet ds) {
		return convertFromDataSet(ds, true);
	}

	/** The table as the only table of a DataSet, with the inline schema. */
	public static String convertFromDataSet(DataTable dt) {
		DataSet ds = new DataSet();
		ds.addTable(dt);
		return convertFromDataSet(ds, true);
	}

	/**
	 * withSchema writes the inline xs:schema with the column types before the rows (the XMLS
	 * entry point of SyncServer); without it only the rows are written.
	 */
	public static String convertFromDataSet(DataSet ds, boolean withSchema) {
		StringBuilder sb = new StringBuilder();
		String dsName = encodeName(ds.getName());
		sb.append('<').append(dsName).append(">\n");
		if (withSchema) {
			sb.append("  <xs:schema id=\"").append(dsName).append("\" xmlns=\"\" xmlns:xs=\"").append(XS).append("\" xmlns:msdata=\"").append(MSDATA).append("\">\n");
			sb.append("    <xs:element name=\"").append(dsName).append("\" msdata:IsDataSet=\"true\" msdata:UseCurrentLocale=\"true\">\n");
			sb.append("      <xs:complexType>\n");
			sb.append("        <xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\">\n");
			for (int t = 0; t < ds.getTableCount(); t++) {
				DataTable dt = ds.getTable(t);
				sb.append("          <xs:element name=\"").append(encodeName(dt.getName())).append("\">\n");
				sb.append("            <xs:complexType>\n");
				sb.append("              <xs:sequence>\n");
				for (int c = 0; c < dt.getColumnCount(); c++) {
					DataColumn col = dt.getColumn(c);
					sb.append("                <xs:element name=\"").append(encodeName(col.getName())).append('"');
					if (col.getDataType() == DataType.CHAR) sb.append(" msdata:DataType=\"System.Char\"");
					sb.append(" type=\"xs:").append(xsType(col.getDataType())).append('"');
					if (col.getDefaultValue() != null) sb.append(" default=\"").append(escape(format(col.getDefaultValue()), true)).append('"');
					sb.append(" minOccurs=\"0\" />\n");
				}
				sb.append("              </xs:sequence>\n");
				sb.append("            </xs:complexType>\n");
				sb.append("          </xs:element>\n");
			}
			sb.append("        </xs:choice>\n");
			sb.append("      </xs:complexType>\n");
			sb.append("    </xs:element>\n");
			sb.append("  </xs:schema>\n");
		}
		for (int t = 0; t < ds.getTableCount(); t++) {
			DataTable dt = ds.getTable(t);
			String tName = encodeName(dt.getName());
			for (int r = 0; r < dt.getRowCount(); r++) {
				DataRow row = dt.getRow(r);
				sb.append("  <").append(tName).append(">\n");
				for (int c = 0; c < dt.getColumnCount(); c++) {
					Object v = row.getObject(c);
					if (v == null) continue;
					String cName = encodeName(dt.getColumnName(c));
					String text = format(v);
					if (text.isEmpty()) sb.append("    <").append(cName).append(" />\n");
					else sb.append("    <").append(cName).append('>').append(escape(text, false)).append("</").append(cName).append(">\n");
				}
				sb.append("  </").append(tName).append(">\n");
			}
		}
		sb.append("</").append(dsName).append('>');
		return sb.toString();
	}

	/** Reads the XML written above, or by a .NET DataSet; throws DataSetException for bad input. */
	public static DataSet convertToDataSet(String xml) {
		Element root;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://xml.org/sax/features/external-general-entities", false);
			f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			f.setExpandEntityReferences(false);
			DocumentBuilder b = f.newDocumentBuilder();
			b.setErrorHandler(new DefaultHandler());
			root = b.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (Exception e) {
			throw new DataSetException("Not a DataSet XML: " + e.getMessage(), e);
		}
		DataSet ds = new DataSet();
		ds.setName(decodeName(root.getLocalName()));
		for (Element e : children(root, null)) {
			if (XS.equals(e.getNamespaceURI())) {
				if (e.getLocalName().equals("schema")) readSchema(e, ds);
				continue;
			}
			String tName = decodeName(e.getLocalName());
			DataTable dt = ds.isExistTable(tName) ? ds.getTable(tName) : ds.addTable(tName);
			DataRow row = dt.addRow();
			for (Element c : children(e, null)) {
				String cName = decodeName(c.getLocalName());
				if (!dt.isExistColumn(cName)) dt.addColumn(cName);
				row.setObject(cName, c.getTextContent());
			}
		}
		return ds;
	}

	private static void readSchema(Element schema, DataSet ds) {
		for (Element dsElem : children(schema, "element")) {
			for (Element type : children(dsElem, "complexType")) {
				for (Element group : children(type, null)) {
					for (Element tElem : children(group, "element")) {
						DataTable dt = ds.addTable(decodeName(tElem.getAttribute("name")));
						for (Element tType : children(tElem, "complexType")) {
							for (Element seq : children(tType, "sequence")) {
								for (Element cElem : children(seq, "element")) addColumn(dt, cElem);
							}
						}
					}
				}
			}
		}
	}

	private static void addColumn(DataTable dt, Element cElem) {
		String type = cElem.getAttribute("type");
		// A column with a length limit has its type in xs:simpleType/xs:restriction base.
		for (Element st : children(cElem, "simpleType")) {
			for (Element rs : children(st, "restriction")) type = rs.getAttribute("base");
		}
		type = type.substring(type.indexOf(':') + 1);
		int code = cElem.getAttributeNS(MSDATA, "DataType").startsWith("System.Char") ? DataType.CHAR : typeCode(type);
		DataColumn col = dt.addColumn(decodeName(cElem.getAttribute("name")), code);
		if (cElem.hasAttribute("default")) col.setDefaultValue(cElem.getAttribute("default"));
	}

	/** Child elements, all of them or those of the XML Schema namespace with the local name. */
	private static List<Element> children(Element parent, String xsName) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE) continue;
			if (xsName == null || (XS.equals(n.getNamespaceURI()) && xsName.equals(n.getLocalName()))) list.add((Element) n);
		}
		return list;
	}

	private static String xsType(int code) {
		switch (code) {
			case DataType.BOOLEAN: return "boolean";
			case DataType.BYTEARRAY: return "base64Binary";
			case DataType.TIMESTAMP: return "dateTime";
			case DataType.BIGDECIMAL: return "decimal";
			case DataType.BYTE: return "byte";
			case DataType.SHORT: return "short";
			case DataType.INTEGER: return "int";
			case DataType.LONG: return "long";
			case DataType.FLOAT: return "float";
			case DataType.DOUBLE: return "double";
			case DataType.USHORT: return "unsignedShort";
			case DataType.UINTEGER: return "unsignedInt";
			default: return "string";
		}
	}

	/** The inverse of xsType; an unknown type is STRING. */
	private static int typeCode(String xsType) {
		for (int code : new int[] { 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 114, 115 }) {
			if (xsType(code).equals(xsType)) return code;
		}
		return DataType.STRING;
	}

	/** Text of a value: ISO timestamp with offset, Base64 bytes, plain decimals. */
	static String format(Object v) {
		if (v instanceof Timestamp) return ((Timestamp) v).toInstant().atZone(ZoneId.systemDefault()).toOffsetDateTime().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
		if (v instanceof byte[]) return Base64.getEncoder().encodeToString((byte[]) v);
		if (v instanceof BigDecimal) return ((BigDecimal) v).toPlainString();
		return v.toString();
	}

	private static String escape(String s, boolean attribute) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				// A parser turns a raw CR into LF, and whitespace in attributes into spaces.
				case '\r': sb.append("&#xD;"); break;
				case '\n': sb.append(attribute ? "&#xA;" : "\n"); break;
				case '\t': sb.append(attribute ? "&#x9;" : "\t"); break;
				case '"': sb.append(attribute ? "&quot;" : "\""); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Like .NET XmlConvert.EncodeLocalName: "A B" gives "A_x0020_B". */
	static String encodeName(String name) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			boolean ok = Character.isLetter(c) || (c == '_' && !ENCODED.matcher(name).region(i, name.length()).lookingAt())
					|| (i > 0 && (Character.isDigit(c) || c == '-' || c == '.'));
			if (ok) sb.append(c);
			else sb.append(String.format("_x%04X_", (int) c));
		}
		return sb.toString();
	}

	static String decodeName(String name) {
		Matcher m = ENCODED.matcher(name);
		StringBuilder sb = new StringBuilder();
		while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
		m.appendTail(sb);
		return sb.toString();
	}
}
