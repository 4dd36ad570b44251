package galvaro;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.ResourceBundle;

import org.apache.soap.util.xml.DOMUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
  * ----------------------------------------------------------------
  *
  * <b>Description:</b>
  *
  * <p>This class holds the place of an element in a checked document
  * (a DAD or an XML document): the element and its depth
  *
  */
public class Place {

    private Element element;
    /**
     * Number of ancestor elements (root = 0), or -1 while unknown.
     */
    private int depth;

    /**
      * Tables mapped in the subtree of an element_node, and whether the
      * element_node is the lowest common ancestor of several mappings of a table
      *
      */
    public static class ArraysAndBools {
        private ArrayList tables = new ArrayList();
        private boolean lca = false;

        public boolean isLCA() {
            return lca;
        }
    }


    //----------------
    // CONSTRUCTOR
    //----------------

    /**
      * Creates a new place
      *
      * @param   element Element of the document
      *
      * @param   depth Number of ancestor elements, -1 if unknown
      *
      */
    public Place(Element element, int depth) {
        this.element = element;
        this.depth = depth;
    }


    //----------------
    // POSITION
    //----------------

    public Element getElement() {
        return element;
    }

    public int getDepth() {
        return depth;
    }

    /**
      * Gets the line of the element, as Parser.startElement stored it
      *
      * @return  int Line number, -1 if unknown
      */
    public int getLineNumber() {
        return getUserDataNumber("line");
    }

    /**
      * Gets the column of the element, as Parser.startElement stored it
      *
      * @return  int Column number, -1 if unknown
      */
    public int getColumnNumber() {
        return getUserDataNumber("column");
    }

    private int getUserDataNumber(String key) {
        Object value = element.getUserData(key);
        return (value == null) ? -1 : ((Integer) value).intValue();
    }

    /**
      * Sets the depth by counting the ancestor elements
      */
    public void calculateDepth() {
        depth = getAncestorElements().size();
    }


    //----------------
    // STRUCTURE
    //----------------

    /**
      * Gets the first text_node child element
      *
      * @return  Element The text_node, null if there is none
      */
    public Element getTextNodeChild() {
        return getChildNamed(element, "text_node");
    }

    /**
      * @return  boolean True if the element has no child element
      */
    public boolean hasNoChild() {
        return DOMUtils.getFirstChildElement(element) == null;
    }

    /**
      * @return  ArrayList The child elements, in document order
      */
    public ArrayList getChildrenList() {
        ArrayList children = new ArrayList();
        for (Element child = DOMUtils.getFirstChildElement(element); child != null; child = DOMUtils.getNextSiblingElement(child))
            children.add(child);
        return children;
    }

    /**
      * Gets the attributes of an element as text
      *
      * @param   e Element
      *
      * @return  String ' name="value"' for each attribute
      */
    public String getAttributesListString(Element e) {
        String result = "";
        NamedNodeMap atts = e.getAttributes();
        for (int i = 0; i < atts.getLength(); i++)
            result += " " + atts.item(i).getNodeName() + "=\"" + atts.item(i).getNodeValue() + "\"";
        return result;
    }

    /**
      * @return  ArrayList One String (tag name and attributes) for each ancestor,
      *          from the document element down to the parent
      */
    public ArrayList getAncestorsList() {
        ArrayList ancestors = getAncestorElements();
        for (int i = 0; i < ancestors.size(); i++) {
            Element ancestor = (Element) ancestors.get(i);
            ancestors.set(i, ancestor.getTagName() + getAttributesListString(ancestor));
        }
        return ancestors;
    }

    /**
      * Describes the descendants of an element
      *
      * @param   e Element
      *
      * @param   level Generation of the children of e
      *
      * @param   max Maximum number of children described for each element
      *
      * @return  ArrayList For each child a String (tag name and attributes), followed
      *          by the list of its own descendants when it has children; "..."
      *          when there are more than max children
      */
    public ArrayList getDescendantsList(Element e, int level, int max) {
        ArrayList descendants = new ArrayList();
        int childQty = 0;
        for (Element child = DOMUtils.getFirstChildElement(e); child != null; child = DOMUtils.getNextSiblingElement(child)) {
            if (childQty++ == max) {
                descendants.add("...");
                break;
            }
            descendants.add(child.getTagName() + getAttributesListString(child));
            if (DOMUtils.getFirstChildElement(child) != null)
                descendants.add(getDescendantsList(child, level + 1, max));
        }
        return descendants;
    }


