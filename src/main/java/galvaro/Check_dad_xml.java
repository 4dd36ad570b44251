/*
 * Command-line checker that reads its arguments into local settings, puts the optional ones into a
 * Hashtable of checker parameters, and then runs either an XML check (XmlChecker) or a DAD check
 * (DADDocumentChecker). In DAD mode it prints each category of findings as text and then records
 * the same categories into an XMLOutput, which is written to an errors file named from the checked
 * file. All text goes through the static printOutput, which writes to the shared prWriter when an
 * output file was given and to standard output otherwise.
 */
package galvaro;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Hashtable;

public class Check_dad_xml {
	private final static String dadType = "DAD";
	private final static String xmlType = "XML";
	/**
	 * Shared sink for printOutput; it stays null unless -out is given, in which case the
	 * constructor sets it before any check output and closes it in its finally block.
	 */
	public static PrintWriter prWriter =
		null;

	public static void main(String[] args) {
	
		new Check_dad_xml(args);	
	}
	
	/**
	 * All the work happens here, and any malformed argument list prints the usage line and returns
	 * before anything is checked.
	 */
	private Check_dad_xml(String[] args) {
	
		// Default values
		boolean printAllOccurrences = false;
		
		String dbURL = null;
		String dbDriver = null;
		String userID = null;
		String password = null;
		String dupName = null;
		String outputFile = null;
		String encoding = null;
		String dtdPath = null;
		String schemaLocations = null;
		String noNamespaceSchema = null;
		String xmlDocument = null;
		String dadName = null;
		Hashtable checkerParameters =
			new Hashtable();
		// Later tests compare checkType with == rather than equals, which holds only because it is
		// only ever assigned one of the two constants above.
		String checkType =
			dadType; // default
	
		if (args.length == 0) {
			showUsage();
			return;
		} 
 		else if (args[0].equals("-help") || args[0].equals("help")) {
			showUsage();
			return;
		}
		else if (args[0].equals("-version") || args[0].equals("version")) {
			System.out.println("version 1.3");
			return;
		}
		// parse parameters 
		// -xml, -dad, -help, -all, -dup, -db, -out, -enc, -dtd,  and -doc are optional 
		int argNb = 0;		
		// Every option is accepted with or without its dash, and options that take a value advance
		// argNb once more before the loop's own increment. For example, with "-out r.txt a.dad",
		// -out reads "r.txt" at index 1 and the loop then reaches index 2, which becomes dadName.
		while (argNb < args.length) {
			String nextWord = args[argNb];
			if (nextWord.equals("-dad") || nextWord.equals("dad")) {
				checkType = dadType;
			} else if (nextWord.equals("-xml") || nextWord.equals("xml")) {
				checkType = xmlType;
			} else if (nextWord.equals("-all") || nextWord.equals("all")) {
				printAllOccurrences = true;
			} else if (nextWord.equals("-dup") || nextWord.equals("dup")) {
				// An option given as the last word has no value, so the usage line is shown.
				if (++argNb == args.length) {
					showUsage();
					return;				
				}
				dupName = args[argNb];		
			} else if (nextWord.equals("-out") || nextWord.equals("out")) {
				if (++argNb == args.length) {
					showUsage();
					return;				
				}
				outputFile = args[argNb];		
			} else if (nextWord.equals("-enc") || nextWord.equals("enc")) {
				if (++argNb == args.length) {
					showUsage();
					return;				
				}
				encoding = args[argNb];		
				
			} else if (nextWord.equals("-dtd") || nextWord.equals("dtd")) {
				if (++argNb == args.length) {
					showUsage();
					return;				
				}
				dtdPath = args[argNb];		
				
			} else if (nextWord.equals("-sch") || nextWord.equals("sch")) {
				if (++argNb == args.length) {
					showUsage();
					return;				
				}
				schemaLocations = args[argNb];		
				
			} else if (nextWord.equals("-nonssch") || nextWord.equals("nonssch")) {
				if (++argNb == args.length) {
					showUsage();
					return;				
				}
				noNamespaceSchema = args[argNb];		
				
			} else if (nextWord.equals("-doc") || nextWord.equals("doc")) {
				if (++argNb == args.length) {
					showUsage();
					return;				
				}		
				xmlDocument = args[argNb];		
				
			} else if (nextWord.equals("-db") || nextWord.equals("db")) {
				// -db consumes the next four words in a fixed order: driver, URL, user and
				// password, and any of them missing stops with the usage line.
				if (++argNb == args.length) {
					showUsage();
					return;				
				}
				dbDriver = args[argNb];	
				if (++argNb == args.length) {
					showUsage();
					return;				
				}
				dbURL = args[argNb];
				if (++argNb == args.length) {
					showUsage();
					return;				
				}
				userID = args[argNb];
				if (++argNb == args.length) {
					showUsage();
					return;				
				}
				// userID or password can be blank : need to put "" as arguments 	
				password = args[argNb];
						
			} else if (dadName != null){
				showUsage();
				return;
			} else {
				dadName = args[argNb] ;
			}
			argNb ++;
		}
	
		// The file to check is the one required argument.
		if (dadName == null) {
			showUsage();
			return;
		}
		// A structure document is only used by the DAD check, so combining it with XML mode stops
		// here.
		if (xmlDocument != null) {
			if (checkType == xmlType) {
				printOutput("-xml and -xstruct options cannot be used together");
				return;
			}
		} 

		FileOutputStream outputStream = null;
		try {
			if (outputFile != null) {
				outputStream = new FileOutputStream(outputFile);
				prWriter = new PrintWriter(outputStream);
			}
			printOutput("\nChecking "+checkType+" document: "+dadName+"\n");
			// printAllOcc is always present; every other key is added only when its option was
			// given.
			checkerParameters.put( "printAllOcc", new Boolean(printAllOccurrences));
			if (dupName!= null ) {
				checkerParameters.put("dupTagName", dupName);
			}
			if (dbDriver!= null ) {
				checkerParameters.put(ConnectionFactory.DB_DRIVER, dbDriver);
			}
			if (dbURL!= null ) {
				checkerParameters.put(ConnectionFactory.DB_URL, dbURL);
			} 
			// A user or password passed as "" is left out of the parameters entirely rather than
			// stored as an empty string.
			if (userID!= null && !userID.equals("") ) {
				checkerParameters.put(ConnectionFactory.USER_ID, userID);
			} 
			if (password!= null && !password.equals("")) {
				checkerParameters.put(ConnectionFactory.PASSWORD, password);
			} 
			if (encoding!= null ) {
				checkerParameters.put("encoding", encoding);
			}
			if (dtdPath!= null) {
				checkerParameters.put("actualDTDPath", dtdPath);
			}
			if (schemaLocations!= null) {
				checkerParameters.put("schemaLocations", schemaLocations);
			}
			if (noNamespaceSchema!= null) {
				checkerParameters.put("noNamespaceSchema", noNamespaceSchema);
			}
			if (xmlDocument!= null) {
				checkerParameters.put("xmlDocument", xmlDocument);
			}

			// XML mode prints only the parsing messages and duplicates; every other report below
			// is DAD-only.
			if (checkType == xmlType) {
				// XML FILE CHECKING
				XmlChecker xmlChecker = new XmlChecker(dadName, checkerParameters, true);
				printOutput("\n" + xmlChecker.getResourceHandler().getParsingMsgString());
				xmlChecker.printDuplicatesString();
			} else {
				// DAD FLE CHECKING				
				DADDocumentChecker galvaRo = new DADDocumentChecker(dadName, checkerParameters, false);
				printOutput(galvaRo.getResourceHandler().getParsingMsgString());

				// Print duplicates
				printOutput(galvaRo.getDuplicatesString());

// Following messages are included in xml error output
				// Print DAD table declaration errors 
				printOutput(galvaRo.getTableDeclarationString());

				// Print DAD missing elements for decomposition errors
				printOutput(galvaRo.getMissingEltsString());

				// -- DAD only : Print DAD text nodes missing under"always encoded" elts  
				printOutput(galvaRo.getMissingTextNodesString());

				// -- DAD only : Print DAD empty string WITH/WITHOUT attribute errors
				printOutput(galvaRo.getEmptyStringErrorsString());

				// Print DAD / XCOLUMN and RGN mapping mistakes
				printOutput(galvaRo.getTagColumnMappingString());
				
				// -- DAD only : Print DAD missing multi-occurrences
				printOutput(galvaRo.getMissingMultiOccString());

				// -- DAD only : Print DAD Xcolumns with multi-occurrences errors
				printOutput(galvaRo.getXcolumnMultiOccErrorsString());
				
				// Print DAD mapping order troubles
				printOutput(galvaRo.getMappingOrderTroublesString());

				// -- DAD only : Print DAD bad column types	('table.column' and 'type'). Requires connection to db
				if (dbURL!= null ) {
					printOutput(galvaRo.getBadColumnTypeString());
				}
				
				// DAD and XML structure matching
				if (xmlDocument != null) {
					printOutput(galvaRo.getDADAndXMLStructMatchString());
					printOutput(galvaRo.getTooBigDataString());
				}
				
				// output in xml file
				XMLOutput xmlOutput = new XMLOutput("error", dadName);			

				galvaRo.addParsingMsgInXMLOutput(xmlOutput);
				galvaRo.addDuplicatesInXMLOutput(xmlOutput);
				galvaRo.addMissingEltsForDecompInXMLOutput(xmlOutput);
				galvaRo.addTbDeclErrorInXMLOutput(xmlOutput);			
				galvaRo.addMissingTextNodesInXMLOutput(xmlOutput);
				galvaRo.addMappingMistakesInXMLOutput(xmlOutput);
				galvaRo.addMissingMultiOccInXMLOutput(xmlOutput);
				galvaRo.addMappingOrderProblInXMLOutput(xmlOutput);			
				galvaRo.addXColumnMultiOccInXMLOutput(xmlOutput);
				galvaRo.addEmptyStringsInXMLOutput(xmlOutput);	
				
				if (dbURL!= null ) 
					galvaRo.addBadColumnTypeInXMLOutput(xmlOutput);

				if (xmlDocument != null) {				
					galvaRo.addDADAndXMLStructMatchInXMLOutput(xmlOutput);
					galvaRo.addTooBigDataInXMLOutput(xmlOutput);
				}

				String xmlFileName = xmlOutput.getErrorsXMLFileName(dadName,"errorsOutput.xml");
				xmlOutput.print(xmlFileName,true,null, null, null);	
			}
		} 
		catch(Exception e) {
			printOutput(e.toString());
		}
		finally {		 
		 	// The writer is flushed and closed before the stream it wraps; close errors go to
		 	// standard output because the writer may already be closed.
		 	try {
				if (prWriter != null) {
					prWriter.flush();
					prWriter.close();		 					    
				}
				if (outputStream != null) {
					outputStream.flush();
					outputStream.close();		 					    
				}		  
			} catch (Exception e) {
				System.out.println(e.toString());
			}
		}
	}

	private void showUsage(){
		System.out.println("usage: [-xml | -dad] [-all] [-dup dupName] [-enc encoding] [-dtd dtdPath] [-doc xmlDocument] [-db driver dbURL userID password] [-out outputFile] fileToCheck");
	}
	
	/**
	 * Null and empty strings are skipped, so callers can pass any report string without checking
	 * it first. Each line is flushed at once, so output written before a later failure still
	 * reaches the file.
	 */
	public static void printOutput(String str) {
		if (str == null) return;
		if (str.equals("")) return;
		
		if (prWriter != null) {
			prWriter.println(str);
			prWriter.flush();
		}
		else {
			System.out.println(str);			
		}
	}
}
