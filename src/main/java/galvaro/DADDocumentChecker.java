package galvaro;

import com.ibm.tools.BasicCheckerResult;
import com.ibm.tools.CheckerException;
import com.ibm.tools.CheckerResult;
import com.ibm.tools.DocumentChecker;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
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
import org.xml.sax.SAXException;

/**
 * DADDocumentChecker provides ability to check DAD document for various
 * potential errors that developers should check for before deploying
 * a Web Service that was created using Document Access Definition Extension.
 *
 * This document checker can be reused by simply instantiating an instance of it
 * and then calling its "validate(resource)" method for each new DAD resource
 * that needs to be checked.  Prior to calling its "validate(resource)", method,
 * the "setProperty(name, value)" method may be called one or more times
 * if you wish to change the default behavior of this document checker.
 *
 * If any property was set, its value may be obtained using the
 * "getProperty(name)" method. If "name" isn't a name of a property known to
 * this document checker, the "getProperty(name)" method will return null.
 */
public class DADDocumentChecker implements DocumentChecker
{
   public static final String DUP_TAG_NAME   = "dupTagName";
   public static final String PRINT_ALL_OCC  = "printAllOcc";
   public static final String ENCODING       = "encoding";
   public static final String ACTUALDTDPATH  = "actualDTDPath";
   public static final String XML_DOCUMENT   = "xmlDocument";
   public static final String DATABASE_DRIVER   = "dbDriver";
   public static final String DATABASE_URL   = "dbURL";
   public static final String USER_ID        = "userID";
   public static final String PASSWORD       = "password";
   public static final String SCHEMA_LOCATIONS     = "schemaLocations";
   public static final String NO_NAMESPACE_SCHEMA_LOCATION  = "noNamespaceSchema";
   public static final String COMP          = "composition";
   public static final String DECOMP        = "decomposition";
   public static final String ENABLE_COLL   = "enableCollection";
   public static final String CHK_VALIDATION   = "chkValidation";
   public static final String CHK_DUPLICATES   = "chkDuplicates";
   public static final String CHK_MISSING_ELTS_FOR_DECOMP  = "chkMissingEltsForDecomp";
   public static final String CHK_MISSING_TEXT_NODE    = "chkMissingTextNode";
   public static final String CHK_MAPPING_ORDER  = "chkMappingOrder";
   public static final String CHK_MAPPING  = "chkMapping";
   public static final String CHK_MULTI_OCC  = "chkMultiOcc";
   public static final String CHK_DATABASE  = "chkDatabase";

   /**
    * These codes are the error type of each BasicCheckerResult. Results are stored with level 2
    * for the *_WARNING codes and for MISSING_TYPE_ATTR_ERROR, and level 3 for the rest.
    */
   public static final int PARSING_ERROR             = 1;
   public static final int DUPLICATES_ERROR          = 2;
   public static final int MISSING_TYPE_ATTR_ERROR   = 3;
   public static final int TABLE_DECL_ERROR          = 4;
   public static final int TEXT_NODE_ERROR           = 5;
   public static final int MAPPING_ORDER_ERROR       = 6;
   public static final int MAPPING_ERROR             = 7;
   public static final int MULTI_OCC_WARNING         = 8;
   public static final int TYPE_ATTR_VALUE_ERROR     = 9;
   public static final int DAD_XML_MATCH_WARNING     = 10;
   public static final int DUPLICATES_WARNING        = 11;
   public static final int XCOLUMN_MULTI_OCC_ERROR   = 12;
   public static final int EMPTY_STRING_ERROR        = 13;
   public static final int TOO_BIG_DATA_ERROR        = 14;
   /**
    * Maximum number of children printed when the Document Checker prints
    * the descendants of any element
    */
   public static final int DAD_CHILDREN_MAX  = 10;
   /**
    * Maximum number of children printed when the Document Checker prints
    * the descendants of a matching element in an XML document
    */
   public static final int XML_CHILDREN_MAX  = 5;

   private boolean printAllOcc;
   private String dadResource;
   private String singleDupName;
   private String dbDriver;
   private String dbURL;
   private String userID;
   private String password;
   private String userEncoding;
   private String actualDTDPath;
   private String schemaLocations;
   private String noNamespaceSchema;
   private String xmlResource;

   private ResourceHandler resourceHandler;

   // Variables to hold some state between different method invocations
   private int[] tableDeclarationError;
   /**
    * Keyed by the name attribute. Each value holds two lists (element_node groups, then
    * attribute_node groups) of groups of Place.
    */
   private Hashtable mappedEltsTable;
   /**
    * Keys vary by table: normalized table names for columnTypeTable, Elements for wrappersTable,
    * Places for tooBigDataLengthTable, and node names for the rest.
    */
   private Hashtable  columnTagsTable,
                           tableTagsTable,
                           tagColumnMappingTable,
                           tagAttColumnMappingTable,
                           wrappersTable,
                           nonWrappersTable,
                           tablesEncapsInLCA,
                           dominantTablesInLCA,
                           mappingOrderRefTable,
                           mappingOrderTroublesTable,
                           columnTypeTable,
                              mispelledAttTable,
                              nonMatchingPathAttTable,
                              nonMatchPathAndMispellAttTable,
                              notFoundInDADAttTable,
                              tooBigDataLengthTable,
                           tagNameColumnTable;
   private ArrayList missingMultiOccList,
                          badMappedEltList,
                          missingTextNodesList,
                          checkerResultList,
                             mispelledList,
                             nonMatchingPathList,
                             nonMatchPathAndMispellList,
                             notFoundInDADList,
                          xcolumnMultiOccErrorsList,
                          emptyStringErrorsList;

   private Document document;
   private Document xmlDocDocument;
   /**
    * Shared by several walks, and each one resets it before starting.
    */
   private boolean firstRDBNodeRead;
   private boolean sqlMapping;
   private Element firstRDBNode;

   private ResourceBundle msgResources;

   private ConnectionFactory factory;

   /**
    * Constructor required before invoking setProperty and validate.
    */
   public DADDocumentChecker(){
      // 1: Get locale and load appropriate messages:
      //    Do this just once even though we may process multiple resources
      //    sequentially after loading this class.
      msgResources = ResourceBundle.getBundle("GalvaRo", Locale.getDefault());

      // 2: Initialize remaining instance variables:
      dadResource = null;
      printAllOcc = false;
      singleDupName = null;
      dbDriver = null;
      dbURL = null;
      userID = null;
      password = null;
      userEncoding = null;
      actualDTDPath = null;
      schemaLocations = null;
      noNamespaceSchema = null;
      xmlResource = null;

      // 3: Make room for warnings and errors:
      checkerResultList = new ArrayList();
   }

   /**
    * Constructor.  Will check a given document.
    *
    * @param dadResource Source of the dad document to be tested
    * @param properties Preferences map, keyed by the property name
    *                    constants of this class.
    * @param parseOnly True to indicate that only parsing and the duplicates
    *                    search should be done, False otherwise
    *
    */
   public DADDocumentChecker(String dadResource,
                           Hashtable properties,
                           boolean parseOnly)
                           throws CheckerException
   {
      try{
         this.dadResource = dadResource;
         // 1: Obtain properties of interest from property map.
         singleDupName = (String)properties.get(DUP_TAG_NAME);
         // PRINT_ALL_OCC must be present and hold a Boolean. Otherwise the unboxing throws and the
         // constructor fails with a CheckerException.
         printAllOcc   = ((Boolean)properties.get(PRINT_ALL_OCC)).booleanValue();
         dbDriver = (String)properties.get(DATABASE_DRIVER);
         dbURL = (String)properties.get(DATABASE_URL);
         userID = (String)properties.get(USER_ID);
         password = (String)properties.get(PASSWORD);
         userEncoding = (String)properties.get(ENCODING);
         actualDTDPath = (String)properties.get(ACTUALDTDPATH);
         schemaLocations = (String)properties.get(SCHEMA_LOCATIONS);
         noNamespaceSchema = (String)properties.get(NO_NAMESPACE_SCHEMA_LOCATION);
         xmlResource = (String)properties.get(XML_DOCUMENT);

         // 2: Make room for warnings and errors:
         checkerResultList = new ArrayList();

         // 3:  Get locale and load appropriate messages:
         msgResources = ResourceBundle.getBundle("GalvaRo", Locale.getDefault());

         // 4:  Check for well-formedness and validity
         resourceHandler = new ResourceHandler(dadResource, msgResources);
         // Unlike validate, this constructor adds neither the parse messages nor any checker
         // results. The caller must call the get*String methods before getCheckerResults returns
         // anything.
         document = resourceHandler.getDocumentFromResource
                                            (true, userEncoding, actualDTDPath, schemaLocations, noNamespaceSchema);

         // 5: Additional checks on the DAD
         searchDuplicates();

         // After a parse-only run, only the duplicate tables exist. The other getters and
         // add*InXMLOutput methods would read null fields.
         if(parseOnly) return; // If we were only requested to do the parsing, we are done!

         // Otherwise:
         searchMissingElementsForDecomp();
         searchMissingTextNodes();
         searchAttMappingOrderTroubles();
         checkTagColumnMapping();
         searchMissingMultiOccurrence();

         checkMultiOccForXcolumn();

         searchEmptyStringErrors();

         // Steps that require a database connection:
         if(dbURL != null){
            factory = new ConnectionFactory(dbDriver, dbURL, userID, password, msgResources);
            checkColumnTypes();
         }

         // Steps that require an XML document:
         if(xmlResource != null){
            //Parse the xml document
            xmlDocDocument = new ResourceHandler(xmlResource, msgResources).getDocumentFromResource
                                    (false, userEncoding, null, null, null);
            // As in validate, this follows the database step so that the length check can reuse
            // the database column types.
            checkDADAndXMLStructureMatch();
            checkXMLDocumentDataLength();
         }
      }
      catch (Exception e){
         // Every failure, parsing included, surfaces as a CheckerException here.
         throw new CheckerException(e);
      }

   }

   /**
    * Property accessor.
    *
    * Use to set properties belonging to this document checker.
    */
   public void setProperty(String name, Object value){

      // Unknown names are ignored. Values are read at the next validate, and a null DATABASE_URL
      // or XML_DOCUMENT disables that group of checks.
      if(name.equals(DUP_TAG_NAME))
         singleDupName = (String)value;
      else if(name.equals(PRINT_ALL_OCC))
         printAllOcc = ((Boolean)value).booleanValue();
      else if (name.equals(DATABASE_DRIVER))
         dbDriver = (String)value;
      else if (name.equals(DATABASE_URL))
         dbURL = (String)value;
      else if (name.equals(USER_ID))
         userID = (String)value;
      else if (name.equals(PASSWORD))
         password = (String)value;
      else if (name.equals(ENCODING))
         userEncoding = (String)value;
      else if (name.equals(ACTUALDTDPATH))
         actualDTDPath = (String)value;
      else if (name.equals(SCHEMA_LOCATIONS))
         schemaLocations = (String)value;
      else if (name.equals(NO_NAMESPACE_SCHEMA_LOCATION))
         noNamespaceSchema = (String)value;
      else if(name.equals(XML_DOCUMENT))
         xmlResource = (String)value;
   }

   /**
    * Property accessor.
    *
    * Use to retrieve properties belonging to this document checker.
    **/
   public Object getProperty(String name){
      // Each call returns a new Boolean for PRINT_ALL_OCC.
      if(name.equals(DUP_TAG_NAME))
         return singleDupName;
      else if(name.equals(PRINT_ALL_OCC))
         return new Boolean(printAllOcc);
      else if(name.equals(DATABASE_DRIVER))
         return dbDriver;
      else if(name.equals(DATABASE_URL))
         return dbURL;
      else if(name.equals(USER_ID))
         return userID;
      else if(name.equals(PASSWORD))
         return password;
      else if(name.equals(ENCODING))
         return userEncoding;
      else if(name.equals(ACTUALDTDPATH))
         return actualDTDPath;
      else if(name.equals(SCHEMA_LOCATIONS))
         return schemaLocations;
      else if(name.equals(NO_NAMESPACE_SCHEMA_LOCATION))
         return noNamespaceSchema;
      else if(name.equals(XML_DOCUMENT))
         return xmlResource;
      else return null; // Invalid property for this document checker implementation
   }

   /**
    * Test a DAD document.
    *
    * @param dadResource Source of the DAD document to be tested.
    *
    * @exception CheckerException if for some reason we are unable to create
    *       the CheckerResult array as per normal.
    */
   public CheckerResult[] validate(String dadResource) throws CheckerException{
      // Set once the DAD is parsed, so that a failed parse of the XML document reports its messages
      ResourceHandler xmlHandler = null;
      try{
         this.dadResource = dadResource;
         // Each validate starts anew: no result or column type of a previous resource is kept
         checkerResultList = new ArrayList();
         columnTypeTable = null;
         // 1:  Check for well-formedness and validity
         resourceHandler = new ResourceHandler(dadResource, msgResources);
         document = resourceHandler.getDocumentFromResource
                                                   (true, userEncoding, actualDTDPath, schemaLocations, noNamespaceSchema);
         // The DAD parse messages come first in the result list.
         checkerResultList.addAll(resourceHandler.getParsingMsgList());

         // 2: Additional checks on the DAD
         searchDuplicates();
         searchMissingElementsForDecomp();
         searchMissingTextNodes();
         searchAttMappingOrderTroubles();
         checkTagColumnMapping();
         searchMissingMultiOccurrence();

         checkMultiOccForXcolumn();

         searchEmptyStringErrors();

         // Steps that require a database connection:
         if(dbURL != null){
            // A new connection factory is made on every validate, so changes to the DB properties
            // between calls take effect.
            factory = new ConnectionFactory(dbDriver, dbURL, userID, password, msgResources);
            checkColumnTypes();
         }

         // Steps that require an XML document:
         if(xmlResource != null){
            //Parse the xml document
            xmlHandler = new ResourceHandler(xmlResource, msgResources);
            xmlDocDocument = xmlHandler.getDocumentFromResource
                                    (false, userEncoding, null, null, null);
            // This runs after the database step so that checkXMLDocumentDataLength can reuse the
            // columnTypeTable built from the catalog. It builds its own table only when this
            // validate has none.
            checkDADAndXMLStructureMatch();
            checkXMLDocumentDataLength();
         }

         // Generate the String output, which also stores the checker results:
         getDuplicatesString();
         getTableDeclarationString();
         getMissingEltsString();
         getMissingTextNodesString();
         getMappingOrderTroublesString();
         getTagColumnMappingString();
         getMissingMultiOccString();

         getXcolumnMultiOccErrorsString();

         getEmptyStringErrorsString();

         if (dbURL != null)
            getBadColumnTypeString();
         if (xmlResource != null){
            getDADAndXMLStructMatchString();
            getTooBigDataString();
         }

         // Results are returned in the order the getters above stored them.
         return getCheckerResults();
      }
      catch(SAXException e){
         // Return the parsing error messages gathered so far: the DAD's, or, once the DAD was
         // parsed and its messages added, the XML document's
         checkerResultList.addAll((xmlHandler != null ? xmlHandler : resourceHandler).getParsingMsgList());
         // A SAXException from either parse returns whatever messages were gathered, instead of
         // failing.
         return getCheckerResults();
      }
      catch (Exception e){
         throw new CheckerException(e);
      }
   }

   /**
    * Return an array containing the BasicCheckerResult instances
    * that were generated during the invocation of any of this
    * DocumentChecker instance's validate methods.
    */
   public BasicCheckerResult[] getCheckerResults(){
      // The array is a snapshot, and later checks do not change it.
      BasicCheckerResult[] result = new BasicCheckerResult[checkerResultList.size()];
      checkerResultList.toArray(result);
      return result;
   }