    //----------------
    // DISPLAYS
    //----------------

    /**
      * Displays the place: its line (or the lines given), its depth, its
      * ancestors, the element itself and its descendants
      *
      * @param   otherLocation Line numbers to show instead of the line, or null
      *
      * @param   msgs Message strings
      *
      * @param   max Maximum number of children shown for each element
      *
      * @return  String Multi-line display
      */
    public String getOnePlaceDisplay(String otherLocation, ResourceBundle msgs, int max) {
        String result = getLinesString(otherLocation, msgs) + ", " + msgs.getString("placeDepth") + " " + depth + ":";
        String indent = "     ";
        ArrayList ancestors = getAncestorsList();
        for (int i = 0; i < ancestors.size(); i++) {
            result += "\n" + indent + ancestors.get(i);
            indent += "   ";
        }
        result += "\n ==> " + indent.substring(5) + element.getTagName() + getAttributesListString(element);
        return result + getDescendantsDisplay(getDescendantsList(element, 1, max), indent + "   ");
    }

    /**
      * Displays the element and its line (or the lines given) on one line
      *
      * @param   otherLocation Line numbers to show instead of the line, or null
      *
      * @param   msgs Message strings
      *
      * @return  String e.g. element_node name="Price" (line 12)
      */
    public String getSingleLinePlaceDisplay(String otherLocation, ResourceBundle msgs) {
        return element.getTagName() + getAttributesListString(element) + " (" + getLinesString(otherLocation, msgs) + ")";
    }

    private String getLinesString(String otherLocation, ResourceBundle msgs) {
        if (otherLocation == null)
            return msgs.getString("placeLine") + " " + getLineNumber();
        return msgs.getString("placeLines") + " " + otherLocation.trim();
    }

    private String getDescendantsDisplay(ArrayList descendants, String indent) {
        String result = "";
        for (int i = 0; i < descendants.size(); i++) {
            Object next = descendants.get(i);
            if (next instanceof ArrayList)
                result += getDescendantsDisplay((ArrayList) next, indent + "   ");
            else
                result += "\n" + indent + next;
        }
        return result;
    }


    //----------------
    // GROUPING
    //----------------

    /**
      * Adds this place to the group of places with the same path of tag
      * names, or adds a new group (XML documents)
      *
      * @param   groups List of groups of similar places
      */
    public void xml_StoreInPlacesList(ArrayList groups) {
        storeInGroup(groups, TAG_PATH);
    }

    /**
      * Adds this place to the group of places with the same mapped path
      * (names of the element_node and attribute_node elements), or adds a
      * new group (DAD documents)
      *
      * @param   groups List of groups of similar places
      */
    public void dad_StoreInPLacesList(ArrayList groups) {
        storeInGroup(groups, MAPPED_PATH);
    }

    /**
      * Adds this place to the conflict set of its mapped path, in the group
      * of the column it maps to
      *
      * @param   sets List of conflict sets, each a list of groups of places
      */
    public void mapping_storeInPLacesList(ArrayList sets) {
        String path = getKey(MAPPED_PATH);
        for (int i = 0; i < sets.size(); i++) {
            ArrayList set = (ArrayList) sets.get(i);
            if (((Place) ((ArrayList) set.get(0)).get(0)).getKey(MAPPED_PATH).equals(path)) {
                storeInGroup(set, MAPPED_COLUMN);
                return;
            }
        }
        ArrayList set = new ArrayList();
        storeInGroup(set, MAPPED_COLUMN);
        sets.add(set);
    }

    private static final int TAG_PATH = 0;
    private static final int MAPPED_PATH = 1;
    private static final int MAPPED_COLUMN = 2;

