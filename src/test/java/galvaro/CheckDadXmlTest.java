/*
 * Drives Check_dad_xml.main the way a user would and captures what it prints to standard output.
 * The tests then check the printed sections and place displays, and, through XPath, the
 * errorsOutput.xml report. Each test writes its inputs into a fresh temporary folder with
 * Dad.write and passes the returned paths as command-line words. The run helper swaps System.out
 * and clears the static prWriter around each call, so runs in one JVM keep their output apart.
 */
package galvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.xml.xpath.XPathFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

/**
  * The command-line jobs, through Check_dad_xml.main with the words a user types.
  */
public class CheckDadXmlTest {

    /**
     * A new folder for each test, removed afterwards, so one test's errorsOutput.xml is never read
     * by another.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Runs the program and returns what it printed */
    static String run(String... args) {
        // The console stream is kept so the finally block can restore it even when main throws;
        // otherwise later output would go into a dead buffer.
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush is on, so everything main printed has reached the buffer when toString reads
        // it.
        System.setOut(new PrintStream(out, true));
        try {
            // prWriter is a static field of Check_dad_xml, so it is cleared before each call; a
            // value left by an earlier run would otherwise carry into this one.
            Check_dad_xml.prWriter = null;
            Check_dad_xml.main(args);
        } finally {
            System.setOut(console);
        }
        return out.toString();
    }

    private String write(String name, String text) throws Exception {
        return Dad.write(dir.getRoot(), name, text);
    }

    /** Evaluates an XPath expression on the errorsOutput.xml written beside the checked file */
    static String errorsOutput(File dir, String xpath) throws Exception {
        // With a String result, an XPath that matches nothing yields an empty string rather than
        // an error, so a wrong path shows up as a failed assertEquals.
        return XPathFactory.newInstance().newXPath().evaluate(xpath, new InputSource(new File(dir, "errorsOutput.xml").getPath()));
    }

    @Test
    public void usageHelpAndVersion() {
        // Each of the cases below is expected to print text starting with this usage line.
        String usage = "usage: [-xml | -dad] [-all]";
        assertTrue(run().startsWith(usage));
        assertTrue(run("-help").startsWith(usage));
        assertEquals("version 1.3", run("-version").trim());
        // an option whose value is missing, and a second file name, show usage
        assertTrue(run("order.dad", "-dup").startsWith(usage));
        assertTrue(run("-db", "org.h2.Driver", "jdbc:h2:mem:x", "sa").startsWith(usage));
        assertTrue(run("a.dad", "b.dad").startsWith(usage));
        // Asking for an XML check while also giving -doc is rejected, with a message that names
        // -xstruct.
        assertTrue(run("-xml", "-doc", "s.xml", "a.xml").contains("-xml and -xstruct options cannot be used together"));
    }

    @Test
    public void xmlDuplicateTags() throws Exception {
        String doc = write("doc.xml", "<?xml version=\"1.0\"?>\n<Order>\n<Customer><Name>A</Name></Customer>\n"
                           + "<Part><Name>b</Name><Qty>1</Qty></Part>\n<Part><Name>c</Name><Qty>2</Qty></Part>\n</Order>\n");
        // Name under two parents is one duplicate; Qty repeated under Part is none
        String out = run("-xml", doc);
        assertTrue(out, out.contains("1 tag names used in different contexts (2 contexts, 3 places)"));
        // Depth 2 means two ancestors. Their lines are indented 5 and then 8 spaces, and the arrow
        // line takes the final 11-space indent minus 5, so 6 spaces follow ' ==> '.
        assertTrue(out, out.contains("lines 3, depth 2:\n     Order\n        Customer\n ==>       Name"));
        assertTrue(out, out.contains("lines 4 5, depth 2:\n     Order\n        Part\n ==>       Name"));

        String all = run("-xml", "-all", doc);
        // With -all, each place gets its own display under a 'line' heading.
        assertTrue(all, all.contains("line 4, depth 2:") && all.contains("line 5, depth 2:"));
        // Restricted to Qty, only the single path /Order/Part/Qty is examined, so nothing is
        // reported.
        assertTrue(run("-xml", "-dup", "Qty", doc).contains("No duplicates found."));

        // tens of thousands of siblings
        String big = write("big.xml", "<Order>" + "<Part><Name>n</Name></Part>".repeat(30000) + "<Customer><Name>c</Name></Customer></Order>");
        // 30000 Part siblings plus one Customer must still finish and give the same single
        // duplicate, Name.
        assertTrue(run("-xml", big).contains("1 tag names used in different contexts"));
    }