   /**
    * This method adds parsing warnings to the XMLOutput instance passed
    * as parameter.
    */
   public void addParsingMsgInXMLOutput(XMLOutput xmlOutput){
      // resourceHandler is set only by validate or the checking constructor, so this must run
      // after one of them.
      ArrayList errorsList = resourceHandler.getParsingMsgList();

      // 1: Add a "parsingMessages" Element just under the root Element:
      Element parsingMsgs = xmlOutput.addElement(xmlOutput.getRootElement(), "parsingMessages");

      // 2: Add a "message" Element for each parsing Message:
      Element newMessage;
      int msgQty = errorsList.size();

      for(int i=0; i<msgQty; i++){
         BasicCheckerResult current = (BasicCheckerResult)errorsList.get(i);
         newMessage = xmlOutput.addElement(parsingMsgs, "message");
         newMessage.setAttribute("line", "" + current.getLineNumber());
         newMessage.setAttribute("column", "" + current.getOffset());
         xmlOutput.setTextNodeValue(newMessage, current.getMessage());
      }
   }

   /**
    * Method that searches for duplicates in the DAD/DXX in a general fashion.
    */
   private void searchDuplicates() throws Exception{
      mappedEltsTable = new Hashtable();
      // The table is rebuilt on each run. When DUP_TAG_NAME is set, it holds only nodes of that
      // name.
      storeNextElement(document.getDocumentElement(), 0);
   }

   /**
    * Recursive method to store element nodes and attribute nodes in a table
    */
   private void storeNextElement(Element parent, int depth) throws Exception{
      // Preorder depth-first walk: node, then first child at depth + 1, then next sibling at the
      // same depth.
      if(parent != null){
         storeElement(parent, depth);

         // Visit child (if any)
         storeNextElement(DOMUtils.getFirstChildElement(parent), depth+1);

         // Visit sibling (if any)
         storeNextElement(DOMUtils.getNextSiblingElement(parent), depth);
      }
   }

   /**
    * If param current is an element node or an attribute node, store it
    * in table mappedEltsTable.
    * @param current The current node
    * @param depth (number of ancestors)
    */
   private void storeElement(Element current, int depth) throws Exception{
      // kind doubles as the index into the two-entry list stored for each name.
      int kind;

      // Check current element is an element node (0) or an attribute node (1)
      if(current.getTagName().equals("element_node"))
         kind = 0;
      else if(current.getTagName().equals("attribute_node"))
         kind = 1;
      else
         return;

      // Check the element has the tag name specified in the command line
      //     -d option
      if(singleDupName != null &&
            !singleDupName.equals(current.getAttribute("name"))
      ){
         // Nodes filtered out here are absent from mappedEltsTable for every later reader,
         // including checkDADAndXMLStructureMatch.
         return;
      }

      // An element_node without a text node child maps no data and is not counted as a duplicate.
      Place place = new Place(current, depth);

      // Check that there is a text node child
      if(kind == 0 && place.getTextNodeChild() == null)
         return;

      // Check element brother or elements in mappedEltsTable
      ArrayList element = (ArrayList)mappedEltsTable.get(current.getAttribute("name"));

      // Each value is a list of two lists, index 0 for element_node and index 1 for
      // attribute_node. Each of these holds groups of Place objects.
      if(element != null){ // There is at least an element brother
         // Add the current element to the corresponding ArrayList
         place.dad_StoreInPLacesList( (ArrayList)element.get(kind));
      }
      else{ // No element brother
         // Create new ArrayLists for this tag name
         element = new ArrayList();
         ArrayList elementsArray = new ArrayList();
         ArrayList attributesArray = new ArrayList();
         element.add(elementsArray); // Add the array(s) with element brothers
         element.add(attributesArray); // Add the array(s) with attribute brothers

         // Add the current element to the corresponding ArrayList
         place.dad_StoreInPLacesList((ArrayList)element.get(kind));
         // Add information about the current element to the hashtable
         mappedEltsTable.put(current.getAttribute("name"), element);
      }
   }

   /**
    * This method adds duplicate errors to the XMLOutput instance passed as
    * param.
    */
   public void addDuplicatesInXMLOutput(XMLOutput xmlOutput){
      // 1: Add a "duplicates" Element just under the root Element:
      Element dup = xmlOutput.addElement(xmlOutput.getRootElement(), "duplicates");

      Enumeration en = mappedEltsTable.keys();

      Element dupEltType = null;

      // For each kind
      while(en.hasMoreElements()){
         // If there are at least two places for this name,
         // add a new "dupKind" element under the duplicates element.
         String key = (String)en.nextElement();
         ArrayList array = (ArrayList)mappedEltsTable.get(key);

         // A name needs at least two groups, counting both kinds, to be a duplicate.
         if(( ((ArrayList)array.get(0)).size() +
                 ((ArrayList)array.get(1)).size()
            ) < 2
         ){
            continue;
         }

         dupEltType = xmlOutput.addElement(dup, "dupKind");

         // For the element list and the attribute list, add a "dup"
         // child for each group of places.
         for(int i=0; i<2; i++){
           ArrayList place = (ArrayList)array.get(i);
           ListIterator iter = place.listIterator();

           while(iter.hasNext()){
             ArrayList eachPlace = (ArrayList)iter.next();

             Element current = xmlOutput.addElement(dupEltType, "dup");

             addPlaceInXMLOutput(xmlOutput, null, eachPlace, current);
           }
         }
      }
   }

   /**
    * This method creates a String from the duplicates found.
    */
   public String getDuplicatesString(){
      String dupResult = "", result = "";

      Enumeration en = mappedEltsTable.keys();
      // dupTagQty counts names, dupPlaceQty counts groups and dupEltQty counts places. A name with
      // element groups of 1 and 3 places and one attribute group of 2 adds 1, 3 and 6.
      int dupTagQty = 0, dupPlaceQty = 0, dupEltQty = 0;

      // For each kind
      while(en.hasMoreElements()){
         String key = (String)en.nextElement();
         ArrayList array = (ArrayList)mappedEltsTable.get(key);

         ArrayList eltGroups = (ArrayList)array.get(0);
         ArrayList attGroups = (ArrayList)array.get(1);
         int eltSize = eltGroups.size();
         int attSize = attGroups.size();
         int kindSize = eltSize + attSize;
         if(kindSize > 1){
            dupTagQty++;

            ArrayList place = new ArrayList();
            place.addAll(eltGroups);
            place.addAll(attGroups);

            int placeSize = place.size();
            dupPlaceQty += placeSize;

            for(int j=0; j<placeSize; j++){
                  dupEltQty += ((ArrayList)place.get(j)).size();
            }
            dupResult += getDifferentPlacesString(place, false, false);

            // An error covers all groups when only one kind is present, or when both kinds have
            // two or more groups. The else branch handles a mix where one kind has exactly one
            // group.
            if(     ((eltSize > 1) && (attSize > 1)) ||
                    (eltSize == 0) || (attSize == 0)
            ){ // Duplicates are only element tags or only attributes, or many of both
               storeErrorsInList(place, false, dadResource, DUPLICATES_ERROR, 3, "shortDuplicate", null);
            }
            // Duplicates involve an element and an attribute
            else{
               // Build a choice of the first element and the first attribute,
               // in their order of appearance in the DAD/DXX.
               ArrayList choice = new ArrayList();
               // The first element group and the first attribute group are paired as a warning,
               // earlier line first.
               choice.add(((ArrayList)array.get(0)).get(0));

               ArrayList second = (ArrayList)((ArrayList)array.get(1)).get(0);

               // Groups are ordered by the line of their first Place.
               if(((Place)second.get(0)).getLineNumber() <
                        ((Place)((ArrayList)choice.get(0)).get(0)).getLineNumber()
               )  // Place first choice in ArrayList
                  choice.add(0,second);
               else  // Place second choice in ArrayList
                  choice.add(second);

               // A single element paired with a single attribute is only a warning. The side with
               // several groups is additionally reported as an error.
               if((eltSize == 1) && (attSize == 1)){ // one elt and one attrib
                  storeErrorsInList(choice,false,dadResource,DUPLICATES_WARNING,2,"shortDuplicate", null);
               }
               else if((eltSize == 1) && (attSize > 1)){
                  // 1 possible duplicate elt and many possible attributes
                  storeErrorsInList(choice, false, dadResource, DUPLICATES_WARNING, 2, "shortDuplicate", null);
                  storeErrorsInList((ArrayList)array.get(1), false, dadResource, DUPLICATES_ERROR, 3,"shortDuplicate", null);
               }
               else if((eltSize > 1) && (attSize == 1)){
                  // Many possible duplicate elt and 1 possible attribute
                  storeErrorsInList((ArrayList)array.get(0),false, dadResource,DUPLICATES_ERROR, 3, "shortDuplicate", null);
                  storeErrorsInList(choice, false, dadResource, DUPLICATES_WARNING, 2, "shortDuplicate", null);
               }
            }
         }
      }

      // dupPlaceQty is positive exactly when some name had two or more groups.
      if(dupPlaceQty > 0){ // Duplicates were found: prefix a summary message
         Object[] args = new Object[3];
         args[0] = new Integer(dupTagQty);
         args[1] = new Integer(dupPlaceQty);
         args[2] = new Integer(dupEltQty);

         result = MessageFormat.format(msgResources.getString("duplicatedTags"), args) + ":\n\n";
         result += dupResult;
      }
      else{ // No duplicate was found
         result = dupResult + msgResources.getString("noDupsFound");
      }

      return result;
   }

   /**
    * Searches for column tags missing the type attribute and for misplaced
    * table declarations.
    */
   private void searchMissingElementsForDecomp() throws Exception{
      columnTagsTable = new Hashtable();
      tableTagsTable = new Hashtable();

      // Layout: [0] kind (0 none, 1 table declarations not enclosed, 2 column among the tables),
      // [1] line, [2] column. A later failing root_node overwrites an earlier one.
      tableDeclarationError = new int[3];

      tableDeclarationError[0] = 0;    // Error type
      tableDeclarationError[1] = -1;   // Error line number
      tableDeclarationError[2] = -1;   // Error column number

      sqlMapping = false;
      firstRDBNode = null;

      checkNextTableOrColumn(document.getDocumentElement(), 0);
   }

   /**
    * Recursive method:  For each node, call methods to check column tags
    * and table declarations.
    */
   private void checkNextTableOrColumn(Element parent, int depth) throws Exception{
      if(parent != null){
         checkTableAndColumnTags(parent, depth);

         // Visit child (if any)
         checkNextTableOrColumn(DOMUtils.getFirstChildElement(parent), depth+1);

         // Visit sibling (if any)
         checkNextTableOrColumn(DOMUtils.getNextSiblingElement(parent), depth);
      }
   }

   private void checkTableAndColumnTags(Element current, int depth) throws Exception{
      // Once an SQL_stmt has been seen in document order, later column and root_node tags are no
      // longer checked here. Earlier ones already were.
      if(current.getTagName().equals("SQL_stmt")){
         sqlMapping = true;
      }
      else if(current.getTagName().equals("column") && (!sqlMapping) ){
         // Check for column tags missing the type attribute
         // if current is the root, no action is taken
         if (current == current.getOwnerDocument().getDocumentElement()){
            return;
         }

         // Columns of the first RDB_node are skipped
         Element parent = (Element)current.getParentNode();
         // firstRDBNode is null until a root_node sets it, and no column parent is null, so
         // nothing is skipped before then.
         if(parent == firstRDBNode){
            return;
         }

         // else if the column tag is missing the type attribute
         else if(!current.hasAttribute("type")){
            // Create a new Place
            Place place = new Place(current, depth);

            // Check whether the hash table contains a corresponding position
            ArrayList tagArray = (ArrayList)columnTagsTable.get(current.getAttribute("name"));
            // If it there is a corresponding array, add the current Place to it
            if(tagArray != null){
               tagArray.add(place);
            }
            else{ // Else, create a new array and put it in the hash table
               tagArray = new ArrayList();
               tagArray.add(place);
               columnTagsTable.put(current.getAttribute("name"),tagArray);
            }
         }
      }
      // Check that the root element node encloses an RDB_node
      else if(current.getTagName().equals("root_node") && !sqlMapping){
         // A root_node without child elements is not checked.
         Element childElt = DOMUtils.getFirstChildElement(current);

         if(childElt == null){
            return;
         }
         Place place = new Place(childElt, depth + 1);

         ArrayList children = place.getChildrenList();
         int childQty = children.size();
         boolean rdb = false;

         for(int i=0; i < childQty; i++){
            childElt = (Element)children.get(i);
            if(childElt.getTagName().equals("RDB_node")){
               rdb = true;
               break;
            }
         }

         // Kind 1 stops the check here, so kind 2 can be recorded only when an RDB_node was found.
         if(!rdb){
            // Error kind 1: the table declarations are not enclosed
            tableDeclarationError[0] = 1;
            tableDeclarationError[1] = place.getLineNumber();
            tableDeclarationError[2] = place.getColumnNumber();

            return;
         }
         else{
            firstRDBNode = childElt;
         }

         // Create a new Place
         place = new Place(childElt, depth + 2);

         // Check for column tags in the first RDB_node
         children = place.getChildrenList();
         ListIterator iter = children.listIterator();

         while(iter.hasNext()){
            current = (Element)iter.next();

            // Only the first column found is recorded.
            if(current.getTagName().equals("column")){
               // Create a new Place
               place = new Place(current, depth + 3);

               // Error kind 2: a column is declared with the tables
               tableDeclarationError[0] = 2;
               tableDeclarationError[1] = place.getLineNumber();
               tableDeclarationError[2] = place.getColumnNumber();

               return;
            }
         }
      }
   }

   /**
    *  This method is used to output errors associated with
    *  table declarations
    */
   public String getTableDeclarationString(){
      String output = "";
      Object[] args = new Object[1];
      args[0]=new Integer(tableDeclarationError[1]);

      switch(tableDeclarationError[0]){
         case 1:
            output = msgResources.getString("tbDeclEnclosed");
            output = MessageFormat.format(output, args);
            break;

         case 2:
                output = msgResources.getString("tbDeclWithColumn");
                output = MessageFormat.format(output, args);
                break;
            default:
                // Callers get null when no table declaration error was recorded.
                return null;
      }

      checkerResultList.add(new BasicCheckerResult(
      dadResource, TABLE_DECL_ERROR, 3,
      tableDeclarationError[1], tableDeclarationError[2], output));

      String eltDefSeparator = "\n******************************************************";
      String eltDecSeparator = eltDefSeparator + "\n******************************************************\n";

      output = eltDecSeparator + output;

      return output;
   }

   /**
    * This method adds table declaration errors to the XMLOutput instance
    * passed as parameter.
    */
   public void addTbDeclErrorInXMLOutput(XMLOutput xmlOutput){
      String output = null;
      Object[] args = new Object[1];
      args[0]=new Integer(tableDeclarationError[1]);

      switch(tableDeclarationError[0]){
         case 1:
            output = msgResources.getString("tbDeclEnclosed");
            output = MessageFormat.format(output, args);
            break;

         case 2:
                output = msgResources.getString("tbDeclWithColumn");
                output = MessageFormat.format(output, args);
                break;
            default: return;
      }

      //Create a tbDeclError Element just under the root Element
      Element tbDeclError = xmlOutput.addElement(xmlOutput.getRootElement(), "tbDeclError");

      //Create a description element and set its value to "output"
      Element description = xmlOutput.addElement(tbDeclError, "description");
      xmlOutput.setTextNodeValue(description, output);
   }

