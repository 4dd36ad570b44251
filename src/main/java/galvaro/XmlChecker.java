package galvaro;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ListIterator;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.soap.util.xml.DOMUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
  * ----------------------------------------------------------------
  *
  * <b>Description:</b>
  *
  * <p>This class checks the duplicates of a XML document
  *
  */
public   class XmlChecker {


    private boolean printAllDups;
    private String singleDupName;
    private ResourceHandler resourceHandler;
    /**
     * Maps each element or attribute name to a two-item list: index 0 holds element places and
     * index 1 holds attribute places. A name used as both element and attribute shares one entry.
     * The print methods read every item of those lists as a list of Place objects.
     */
    private Hashtable duplicatesTable;
    private Document document;
    private ResourceBundle msgResources;

    private class BooleanString {
        private boolean flag;
        private String text;

        public BooleanString(boolean flag, String text) {
            this.flag = flag;
            this.text = text;
        }
    }


    //----------------
    // CONSTRUCTOR
    //----------------

    /**
      * Creates a new XML checker. Calls searchDuplicates
      *
      * @param   sourceName Resource file name
      *
      * @param   checkerParameters Parameters used to check the duplicates
      *
      * @param   validate Do we have to validate the XML document?
      *
      */
    public XmlChecker(String sourceName, Hashtable checkerParameters, boolean validate) throws Exception {
        // A null dupTagName means every name is checked; printAllOcc must be present as a Boolean.
        this.singleDupName = (String) checkerParameters.get("dupTagName");
        this.printAllDups = ((Boolean) checkerParameters.get("printAllOcc")).booleanValue();
        String encoding = (String) checkerParameters.get("encoding");
        String actualDTDPath = (String) checkerParameters.get("actualDTDPath");
        String schemaLocations = (String) checkerParameters.get("schemaLocations");
        String noNamespaceSchema = (String) checkerParameters.get("noNamespaceSchema");
        // Throws MissingResourceException if no GalvaRo bundle is found for the default locale.
        msgResources = ResourceBundle.getBundle("GalvaRo", Locale.getDefault());


        // We get the document parsing the resource
        this.resourceHandler = new ResourceHandler(sourceName, msgResources);

        Object[] args = new Object[] { sourceName };
        System.out.println(MessageFormat.format(msgResources.getString("parsingXMLDoc"), args));
        // Parsing exceptions propagate out of the constructor, and then no search is done.
        document = resourceHandler.getDocumentFromResource(validate, encoding, actualDTDPath, schemaLocations, noNamespaceSchema);
        System.out.println(msgResources.getString("fileParsedNowChecking"));

        // Now we are ready to search duplicates
        searchDuplicates();
        System.gc();
    }


    //-----------------
    // PRIVATE METHODS
    //-----------------

    /**
      * Store all the XML tags (elements or attributes) in the duplicatesTable hashtable
      * and search duplicated tags.
      *
      * <ul><li>If tag appears at least twice = Duplicated entry.</ul>
      *
      */
    private void searchDuplicates() throws Exception {
        // The table is rebuilt on each search, so earlier results are dropped.
        duplicatesTable = new Hashtable();

        storeNextElement(document.getDocumentElement(), 0);
    }


    /**
      * Generate places for a node.
      *
      * @param   elt Root element to search it.
      *
      * @param   deep Num of generations of the child.
      *          (0 -> root, 1 -> children, 2 -> children of children...)
      *
      */
    private void storeNextElement(Element elt, int deep) throws Exception {
        // Elements are visited in document order, so places are stored in document order.
        while (elt != null) {
            storeElement(elt, deep);
            storeNextElement(DOMUtils.getFirstChildElement(elt), deep + 1);
            // Siblings are visited in this loop, so stack depth grows with nesting alone.
            elt = DOMUtils.getNextSiblingElement(elt);
        }
    }


