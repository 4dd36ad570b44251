package galvaro;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

/**
  * ----------------------------------------------------------------
  *
  * <b>Description:</b>
  *
  * <p>This class generates a XML document with the content of a resource
  *
  */
public class XMLOutput {

    /**
     * Every element and text node added by this class is created from this document.
     */
    private Document document;


    //----------------
    // CONSTRUCTORS
    //----------------

    /**
      * Creates a new XMLOutput for the resource given, with an empty root
      * element of the given name and a 'resource' child element
      *
      * @param   rootName Name of the root element
      *
      * @param   resourceValue Name of the XML document parsed
      *
      */
    public XMLOutput(String rootName, String resourceValue) throws Exception {
        // Used to generate XML document for each resource
        String documentContent = "<?xml version='1.0'?>\r\n"+
                            "<" + rootName + "></" + rootName + ">";

        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // rootName must be a valid XML name or this parse throws.
        document = builder.parse(new InputSource(new StringReader(documentContent))); // Generates DOM document

        // We set the name of the resource
        this.setTextNodeValue(this.addElement(this.getRootElement(), "resource"), resourceValue);
    }


    /**
      * Creates a new XMLOutput for a XML file version
      *
      * @param   document XML file to generate the document
      *
      */
    public XMLOutput(Document document) {
        // No 'resource' child is added here, unlike the other constructor.
        this.document = document;
    }


    //----------------
    // MAIN
    //----------------

    /**
      * Test
      *
      * @param   args[] Arguments
      *
      */
    public static void main(String args[]) {
        try {
            // Writes errors.xml to the working directory, omitting the XML declaration.
            XMLOutput xml = new XMLOutput("error1", "resource");
            xml.print("errors.xml", true, null, null, null);
        }
        catch( Exception e ) {
            System.out.println( e.toString() );
        }
    }


    //----------------
    // PUBLIC METHODS
    //----------------

    /**
      * Prints the DOM document into the file given, in the given encoding
      * (or the platform default if none is given)
      *
      * @param   outXMLFile Full path to the file with the DOM doc.
      *
      * @param   omitXmlDecl If true, omit XML decl.
      *
      * @param   docPubId Document public Id.
      *
      * @param   docSysId Document system Id.
      *
      * @param   charEncoding Character encoding to use in the output document
      *
      */
    public void print(String outXMLFile, boolean omitXmlDecl, String docPubId, String docSysId, String charEncoding) throws Exception {
        FileOutputStream  fos = null;
        OutputStreamWriter w = null;
        String xmlStr = "";

        try {
            // The file is created or truncated here, before the encoding is checked, so an
            // unsupported encoding leaves it empty.
            fos = new FileOutputStream( outXMLFile );
            // A null encoding selects the platform default charset.
            if (charEncoding == null)
                w = new OutputStreamWriter(fos);
            else
                w = new OutputStreamWriter(fos, charEncoding);

            xmlStr = PrettyPrinter.nodeToString(document, omitXmlDecl, docPubId, docSysId);
            w.write(xmlStr, 0, xmlStr.length());

        } catch (Exception e) {
            throw e;

        } finally {
            if (w != null) {
                w.flush();
                w.close();
            }
            // This branch still closes the file when the writer could not be created, for example
            // when the encoding is unsupported.
            if (fos != null) {
                fos.flush();
                fos.close();
            }
        }
    }


    /**
      * Adds a new element, child of the element given
      *
      * @param   father Father tag element
      *
      * @param   elementName Name of the new child element tag
      *
      * @return  Element The new element
      */
    public Element addElement(Element father, String elementName) {
        // father must belong to this document; DOM rejects nodes from another document with
        // WRONG_DOCUMENT_ERR.
        Element newElement = document.createElement(elementName);
        father.appendChild(newElement);
        return newElement;
    }


    /**
      * Adds a text node to the element given
      *
      * @param   element Element to add the text node
      *
      * @param   value Value of the text node
      *
      * @return  Text The new text node
      */
    public Text setTextNodeValue(Element element, String value) {
        // Each call appends another text node; text already under the element is kept.
        Text newText = document.createTextNode(value);
        element.appendChild(newText);
        return newText;
    }


    /**
      * Creates a new xml file version name using an xml filename
      *
      * @param   xmlFileName XML filename
      *
      * @return  String The new xml file version filename
      */
    public String getNewXMLFileName(String xmlFileName) throws Exception {
        int sepIndex, slashIndex, index;
        sepIndex = slashIndex = index = -1;

        try {
            // A URL is reduced to its path; percent escapes such as %20 are not decoded. Anything
            // else is used as a plain path.
            xmlFileName = ((new URL(xmlFileName)).getPath());
        }
        catch (MalformedURLException mue) {
           // Not a URL: use the name as a plain path
        }

        // Relative names resolve against the working directory.
        String dirPath = (new File(xmlFileName)).getAbsoluteFile().getParent();
        String dirSep = File.separator;

        // The later of File.separator and '/' marks the file name, so both separators work on
        // Windows.
        sepIndex = xmlFileName.lastIndexOf(dirSep);
        slashIndex = xmlFileName.lastIndexOf("/");

        if (sepIndex > slashIndex) {
            index = sepIndex;
        } else {
            index = slashIndex;
        }
        // A name ending in a separator is kept whole. Example: "C:\in\a.xml" gives
        // "C:\in\new_a.xml".
        if ((index != -1) && (index != (xmlFileName.length() - 1))) {
            xmlFileName = xmlFileName.substring(index + 1 );
        }

        return (dirPath + dirSep + "new_" + xmlFileName);
    }


    /**
      * Generates the filename for the existing error file
      *
      * @param   xmlFileName XML filename
      *
      * @param   errorsFileName Filename for the errors XML file
      *
      * @return  String Full path to the errors file
      */
    public String getErrorsXMLFileName(String xmlFileName, String errorsFileName) throws Exception {

        try {
            xmlFileName = ((new URL(xmlFileName)).getPath());
        }
        catch (MalformedURLException mue) {
           // Not a URL: use the name as a plain path
        }

        // The errors file sits beside the XML file. Example: "/data/in.xml" with "errors.xml"
        // gives "/data/errors.xml".
        String dirPath = (new File(xmlFileName)).getAbsoluteFile().getParent();
        String dirSep = File.separator;

        return (dirPath + dirSep + errorsFileName);
    }


    /**
      * Gets the root element of the document
      *
      * @return  Element Root element
      */
    public Element getRootElement() {
        return document.getDocumentElement();
    }

}