   /**
    * This method is used to output errors associated with column tags
    * missing the type attribute.
    */
   public String getMissingEltsString(){
      String missingTypeResult = "";
      String eltDefSeparator = "\n******************************************************";
      String eltDecSeparator = eltDefSeparator + "\n******************************************************";
      String eltTypeSeparator;

      // Hashtable key order is unspecified, so names are grouped but not printed in DAD order.
      if(columnTagsTable.size() > 0){
         eltTypeSeparator = "\n" + msgResources.getString("missingTypeAtt") + ":\n\n";
         missingTypeResult = eltDecSeparator + eltTypeSeparator;
         Enumeration en = columnTagsTable.keys();
         while(en.hasMoreElements()){
            ArrayList tagArray = (ArrayList)columnTagsTable.get(en.nextElement());
            missingTypeResult += getPlacesStringAndStoreErrorsInList(tagArray, MISSING_TYPE_ATTR_ERROR, 2,"shortMissingTypeAtt", false);
         }
         return missingTypeResult;
      }

      eltTypeSeparator = "\n" + msgResources.getString("noMissingTypeAtt");
      missingTypeResult = eltDecSeparator + eltTypeSeparator;

      return missingTypeResult;
   }

   /**
    * This method adds missing element errors to the XMLOutput instance
    * passed as parameter.
    */
   public void addMissingEltsForDecompInXMLOutput(XMLOutput xmlOutput){
      addMissingEltsForDecompInXMLOutput(xmlOutput, columnTagsTable, "typeMissing");
   }

   private void addMissingEltsForDecompInXMLOutput(XMLOutput xmlOutput, Hashtable eltsLocVar, String eltName){
      ArrayList elt;
      Element incompElt;
      Place place;
      ListIterator iter;

      // 1: Add the Element just under the root Element:
      Element parent = xmlOutput.addElement(xmlOutput.getRootElement(), eltName);

      // 2: For each Element:
      Enumeration en = eltsLocVar.keys();

      while(en.hasMoreElements()){
         elt = (ArrayList)eltsLocVar.get(en.nextElement());

         iter = elt.listIterator();

         while(iter.hasNext()){
            place = (Place)iter.next();

            incompElt = xmlOutput.addElement(parent, "incompElt");

            addPlaceInXMLOutput(xmlOutput, place, null, incompElt);
         }
      }
   }

   /**
    * Searches for column tags and RDB_node tags that are not enclosed
    * by text nodes or attribute nodes.
    */
   private void searchMissingTextNodes() throws Exception{
      missingTextNodesList = new ArrayList();
      firstRDBNodeRead = false;
      sqlMapping = false;

      checkNextTextNode(document.getDocumentElement(), 0);
   }

   /**
    * Recursive method:  For each node, call method to check that
    * it is properly enclosed.
    */
   private void checkNextTextNode(Element parent, int depth) throws Exception{
      if(parent != null){
         checkTextNodePresence(parent, depth);

         // Visit child (if any)
         checkNextTextNode(DOMUtils.getFirstChildElement(parent), depth+1);

         // Visit sibling (if any)
         checkNextTextNode(DOMUtils.getNextSiblingElement(parent), depth);
      }
   }

   private void checkTextNodePresence(Element current, int depth) throws Exception{
      // Check for column tags outside text nodes inside an SQL mapping
      if (current.getTagName().equals("SQL_stmt")){
         sqlMapping = true;
      }
      else if(sqlMapping && current.getTagName().equals("column")){
         // If the column tag is the root, no action is taken
         if (current == current.getOwnerDocument().getDocumentElement()){
            return;
         }

         Element parent = (Element)current.getParentNode();
         String parentName = parent.getTagName();

         // If column tag is outside text nodes and attribute nodes
         if( (!parentName.equals("text_node")) && (!parentName.equals("attribute_node"))){
            // Create a new Place for this column tag
            Place place = new Place(current, depth);
            missingTextNodesList.add(place);
         }
      }
      // Check for RDB_node elements outside text nodes and attribute nodes
      else if(current.getTagName().equals("RDB_node")){
         // If RDB_node is the root, no action is taken
         if (current == current.getOwnerDocument().getDocumentElement()){
            return;
         }

         // The first non-root RDB_node in document order may sit anywhere. Every later one must be
         // under a text_node or an attribute_node.
         Element parent = (Element)current.getParentNode();
         String parentName = parent.getTagName();
         // The first RDB_node is allowed outside text nodes and attribute
         // nodes; any further one is not.
         if (    (!parentName.equals("text_node"))
              && (!parentName.equals("attribute_node"))
              && (firstRDBNodeRead)
         ){
            // Create a new Place for this RDB_node tag
            Place place = new Place(current, depth);
            missingTextNodesList.add(place);
         }

         // The flag is set after the test, which is what exempts only the first RDB_node.
         firstRDBNodeRead = true;
      }
   }

   public String getMissingTextNodesString(){
      // Create a String with Place(s) of incorrectly enclosed tags
      String missingTextNodeOutput = null;

      String eltDefSeparator = "\n******************************************************";
      String textNodeSeparator = "\n******************************************************\n";
      String missingTextNodeSeparator = eltDefSeparator + textNodeSeparator;
      String textNodeOK = eltDefSeparator + textNodeSeparator;

      if (missingTextNodesList.size() > 0){
         // sqlMapping is true when the DAD holds an SQL_stmt anywhere, and it selects which
         // message wording is used.
         if (sqlMapping){
            missingTextNodeOutput = missingTextNodeSeparator +
                              msgResources.getString("columnTagsNotProperlyEnclosed");
         }
         else
            missingTextNodeOutput = missingTextNodeSeparator +
                              msgResources.getString("rdbNodeTagsNotProperlyEnclosed");

         missingTextNodeOutput += ":\n\n";
         missingTextNodeOutput += getPlacesStringAndStoreErrorsInList
                                    (missingTextNodesList,TEXT_NODE_ERROR, 3, "shortMissingTextNode", false);
      }
      else if (sqlMapping){
         missingTextNodeOutput = textNodeOK + msgResources.getString("columnTagsProperlyEnclosed");
      }
      else
         missingTextNodeOutput = textNodeOK + msgResources.getString("rdbNodeTagsProperlyEnclosed");

      return missingTextNodeOutput;
   }

   /**
    * This method adds missing text nodes errors to the XMLOutput instance
    * passed as parameter.
    */
   public void addMissingTextNodesInXMLOutput(XMLOutput xmlOutput){
      addPlacesListInXMLOutput(xmlOutput, missingTextNodesList, "missingTextNodes");
   }


   /**
    * Method that searches for tag-column or attribute-column mapping mistakes
    * in the DAD in a general fashion.
    */
   private void checkTagColumnMapping() throws Exception{
      tagColumnMappingTable = new Hashtable();
      tagAttColumnMappingTable = new Hashtable();

      storeNextTagColMapping(document.getDocumentElement(), 0);
   }

   /**
    * Recursive method to store element nodes and attribute nodes in a table
    */
   private void storeNextTagColMapping(Element parent, int depth) throws Exception{
      if(parent != null){
         storeTagColMapping(parent, depth);

         // Visit child (if any)
         storeNextTagColMapping(DOMUtils.getFirstChildElement(parent), depth+1);

         // Visit sibling (if any)
         storeNextTagColMapping(DOMUtils.getNextSiblingElement(parent), depth);
      }
   }

   /**
    * If param current is an element node with a text node child or an
    * attribute node, store it in tagColumnMappingTable or
    * tagAttColumnMappingTable respectively.
    * @param current The current node
    * @param depth (number of ancestors)
    */
    private void storeTagColMapping(Element current, int depth) throws Exception{

      // An element_node mapping counts only if it has a text node child. An attribute_node always
      // counts.
      if(current.getTagName().equals("element_node")){
         Place eltPlace = new Place(current, depth);

         // Check that there is a text node child
         if(eltPlace.getTextNodeChild() != null){
            ArrayList element = (ArrayList)tagColumnMappingTable.get(current.getAttribute("name"));

            if(element != null){ // There is at least an element brother
               eltPlace.mapping_storeInPLacesList(element);
            }
            else{ // No element brother

               // Create new ArrayLists for this tag name
               element = new ArrayList();
               eltPlace.mapping_storeInPLacesList(element);
               tagColumnMappingTable.put(current.getAttribute("name"),element);
            }
         }
         else{ // No text node child
            return;
         }
      }   // END IF (element_node)

      else if(current.getTagName().equals("attribute_node")){
         Place place = new Place(current, depth);

         ArrayList element = (ArrayList)tagAttColumnMappingTable.get(current.getAttribute("name"));

         if(element != null){ // There is at least an element brother
            place.mapping_storeInPLacesList(element);
         }
         else{ // No element brother

            // Create new ArrayLists for this tag name
            element = new ArrayList();
            place.mapping_storeInPLacesList(element);
            tagAttColumnMappingTable.put(current.getAttribute("name"),element);
         }
      }   // END IF (attribute_node)
   }


   /**
    * This method creates a String from the Tag-Column or Attribute-Column
    * mapping mistakes. It also adds these mapping mistakes to the errors.
    */
   public String getTagColumnMappingString(){

      String mappingResult = "", result = "", tagMappings = "";

      Enumeration enumAtt = tagAttColumnMappingTable.keys();
      Enumeration enumTag = tagColumnMappingTable.keys();
      int badMappedTagTreeQty = 0, badMappedAttQty = 0;

      // For each attribute tag name
      while(enumAtt.hasMoreElements()){
         String key = (String)enumAtt.nextElement();
         ArrayList array = (ArrayList)tagAttColumnMappingTable.get(key);

         // For each line in array
         ListIterator iterAtt = array.listIterator();
         while(iterAtt.hasNext()){
            ArrayList place = (ArrayList)iterAtt.next();

            // Each entry is a conflict set holding groups of places. A set with a single group
            // prints nothing.
            mappingResult = getDifferentPlacesString(place, false, false);

            // The result is stored only when the set has at least two groups, the same threshold
            // as the count below.
            storeErrorsInList(place, false, dadResource,MAPPING_ERROR,3, "shortMappingError", null);

            if(place.size() > 1){  // At least 2 attributes conflicting
               badMappedAttQty++;
            }

            result += mappingResult;
         }
      }   // while(enumAtt.hasMoreElements())

      String attResult;
      if(badMappedAttQty > 0){
         attResult = "\n" + msgResources.getString("attMappingErr");
         attResult += ":\n\n";
         attResult += result;
      }
      else{
         attResult = "\n" + msgResources.getString("noAttMappingErr");
         attResult += result;
      }

      String eltDefSeparator = "\n******************************";
      attResult = eltDefSeparator + attResult;

      // For each tag name
      while(enumTag.hasMoreElements()){
         String key = (String)enumTag.nextElement();
         ArrayList array = (ArrayList)tagColumnMappingTable.get(key);

         // For each line in array
         ListIterator iterTag = array.listIterator();
         while(iterTag.hasNext()){
            ArrayList place = (ArrayList)iterTag.next();

            mappingResult = getDifferentPlacesString(place,false, false);
            storeErrorsInList(place, false, dadResource,MAPPING_ERROR,3,"shortMappingError", null);

            if(place.size() > 1){  // At least 2 tag-column trees conflicting
               badMappedTagTreeQty++;
            }

            tagMappings += mappingResult;
         }
      }   // while(enumTag.hasMoreElements())

      // The attribute section is printed after the element section.
      tagMappings += attResult;
      String tagResult;
      if(badMappedTagTreeQty > 0){
         tagResult = "\n" + msgResources.getString("eltMappingErr");
         tagResult += ":\n\n";
         tagResult += tagMappings;
      }
      else{
         tagResult = "\n" + msgResources.getString("noEltMappingErr");
         tagResult += "\n";
         tagResult += tagMappings;
      }

      String eltDefSeparator2 = "\n******************************************************";
      tagResult = eltDefSeparator2 + tagResult;
      return eltDefSeparator2 + tagResult;
   }

   /**
    * This method adds Tag-Column mapping mistakes or Attribute-Column mapping
    * mistakes to the XMLOutput instance passed as parameter.
    */
   public void addMappingMistakesInXMLOutput(XMLOutput xmlOutput){
      addMappingMistakesInXMLOutput(xmlOutput, tagColumnMappingTable,
                                                  "eltMappingProbl");
      addMappingMistakesInXMLOutput(xmlOutput, tagAttColumnMappingTable,
                                                  "attMappingProbl");
   }

   private void addMappingMistakesInXMLOutput(XMLOutput xmlOutput, Hashtable eltsWithMapProbl,
                                                                  String eltName){
      ArrayList elt;
      Element badMappingElt;
      Element parent;
      ListIterator iter, iter2;

      // 1: Add the Element just under the root Element:
      parent = xmlOutput.addElement(xmlOutput.getRootElement(), eltName);

      // 2: For each Element:
      Enumeration en = eltsWithMapProbl.keys();

      while(en.hasMoreElements()){
         elt = (ArrayList)eltsWithMapProbl.get(en.nextElement());
         iter = elt.listIterator();
         ArrayList bProbl;

         while(iter.hasNext()){
            bProbl = (ArrayList)iter.next();

            // Same threshold as in getTagColumnMappingString: a set with fewer than two groups is
            // not a problem.
            if(bProbl.size() < 2 ) continue;

            iter2 = bProbl.listIterator();

            while ( iter2.hasNext() ){
               ArrayList curElt = (ArrayList)iter2.next();
               badMappingElt = xmlOutput.addElement(parent, "badMappingElt");
               addPlaceInXMLOutput(xmlOutput, null, curElt, badMappingElt);
            }
         }
      }
   }


   /**
    * Searches for wrapper element nodes that need a multi_occurrence attribute.
    */
   private void searchMissingMultiOccurrence() throws Exception{
      badMappedEltList = new ArrayList();
      wrappersTable = new Hashtable();
      nonWrappersTable = new Hashtable();
      tablesEncapsInLCA = new Hashtable();
      dominantTablesInLCA = new Hashtable();

      checkNextMultiOcc(document.getDocumentElement(), 0);

      // The list is created before the early return, so getMissingMultiOccString sees an empty
      // list rather than null when element nodes are badly mapped.
      missingMultiOccList = new ArrayList();

      // If one or more element nodes are not mapped to a column:
      if(badMappedEltList.size() != 0)  return;

      // Add wrappers that are LCA and lack multi_occurrence="YES"
      Enumeration eltNames = wrappersTable.keys();

      while(eltNames.hasMoreElements()){
         Element current = (Element)eltNames.nextElement();
         Place.ArraysAndBools boolsOfWrapper = (Place.ArraysAndBools)wrappersTable.get(current);

         // Only wrappers flagged as LCA are reported. The multi_occurrence value is compared
         // ignoring case, and an absent attribute reads as an empty string, which never equals
         // "YES".
         if((boolsOfWrapper.isLCA()) && !(current.getAttribute("multi_occurrence").equalsIgnoreCase("YES"))){
            // -1 marks the depth as unknown until calculateDepth runs.
            Place place = new Place(current, -1);
            // The depth is not known here and must be calculated
            place.calculateDepth();

            int eltLocation = place.getLineNumber();

            // Sort places by order of appearance in DAD
            int i;

            // Insertion sort by line number, because wrappersTable is keyed by Element and
            // Hashtable enumeration order is unspecified. The loop stops at the first entry with a
            // larger line number, so equal lines keep arrival order. For example, lines [3, 8, 15]
            // with a new 8 gives i = 2 and the list [3, 8, 8, 15].
            for(i = 0; i < missingMultiOccList.size() && eltLocation >= ((Place)missingMultiOccList.get(i)).getLineNumber(); i++);
            missingMultiOccList.add(i, place);
         }
      }
   }