    /**
      * Stores the element in the hashtable.
      *
      * @param   element Element to store at the hashtable
      *
      * @param   deep Num of generations of the child.
      *          (0 -> root, 1 -> children, 2 -> children of children...)
      *
      */
    private void storeElement(Element element, int deep) throws Exception {
        Place place = new Place(element, deep);
        ArrayList eltAttrsList;
        boolean checkAttrXSI;

        NamedNodeMap attributes = element.getAttributes();

        // Attributes!
        int max = attributes.getLength();
        String attrName;
        // Attributes are stored even when the element itself is skipped below by the name filter
        // or because it has children.
        for (int i = 0; i < max; i++) {
            attrName = attributes.item(i).getNodeName();
            checkAttrXSI = true;

            // Skip the other attributes if singleDupName is declared and not equal to attrName
            if (singleDupName == null || singleDupName.equals(attrName)) {
                // Skip attributes from XML Schema Instance namespace
                String attrNS = attributes.item(i).getNamespaceURI();
                // Attributes in the XML Schema instance namespace, such as xsi:schemaLocation, are
                // never counted.
                checkAttrXSI = (attrNS == null || !attrNS.equals("http://www.w3.org/2001/XMLSchema-instance"));

                if (checkAttrXSI) {
                    // The name of the attribute is the key in the dup table
                    ArrayList o = (ArrayList) duplicatesTable.get(attrName);
                    // An existing name, even one first seen as an element, gets this place in its
                    // attribute list at index 1.
                    if (o != null) {
                        // In this point the value of this attrName appears more
                        // than once
                        place.xml_StoreInPlacesList( (ArrayList) o.get(1) );
                    }
                    else {
                        // This value has not been stored yet. Add this value!
                        eltAttrsList = new ArrayList();
                        ArrayList eltTags = new ArrayList();
                        ArrayList eltAttrsTags = new ArrayList();
                        eltAttrsList.add(eltTags);
                        eltAttrsList.add(eltAttrsTags);
                        // Store place to eltAttrTags
                        place.xml_StoreInPlacesList(eltAttrsTags);
                        duplicatesTable.put(attrName, eltAttrsList);
                    }
                }
            }
        }

        // Skip the element if singleDupName is declared and not equal to currElementStore
        if (singleDupName != null && !(singleDupName.equals(element.getTagName())))
            return;

        // Only elements without child elements are stored
        if (!place.hasNoChild())
            return;

        /**********
         * CHILD
         **********/
        ArrayList o = (ArrayList) duplicatesTable.get(element.getTagName());
        // Element places go to index 0 of the entry, which may already exist because of an
        // attribute with the same name.
        if (o != null) {
            // In this point the value of this currElementStore appears more
            // than once
            place.xml_StoreInPlacesList( (ArrayList) o.get(0) );
        }
        else {
            // This value has not been stored yet. Add this value!
            eltAttrsList = new ArrayList();
            ArrayList eltTags = new ArrayList();
            ArrayList eltAttrsTags = new ArrayList();
            eltAttrsList.add(eltTags);
            eltAttrsList.add(eltAttrsTags);
            // Store place to eltTags
            place.xml_StoreInPlacesList(eltTags);
            duplicatesTable.put(element.getTagName(), eltAttrsList);
        }

    }


    //----------------
    // PUBLIC METHODS
    //----------------


