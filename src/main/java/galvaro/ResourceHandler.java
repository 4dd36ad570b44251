package galvaro;

import com.ibm.tools.BasicCheckerResult;

import java.io.FileNotFoundException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
  * ----------------------------------------------------------------
  *
  * <b>Description:</b>
  *
  * <p>This class handles the parser
  *
  */
public class ResourceHandler {

    /**
     * Resource name or URL, passed unchanged to the parser and named in every recorded result.
     */
    private String resource;
    /**
     * Collects error and warning messages only; fatal errors and missing files are recorded in
     * parsingMsgList alone.
     */
    private String parsingMsgString;
    private ArrayList parsingMsgList;
    private ResourceBundle msgResources;
    private Parser parser;


    //----------------
    // CONSTRUCTOR
    //----------------

    /**
      * Creates a new handler for a file
      *
      * @param   resource Resource name
      *
      * @param   msgResources Error message strings
      *
      */
    public ResourceHandler(String resource, ResourceBundle msgResources) throws Exception {
        this.resource = resource;
        this.msgResources = msgResources;
        this.parsingMsgList = new ArrayList();
        this.parsingMsgString = "";
    }


    //----------------
    // PRIVATE CLASS
    //----------------

    /**
      * Error handler class for parsing
      *
      */
    private class ParsingErrorHandler implements ErrorHandler {


        /**
          * Handles error messages and throws an exception
          *
          */
        public void fatalError(SAXParseException e) throws SAXException {

            // Unlike error and warning, the fatalError pattern takes the resource name as argument
            // {0}, with line and column after it.
            Object[] args = new Object[] { resource, new Integer(e.getLineNumber()), new Integer(e.getColumnNumber()) };
            String err = MessageFormat.format(msgResources.getString("fatalError"), args);
            err += " " + e.getMessage();
            // The result is recorded before throwing, so it is kept in parsingMsgList even though
            // parsing stops here.
            parsingMsgList.add(new BasicCheckerResult(resource, DADDocumentChecker.PARSING_ERROR, 3, e.getLineNumber(), e.getColumnNumber(), err));

            // Throwing aborts the parse; the exception propagates out of getDocumentFromResource.
            throw new SAXException(err + "\n");
        }


        /**
          * Handles error messages
          *
          */
        public void error(SAXParseException e) {

            Object[] args = new Object[] { new Integer(e.getLineNumber()), new Integer(e.getColumnNumber()) };
            String err = MessageFormat.format(msgResources.getString("nonValidDoc"), args);
            err += " " + e.getMessage();

            parsingMsgString += "** " + err + "\n";
            // Errors are recorded with 3 as the third argument, as fatal errors are; warnings use
            // 2.
            parsingMsgList.add(new BasicCheckerResult(resource, DADDocumentChecker.PARSING_ERROR, 3, e.getLineNumber(), e.getColumnNumber(), err));
        }


        /**
          * Handles warning messages
          *
          */
        public void warning(SAXParseException e) {

            Object[] args = new Object[] { new Integer(e.getLineNumber()), new Integer(e.getColumnNumber()) };
            String err = MessageFormat.format(msgResources.getString("warning"), args);
            err += " " + e.getMessage();

            parsingMsgString += "** " + err + "\n";
            parsingMsgList.add(new BasicCheckerResult(resource, DADDocumentChecker.PARSING_ERROR, 2, e.getLineNumber(), e.getColumnNumber(), err));
        }


    }


    //----------------
    // PUBLIC METHODS
    //----------------

    /**
      * Parses the resource given and creates a DOM document
      *
      * @param   validate True if the document must be validated against the DTD
      *
      * @param   encoding Character encoding
      *
      * @param   dtdPath Path to the DADC DTD file
      *
      * @param   schemaLocations Namespace - URI of XML Schemas pairs
      *
      * @param   noNamespaceSchema URI of XML Schema for elements/attributes with no namespace
      *
      */
    public Document getDocumentFromResource(boolean validate, String encoding, String dtdPath, String schemaLocations, String noNamespaceSchema) throws Exception {

        Document doc = null;

        // A new parser is created on every call, so the encoding and XML declaration getters
        // reflect the most recent parse.
        parser = new Parser(validate, encoding, schemaLocations, noNamespaceSchema);

        // Set event handlers for the parser
        parser.setEntityResolver(new DTDEntityResolver(dtdPath));
        parser.setErrorHandler(new ParsingErrorHandler());

        // Perform parsing
        try {
            // Errors and warnings are only recorded and parsing continues; only fatal errors end
            // it with an exception.
            parser.parse(resource);
        }
        catch(FileNotFoundException fnfe) {
            // A missing file has no position, so line and column are recorded as -1.
            parsingMsgList.add(new BasicCheckerResult(resource, DADDocumentChecker.PARSING_ERROR, 3,
                                    -1, -1, fnfe.toString()));
            throw new SAXException(fnfe.getMessage());
        }


        // Get the parsed document
        doc = parser.getDocument();
        // A parse that did not throw can still leave no document; that case is turned into an
        // exception.
        if (doc == null)
            throw new Exception(msgResources.getString("parsingFailed"));

        return doc;
    }


    /**
      * Gets the character encoding of the resource
      *
      * @return  Java character encoding
      *
      */
    public String getJavaEncoding() throws Exception {
        // getDocumentFromResource must have been called first, because it creates the parser.
        return parser.getJavaEncoding();
    }


    /**
      * Gets the XML declaration line content
      *
      * @return  XML declaration line
      *
      */
    public String getXmlDecl() throws Exception {
        return parser.getXmlDecl();
    }


    /**
      * Gets the parsing message string
      *
      * @return  String
      *
      */
    public String getParsingMsgString() {
        return this.parsingMsgString;
    }


    /**
      * Gets the parsing message arraylist
      *
      * @return  ArrayList< BasicCheckerResult >
      *
      */
    public ArrayList getParsingMsgList() {
        return this.parsingMsgList;
    }

}