   /**
    * Recursive method visiting children before the element itself, storing
    * wrapper information for each element node.
    */
   private void checkNextMultiOcc(Element parent, int depth) throws Exception{
      if(parent != null){

         // Visit child (if any)
         checkNextMultiOcc(DOMUtils.getFirstChildElement(parent), depth+1);
         // Children are visited before their parent, unlike the other walks. By the time an
         // element_node reaches storeWrappers, every element_node below it has already been
         // passed.
         checkMultiOcc(parent, depth);
         checkNextMultiOcc(DOMUtils.getNextSiblingElement(parent), depth);
      }
   }

   /**
    * Stores information about the current element node in wrappersTable or
    * nonWrappersTable.
    *
    * @param current  Current element
    * @param depth (number of ancestors)
    */
   private void checkMultiOcc(Element current, int depth) throws Exception{
      Place place;

      // Check current element is an element node
      if(current.getTagName().equals("element_node")){
         place = new Place(current, depth);

         place.storeWrappers(wrappersTable, nonWrappersTable, tablesEncapsInLCA, dominantTablesInLCA, badMappedEltList);
      }
   }


   /**
    * Returns a String with the required multi_occurrence attributes to add.
    * The missing multi_occurrence errors are stored as well.
    */
   public String getMissingMultiOccString(){

      String missingMultiResult = "";
      String eltDefSeparator = "\n******************************************************";
      String eltDecSeparator = eltDefSeparator + "\n******************************************************";
      String eltTypeSeparator = "\n" + msgResources.getString("missingMultiOcc") + ":\n\n";

      if(missingMultiOccList.size() > 0){
         missingMultiResult = eltDecSeparator + eltTypeSeparator;
         missingMultiResult += getPlacesStringAndStoreErrorsInList(missingMultiOccList, MULTI_OCC_WARNING, 2, "shortMissingMultiOcc", false);
      }
      else{
         eltTypeSeparator = "\n" + msgResources.getString("noMissingMultiOcc");
         missingMultiResult = eltDecSeparator + eltTypeSeparator;
      }

      return missingMultiResult;
   }

   public void addMissingMultiOccInXMLOutput(XMLOutput xmlOutput){
      addPlacesListInXMLOutput(xmlOutput, missingMultiOccList, "missingMultiOcc");
   }

   /**
    * Searches for tables mapped by an attribute node after being mapped
    * by an element node.
    */
   private void searchAttMappingOrderTroubles() throws Exception{
      mappingOrderTroublesTable = new Hashtable();
      mappingOrderRefTable = new Hashtable();
      firstRDBNodeRead = false;

      storeNextTableMapping(document.getDocumentElement(), 0);
   }

   /**
    * Recursive method:  For each node, call method to store table mappings.
    */
   private void storeNextTableMapping(Element parent, int depth) throws Exception{
      if(parent != null){
         // Children are visited only if the current element is neither
         // a table nor the first RDB_node
         if(storeTableMapping(parent, depth) )
            // Visit child (if any)
            storeNextTableMapping(DOMUtils.getFirstChildElement(parent), depth+1);

         // Visit sibling (if any)
         storeNextTableMapping(DOMUtils.getNextSiblingElement(parent), depth);
      }
   }

   /**
    * Stores the first element node mapping of each table, and the later
    * attribute node mappings of the same table.
    * @param currentTable table to be seen as encapsulated or not
    * @param depth (number of ancestors)
    */
   private boolean storeTableMapping(Element currentTable, int depth)
                                                         throws Exception{
      // The tables declared in the first RDB_node are not checked
      if (!firstRDBNodeRead && currentTable.getTagName().equals("RDB_node")){
         // Returning false means nothing inside the first RDB_node is visited, so no table
         // declared there can become a reference or a trouble.
         firstRDBNodeRead = true;
         return false;
      }
      if(currentTable.getTagName().equals("table") && firstRDBNodeRead){

         Place place = new Place(currentTable, depth);
         String tbNameUC = currentTable.getAttribute("name");

         // Unlike columnTypeTable, a quoted name keeps its quotes here. Only unquoted names are
         // uppercased, so "orders" and "ORDERS" count as the same table.
         if(tbNameUC.startsWith("\"") == false){
            tbNameUC = tbNameUC.toUpperCase();
         }

         Place tableRef = (Place)mappingOrderRefTable.get(tbNameUC);

         // The walk is preorder, so "after" means later in document order. A table mapped under an
         // attribute_node before any element_node mapping of the same name is never reported.
         if (    (tableRef != null) &&
            (place.getTableOwnerTag().getTagName().equals("attribute_node"))
         ){
            ArrayList array = (ArrayList)mappingOrderTroublesTable.get(tbNameUC);

            if(array != null){
               place.dad_StoreInPLacesList(array);
            }
            else{
               // Create new ArrayLists
               array = new ArrayList();
               place.dad_StoreInPLacesList(array);
               mappingOrderTroublesTable.put(tbNameUC,array);
            }
         }
         else if ((tableRef == null) &&
                  (place.getTableOwnerTag().getTagName().equals("element_node"))
         ){
            // Add the place in the map but no other action
            mappingOrderRefTable.put(tbNameUC,place);
         }
         // A table's own children are not visited. Only siblings continue the walk.
         return false;
      }
      return true;
   }

   /**
    * This method is used to output mapping order errors.
    */
   public String getMappingOrderTroublesString(){

      String mappingOrderTroublesResult = "";
      String eltDefSeparator = "\n******************************************************";
      String attDefSeparator = eltDefSeparator + "\n******************************************************";

      if(mappingOrderTroublesTable.size() > 0){
         attDefSeparator += "\n" + msgResources.getString("mappingOrderErr");
         attDefSeparator += ":\n\n";

         Enumeration en = mappingOrderTroublesTable.keys();

         // For each table
         while(en.hasMoreElements()){
            String key = (String)en.nextElement();
            ArrayList refTable = (ArrayList)mappingOrderTroublesTable.get(key);
            int tableQty = refTable.size();

            // Replace attribute_nodes by their father element_node
            for(int i = 0; i < tableQty; i++){
               // Each attribute_node Place is replaced in place by its father element_node. This
               // changes mappingOrderTroublesTable, so addMappingOrderProblInXMLOutput shows the
               // fathers only if it runs after this method.
               ArrayList place = (ArrayList)refTable.get(i);
               int place_qty = place.size();
               for(int j = 0; j < place_qty; j++){
                  Place att_node = (Place)place.get(j);
                  place.remove(j);
                  Place elt_node = att_node.getAttributeNodeFather();
                  place.add(j,elt_node);
               }
            }
            // MSG is true, so a single group is printed too, and storeErrorsInList below records
            // one result per group.
            attDefSeparator += getDifferentPlacesString(refTable, true, false);
            storeErrorsInList(refTable, true, dadResource, MAPPING_ORDER_ERROR, 3,"shortMappingOrder", null);
         }
         mappingOrderTroublesResult = attDefSeparator;
      }
      else{
         attDefSeparator += "\n" + msgResources.getString("noMappingOrderErr");
         mappingOrderTroublesResult = attDefSeparator;
      }

      return mappingOrderTroublesResult;
   }

   /**
    * This method adds mapping order problems to the XMLOutput
    * instance passed as parameter.
    */
   public void addMappingOrderProblInXMLOutput(XMLOutput xmlOutput){
      ArrayList elt;
      Element parent;
      ListIterator iter;

      // 1: Add a "attMappOrderProbl" Element just under the root Element:
      parent = xmlOutput.addElement(xmlOutput.getRootElement(), "attMappOrderProbl");

      // 2: For each Element:
      Enumeration en = mappingOrderTroublesTable.keys();

      while(en.hasMoreElements()){
         elt = (ArrayList)mappingOrderTroublesTable.get(en.nextElement());
         iter = elt.listIterator();
         ArrayList place;

         while(iter.hasNext()){
            place = (ArrayList)iter.next();

            Element curElt = xmlOutput.addElement(parent, "badMappOrderElt");
            addPlaceInXMLOutput(xmlOutput, null, place, curElt);
         }
      }
   }

   /**
    * Returns the parsed DAD document.
    */
   public Document getDocument(){
      return document;
   }

   /**
    * Returns the table of element nodes and attribute nodes of the DAD,
    * keyed by their name.
    */
   public Hashtable getMappedEltsTable(){
      return mappedEltsTable;
   }

   /**
    * Accessor for resource handler used by this document checker instance.
    *
    * @return The resource handler used by this document checker instance or
    *  null if no resource was processed by this instance yet.
    */
   public ResourceHandler getResourceHandler(){
      return resourceHandler;
   }

   /**
    * Accessor for resource bundle used to construct output messages.
    *
    * @return The ResourceBundle being used to report output messages.
    */
   public ResourceBundle getResourceBundle(){
      return msgResources;
   }

   /**
    * A column place with the column type information found for it.
    */
   private class ColPlaceAndDBColType
   {
      private Place place;
      /**
       * Stays null when the column was not found or its type is not tracked, and the column is
       * then skipped by isDataTooBig.
       */
      private String DBColType = null;
      // -1 while the length is unknown
      private int DBColTypeLength = -1;
      /**
       * The source type name, used instead of DBColType when checking data.
       */
      private String dbTypeSourceName = null;
      /**
       * Set by isDataTooBig for the message: either the measured length or "> max" when a value
       * fails to parse.
       */
      private String dataLength = "";
      /**
       * True only when the declared type equals the catalog type, ignoring case.
       */
      private boolean typeMatch = false;

      public ColPlaceAndDBColType(Place place){
         this.place = place;
      }
   }

   /**
    * Method that searches for column types concordance between declared DAD
    * columns and database columns.
    */
   private void checkColumnTypes() throws Exception{
      columnTypeTable = new Hashtable();
      firstRDBNodeRead = false;

      storeNextColumnType(document.getDocumentElement(), 0);
      checkTypesAgainstDatabase();
   }

   /**
    * Recursive method that stores the typed columns following table tags.
    */
   private void storeNextColumnType(Element parent, int depth) throws Exception{
      if(parent != null){
         if (storeColumnType(parent, depth))
            // Visit child (if any)
            storeNextColumnType(DOMUtils.getFirstChildElement(parent), depth+1);

         // Visit sibling (if any)
         storeNextColumnType(DOMUtils.getNextSiblingElement(parent), depth);
      }
   }

   /**
    * Stores the typed column following a table tag in columnTypeTable.
    */
   private boolean storeColumnType(Element current, int depth) throws Exception{
      // Only a table found after the first RDB_node counts. Its next sibling element is recorded
      // only if it is a column carrying a type attribute. A table before the first RDB_node falls
      // through and its children are visited.
      if (current.getTagName().equals("table") && firstRDBNodeRead){

         // Convert table name to uppercase, if it is not delimited
         // between double quotes
         String tbName = current.getAttribute("name");
         String tbNameUC;
         if (tbName.startsWith("\"")){
            // A quoted name keeps its case and loses its quotes, and an unquoted one is
            // uppercased. "\"MyTab\"" becomes MyTab and mytab becomes MYTAB, which is the form
            // bound to the catalog query.
            tbNameUC = tbName.substring(1, tbName.length() - 1);
         }
         else {
            tbNameUC = tbName.toUpperCase();
         }

         // get the column tag following the table tag, if any
         Element firstColumn = DOMUtils.getNextSiblingElement(current);

         // Only the element directly after the table tag is examined. Later columns in the same
         // parent are never stored here.
         if (firstColumn == null)
            return false;

         if (!firstColumn.getTagName().equals("column"))
            return false;

         if (!firstColumn.hasAttribute("type"))
            return false;

         // Create a new Place for this column tag
         Place place = new Place(firstColumn, depth);

         ArrayList columnsArray = (ArrayList)columnTypeTable.get(tbNameUC);
         ColPlaceAndDBColType colType = new ColPlaceAndDBColType(place);

         if (columnsArray != null){
            columnsArray.add(colType);
         }
         else {
            columnsArray = new ArrayList();
            columnsArray.add(colType);
            columnTypeTable.put(tbNameUC, columnsArray);
         }
         return false;
      }
      // The first RDB_node is not visited
      else if (!firstRDBNodeRead && current.getTagName().equals("RDB_node")){
         // Returning false keeps the walk out of the first RDB_node, so no table declared there
         // reaches columnTypeTable.
         firstRDBNodeRead = true;
         return false;
      }
      return true;
   }