    /**
      * Prints a summary about the duplicated XML tags found in duplicatesTable and
      * their places in the XML document
      *
      */
    public void printDuplicatesString() {
        int numTags = 0;
        int numOccurs = 0;
        int numPlaces = 0;

        // A first examination to set the num of repetitions
        // When a key hasn't repetition it won't be printed
        Enumeration enKeys = duplicatesTable.keys();

        while (enKeys.hasMoreElements()) {
            String key = (String) enKeys.nextElement();
            ArrayList dups = (ArrayList) duplicatesTable.get(key);

            // A name is reported when its two lists together hold more than one item. Example: one
            // element item and one attribute item make 2, so the name is reported.
            if (((ArrayList) dups.get(0)).size() + ((ArrayList) dups.get(1)).size() > 1) {
                // This is a repetition! and this key is an element or attribute name: (key)

                numTags++;
                ArrayList eltNames, eltAttrs;
                eltNames = (ArrayList) dups.get(0);
                eltAttrs = (ArrayList) dups.get(1);
                int eltNamesSize, eltAttrsSize;
                eltNamesSize = eltNames.size();
                eltAttrsSize = eltAttrs.size();
                // numOccurs counts items, and numPlaces counts the Places inside them. Example:
                // two items holding 1 and 3 Places give 2 and 4.
                numOccurs += eltNamesSize + eltAttrsSize;

                // Count number of places for each repetition
                for (int i = 0; i < eltNamesSize; i++)
                    numPlaces += ((ArrayList)eltNames.get(i)).size();
                for (int i = 0; i < eltAttrsSize; i++)
                    numPlaces += ((ArrayList)eltAttrs.get(i)).size();
            }
        }
        // End of the examination

        if (numOccurs > 0) {
            Object[] args = new Object[] { new Integer(numTags), new Integer(numOccurs), new Integer(numPlaces) };
            Check_dad_xml.printOutput(MessageFormat.format(msgResources.getString("duplicatedTagsInXmlDoc"), args) + ":\n\n");

            // A second pass is needed because the header printed above shows totals. Hashtable key
            // order is unspecified, so names are not printed in document order.
            enKeys = duplicatesTable.keys();

            while (enKeys.hasMoreElements()) {
                String key = (String) enKeys.nextElement();
                ArrayList dups = (ArrayList) duplicatesTable.get(key);

                if (((ArrayList) dups.get(0)).size() + ((ArrayList) dups.get(1)).size() > 1) {
                    // This is a repetition! and this key is an element or attribute name: (key)

                    ArrayList allDups = new ArrayList();
                    // Element items are printed before attribute items.
                    allDups.addAll( (ArrayList) dups.get(0) );
                    allDups.addAll( (ArrayList) dups.get(1) );

                    printDifferentPlacesString(allDups);
                }/*if. a repetition*/
            }
        }/*if. there's repetitions*/
        else {
            // Printed only when no name has more than one item.
            Check_dad_xml.printOutput(msgResources.getString("noDupsFound"));
        }

        return;
    }


    /**
      * Returns the Hashtable of Tags
      *
      * @return  Hashtable Duplicates table
      *
      */
    public Hashtable getDuplicatesTable() {
        return this.duplicatesTable;
    }


    /**
      * Prints all the diferent places where a XML Tag appears
      *
      * @param   allDups Lists of similar places of the tag
      */
    private void printDifferentPlacesString(ArrayList allDups) {
        if (allDups.size() == 0)
            return;

        // Tag Name
        for (ListIterator iterator = allDups.listIterator(); iterator.hasNext(); )
            printSimilarEltsString((ArrayList) iterator.next());

        Check_dad_xml.printOutput("\n----------------------------------------------------\n");
    }


    /**
      * Making an exception for the common tag names,
      * now the decision is whether display all the dup tags or only one
      * (the first, with the lines of all of them). This allows to avoid a very big table of dup tags.
      *
      * @params  allDupsElt similar dup tags.
      *
      */
    private void printSimilarEltsString(ArrayList allDupsElt) {
        int numDups = allDupsElt.size();

        if (printAllDups) {
            for (int i = 0; i < numDups; i++)
                Check_dad_xml.printOutput(
                    ((Place) allDupsElt.get(i)).getOnePlaceDisplay(null, msgResources, DADDocumentChecker.XML_CHILDREN_MAX) + "\n"
                );
        }/*endif.tag names not common*/
        else { // common tag
            //Only the first will be displayed with referrences to the lines where it appears
            String lineNumbers = "";
            for (int i = 0; i < numDups; i++) {
                // Example: Places on lines 4, 9 and 12 give "4 9 12 ", shown beside the first
                // Place only.
                lineNumbers += ((Place) allDupsElt.get(i)).getLineNumber() + " ";
            }

            Check_dad_xml.printOutput(
                ((Place) allDupsElt.get(0)).getOnePlaceDisplay(lineNumbers, msgResources, DADDocumentChecker.XML_CHILDREN_MAX));
        }/*endif.tag names common*/

        Check_dad_xml.printOutput("\n----------------");
    }


    /**
      * Gets the checked document
      *
      * @return  Document Document to be checked
      *
      */
    public Document getDocument() {
        return document;
    }


    /**
      * Gets the ResourceHandler instance
      *
      * @return  ResourceHandler ResourceHandler instance
      *
      */
    public ResourceHandler getResourceHandler() {
        return resourceHandler;
    }

}
