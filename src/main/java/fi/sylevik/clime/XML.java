/*
 * Downloads an XML document over HTTP with dom4j and answers XPath lookups on it. The constructor
 * escapes spaces, appends the GUI cookie and parses once; getList, getNodeText and getNodeHTML
 * then read the stored doc. A failed download or parse still gives a document with an empty err
 * root, so ok being true does not prove that real data arrived.
 */
package fi.sylevik.clime;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class XML {
	Document doc = null;
	public boolean ok = false;

	public XML(String url, Gui gui)
	{
		URL src;
		url=url.replaceAll(" ","%20");
		gui.showStatus(url);
		try {
			System.out.println(url);
		// The cookie is added with "&", so url must already carry a query string.
		src = new URL(url + "&cookie=" + gui.cookie);
		doc = parse(src);
	}
	catch (Exception e) {
		System.err.println(e);
		return;
	}
	ok = true;
}

public Document parse(URL src) throws DocumentException
{
	// parse an xml document read from the given URL

	SAXReader reader = new SAXReader();
	// keep the parser from resolving external entities and DTDs
	try {
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	}
	catch (SAXException e) {
		System.err.println(e);
	}
	Document document;
	try {
		InputStreamReader r = new InputStreamReader(src.openStream());
		// we need to translate bytes into characters
		document = reader.read(r);
	}
	catch (Exception e) {
		System.err.println("Error in XMLUtils:17: " + e.getMessage());
		// A failed fetch falls back to an empty err document, so callers get empty results instead
		// of a null doc.
		document = reader.read(new java.io.StringReader("<err></err>"));
	}
	return document;
}

public Vector getList(String name)
{
	Vector data = new Vector();
	// Assumes the matching elements have ID attributes 1 to n, each with a Name child; three
	// Station elements with IDs 1, 2 and 3 give their three names in ID order.
	for (int i = 1; i <= doc.selectNodes("//"+name).size(); i++) {
		Node node = doc.selectSingleNode("//"+name+"[@ID='"+i+"']/Name");
		data.addElement(node.getText());
	}
	return data;
}

public String getNodeText(String name)
{
	List l = doc.selectNodes("//"+name);
	if (l.size() > 0){
		// Only the first match counts, and an empty string means there was no match.
		return ((Node)l.get(0)).getText();
	}
	return "";
}

public String getNodeHTML(String name)
{
	List l = doc.selectNodes("//"+name+"/HTML");
	if (l.size() > 0){
		// asXML returns the HTML child with its tags, not only its text.
		return ((Node)l.get(0)).asXML();
	}
	return "";
}
}