   /**
    * Checks the declared datatypes against the database values
    */
   private void checkTypesAgainstDatabase() throws Exception{
      Connection con = null;
      PreparedStatement colStmt = null;
      PreparedStatement dtStmt = null;
      ResultSet colRS = null;
      ResultSet dtRS = null;

      try {
         con = factory.getConnection();

         // Determine operating system
         String os = System.getProperty("os.name");
         boolean isZOS = false;

         // The os.name system property of the JVM selects the catalog: the sysibm tables on
         // OS/390, the syscat views everywhere else. It also changes how declared types are
         // normalized below.
         if (os.equalsIgnoreCase("OS/390"))
            isZOS = true;

         if (isZOS){
            // Column positions used later: 1 coltype, 2 length, 3 scale, 4 length2, 5 typename.
            // getInt(4) and getString(5) below are only reached on this z/OS path, where those
            // columns exist.
            colStmt = con.prepareStatement("select coltype, length, scale, length2, typename from sysibm.syscolumns where tbname = ? and name = ?");
            dtStmt = con.prepareStatement("select length, sourcetype from sysibm.sysdatatypes where name = ?");
         }
         else {
            // This query has only three columns (typename, length, scale). Code on the non-z/OS
            // path must not read colRS positions 4 or 5.
            colStmt = con.prepareStatement("select typename, length, scale from syscat.columns where tabname = ? and colname = ?");
            dtStmt = con.prepareStatement("select length, sourcename from syscat.datatypes where typename = ?");
         }

         ListIterator iter;
         Enumeration en = columnTypeTable.keys();

         // For each table:
         while (en.hasMoreElements()){
            String key = (String) en.nextElement();
            // JDBC parameters keep their value across executions, so the table name is bound once
            // per table. Only parameter 2 changes for each column.
            colStmt.setString(1, key);

            ArrayList columnsArray = (ArrayList) columnTypeTable.get(key);
            iter = columnsArray.listIterator();

            // For each column:
            while (iter.hasNext()){
               ColPlaceAndDBColType curCol = (ColPlaceAndDBColType) iter.next();
               Place curColPlace = curCol.place;

               // Convert column name to uppercase, if it is not delimited
               // between double quotes
               String colName = curColPlace.getElement().getAttribute("name");
               String colNameUC;

               if (colName.startsWith("\"")){
                  colNameUC = colName.substring(1, colName.length() - 1);
               }
               else colNameUC = colName.toUpperCase();

               colStmt.setString(2, colNameUC);
               // A column missing from the catalog is skipped with DBColType still null and
               // typeMatch false. getBadColumnTypeString then reports it as columnNotFoundInTable.
               // The same happens when the datatype lookup below finds no row.
               colRS = colStmt.executeQuery();

               // Move on to the next column if the column was not found
               if (!colRS.next())
                  continue;

               // Get the type of the column as it is declared in the DAD
               String colType = curColPlace.getElement().getAttribute("type").trim();

               // Remove spaces
               int j = colType.indexOf(' ');

               // Every space is removed, not only the first. For example, "VARCHAR (30)" becomes
               // "VARCHAR(30)" before it is uppercased and normalized.
               while (j != -1){
                  colType = colType.substring(0, j) + colType.substring(j + 1);
                  j = colType.indexOf(' ');
               }

               // toCompare is rewritten into the string form built from the catalog below, because
               // a match needs the two strings to be equal ignoring case. Declared types that no
               // branch touches are compared as written.
               String toCompare = colType.toUpperCase();

               // Normalize the declared type to the form used by the catalog
               if (toCompare.equals("INT")){
                  toCompare = "INTEGER";
               }
               else if (toCompare.startsWith("CHAR")){
                  // "CHAR(10)" keeps "(10)", and a bare "CHAR" gets "(1)". The prefix is CHAR on
                  // z/OS and CHARACTER elsewhere, so "CHAR(10)" becomes "CHARACTER(10)" off z/OS.
                  // VARCHAR does not start with CHAR and never reaches this branch.
                  String charInfo;
                  int index = toCompare.indexOf('(');

                  if (index != -1)
                     charInfo = toCompare.substring(index);
                  else
                     charInfo = "(1)"; // Assume length of 1 if it was not declared

                  if (isZOS){
                     toCompare = "CHAR" + charInfo;
                  }
                  else
                     toCompare = "CHARACTER" + charInfo;
               }
               else if (toCompare.startsWith("DECIMAL") || toCompare.startsWith("NUMERIC")){
                  // NUMERIC is folded into DECIMAL, and the precision and scale are always written
                  // out. "DECIMAL" becomes "DECIMAL(5,0)", "NUMERIC(7)" becomes "DECIMAL(7,0)",
                  // and "DECIMAL(7,2)" is unchanged. This matches the "DECIMAL(len,scale)" form
                  // built from the catalog below.
                  String decimalInfo;
                  int index = toCompare.indexOf('(');

                  if (index == -1){
                     // Assume precision and scale of 5 and 0, respectively
                     decimalInfo = "(5,0)";
                  }
                  else {
                     decimalInfo = toCompare.substring(index);
                     int commaIndex = decimalInfo.indexOf(',');

                     if (commaIndex == -1){
                        // Add a default scale of 0
                        String first = decimalInfo.substring(0, decimalInfo.length() - 1);

                        decimalInfo = first + ",0)";
                     }
                  }

                  toCompare = "DECIMAL" + decimalInfo;
               }
               else if (toCompare.equals("DOUBLE") ||
                        toCompare.startsWith("FLOAT") ||
                        toCompare.equals("DOUBLEPRECISION")){
                  // On z/OS both DOUBLE and an unsized FLOAT become "FLOAT(8)", while "FLOAT(4)"
                  // stays as it is. Elsewhere "FLOAT(4)" becomes "REAL" and every other FLOAT or
                  // DOUBLE becomes "DOUBLE".
                  if (isZOS){
                     String floatInfo = "(8)";
                     if (toCompare.startsWith("FLOAT")){
                        int index = toCompare.indexOf('(');
                        if (index == -1)
                           floatInfo = "(8)"; // Assume length of 8 if it was not declared
                        else
                           floatInfo = toCompare.substring(index);
                     }
                     toCompare = "FLOAT" + floatInfo;
                  }
                  else {
                     if (toCompare.equals("FLOAT(4)"))
                        toCompare = "REAL";
                     else
                        toCompare = "DOUBLE";
                  }
               }
               else if (toCompare.equals("REAL") && isZOS)
                  toCompare = "FLOAT(4)";
               else if (    toCompare.startsWith("CLOB") ||
                            toCompare.startsWith("DBCLOB") ||
                            toCompare.startsWith("BLOB")
               ){
                  // The length is rewritten as a plain byte count: "CLOB(5K)" becomes "CLOB(5120)"
                  // and "BLOB(1M)" becomes "BLOB(1048576)". A length with no unit, such as
                  // "CLOB(100)", is left unchanged. So is a prefix that does not parse, or a type
                  // ending in "(".
                  int multiplier = -1;
                  int index = toCompare.indexOf('(');
                  // If the length is known:
                  if ((index != -1) && (index != toCompare.length() - 1)){
                     // Get the base name:
                     String base = toCompare.substring(0, index);

                     // Get the length, without the open parenthesis:
                     String knownLength = toCompare.substring(index + 1);

                     // Check for a unit of length:
                     int times = 1024;
                     index = knownLength.indexOf('K');

                     // The units are tried in order K, then M, then G. times is set before each
                     // lookup, so when no unit is found index stays -1 and times is never used.
                     if (index == -1){
                        index = knownLength.indexOf('M');
                        times = 1048576;
                     }

                     if (index == -1){
                        index = knownLength.indexOf('G');
                        times = 1073741824;
                     }

                     if (index != -1){
                        String predecessor = knownLength.substring(0, index);
                        boolean isNumber = true;

                        try {
                           multiplier = Integer.parseInt(predecessor);
                        }
                        catch (Exception e){
                           isNumber = false;
                        }

                        if (isNumber == true){
                           int value;

                           // 2G does not fit in an int: use the maximum value
                           if ((multiplier == 2) && (times == 1073741824)){
                              // 2 * 1073741824 is 2147483648, one past Integer.MAX_VALUE
                              // (2147483647), and the int product would wrap to a negative number.
                              // DBCLOB gets one less, 2147483646.
                              value = Integer.MAX_VALUE;
                              if (toCompare.startsWith("DBCLOB"))
                                 value--;
                           }
                           else
                              value = multiplier * times;

                           toCompare = base + "(" + value + ")";
                        }
                     }
                  }
               }

               // Get the type of the column
               String stringTableType = colRS.getString(1).trim();

               boolean distinct = false;

               // A distinct type on z/OS is looked up in the datatypes table by the typename from
               // column 5. That row supplies the source type name that is stored in
               // dbTypeSourceName.
               if (isZOS && stringTableType.equals("DISTINCT")){
                  distinct = true;
                  String typeName = colRS.getString(5);
                  if (typeName != null)
                     stringTableType = typeName;
               }

               dtStmt.setString(1, stringTableType);
               dtRS = dtStmt.executeQuery();

               // next() is always evaluated first, so dtRS is positioned whenever a row exists. On
               // z/OS a non-distinct column is accepted without a datatypes row. Everywhere else,
               // and for z/OS distinct types, the row is required.
               if (dtRS.next() || (isZOS && (distinct == false))){
                  boolean knowLength = false;
                  int stringTableTypeLength;

                  if (isZOS){
                     stringTableTypeLength = colRS.getInt(2);
                     if (    stringTableType.equals("CHAR")       ||
                             stringTableType.equals("VARCHAR")    ||
                             stringTableType.equals("LONGVAR")    ||
                             stringTableType.equals("DECIMAL")    ||
                             stringTableType.equals("GRAPHIC")    ||
                             stringTableType.equals("VARG")       ||
                             stringTableType.equals("LONGVARG")   ||
                             stringTableType.equals("FLOAT")
                     ){
                        knowLength = true;
                     }
                     else if (    stringTableType.equals("BLOB") ||
                                  stringTableType.equals("CLOB") ||
                                  stringTableType.equals("DBCLOB")
                     ){
                        knowLength = true;
                        // The LOB length is in length2
                        stringTableTypeLength = colRS.getInt(4);
                     }
                     else if (stringTableType.equals("ROWID")){
                        stringTableTypeLength = colRS.getInt(4);
                     }
                  }
                  else {
                     // A datatypes length of 0 means the length comes from the column. For
                     // example, a column length of 30 turns "VARCHAR" into "VARCHAR(30)".
                     // Otherwise the bare type name is compared.
                     if (dtRS.getInt(1) == 0){
                        // The datatype has no fixed length: take it from the column
                        knowLength = true;
                     }
                     stringTableTypeLength = colRS.getInt(2);
                  }

                  // Add a length, and a scale for decimals, if required
                  if (knowLength){
                     String tableInfo = stringTableType + "(" + stringTableTypeLength;

                     // Only DECIMAL carries a scale. A length of 7 and a scale of 2 give
                     // "DECIMAL(7,2)", the same form toCompare was normalized to.
                     if (tableInfo.startsWith("DECIMAL")){
                        short stringTableTypeScale = colRS.getShort(3);

                        stringTableType = tableInfo + "," + stringTableTypeScale + ")";
                     }
                     else {
                        stringTableType = tableInfo + ")";
                     }
                  }

                  // Get the source type name (needed for distinct types)
                  String realType = null;

                  // dtRS is read only on a row that the check above guaranteed. On z/OS that
                  // happens just for distinct types, whose next() must have succeeded.
                  if (!isZOS || distinct){
                     realType = dtRS.getString(2);
                  }

                  curCol.dbTypeSourceName = realType;
                  curCol.DBColType = stringTableType;
                  curCol.DBColTypeLength = stringTableTypeLength;
                  // typeMatch stays false on any mismatch, and getBadColumnTypeString reports
                  // every column left false. DBColTypeLength is stored even on a mismatch, for the
                  // XML data length check.
                  if (toCompare.equalsIgnoreCase(stringTableType))
                     curCol.typeMatch = true;
               }
            } // while (table has more columns)
         } // while (more tables)
      }
      catch (Exception e){
         throw e;
      }
      finally {
         if (colRS != null)
            colRS.close();
         if (dtRS != null)
            dtRS.close();
         if (colStmt != null)
            colStmt.close();
         if (dtStmt != null)
            dtStmt.close();
         if (con != null)
            con.close();
      }
   }

   /**
    * This method is used to output errors associated with mismatched column
    * types and stores these errors.
    */
   public String getBadColumnTypeString() throws Exception{
      String colTypeResult = "";
      String errString = "", currentString;
      String eltDefSeparator = "\n******************************************************";
      String eltTypeSeparator;
      String curDeclPlace;

      Enumeration en = columnTypeTable.keys();
      int k = 0;

      Object[] args = new Object[4];

      while (en.hasMoreElements()){
         String tbName = (String) en.nextElement();
         ArrayList columnsArray = (ArrayList) columnTypeTable.get(tbName);
         int colQty = columnsArray.size();

         for (int i = 0; i < colQty; i++){
            ColPlaceAndDBColType currentDBCol = (ColPlaceAndDBColType) columnsArray.get(i);

            if (!currentDBCol.typeMatch){
               k++;

               Place curColPlace = currentDBCol.place;
               curDeclPlace = curColPlace.getOnePlaceDisplay(null,msgResources, DAD_CHILDREN_MAX);
               currentString = errString + curDeclPlace + "\n";
               args[0] = tbName;
               args[1] = currentDBCol.place.getElement().getAttribute("name");
               args[3] = curColPlace.getSingleLinePlaceDisplay(null, msgResources);

               String shortMessage;
               if (currentDBCol.DBColType == null){
                  currentString += MessageFormat.format(msgResources.getString("columnNotFoundInTable"), args);
                  shortMessage = MessageFormat.format(msgResources.getString("shortColumnNotFoundInTable"),args);
               }
               else {
                  args[2] = currentDBCol.DBColType;
                  currentString += MessageFormat.format(msgResources.getString("typeFoundInDB"), args);
                  shortMessage = MessageFormat.format(msgResources.getString("shortTypeFoundInDB"), args);
               }
               checkerResultList.add(new BasicCheckerResult(dadResource, TYPE_ATTR_VALUE_ERROR, 3, curColPlace.getLineNumber(), curColPlace.getColumnNumber(), shortMessage));

               errString = currentString + "\n\n----------------------------------------------------\n";
            }
         }
      }

      if (k > 0){
         eltTypeSeparator = "\n" + msgResources.getString("columnTypeErr");
         eltTypeSeparator += ":\n\n";
         eltTypeSeparator += errString;
      }
      else {
         eltTypeSeparator = "\n" + msgResources.getString("noColumnTypeErr");
         eltTypeSeparator += errString;
      }

      colTypeResult = eltDefSeparator + eltTypeSeparator;
      colTypeResult = eltDefSeparator + colTypeResult;

      return colTypeResult;
   }

   /**
    * This method adds column types mismatch to the XMLOutput instance
    * passed as parameter.
    */
   public void addBadColumnTypeInXMLOutput(XMLOutput xmlOutput){
      Element column, typeFound;

      //  1: Create a badColTypeErr Element just under the root:
      Element parent = xmlOutput.addElement(xmlOutput.getRootElement(), "badColTypeErr");

      Enumeration en = columnTypeTable.keys();
      int curTableColumnsSize;

      while (en.hasMoreElements()){
         //  2: Create a table Element:
         String tbName = (String) en.nextElement();
         Element curTable = xmlOutput.addElement(parent, "table");
         curTable.setAttribute("name", tbName);

         //  3: Add the columns whose type does not match:
         ArrayList columnsArray = (ArrayList) columnTypeTable.get(tbName);
         curTableColumnsSize = columnsArray.size();

         for (int i = 0; i < curTableColumnsSize; i++){
            ColPlaceAndDBColType currentDBCol = (ColPlaceAndDBColType) columnsArray.get(i);

            if(!currentDBCol.typeMatch){
               column = xmlOutput.addElement(curTable, "column");
               addPlaceInXMLOutput(xmlOutput, currentDBCol.place, null, column);

               typeFound = xmlOutput.addElement(column, "typeFoundInDb");

               if (currentDBCol.DBColType != null)
                  xmlOutput.setTextNodeValue(typeFound, currentDBCol.DBColType);
            }
         }
      }
   }

   /**
    * Method that searches for mispelled or unmapped elements or attributes
    * of the XML document compared to the DAD.
    */
   private void checkDADAndXMLStructureMatch() throws Exception{
      // Every result holder is recreated on each call, so results from a previous XML document do
      // not carry over.
      mispelledList = new ArrayList();
      mispelledAttTable = new Hashtable();
      nonMatchingPathList = new ArrayList();
      nonMatchingPathAttTable = new Hashtable();
      nonMatchPathAndMispellList = new ArrayList();
      nonMatchPathAndMispellAttTable = new Hashtable();
      notFoundInDADList = new ArrayList();
      notFoundInDADAttTable = new Hashtable();

      // Build mappedEltsTable if it was not built before
      if (mappedEltsTable == null){
         mappedEltsTable = new Hashtable();
         storeNextElement(document.getDocumentElement(), 0);
      }

      // Checks the XML document structure using DAD information
      checkNextEltInXMLDoc(xmlDocDocument.getDocumentElement(), 0);
   }

   /**
    * Recursive method that checks the location of elements or attributes
    */
   private void checkNextEltInXMLDoc(Element parent, int depth) throws Exception{
     while(parent != null){
       checkEltInXMLDoc(parent, depth);

       // Visit child (if any)
       checkNextEltInXMLDoc(DOMUtils.getFirstChildElement(parent), depth+1);

       // Visit sibling (if any), in this loop so that the stack grows with nesting alone
       parent = DOMUtils.getNextSiblingElement(parent);
     }
   }

