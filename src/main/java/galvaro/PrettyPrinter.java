package galvaro;

import java.io.StringWriter;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
  * ----------------------------------------------------------------
  *
  * <b>Description:</b>
  *
  * <p>This class turns a DOM node into indented XML text
  *
  */
public class PrettyPrinter {

    /**
      * Serializes a document or an element, indented
      *
      * @param   node Document or Element to serialize
      *
      * @param   omitXmlDecl If true, omit XML decl.
      *
      * @param   docPubId Document public Id.
      *
      * @param   docSysId Document system Id; a DOCTYPE is written only when it is given.
      *
      * @return  String The XML text
      */
    public static String nodeToString(Node node, boolean omitXmlDecl, String docPubId, String docSysId) throws Exception {
        OutputFormat format = new OutputFormat("xml", null, true);
        format.setOmitXMLDeclaration(omitXmlDecl);
        if (docSysId != null)
            format.setDoctype(docPubId, docSysId);

        StringWriter writer = new StringWriter();
        XMLSerializer serializer = new XMLSerializer(writer, format);
        if (node instanceof Document)
            serializer.serialize((Document) node);
        else
            serializer.serialize((Element) node);

        return writer.toString();
    }
}