    @Test
    public void dadSectionsAndErrorsOutput() throws Exception {
        // Dad.order() is expected to pass every check except the multi-occurrence one, so each
        // section prints either its all-clear or its heading.
        String out = run(write("order.dad", Dad.order()));
        for (String section : new String[] { "No duplicates found.", "No column tag is missing the type attribute.",
                "All RDB_node tags are enclosed", "No table or column tag has an empty name.",
                "No element node is mapped to different columns", "No attribute node is mapped to different columns",
                "Element nodes that need multi_occurrence=\"YES\":", "No table is mapped by an attribute node" })
            assertTrue(section, out.contains(section));
        // Part at depth 4 lists DAD down to Order as its ancestors. Its child attribute_node is
        // indented 20 spaces, three past the last ancestor's 17.
        assertTrue(out, out.contains("line 10, depth 4:\n     DAD\n        Xcollection\n           root_node\n"
                                     + "              element_node name=\"Order\"\n ==>             element_node name=\"Part\"\n"
                                     + "                    attribute_node name=\"color\"\n"));

        // The same finding is written to errorsOutput.xml: the element with its attributes, its
        // lines, and ancestor[4], the fourth ancestor counted from DAD, which is Order.
        assertEquals("element_node name=\"Part\"", errorsOutput(dir.getRoot(), "/error/missingMultiOcc/elementInErr/element"));
        assertEquals("10", errorsOutput(dir.getRoot(), "/error/missingMultiOcc/elementInErr/lines"));
        assertEquals("element_node name=\"Order\"", errorsOutput(dir.getRoot(), "/error/missingMultiOcc/elementInErr/ancestor[4]"));
        // child[1] is Part's first child, and the RDB_node beneath it is recorded in a value
        // attribute.
        assertEquals("RDB_node", errorsOutput(dir.getRoot(), "/error/missingMultiOcc/elementInErr/child[1]/child/@value"));
    }

    @Test
    public void sampleDocumentAgainstDad() throws Exception {
        String dad = write("order.dad", Dad.order());
        String sample = write("sample.xml", "<?xml version=\"1.0\"?>\n<Order key=\"1\" Key=\"2\">\n<Customer COLOR=\"x\" color=\"y\">\n"
            + "<name>Al</name>\n<Quantity>1</Quantity>\n<price>1</price>\n</Customer>\n"
            + "<Part color=\"red\" size=\"9\">\n<Quantity>40000</Quantity>\n<Price>12345.678</Price>\n<Note>n</Note>\n</Part>\n</Order>\n");
        // -doc gives the sample XML document that is compared against order.dad.
        String out = run("-doc", sample, dad);
        assertTrue(out, out.contains("Names of the XML document that do not match the DAD:"));

        // the four kinds: wrong case, wrong path, both, not mapped; for elements and attributes
        String[] kinds = { "badCase", "badAncestor", "badCaseAndAncestor", "notMapped" };
        String[] elements = { "name", "Quantity", "price", "Note" };
        String[] attributes = { "Key", "color", "COLOR", "size" };
        // Index i pairs an element and an attribute of the same kind; for example, at i = 0 'name'
        // and 'Key' differ from the DAD only in case.
        for (int i = 0; i < 4; i++) {
            String kind = "/error/DADAndXMLStructMatchErr/" + kinds[i];
            // not(NonMatchingAttr) picks the entry for the element's own name, not one that only
            // carries attribute findings.
            assertEquals(elements[i], errorsOutput(dir.getRoot(), kind + "/NonMatchingElt[not(NonMatchingAttr)]/element"));
            assertEquals(attributes[i], errorsOutput(dir.getRoot(), kind + "/NonMatchingElt/NonMatchingAttr/@name"));
        }

        assertTrue(out, out.contains("Data of Quantity (> 2) too big for column name=\"qty\" type=\"smallint\" (line 12), "
                                     + "declared SMALLINT in the DAD: Quantity (line 9)"));
        // '12345.678' is 9 characters long, which is the size printed.
        assertTrue(out, out.contains("Data of Price (9) too big"));
        // Price's line in the XML document, 10, is stored under its tooBigElt entry.
        assertEquals("10", errorsOutput(dir.getRoot(), "/error/tooBigDataErrors/tooBigElt[@name='Price']/lines"));

        // tens of thousands of siblings
        String big = write("big.xml", "<Order>" + "<Part><Quantity>1</Quantity></Part>".repeat(30000) + "</Order>");
        // Thirty thousand Quantity values of 1 all fit, so the all-clear is printed.
        assertTrue(run("-doc", big, dad).contains("No data of the XML document is too big for its column."));
    }