   /**
    * Checks whether the attributes of the current element, and the element
    * itself if it has no child, match the DAD.
    *
    * @param current the current element
    * @param depth (number of ancestors)
    */
   private void checkEltInXMLDoc(Element current, int depth) throws Exception{
      Place place, dadPlace;

      NamedNodeMap atts;
      int attQty;
      String curName;

      ArrayList array = null, treeArray = null, treePlace;

      int curSize = 0;

      place = new Place(current, depth);

      // 1: Check attributes:

      atts = current.getAttributes();
      attQty = atts.getLength();

      for(int i=0; i < attQty; i++){
         boolean mispelled = false, correctPath = false;

         curName = atts.item(i).getNodeName();

         // An exact name match is tried first. Only when none is found is a case-insensitive match
         // taken, and that match is the first key in Hashtable order.
         array = (ArrayList)mappedEltsTable.get(curName);

         // Check if it has been mispelled
         if (array == null){ // No exact corresponding attribute found
            Enumeration modEnum = mappedEltsTable.keys();

            while (modEnum.hasMoreElements()){
               String key = (String) modEnum.nextElement();
               if (curName.equalsIgnoreCase(key)){
                  array = (ArrayList)mappedEltsTable.get(key);
                  mispelled = true;
                  break;
               }
            }
         }

         if (array != null){
            // Attributes are matched against the attribute_node groups at index 1. Only the first
            // Place of each group is compared.
            treeArray = (ArrayList)array.get(1);
            curSize = treeArray.size();
         }

         // A case-insensitive match that has no node of the right kind falls through to "not
         // mapped".
         if (array != null && curSize != 0){  // Corresponding attribute found
            for (int j = 0; j < curSize; j++){
               treePlace = (ArrayList)treeArray.get(j);
               // Get the first place in the list
               dadPlace = (Place)treePlace.get(0);

               // 2nd param: true for an attribute
               correctPath = place.mapsToDadElement(dadPlace, true);

               if(correctPath) break;
            }

            // The exact name on a matching path is the only combination left unrecorded.
            if((!correctPath) && mispelled){
               array = (ArrayList)nonMatchPathAndMispellAttTable.get(curName);
               if(array == null)
                  nonMatchPathAndMispellAttTable.put(curName,(array = new ArrayList()));
               place.xml_StoreInPlacesList(array);
            }
            else if ((!correctPath) && !mispelled){
               array = (ArrayList)nonMatchingPathAttTable.get(curName);
               if(array == null)
                  nonMatchingPathAttTable.put(curName,(array = new ArrayList()));
               place.xml_StoreInPlacesList(array);
            }
            else if ((correctPath) && mispelled){
               array = (ArrayList)mispelledAttTable.get(curName);
               if(array == null)
                  mispelledAttTable.put(curName,(array = new ArrayList()));
               place.xml_StoreInPlacesList(array);
            }
         }
         else {   // The attribute is not mapped in the DAD
           array = (ArrayList)notFoundInDADAttTable.get(curName);

           if(array == null)
             notFoundInDADAttTable.put(curName,(array = new ArrayList()));

           place.xml_StoreInPlacesList(array);
         }
      }

      // 2: Check elements without child elements
      if( !place.hasNoChild() )  return;

      curName = current.getTagName();

      array = (ArrayList)mappedEltsTable.get(curName);
      boolean mispelled = false;
      boolean correctPath = false;

      // Check if it has been mispelled
      if (array == null){   // No exact corresponding element found
         Enumeration modEnum = mappedEltsTable.keys();

         while ( modEnum.hasMoreElements() ){
            String key = (String) modEnum.nextElement();
            if(curName.equalsIgnoreCase(key)){
               array = (ArrayList)mappedEltsTable.get(key);
               mispelled = true;
               break;
            }
         }
      }

      if (array != null){
         // Leaf elements are matched against the element_node groups at index 0.
         treeArray = (ArrayList)array.get(0);
         curSize = treeArray.size();
      }

      if(array != null && curSize != 0){   // Elt. or mispelled elt. found
         for(int j = 0; j < curSize; j++){
          treePlace = (ArrayList)treeArray.get(j);
          dadPlace = (Place)treePlace.get(0);

          // 2nd param: false for an element
          correctPath = place.mapsToDadElement(dadPlace, false);

          if(correctPath) break;
         }

         if((!correctPath) && mispelled){      // Mispelled name and not correct path
          place.xml_StoreInPlacesList(nonMatchPathAndMispellList);
         }
         else if ((!correctPath) && !mispelled){   // Correct name and not correct path
          place.xml_StoreInPlacesList(nonMatchingPathList);
         }
         else if ((correctPath) && mispelled){   // Correct path and mispelled name
          place.xml_StoreInPlacesList(mispelledList);
         }
      }
      else { // The element is not mapped in the DAD
          place.xml_StoreInPlacesList(notFoundInDADList);
      }
   }


   /**
    * Returns the String describing the mismatches between the DAD and the
    * XML document, and stores these errors.
    */
   public String getDADAndXMLStructMatchString() throws Exception{
      String matchResult = "";
      String errString = "";
      String eltDefSeparator = "\n******************************************************";
      String eltDecSeparator = eltDefSeparator + "\n";

      boolean indiceErr = false;

      // Element lists are at even indexes, attribute tables at odd indexes
      ArrayList arrayOfArrays = new ArrayList();
      arrayOfArrays.add(mispelledList);
      arrayOfArrays.add(mispelledAttTable);
      arrayOfArrays.add(nonMatchingPathList);
      arrayOfArrays.add(nonMatchingPathAttTable);
      arrayOfArrays.add(nonMatchPathAndMispellList);
      arrayOfArrays.add(nonMatchPathAndMispellAttTable);
      arrayOfArrays.add(notFoundInDADList);
      arrayOfArrays.add(notFoundInDADAttTable);

      Object[] args = new Object[1];

      // Index i/2 picks the error category 0 to 3 for both the element list and the attribute
      // table. For odd i, (i-1)/2 equals i/2. The message keys eltMatchErr_n and attMatchErr_n
      // follow the same numbering.
      for(int i=0; i<8; i++){
         if(i%2 == 0){
            String errorTitle = "eltMatchErr_" + (i/2);

            ArrayList place = (ArrayList)arrayOfArrays.get(i);

            if(place.size() != 0){
               indiceErr = true;
               errString += "\n** ";
               errString += msgResources.getString(errorTitle);
               errString += ":\n\n";

               errString += getDifferentPlacesString(place, true, true);

               // Match warnings are filed against xmlResource, not dadResource.
               storeErrorsInList(place, true, xmlResource,DAD_XML_MATCH_WARNING, 2,"shortEltMatchErr_" + (i/2), null);
            }
         }
         else{
          String errorTitle = "attMatchErr_" + ((i-1)/2);

          Hashtable place = (Hashtable)arrayOfArrays.get(i);

          if(place.size() != 0){
              indiceErr = true;
              errString += "\n** ";
              errString += msgResources.getString(errorTitle);
              errString += ":\n\n";

              Enumeration en = place.keys();

              while(en.hasMoreElements()){
                String key = (String)en.nextElement();
                ArrayList attElement = (ArrayList)place.get(key);

                args[0] = key;
                errString += MessageFormat.format(msgResources.getString("attMismatch"), args);
                errString += "\n\n";
                errString += getDifferentPlacesString(attElement, true, true);

                // The attribute name is the first message argument
                ArrayList infoArr = new ArrayList();
                // The attribute name is passed as {0}, which pushes the place display to {1} in
                // the shortAttMatchErr_n messages.
                infoArr.add(key);

                storeErrorsInList(attElement, true, xmlResource,DAD_XML_MATCH_WARNING, 2,"shortAttMatchErr_" + ((i-1)/2), infoArr);
              }
          }
         }
      }

      if(indiceErr)
         matchResult = "\n" + msgResources.getString("matchErr") + ":\n\n" + errString;
      else {
         matchResult = "\n" + msgResources.getString("noMatchErr");
         matchResult += errString;
      }

      args[0] = xmlResource;
      matchResult = MessageFormat.format(msgResources.getString("checkDocStruct"), args) + matchResult;

      matchResult = eltDecSeparator + matchResult;

      return eltDefSeparator + matchResult;

   }


   /**
    * Method that adds the mismatches between the DAD and the XML document
    * to the XMLOutput instance passed as parameter.
    */
   public void addDADAndXMLStructMatchInXMLOutput(XMLOutput xmlOutput){
      // These are the types of error that appear in an XML document mapping attempt
      String[] errTags = new String[4];
      // The order must match arrayOfArrays below: 0 mispelled, 1 wrong path, 2 both, 3 not mapped.
      errTags[0] = "badCase";
      errTags[1] = "badAncestor";
      errTags[2] = "badCaseAndAncestor";
      errTags[3] = "notMapped";

      // Create a DADAndXMLStructMatchErr element:
      Element parent = xmlOutput.addElement(xmlOutput.getRootElement(), "DADAndXMLStructMatchErr");

      // Element lists are at even indexes, attribute tables at odd indexes
      ArrayList arrayOfArrays = new ArrayList();
      arrayOfArrays.add(mispelledList);
      arrayOfArrays.add(mispelledAttTable);
      arrayOfArrays.add(nonMatchingPathList);
      arrayOfArrays.add(nonMatchingPathAttTable);
      arrayOfArrays.add(nonMatchPathAndMispellList);
      arrayOfArrays.add(nonMatchPathAndMispellAttTable);
      arrayOfArrays.add(notFoundInDADList);
      arrayOfArrays.add(notFoundInDADAttTable);

      for(int i=0; i<8; i++){
         if(i%2 == 0){
            ArrayList place = (ArrayList)arrayOfArrays.get(i);

            if(place.size() != 0){
               Element kind = xmlOutput.addElement(parent, errTags[i/2]);

               for(int j=0; j<place.size(); j++){
                 Element nonMatchingElt = xmlOutput.addElement(kind, "NonMatchingElt");
                 addPlaceInXMLOutput(xmlOutput, null, (ArrayList)place.get(j), nonMatchingElt);
               }
            }
         }
         else{
          Hashtable place = (Hashtable)arrayOfArrays.get(i);

          if(place.size() != 0){
             Element kind = xmlOutput.addElement(parent, errTags[(i-1)/2]);

             Enumeration en = place.keys();

             while(en.hasMoreElements()){
                String key = (String)en.nextElement();
                ArrayList attElement = (ArrayList)place.get(key);

                for(int j=0; j<attElement.size(); j++){
                  Element nonMatchingElt = xmlOutput.addElement(kind, "NonMatchingElt");
                  Element nonMatchingAtt = xmlOutput.addElement(nonMatchingElt, "NonMatchingAttr");
                  nonMatchingAtt.setAttribute("name", key);

                  addPlaceInXMLOutput(xmlOutput, null, (ArrayList)attElement.get(j), nonMatchingElt);
                }
             }
          }
         }
      }

   }

   private void checkMultiOccForXcolumn() throws Exception
   {
      // Find Xcolumn
      Element currentChild = DOMUtils.getFirstChildElement(document.getDocumentElement());
      // Only the first Xcolumn child of the document element is examined. Without one,
      // xcolumnMultiOccErrorsList is null, which the two readers below check for.
      xcolumnMultiOccErrorsList = null;
      boolean found = false;
      while (currentChild != null)
      {
         if (currentChild.getTagName().equals("Xcolumn"))
         {
            found = true;
            break;
         }
         currentChild = DOMUtils.getNextSiblingElement(currentChild);
      }
      if (!found)
         return;
      xcolumnMultiOccErrorsList = new ArrayList();
      // Iterate through Xcolumn children
      currentChild = DOMUtils.getFirstChildElement(currentChild);

      while (currentChild != null)
      {
         // Iterate through children of <Xcolumn> children
         Element currentGrandChild = DOMUtils.getFirstChildElement(currentChild);
         int sequence = 0;
         // found is reset for each Xcolumn child: after its first multi_occurrence="YES"
         // column, any later column of the same child without it is reported.
         found = false;

         while (currentGrandChild != null)
         {
            if (currentGrandChild.getAttribute("multi_occurrence").
                  equalsIgnoreCase("YES"))
            {
               found = true;
               // A child whose own children are [YES, NO] is reported at the NO, and [NO, YES] and
               // [YES, YES] are reported at the second YES because it is not first. Each Xcolumn
               // child is reported at most once because of the break.
               if (sequence != 0)
               {
                  // Depth 2 is fixed because an Xcolumn child sits under Xcolumn, which sits under
                  // the document element.
                  Place place = new Place(currentChild, 2);
                  xcolumnMultiOccErrorsList.add(place);
                  break;
               }
            }
            else if (found)
            {
               Place place = new Place(currentChild, 2);
               xcolumnMultiOccErrorsList.add(place);
               break;
            }
            sequence++;
            currentGrandChild = DOMUtils.getNextSiblingElement(currentGrandChild);
         }
         currentChild = DOMUtils.getNextSiblingElement(currentChild);
      }
   }

   public String getXcolumnMultiOccErrorsString()
   {
      if (xcolumnMultiOccErrorsList==null) return "";

      String xcolumnMultiOccResult = "";

      String eltDefSeparator = "\n******************************************************";
      String eltDecSeparator = eltDefSeparator + "\n******************************************************";
      String eltTypeSeparator = "\n" + msgResources.getString("xColumnMultiOccErrors") + ":\n\n";

      if (xcolumnMultiOccErrorsList.size() > 0)
      {
         xcolumnMultiOccResult = eltDecSeparator + eltTypeSeparator;
         xcolumnMultiOccResult += getPlacesStringAndStoreErrorsInList(xcolumnMultiOccErrorsList, XCOLUMN_MULTI_OCC_ERROR, 3, "shortXcolumnMultiOcc", false);
      }
      else
      {
         eltTypeSeparator = "\n" + msgResources.getString("noXcolumnMultiOccErrors");
         xcolumnMultiOccResult = eltDecSeparator + eltTypeSeparator;
      }

      return xcolumnMultiOccResult;
   }

   public void addXColumnMultiOccInXMLOutput(XMLOutput xmlOutput){
      if (xcolumnMultiOccErrorsList==null) return;
      addPlacesListInXMLOutput(xmlOutput, xcolumnMultiOccErrorsList, "missingMultiOcc");
   }

   private void searchEmptyStringErrors() throws Exception
   {
      emptyStringErrorsList = new ArrayList();
      storeNextEmptyStringError(document.getDocumentElement(), 0);
   }

   private void storeNextEmptyStringError(Element parent, int depth) throws Exception
   {
      if (parent!=null)
      {
         storeEmptyStringError(parent, depth);

         // Visit child (if any)
         storeNextEmptyStringError(DOMUtils.getFirstChildElement(parent), depth + 1);

         // Visit sibling (if any)
         storeNextEmptyStringError(DOMUtils.getNextSiblingElement(parent), depth);
      }
   }

   private void storeEmptyStringError(Element current, int depth) throws Exception
   {
      String elementName = current.getTagName();

      if (!(elementName.equals("table") || elementName.equals("column")))
         return;

      // DOM getAttribute returns an empty string for an absent attribute, so a missing name and
      // name="" are both reported.
      if (!(current.getAttribute("name").equals("")))
         return;

      Place place = new Place(current, depth);
      emptyStringErrorsList.add(place);
   }

   public String getEmptyStringErrorsString()
   {
      String emptyStringResult = "";

      String eltDefSeparator = "\n******************************************************";
      String textNodeSeparator = "\n******************************************************\n";
      String emptyStringSeparator = eltDefSeparator + textNodeSeparator;
      String textNodeOK = eltDefSeparator + textNodeSeparator;

      if (emptyStringErrorsList.size() > 0)
      {
         emptyStringResult = emptyStringSeparator +
                             msgResources.getString("emptyStringError") +
                             ":\n\n";
         emptyStringResult += getPlacesStringAndStoreErrorsInList(emptyStringErrorsList, EMPTY_STRING_ERROR, 3, "shortEmptyStringError", false);
      }
      else
         emptyStringResult = textNodeOK +
                             msgResources.getString("noEmptyStringError");

      return emptyStringResult;
   }