    private void storeInGroup(ArrayList groups, int keyKind) {
        String key = getKey(keyKind);
        for (int i = 0; i < groups.size(); i++) {
            ArrayList group = (ArrayList) groups.get(i);
            if (((Place) group.get(0)).getKey(keyKind).equals(key)) {
                group.add(this);
                return;
            }
        }
        ArrayList group = new ArrayList();
        group.add(this);
        groups.add(group);
    }

    /**
      * TAG_PATH: "/a/b/c", the tag names from the document element down to this one.
      * MAPPED_PATH: "/Order/Part/@key", the names of the element_node and attribute_node
      * elements among the ancestors-or-self.
      * MAPPED_COLUMN: "TABLE.COLUMN", the column an element_node or attribute_node maps to.
      */
    private String getKey(int keyKind) {
        if (keyKind == MAPPED_COLUMN)
            return getMappedColumn();

        String path = "";
        for (Node n = element; n instanceof Element; n = n.getParentNode()) {
            Element e = (Element) n;
            if (keyKind == TAG_PATH)
                path = "/" + e.getTagName() + path;
            else if (e.getTagName().equals("element_node"))
                path = "/" + e.getAttribute("name") + path;
            else if (e.getTagName().equals("attribute_node"))
                path = "/@" + e.getAttribute("name") + path;
        }
        return path;
    }

    private String getMappedColumn() {
        Element mapping = element.getTagName().equals("element_node") ? getTextNodeChild() : element;
        if (mapping == null)
            return "";

        Element column = getChildNamed(mapping, "column");
        String table = "";
        if (column == null) {
            Element rdbNode = getChildNamed(mapping, "RDB_node");
            if (rdbNode == null)
                return "";
            column = getChildNamed(rdbNode, "column");
            Element tableElt = getChildNamed(rdbNode, "table");
            if (tableElt != null)
                table = getDbName(tableElt) + ".";
        }
        return (column == null) ? table : table + getDbName(column);
    }


    //----------------
    // DAD RELATIONS
    //----------------

    /**
      * Tells whether this element of an XML document sits where a node of
      * the DAD maps it
      *
      * @param   dadPlace element_node or attribute_node of the DAD
      *
      * @param   attribute True if the XML name is an attribute of this element
      *
      * @return  boolean True if the tag names above the XML name equal the
      *          element_node names above dadPlace
      */
    public boolean mapsToDadElement(Place dadPlace, boolean attribute) {
        String xmlPath = getKey(TAG_PATH);
        if (!attribute)
            xmlPath = xmlPath.substring(0, xmlPath.lastIndexOf('/'));
        String dadPath = dadPlace.getKey(MAPPED_PATH);
        return xmlPath.equals(dadPath.substring(0, dadPath.lastIndexOf('/')));
    }

    /**
      * @return  Place The nearest element_node or attribute_node above this column
      */
    public Place getColumnOwnerPlace() {
        Place owner = new Place(getTableOwnerTag(), -1);
        owner.calculateDepth();
        return owner;
    }

    /**
      * @return  Element The nearest element_node or attribute_node above this table
      */
    public Element getTableOwnerTag() {
        for (Node n = element.getParentNode(); n instanceof Element; n = n.getParentNode()) {
            String tagName = ((Element) n).getTagName();
            if (tagName.equals("element_node") || tagName.equals("attribute_node"))
                return (Element) n;
        }
        return null;
    }

    /**
      * @return  Place The element_node owning the nearest attribute_node at or above this element
      */
    public Place getAttributeNodeFather() {
        Node attributeNode = element;
        while (!((Element) attributeNode).getTagName().equals("attribute_node"))
            attributeNode = attributeNode.getParentNode();
        Place father = new Place((Element) attributeNode.getParentNode(), -1);
        father.calculateDepth();
        return father;
    }


    //----------------
    // MULTI_OCCURRENCE
    //----------------