    @Test
    public void reportToFile() throws Exception {
        String report = new File(dir.getRoot(), "report.txt").getPath();
        // With -out the report goes to the file and nothing reaches the console, hence the empty
        // string.
        assertEquals("", run("-out", report, write("order.dad", Dad.order())));
        assertTrue(Files.readString(new File(report).toPath()).contains("Element nodes that need multi_occurrence"));
    }

    @Test
    public void xmlOutputMainWritesErrorsXml() throws Exception {
        // XMLOutput.main writes errors.xml into the working directory, not the temporary folder,
        // so it has to be removed here.
        File errors = new File("errors.xml");
        try {
            XMLOutput.main(new String[0]);
            assertEquals("resource", XPathFactory.newInstance().newXPath().evaluate("/error1/resource", new InputSource(errors.getPath())));
        } finally {
            errors.delete();
        }
    }

    @Test
    public void parseErrors() throws Exception {
        // A missing file is reported with the text of the exception raised when opening it.
        assertTrue(run(new File(dir.getRoot(), "none.dad").getPath()).contains("none.dad (No such file or directory)"));
        String notWellFormed = write("bad.dad", "<DAD>\n<a>\n</DAD>\n");
        assertTrue(run(notWellFormed).contains("Fatal error in " + notWellFormed + " at line 3, column 3:"));
        assertTrue(run("-xml", notWellFormed).contains("Fatal error in " + notWellFormed + " at line 3, column 3:"));
        // An unknown -enc name surfaces as UnsupportedEncodingException.
        assertTrue(run("-enc", "NOPE", write("order.dad", Dad.order())).contains("UnsupportedEncodingException: NOPE"));

        // The document's DTD, then another one given with -dtd
        write("strict.dtd", "<!ELEMENT DAD (validation)><!ELEMENT validation (#PCDATA)>");
        String lax = write("lax.dtd", "<!ELEMENT DAD ANY><!ELEMENT other EMPTY>");
        // strict.dtd is named relatively and resolves from the temporary folder that holds the
        // DAD.
        String dad = write("dtd.dad", "<?xml version=\"1.0\"?>\n<!DOCTYPE DAD SYSTEM \"strict.dtd\">\n<DAD>\n<other/>\n</DAD>\n");
        String strict = run(dad);
        // strict.dtd does not declare 'other', so validation fails just after <other/>, at column
        // 9.
        assertTrue(strict, strict.contains("** Document not valid at line 4, column 9: Element type \"other\" must be declared."));
        // -dtd puts lax.dtd in place of the declared DTD, and lax.dtd allows 'other' under DAD.
        assertFalse(run("-dtd", lax, dad).contains("Document not valid"));

        // the declared encoding in lower case still has its Java name
        ResourceHandler latin = new ResourceHandler(write("latin.xml", "<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>\n<a/>"), null);
        // The document must be parsed first; getJavaEncoding reports the encoding the document
        // declared.
        latin.getDocumentFromResource(false, null, null, null, null);
        // The declared 'iso-8859-1' comes back under its Java name, ISO8859_1.
        assertEquals("ISO8859_1", latin.getJavaEncoding());
    }
}