   public void addEmptyStringsInXMLOutput(XMLOutput xmlOutput){
      addPlacesListInXMLOutput(xmlOutput, emptyStringErrorsList, "emptyStringErrors");
   }

   private void checkXMLDocumentDataLength() throws Exception
   {
      // With no database URL, checkColumnTypes never ran and columnTypeTable is null. In that case
      // types and lengths are rebuilt from the DAD declarations alone, which is why this runs
      // after the database step.
      tooBigDataLengthTable = new Hashtable();
      // Check whether we have the information on column types
      if(columnTypeTable == null){
         columnTypeTable = new Hashtable();
         firstRDBNodeRead = false;
         // Get the types from the DAD
         storeNextColumnType(document.getDocumentElement(), 0);
         // If there is a database connection
         if (dbURL != null)
            checkTypesAgainstDatabase();
         else
            getTypesInfoWithNoDbConn();
      }
      // Store the columns by the name of the node owning them
      tagNameColumnTable = new Hashtable();
      // Columns are regrouped under the name attribute of their owning node. That is the name an
      // XML element or attribute must carry to be length-checked.
      Enumeration en = columnTypeTable.keys();
      while (en.hasMoreElements()) {
         String tableName = (String) en.nextElement();
         ArrayList columnTypes = (ArrayList) columnTypeTable.get(tableName);
         int j = columnTypes.size();
         ColPlaceAndDBColType currentType;
         for (int i = 0; i < j; i++){
             currentType = (ColPlaceAndDBColType) columnTypes.get(i);
             String columnName = currentType.place.getColumnOwnerPlace().getElement().
                                            getAttribute("name");
             ArrayList columnsArray = (ArrayList) tagNameColumnTable.get(columnName);
             if (columnsArray != null){
               columnsArray.add(currentType);
             }
             else {
               columnsArray = new ArrayList();
               columnsArray.add(currentType);
               tagNameColumnTable.put(columnName, columnsArray);
             }
         }
      }
      // Checks the XML document data using DAD information
      checkNextDataLength(xmlDocDocument.getDocumentElement(), 0);
   }

   /**
    * Recursive method that checks the data length of elements or attributes
    */
   private void checkNextDataLength(Element parent, int depth) throws Exception{
   while(parent != null){
      checkDataLength(parent, depth);

      // Visit child (if any)
      checkNextDataLength(DOMUtils.getFirstChildElement(parent), depth+1);

      // Visit sibling (if any), in this loop so that the stack grows with nesting alone
      parent = DOMUtils.getNextSiblingElement(parent);
   }
   }

   /**
    * Check if the attributes of this element, or the element itself,
    * correspond to a column and if the data is too big.
    *
    * @param current the current element
    * @param depth (number of ancestors)
    */
   private void checkDataLength(Element current, int depth){
      String curName;
      ArrayList columnArray = null;
      ColPlaceAndDBColType column = null, currentColumn = null;
      int curSize = 0;
      boolean sameLocAndPath = false, result = false;
      Place place;
      ArrayList tooBigColumns = null;

      // 0: Create a new Place for this element
      place = new Place(current, depth);

      // 1: Check attributes:
      NamedNodeMap atts = current.getAttributes();
      int attQty = atts.getLength();

      for (int i = 0; i < attQty; i++){
         curName = atts.item(i).getNodeName();

         // An XML attribute is checked only against a column whose owning node lies on a matching
         // path. The first such column wins.
         columnArray = (ArrayList) tagNameColumnTable.get(curName);
         if (columnArray != null){  // Corresponding attribute found
            curSize = columnArray.size();
            sameLocAndPath = false;
            for (int j = 0; j < curSize; j++){
               column = (ColPlaceAndDBColType) columnArray.get(j);
               Place columnOwner = column.place.getColumnOwnerPlace();
               // 2nd param: true for an attribute
               sameLocAndPath = place.mapsToDadElement(columnOwner, true);
               if (sameLocAndPath){
                  currentColumn = column;
                  break;
               }
            }
            if (sameLocAndPath){
               // Check if the column data is too big:
               result = isDataTooBig(current.getAttribute(curName), currentColumn);
               if (result){
                  // One Place object is shared by the attribute checks and the element check of
                  // this call. Every oversized column for this element therefore collects in a
                  // single list.
                  tooBigColumns = (ArrayList) tooBigDataLengthTable.get(place);
                  if (tooBigColumns != null){
                     tooBigColumns.add(currentColumn);
                  }
                  else {
                     tooBigColumns = new ArrayList();
                     tooBigColumns.add(currentColumn);
                     tooBigDataLengthTable.put(place, tooBigColumns);
                  }
               }
            }
         }
      }

      // 2: Check the text of elements without child elements
      if( !place.hasNoChild() )  return;

      // Only elements without child elements have their text checked, using the same name-and-path
      // match as attributes.
      curName = current.getTagName();
      columnArray = (ArrayList) tagNameColumnTable.get(curName);
      if (columnArray == null){   // No corresponding element found
         return;
      }
      else{  // Corresponding element found
         curSize = columnArray.size();
         sameLocAndPath = false;
         for (int j = 0; j < curSize; j++){
            column = (ColPlaceAndDBColType) columnArray.get(j);

            // 2nd param: false for an element
            Place columnOwner = column.place.getColumnOwnerPlace();
            sameLocAndPath = place.mapsToDadElement(columnOwner, false);

            if(sameLocAndPath) {
               currentColumn = column;
               break;
            }
         }
      }

      if (sameLocAndPath){
         // Check if the column data is too big:
         result = isDataTooBig(DOMUtils.getChildCharacterData(current), currentColumn);
         if (result){
            tooBigColumns = (ArrayList) tooBigDataLengthTable.get(place);

            if (tooBigColumns != null){
               tooBigColumns.add(currentColumn);
            }
            else {
               tooBigColumns = new ArrayList();
               tooBigColumns.add(currentColumn);
               tooBigDataLengthTable.put(place, tooBigColumns);
            }
         }
      }
   }

   /**
    * Computes the column types and lengths from the DAD declarations when
    * there is no database connection available.
    */
   private void getTypesInfoWithNoDbConn(){
      ListIterator iter = null;
      Enumeration en = columnTypeTable.keys();
      String key = null, modifiedType;
      ColPlaceAndDBColType currentCol;
      ArrayList columns;
      int j;

      while (en.hasMoreElements()){
         key = (String) en.nextElement();
         columns = (ArrayList) columnTypeTable.get(key);
         iter = columns.listIterator();

         while (iter.hasNext()){
            currentCol = (ColPlaceAndDBColType) iter.next();
            modifiedType = currentCol.place.getElement().
                           getAttribute("type").toUpperCase().trim();
            // Remove spaces
            j = modifiedType.indexOf(' ');
            while (j != -1){
               modifiedType = modifiedType.substring(0, j) + modifiedType.substring(j + 1);
               j = modifiedType.indexOf(' ');
            }

            currentCol.DBColType = modifiedType;

            // For INTEGER, SMALLINT, REAL and DOUBLE the length only has to differ from -1 so that
            // isDataTooBig runs its parse checks. It is otherwise used only in the "> n" message.
            if(modifiedType.equals("INTEGER") || modifiedType.equals("INT")){
               currentCol.DBColType = "INTEGER";
               currentCol.DBColTypeLength = 4;
            }
            else if (modifiedType.equals("DATE")){
               currentCol.DBColTypeLength = 4;
            }
            else if (modifiedType.equals("TIME")){
               currentCol.DBColTypeLength = 3;
            }
            else if (modifiedType.equals("TIMESTAMP")){
               currentCol.DBColTypeLength = 10;
            }
            else if (modifiedType.equals("SMALLINT")){
               currentCol.DBColTypeLength = 2;
            }
            else if (modifiedType.equals("REAL") || modifiedType.equals("FLOAT(4)")){
               currentCol.DBColTypeLength = 4;
            } // Single-precision float type
            else if (modifiedType.equals("DOUBLE") || modifiedType.startsWith("FLOAT") || modifiedType.equals("DOUBLEPRECISION")){
               // Double precision float type
               currentCol.DBColType = "DOUBLE";
               currentCol.DBColTypeLength = 8;
            }
            else if (modifiedType.equals("LONGVARCHAR")){
               currentCol.DBColTypeLength = 32700;
            }      // DECIMAL without precision is DECIMAL(5,0)
            else if (modifiedType.startsWith("DECIMAL") || modifiedType.startsWith("NUMERIC")){
               // "DECIMAL(7,2)" gives length 7, "NUMERIC(9)" becomes DBColType "DECIMAL(9)" with
               // length 9, and bare "DECIMAL" gives length 5. A malformed declaration leaves the
               // length at -1, which isDataTooBig skips.
               String sizeText = null;
               j = modifiedType.indexOf('(');

               if (j == modifiedType.length() - 1)
                  // Open and no close parenthesis
                  continue;

               if (j == -1){
                  currentCol.DBColTypeLength = 5;
                  currentCol.DBColType = "DECIMAL";
               }
               else {
                  currentCol.DBColType = "DECIMAL" + modifiedType.substring(j);
                  // Remove the open parenthesis
                  sizeText = modifiedType.substring(j + 1);
                  // Search for a comma
                  int k = sizeText.indexOf(',');

                  if (k == -1){
                     // j will hold the location of the close parenthesis
                     j = sizeText.indexOf(')');

                     if (j == -1)
                        // No close parenthesis
                        continue;
                  }
                  else {
                     // The comma separates the precision and the scale
                     j = k;
                  }

                  // Get the precision
                  String sub = sizeText.substring(0, j).trim();

                  int length;
                  try {
                     length = Integer.parseInt(sub);
                  }
                  catch (Exception exc){
                     continue;
                  }

                  currentCol.DBColTypeLength = length;
               }
            }
            else if (modifiedType.startsWith("CHAR")){
               // "CHAR(10)" gives 10, and "CHAR" or "CHARACTER" without parentheses gives 1. A
               // non-numeric size leaves the length at -1.
               j = modifiedType.indexOf('(');

               if (j == modifiedType.length() - 1)   // Open and no close parenthesis
               continue;

               if (j == -1){
                  // Length is 1
                  currentCol.DBColTypeLength = 1;
               }
               else
                  {
                  modifiedType = modifiedType.substring(j + 1);
                  // j will hold the location of the close parenthesis
                  j = modifiedType.indexOf(')');

                  if (j == -1)
                     continue;   // No close parenthesis

                  modifiedType = modifiedType.substring(0, j).trim();

                  int length = 0;
                  try {
                     length = Integer.parseInt(modifiedType);
                  }
                  catch (Exception exc){
                     continue;
                  }

                  currentCol.DBColTypeLength = length;
               }
            }
            else if (    modifiedType.startsWith("VARCHAR")       ||
                         modifiedType.startsWith("GRAPHIC")       ||
                         modifiedType.startsWith("VARGRAPHIC")    ||
                         modifiedType.startsWith("LONGVAR")       ||
                         modifiedType.startsWith("VARG")          ||
                         modifiedType.startsWith("LONGVARG")
            ){
               // "VARCHAR(30)" gives 30. Without a size, or with one that does not parse, the
               // length stays -1 and the column goes unchecked.
               j = modifiedType.indexOf('(');

               if ( (j != -1) && (j != modifiedType.length() - 1)){
                  String sizeText = modifiedType.substring(j + 1);

                  // j will hold the location of the close parenthesis
                  j = sizeText.indexOf(')');

                  if (j == -1)
                     continue;   // No close parenthesis

                  sizeText = sizeText.substring(0, j).trim();

                  try {
                     currentCol.DBColTypeLength = Integer.parseInt(sizeText);
                  }
                  catch (Exception exc){
                  }
               }
            }
            // CLOB and DBCLOB lengths may have a unit
            else if (modifiedType.startsWith("CLOB") || modifiedType.startsWith("DBCLOB")){
               // "CLOB(2K)" gives 2048 and "DBCLOB(1M)" gives 1048576. "CLOB(100)" with no unit
               // gives 100.
               j = modifiedType.indexOf('(');

               if ( (j != -1) && (j != modifiedType.length() - 1)){
                  String sizeText = modifiedType.substring(j + 1);

                  // j will hold the location of the close parenthesis
                  j = sizeText.indexOf(')');

                  if (j == -1)
                     continue;   // No close parenthesis

                  sizeText = sizeText.substring(0, j).trim();

                  int length;
                  int times = 1024;

                  j = sizeText.indexOf('K');

                  if (j == -1){
                     j = sizeText.indexOf('M');
                     times = 1048576;
                  }

                  if (j == -1){
                     j = sizeText.indexOf('G');
                     times = 1073741824;
                  }

                  if (j != -1){
                     // A unit of length has been provided:
                     String number = sizeText.substring(0, j).trim();
                     int parsed;
                     try {
                        parsed = Integer.parseInt(number);
                     }
                     catch (Exception exc){
                        continue;
                     }
                     // 2G does not fit in an int: use the maximum value
                     if ((parsed == 2) && (times == 1073741824)){
                        // Same bound as the database path. 2G becomes 2147483647, or 2147483646
                        // for DBCLOB, because the product 2147483648 does not fit in an int.
                        length = Integer.MAX_VALUE;
                        if (modifiedType.startsWith("DBCLOB"))
                           length = length - 1;
                     }
                     else {
                        length = parsed * times;
                     }
                  }
                  else {
                     // No unit of length
                     try {
                        length = Integer.parseInt(sizeText.trim());
                     }
                     catch (Exception exc){
                        continue;
                     }
                  }

                  currentCol.DBColTypeLength = length;
               }
            }
            else {
               // Do not track unknown datatypes
               currentCol.DBColType = null;
            }
         }   // for each column
      }   // for each table
   }

    /**
    * Returns true if application data retrieved from the XML is too big
    * according to the column type.
    *
    * @param data the data to check
    * @param column info about the column and the datatype to compare to the data
    */
    private boolean isDataTooBig(String data, ColPlaceAndDBColType column){
      // length counts Java chars, not bytes. DBCLOB below doubles it.
      int length = data.length();
      int maxLength = column.DBColTypeLength;
      String type = column.DBColType;
      // If the length or the type is undefined, return false
      if ((type == null)|| (maxLength == -1))
         return false;
      // Use the source type name if there is one
      // When present, the source type name is checked in place of the distinct type name.
      if (column.dbTypeSourceName != null) type = column.dbTypeSourceName;

      // Deal with exact numerics, first
      if (type.equals("SMALLINT")) {
         // The data must be convertible in a short
         try {
            // A value that does not parse counts as too big, whatever the reason. "40000" is out
            // of short range, so it gives dataLength "> 2" with the lengths set when there is no
            // database connection. parseShort does not trim, so surrounding whitespace also fails.
            Short.parseShort(data);
         }
         catch (Exception e) {
            column.dataLength = "> " + maxLength;
            return true;
         }
      }
      else if (type.equals("INTEGER")) {
         // The data must be convertible in an int
         try {
            Integer.parseInt(data);
         }
         catch (Exception e) {
            column.dataLength = "> " + maxLength;
            return true;
         }
      }
      else if (type.startsWith("DECIMAL")) {
         // The whole string length is compared with the precision. "12345.67" has 8 chars against
         // DECIMAL(7,2), so 8 > 7 and the value is reported with dataLength "8".
         if (length > maxLength){
            column.dataLength = Integer.toString(length);
            return true;
         }
      }
      // Then deal with approximate numerics
      else if ((type.equals("REAL") || type.equals("FLOAT(4)"))){
         // The data must be convertible in a float
         try {
            Float.parseFloat(data);
         }
         catch (Exception e){
            column.dataLength = "> " + maxLength;
            return true;
         }
      }
      else if (type.equals("DOUBLE") || type.equals("FLOAT(8)")){
         // The data must be convertible in a double
         try {
            Double.parseDouble(data);
         }
         catch (Exception e){
            column.dataLength = "> " + maxLength;
            return true;
         }
      }
      else if (type.equals("DATE") || type.equals("TIME") || type.equals("TIMESTAMP")){
         // Date and time data is not checked
      }
      // Then treat all character types
      else if (type.startsWith("CHAR") || type.startsWith("VARCHAR") || type.startsWith("LONG VARCHAR") || type.startsWith("GRAPHIC") || type.startsWith("VARGRAPHIC") || type.startsWith("LONGVAR") || type.startsWith("VARG") || type.startsWith("LONGVARG") || type.startsWith("CLOB")){
         // startsWith covers sized forms. "CHARACTER(10)" matches CHAR, and "hello world" (11
         // chars) is reported with dataLength "11".
         if (length > maxLength){
            column.dataLength = Integer.toString(length);
            return true;
         }
      }
      else if (type.startsWith("DBCLOB")){
         // Each character takes two bytes
         length = length * 2;
         // Three characters count as 6 against the declared DBCLOB length.
         if (length > maxLength){
            column.dataLength = Integer.toString(length);
            return true;
         }
      }
      // Other types are not checked
      return false;
   }