    /**
      * Stores the tables mapped in the subtree of this element_node, in
      * wrappersTable or nonWrappersTable. Called for the children before their
      * parent. A wrapper joining mappings of a table from two or more of its
      * parts becomes the lowest common ancestor (LCA) of that table, in place of
      * a lower one.
      *
      * @param   wrappersTable Element -> ArraysAndBools, element_nodes without text_node
      *
      * @param   nonWrappersTable Element -> ArraysAndBools, element_nodes with a text_node
      *
      * @param   tablesEncapsInLCA Table name -> Element of its LCA
      *
      * @param   dominantTablesInLCA Element -> ArrayList of the tables it is the LCA of
      *
      * @param   badMappedEltList Elements whose text_node maps no column
      */
    public void storeWrappers(Hashtable wrappersTable, Hashtable nonWrappersTable, Hashtable tablesEncapsInLCA,
                              Hashtable dominantTablesInLCA, ArrayList badMappedEltList) {
        ArraysAndBools bools = new ArraysAndBools();
        // Table name -> number of parts mapping it
        Hashtable partsPerTable = new Hashtable();

        for (Element part = DOMUtils.getFirstChildElement(element); part != null; part = DOMUtils.getNextSiblingElement(part)) {
            ArrayList partTables;
            if (part.getTagName().equals("text_node") || part.getTagName().equals("attribute_node")) {
                partTables = new ArrayList();
                Element rdbNode = getChildNamed(part, "RDB_node");
                for (Element table = getChildNamed(rdbNode, "table"); table != null; table = DOMUtils.getNextSiblingElement(table))
                    if (table.getTagName().equals("table"))
                        partTables.add(getDbName(table));
            }
            else if (part.getTagName().equals("element_node")) {
                ArraysAndBools partBools = (ArraysAndBools) wrappersTable.get(part);
                if (partBools == null)
                    partBools = (ArraysAndBools) nonWrappersTable.get(part);
                partTables = partBools.tables;
            }
            else continue;

            for (int i = 0; i < partTables.size(); i++) {
                Object table = partTables.get(i);
                Integer qty = (Integer) partsPerTable.get(table);
                partsPerTable.put(table, Integer.valueOf((qty == null) ? 1 : qty.intValue() + 1));
                if (!bools.tables.contains(table))
                    bools.tables.add(table);
            }
        }

        Element textNode = getTextNodeChild();
        if (textNode != null) {
            if (textNode.getElementsByTagName("column").getLength() == 0)
                badMappedEltList.add(element);
            nonWrappersTable.put(element, bools);
            return;
        }
        wrappersTable.put(element, bools);

        // The root element_node occurs once per document: it takes tables over but is no LCA
        boolean root = ((Element) element.getParentNode()).getTagName().equals("root_node");

        for (int i = 0; i < bools.tables.size(); i++) {
            Object table = bools.tables.get(i);
            if (((Integer) partsPerTable.get(table)).intValue() < 2)
                continue;

            Element lowerLCA = (Element) tablesEncapsInLCA.get(table);
            if (lowerLCA != null) {
                ArrayList lowerTables = (ArrayList) dominantTablesInLCA.get(lowerLCA);
                lowerTables.remove(table);
                if (lowerTables.isEmpty())
                    ((ArraysAndBools) wrappersTable.get(lowerLCA)).lca = false;
            }
            tablesEncapsInLCA.put(table, element);
            ArrayList ownTables = (ArrayList) dominantTablesInLCA.get(element);
            if (ownTables == null)
                dominantTablesInLCA.put(element, (ownTables = new ArrayList()));
            ownTables.add(table);
            bools.lca = !root;
        }
    }


    //----------------
    // PRIVATE METHODS
    //----------------

    private ArrayList getAncestorElements() {
        ArrayList ancestors = new ArrayList();
        for (Node n = element.getParentNode(); n instanceof Element; n = n.getParentNode())
            ancestors.add(0, n);
        return ancestors;
    }

    /**
      * @return  Element The first child element of parent with that tag name,
      *          null if there is none or parent is null
      */
    private static Element getChildNamed(Element parent, String tagName) {
        if (parent == null)
            return null;
        for (Element child = DOMUtils.getFirstChildElement(parent); child != null; child = DOMUtils.getNextSiblingElement(child))
            if (child.getTagName().equals(tagName))
                return child;
        return null;
    }

    /**
      * Table or column name as the database knows it: upper-cased unless quoted
      */
    private static String getDbName(Element e) {
        String name = e.getAttribute("name");
        return name.startsWith("\"") ? name : name.toUpperCase();
    }

}
