/*
 * Xerces DOM parser that sets DTD and schema validation, can force a user-chosen character
 * encoding when reading input, and stores the line and column of each element's start tag as user
 * data on its DOM node. startDocument must run before startElement, because startElement reads the
 * locator that startDocument saves. After a parse, getXmlDecl rebuilds the XML declaration and
 * getJavaEncoding reports a Java charset name, preferring the user's encoding.
 */
package galvaro;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.NodeImpl;
import org.apache.xerces.impl.XMLEntityManager;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xerces.util.EncodingMap;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.NamespaceContext;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.XMLLocator;
import org.apache.xerces.xni.XNIException;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Parser extends DOMParser {
	
	private String userJavaEncoding ;
	private XMLLocator locator; 

	public Parser(boolean validate, String userJavaEncoding,	
		String externalSchemaLocations, String noNamespaceSchemaLocation) throws Exception {
		super();	

		// Node expansion is not deferred, so each element node exists when startElement fetches
		// and tags it.
		setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
		setFeature("http://xml.org/sax/features/validation", validate);
		setFeature("http://apache.org/xml/features/validation/schema",validate);
		
		if (externalSchemaLocations != null) {
			setProperty("http://apache.org/xml/properties/schema/external-schemaLocation", externalSchemaLocations);
		}
		if (noNamespaceSchemaLocation != null) {
			setProperty("http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation", noNamespaceSchemaLocation);
		}
		
		// Dynamic validation is used only when no external schema is given; once one is set,
		// requested validation does not depend on whether the document declares a grammar.
		setFeature("http://apache.org/xml/features/validation/dynamic", 
			externalSchemaLocations == null && noNamespaceSchemaLocation == null);

		// An IANA name such as "utf-8" is upper-cased and looked up; if the map has no Java name
		// for it, the user's value is kept as given.
		if (userJavaEncoding != null) {
        	String iana = userJavaEncoding.toUpperCase();        
	        String java = EncodingMap.getIANA2JavaMapping(iana);
			if (java != null) userJavaEncoding = java;
		}	
		this.userJavaEncoding = userJavaEncoding;
	}

	public void parse(String systemId) throws SAXException, IOException {
		InputStream is = null;
		try {
				InputSource source = null;
				if (userJavaEncoding != null) {
					// With a user encoding, the system id is expanded to a URL and its bytes are
					// decoded through a reader in that charset, so the user's choice wins over the
					// document's own declaration. The stream is closed in the finally block.
					systemId = XMLEntityManager.expandSystemId(systemId, null, false);
					is = (new URL(systemId)).openStream();
					InputStreamReader reader = new InputStreamReader(is, userJavaEncoding);
					source = new InputSource(reader);
					source.setSystemId(systemId);
					source.setEncoding(userJavaEncoding);
				} else {
					// Without a user encoding, Xerces opens the source and detects its encoding
					// itself.
					source = new InputSource(systemId);
				}
				
				super.parse(source);
			}
			catch (SAXException e) {
				throw e;
			}
			catch (IOException e) {
				throw e;
			}
			finally {
	        if (is != null) is.close();	
		}
	}

   // startDocument
	public void startDocument(XMLLocator locator, String encoding, NamespaceContext namespaceContext, Augmentations augs) throws XNIException {
		super.startDocument(locator,encoding, namespaceContext, augs);
		// Kept so that startElement can read the current position.
		this.locator = locator;
	}
	
	// startElement
	public void startElement(QName element, XMLAttributes attributes, Augmentations augs) throws XNIException {
		super.startElement(element,attributes, augs);
		NodeImpl currentNode = null; 
		// add line and column info
		try {
			// If the property lookup fails, the node is simply left without position data.
			currentNode = (NodeImpl) getProperty("http://apache.org/xml/properties/dom/current-element-node");
		} catch (Exception e) {}
		if (currentNode != null) {
			// Stored under the keys "line" and "column" as Integer values, with no data handler.
			currentNode.setUserData("line", new Integer(this.locator.getLineNumber()), null);
			currentNode.setUserData("column", new Integer(this.locator.getColumnNumber()), null);
		}
	}

	/** Returns the XML declaration. */
	public String getXmlDecl() throws Exception 
	{
		// Reads the document built by the last parse, so it must be called after parse.
		CoreDocumentImpl document = fDocumentImpl;
		String version = document.getVersion();
	    String decl = "<?xml version=\"" + version + "\"";
		String encoding = document.getEncoding();
		if( encoding != null ){
			decl += " encoding=\"" + encoding + "\"";
		}
		boolean standalone = document.getStandalone();
		// The standalone attribute is written only when true, and then always as
		// standalone="true".
		if( standalone ){
			decl += " standalone=\"" + standalone + "\"";
		}
		decl += "?>";
		return decl;
	}

	/** Returns the Java encoding of the XML document. 
	 *  user encoding has precedence */
 	public String getJavaEncoding(){
		// A user encoding given to the constructor always takes precedence over what the document
		// declares.
		if (userJavaEncoding != null) return userJavaEncoding; 
		CoreDocumentImpl document = fDocumentImpl;
		String encoding = document.getEncoding();
		if ( encoding== null ) {
			return null;
		}	
		else if (encoding.equals("DEFAULT")) { // dom default value for internal encoding attribute
			return "UTF8";
		}
		else if (encoding.equalsIgnoreCase("UTF-16")) {
			return "Unicode";
		}	else {
	        return  EncodingMap.getIANA2JavaMapping(encoding.toUpperCase());
		} 
 	}		
}