   /**
    * This method is used to construct the errors for application data of
    * the XML document that is too big, and stores these errors.
    */
   public String getTooBigDataString() throws Exception{
      String errString = "";
      String eltDefSeparator = "\n******************************************************";
      String eltTypeSeparator;
      int k = 0;
      ListIterator iter;
      Object[] args = new Object[5];
      String fullErrMsg;
      Place currentErrorPlace, columnPlace;
      ColPlaceAndDBColType currentColumn;

      Enumeration en = tooBigDataLengthTable.keys();
      while (en.hasMoreElements()){
         currentErrorPlace = (Place) en.nextElement();
         iter = ((ArrayList) tooBigDataLengthTable.get(currentErrorPlace)).listIterator();
         while (iter.hasNext()){
            currentColumn = (ColPlaceAndDBColType) iter.next();
            columnPlace = currentColumn.place;
            k++;   // error counter

            fullErrMsg = errString + currentErrorPlace.getOnePlaceDisplay(null,msgResources,XML_CHILDREN_MAX) + "\n";

            args[0] = columnPlace.getSingleLinePlaceDisplay(null,msgResources);
            args[1] = currentColumn.DBColType;
            args[2] = columnPlace.getColumnOwnerPlace().getElement().getAttribute("name");
            args[3] = currentErrorPlace.getSingleLinePlaceDisplay(null,msgResources);
            args[4] = currentColumn.dataLength;

            String shortMessage;
            if (dbURL != null){
               fullErrMsg = fullErrMsg + MessageFormat.format(msgResources.getString("tooBigDataLength_Conn"), args);
               shortMessage = MessageFormat.format(msgResources.getString("shortTooBigDataLength_Conn"), args);
            }
            else{
               fullErrMsg = fullErrMsg + MessageFormat.format(msgResources.getString("tooBigDataLength_NoConn"), args);
               shortMessage = MessageFormat.format(msgResources.getString("shortTooBigDataLength_NoConn"), args);
            }
            // These results point into the XML document, so xmlResource is the file and the line
            // numbers are XML lines.
            checkerResultList.add(new BasicCheckerResult(xmlResource, TOO_BIG_DATA_ERROR, 3, currentErrorPlace.getLineNumber(), currentErrorPlace.getColumnNumber(), shortMessage));
            errString = fullErrMsg + "\n\n----------------------------------------------------\n";
         }
      }

      if (k > 0){
         eltTypeSeparator = "\n" + msgResources.getString("tooBigDataErr");
         eltTypeSeparator += ":\n\n";
         eltTypeSeparator += errString;
      }
      else{
         eltTypeSeparator = "\n" + msgResources.getString("noTooBigDataErr");
         eltTypeSeparator += errString;
      }

      eltTypeSeparator = eltDefSeparator + eltTypeSeparator;
      eltTypeSeparator = eltDefSeparator + eltTypeSeparator;
      return eltTypeSeparator;
   }

   /**
    * This method adds application data length errors of the XML document
    * to the XMLOutput instance passed as parameter.
    */
   public void addTooBigDataInXMLOutput(XMLOutput xmlOutput) {
      ListIterator iter;
      Place currentErrorPlace, columnPlace;
      Element tooBigElt, columnPlaceElt, dbTypeElt, minimumElt;
      ColPlaceAndDBColType currentColumn;

      // 1: Add a tooBigDataErrors Element just under the root Element:
      Element parent = xmlOutput.addElement(xmlOutput.getRootElement(),
                                            "tooBigDataErrors");
      Enumeration en = tooBigDataLengthTable.keys();

      while (en.hasMoreElements()){
         // 2: One element for every column of every erroneous place
         currentErrorPlace = (Place) en.nextElement();
         iter = ( (ArrayList) tooBigDataLengthTable.
                  get(currentErrorPlace)).listIterator();

         while (iter.hasNext()){
            currentColumn = (ColPlaceAndDBColType) iter.next();
            columnPlace = currentColumn.place;

            tooBigElt = xmlOutput.addElement(parent, "tooBigElt");
            tooBigElt.setAttribute("name", columnPlace.getColumnOwnerPlace()
                                   .getElement()
                                   .getAttribute("name"));
            // Add the place in the document
            addPlaceInXMLOutput(xmlOutput, currentErrorPlace, null, tooBigElt);

            // 3: Add its other children:
            columnPlaceElt = xmlOutput.addElement(tooBigElt, "columnInDAD");
            xmlOutput.setTextNodeValue(columnPlaceElt, columnPlace.
                                                            getSingleLinePlaceDisplay(null,msgResources));
            dbTypeElt = xmlOutput.addElement(tooBigElt, "dbType");

            if (dbURL != null)
               xmlOutput.setTextNodeValue(dbTypeElt, currentColumn.DBColType);
            minimumElt = xmlOutput.addElement(tooBigElt, "dataLength");

            xmlOutput.setTextNodeValue(minimumElt, currentColumn.dataLength);
         }
      }
   }


    /**
     * Returns a String with the display of each group of similar places,
     * each followed by a separator line.
     */
   private String getDifferentPlacesString(ArrayList al, boolean MSG, boolean different){

      String errString = "";
      int k = 0;
      int j = al.size();
      if(j == 0)  return errString;
      // Without MSG, fewer than two groups means nothing to report.
      if((!MSG) && (j < 2))  return errString;
      for(k=0; k < j; k++){
         ArrayList current = (ArrayList)al.get(k);
         errString += getSimilarEltsString(current, different);

         if(MSG)
            errString += "\n----------------------------------------------------\n";
         else
            errString += "\n----------------\n";
      }

      if(!MSG)
         errString += "\n----------------------------------------------------\n";

      return errString;
   }


   /**
    * Creates an output String with the places stored in the ArrayList:
    * all of them if printAllOcc is set, otherwise the first one with the
    * line numbers of all of them.
    */
   private String getSimilarEltsString(ArrayList source, boolean different){

      String result = "";
      int maximum = DAD_CHILDREN_MAX;

      if(different)
         maximum = XML_CHILDREN_MAX;

      int sourceSize = source.size();

      // With printAllOcc every place is printed. Otherwise only the first is printed, followed by
      // all line numbers such as "12 40 77".
      if(printAllOcc)
         for(int j = 0; j < sourceSize; j++)
            result += ((Place)source.get(j)).getOnePlaceDisplay(null,msgResources,maximum) + "\n";

      else{
         String otherLocation = getSimilarEltsLineNumbersString(source);
         result += ((Place)source.get(0)).getOnePlaceDisplay(otherLocation,msgResources,maximum);
      }

      return result;
   }


   /**
    * Returns the display of each place of the list and stores an error
    * for each of them.
    */
   private String getPlacesStringAndStoreErrorsInList(ArrayList array, int errorType, int errorLevel, String messageId, boolean different){

      String result = "";
      int maximum = DAD_CHILDREN_MAX;

      if(different)
         maximum = XML_CHILDREN_MAX;
      int arraySize = array.size();
      Object[] args = new Object[1];

      for(int i = 0; i < arraySize; i++){
         Place current = (Place)array.get(i);

         args[0] = current.getSingleLinePlaceDisplay(null,msgResources);
         String shortMessage = MessageFormat.format(msgResources.getString(messageId), args);
         checkerResultList.add(new BasicCheckerResult(
            dadResource, errorType, errorLevel,
            current.getLineNumber(), current.getColumnNumber(), shortMessage));

         result += current.getOnePlaceDisplay(null,msgResources,maximum) + "\n----------------------------------------------------\n";
      }

      return result;
   }

   /**
    * Returns the line numbers of the places, separated by spaces.
    */
   private String getSimilarEltsLineNumbersString(ArrayList source){

      String result = "";
      int sourceSize = source.size();

      // For places on lines 12, 40 and 77 this gives "12 40 77". An empty list gives an empty
      // string.
      for(int j = 0; j < sourceSize; j++)
         result += ((Place)source.get(j)).getLineNumber() + " ";

      return result.trim();
   }

   /**
    * Stores errors for the groups of places of the list: one error per group
    * if extraInfo is set, otherwise a single error listing the line numbers
    * of all the groups. extraArgs are the first arguments of the message.
    */
   private void storeErrorsInList(ArrayList source, boolean extraInfo, String filePath, int errorType, int errorLevel, String messageId, ArrayList extraArgs){

      int sourceSize = source.size();
      Object[] args = null;
      int argsIndex=0;

      // No error
      if(sourceSize == 0) return;

      // No error
      if((!extraInfo) && (sourceSize < 2)) return;

      // A single error for all the groups
      if(!extraInfo){
         String otherLocation = "";

         // One result for the whole list, placed at the first place of the first group. Groups
         // [[12, 40], [77]] give the locations "12 40; 77" once the trailing "; " is cut.
         for(int i=0; i < sourceSize; i++){
            otherLocation += getSimilarEltsLineNumbersString( (ArrayList)source.get(i) );
            otherLocation += "; ";
         }
         // Remove the last separator
         otherLocation = otherLocation.substring(0, otherLocation.length() - 2);
         if(extraArgs==null) extraArgs = new ArrayList();
         args = new Object[extraArgs.size()+1];
         argsIndex=0;
         while (argsIndex < (args.length-1)){
            // The array index argsIndex is evaluated before the right-hand side increments it, so
            // this copies extraArgs.get(0) into args[0], then get(1) into args[1], and so on. The
            // Place display always lands in the last slot, after the extra arguments.
            args[argsIndex]=extraArgs.get(argsIndex++);
         }

         ArrayList outerList = (ArrayList)source.get(0);
         Place current = (Place)outerList.get(0);
         args[argsIndex] = current.getSingleLinePlaceDisplay(otherLocation,msgResources);
         String shortMessage = MessageFormat.format(msgResources.getString(messageId), args);

         checkerResultList.add(new BasicCheckerResult(filePath, errorType, errorLevel, current.getLineNumber(), current.getColumnNumber(), shortMessage));
      }
      else {
         // One error per group
         for(int i=0; i < sourceSize; i++){
            ArrayList outerList = (ArrayList)source.get(i);
            String otherLocation = getSimilarEltsLineNumbersString((ArrayList)source.get(i));

            Place current = (Place)outerList.get(0);
            if(extraArgs==null) extraArgs = new ArrayList();
            args = new Object[extraArgs.size()+1];
            argsIndex=0;
            while (argsIndex < (args.length-1)){
               args[argsIndex]=extraArgs.get(argsIndex++);
            }
            args[argsIndex] = current.getSingleLinePlaceDisplay(otherLocation,msgResources);
            String shortMessage = MessageFormat.format(msgResources.getString(messageId), args);

            checkerResultList.add(new BasicCheckerResult(
                     filePath, errorType, errorLevel,
                 current.getLineNumber(), current.getColumnNumber(), shortMessage));
         }
      }
   }

   /**
    * Aux method used to add Place objects as XMLOutput instance elements.
    */
   private void addPlaceInXMLOutput(XMLOutput xmlOutput,
                                    Place current,
                                    ArrayList source,
                                    Element rootElt){

      Element curElt;
      String text = "";

      // Either current or source must be non-null, and source wins when both are given. An empty
      // source adds nothing.
      if(source != null){
         if(source.size() == 0)  return;

         text = getSimilarEltsLineNumbersString(source);
         current = (Place)source.get(0);
      }
      else if(current != null){
         text = current.getLineNumber() + "";
      }

      // Add name and attributes child node:
      curElt = xmlOutput.addElement(rootElt, "element");

      // The descendants below are always capped at XML_CHILDREN_MAX.
      String atts = current.getAttributesListString(current.getElement());
      xmlOutput.setTextNodeValue(curElt, current.getElement().getTagName() + atts);

      // Add line location node:
      curElt = xmlOutput.addElement(rootElt, "lines");
      xmlOutput.setTextNodeValue(curElt, text);

      // Add depth child value:
      curElt = xmlOutput.addElement(rootElt, "depth");
      xmlOutput.setTextNodeValue(curElt, current.getDepth() + "");

      // Add the ancestor hierarchy:
      ArrayList parents = current.getAncestorsList();
      ListIterator iter = parents.listIterator();

      while(iter.hasNext()){
         curElt = xmlOutput.addElement(rootElt, "ancestor");
         atts = (String)iter.next();
         xmlOutput.setTextNodeValue(curElt, atts);
      }

      // Add the descendants:
      ArrayList children = current.getDescendantsList(current.getElement(), 1,
                                                      XML_CHILDREN_MAX);
      addElementChildrenInXMLOutput(xmlOutput, children, rootElt);
   }

   /**
    * Aux method used to add the descendants list as "child" elements under
    * rootElt. A nested list holds the descendants of the preceding child.
    */
   private void addElementChildrenInXMLOutput(XMLOutput xmlOutput,
                                              ArrayList source,
                                              Element rootElt){
      Object next;
      Element firstChildElt = null;

      if(source.isEmpty())  return;

      ListIterator iter = source.listIterator();

      while(iter.hasNext()){
         next = iter.next();
         // Entries are either String children or nested lists of the same class. A nested list is
         // attached under the child added just before it, so it must follow a String.
         if(!next.getClass().equals(source.getClass())){
            // Add child node:
            firstChildElt = xmlOutput.addElement(rootElt, "child");
            firstChildElt.setAttribute("value", (String)next);
         }
         else{
            // Add the descendants of the last child:
            addElementChildrenInXMLOutput(xmlOutput, (ArrayList)next, firstChildElt);
         }
      }
   }

   /**
    * Aux method used to add a list of places under a new element named
    * rootEltName, each one in an "elementInErr" element.
    */
   private void addPlacesListInXMLOutput(XMLOutput xmlOutput, ArrayList source,
                                         String rootEltName){
      Element firstChildElt;

      firstChildElt = xmlOutput.addElement(xmlOutput.getRootElement(), rootEltName);

      ListIterator iter = source.listIterator();

      while ( iter.hasNext() ){
         Place element = (Place)iter.next();
         Element eltInErr = xmlOutput.addElement(firstChildElt, "elementInErr");

         // Add the place in the document
         addPlaceInXMLOutput(xmlOutput, element, null, eltInErr);
      }
   }

}
