/*
 * Runs DADDocumentChecker through the DocumentChecker interface as a host program would: set
 * properties, call validate on a DAD path, then read the line, offset and message of each
 * CheckerResult. Each test builds its DAD from the Dad helpers or from raw text, writes it to a
 * fresh temporary folder, and checks the joined result lines. Several tests count a message to
 * prove a finding is reported exactly once. One test reuses a single checker to show that results
 * and column types do not carry over from one DAD or sample to the next.
 */
package galvaro;

import static galvaro.Dad.att;
import static galvaro.Dad.elt;
import static galvaro.Dad.wrapper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.tools.CheckerResult;
import com.ibm.tools.DocumentChecker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
  * The DAD checks, through DocumentChecker.validate as a host program calls it.
  */
public class DADDocumentCheckerTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Validates the DAD with the properties given (name, value, ...): one line a result */
    private String check(String dad, Object... properties) throws Exception {
        // A fresh checker for each call, so properties set for one check never reach another.
        DocumentChecker checker = new DADDocumentChecker();
        // properties is read in name, value pairs; an odd count fails on the missing value.
        for (int i = 0; i < properties.length; i += 2)
            checker.setProperty((String) properties[i], properties[i + 1]);
        String out = "";
        // Every call rewrites test.dad, replacing the previous DAD, and the checker reads that
        // path.
        for (CheckerResult result : checker.validate(Dad.write(dir.getRoot(), "test.dad", dad)))
            out += result.getLineNumber() + ":" + result.getOffset() + " " + result.getMessage() + "\n";
        return out;
    }

    private static int count(String text, String part) {
        // Limit -1 keeps trailing empty pieces, so the piece count minus one is the number of
        // occurrences even at the end: 'a x a' split on 'a' gives 3 pieces, count 2. quote makes
        // parentheses and dots in messages match literally.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void libraryReturnsOneResultPerFinding() throws Exception {
        assertEquals("10:27 Element node that needs multi_occurrence=\"YES\": element_node name=\"Part\" (line 10)\n",
                     check(Dad.order()));
        // A DAD with one element_node and its column yields no result at all.
        assertEquals("", check(Dad.of(elt("Name", "order_tab", "name", "varchar(9)"))));
        // A parse failure becomes a single result whose line and offset are the parser's position,
        // 2 and 3.
        assertEquals("2:3 Fatal error in " + dir.getRoot() + "/test.dad at line 2, column 3: "
                     + "The element type \"a\" must be terminated by the matching end-tag \"</a>\".\n",
                     check("<DAD><a>\n</DAD>"));
    }

    @Test
    public void reusedCheckerKeepsNothingOfThePreviousResource() throws Exception {
        DocumentChecker checker = new DADDocumentChecker();
        String xcolumn = Dad.write(dir.getRoot(), "xcolumn.dad", "<DAD><Xcolumn>\n<table name=\"t\">"
            + "<column name=\"a\" type=\"integer\" path=\"/o/a\"/><column name=\"b\" type=\"integer\" path=\"/o/b\" multi_occurrence=\"YES\"/>"
            + "</table>\n</Xcolumn></DAD>");
        // The Xcolumn DAD mixes YES and NO columns in one table, which is one finding.
        assertEquals(1, checker.validate(xcolumn).length);
        String smallint = Dad.write(dir.getRoot(), "smallint.dad", Dad.of(elt("s", "t", "s", "smallint")));
        // The next DAD gives none, so the first finding was not kept.
        assertEquals(0, checker.validate(smallint).length);

        // the column types are those of the DAD at hand
        checker.setProperty(DADDocumentChecker.XML_DOCUMENT, Dad.write(dir.getRoot(), "sample.xml", "<Order><s>40000</s></Order>"));
        // With the sample set, 40000 overflows the smallint column: one finding.
        assertEquals(1, checker.validate(smallint).length);
        // With the same sample, s is now varchar(9), which holds the 5 characters of 40000, so
        // nothing is reported: the column types come from this DAD, not the previous one.
        assertEquals(0, checker.validate(Dad.write(dir.getRoot(), "varchar.dad", Dad.of(elt("s", "t", "s", "varchar(9)")))).length);

        String bad = Dad.write(dir.getRoot(), "bad.xml", "<Order>\n<s>");
        checker.setProperty(DADDocumentChecker.XML_DOCUMENT, bad);
        CheckerResult[] results = checker.validate(smallint);
        assertEquals(1, results.length);
        // A broken sample gives only its own fatal error, named after the sample's path.
        assertTrue(results[0].getMessage(), results[0].getMessage().startsWith("Fatal error in " + bad + " at line 2"));
    }

    @Test
    public void duplicates() throws Exception {
        // Name sits under both Customer and Part; key is an attribute_node of Order and also an
        // element_node in Part; Date appears twice on the same path and column.
        String dad = Dad.of(att("key", "order_tab", "order_key", "integer"),
                            wrapper("name=\"Customer\"", elt("Name", "order_tab", "cname", "varchar(9)")),
                            wrapper("name=\"Part\"", elt("Name", "part_tab", "pname", "varchar(9)"),
                                                     elt("key", "part_tab", "pkey", "integer")),
                            elt("Date", "order_tab", "odate", "date"),
                            elt("Date", "order_tab", "odate", "date"));
        String all = check(dad);
        // element_node on two paths: error; element_node and attribute_node: warning, first line first
        assertTrue(all, all.contains("Node name mapped on different paths: element_node name=\"Name\" (lines 7; 10)"));
        assertTrue(all, all.contains("Node name mapped on different paths: attribute_node name=\"key\" (lines 5; 11)"));
        // the same path twice is no duplicate, nor a mapping error on the same column
        assertFalse(all, all.contains("name=\"Date\""));

        // DUP_TAG_NAME limits the duplicate check to the name given.
        String onlyKey = check(dad, DADDocumentChecker.DUP_TAG_NAME, "key");
        assertTrue(onlyKey, onlyKey.contains("attribute_node name=\"key\""));
        assertFalse(onlyKey, onlyKey.contains("element_node name=\"Name\""));
    }

    @Test
    public void declarationsTextNodesAndEmptyNames() throws Exception {
        String rdb = check("<DAD><Xcollection><root_node>\n<element_node name=\"Order\">\n"
            + "<RDB_node><table name=\"t\"/><column name=\"c\" type=\"integer\"/></RDB_node>\n"
            + "<element_node name=\"A\"><RDB_node><table name=\"t\"/><column name=\"a\"/></RDB_node></element_node>\n"
            + "<element_node name=\"B\"><text_node><RDB_node><table name=\"\"/><column name=\"b\" type=\"integer\"/></RDB_node></text_node></element_node>\n"
            + "</element_node></root_node></Xcollection></DAD>");
        assertTrue(rdb, rdb.contains("A column is declared with the tables in the first RDB_node (line 3)."));
        assertTrue(rdb, rdb.contains("Column tag missing the type attribute: column name=\"a\" (line 4)"));
        assertTrue(rdb, rdb.contains("Tag not enclosed in a text_node or an attribute_node: RDB_node (line 4)"));
        assertTrue(rdb, rdb.contains("Table or column tag with an empty name: table name=\"\" (line 5)"));
        // Exactly these four findings, one per line of output.
        assertEquals(rdb, 4, rdb.split("\n").length);

        String notEnclosed = check("<DAD><Xcollection><root_node>\n<element_node name=\"Order\">\n"
            + "<element_node name=\"A\"><text_node><RDB_node><table name=\"t\"/><column name=\"a\" type=\"integer\"/></RDB_node></text_node></element_node>\n"
            + "</element_node></root_node></Xcollection></DAD>");
        assertTrue(notEnclosed, notEnclosed.contains("The table declarations are not enclosed in an RDB_node under the root element_node (line 2)."));

        String sql = check("<DAD><Xcollection><SQL_stmt>select a, b from t</SQL_stmt><root_node>\n<element_node name=\"Order\">\n"
            + "<attribute_node name=\"a\"><column name=\"a\"/></attribute_node>\n"
            + "<element_node name=\"B\"><column name=\"b\"/></element_node>\n"
            + "</element_node></root_node></Xcollection></DAD>");
        // With an SQL_stmt, columns without a type pass and the column under an attribute_node is
        // accepted; only B's column, placed directly under its element_node, is reported.
        assertEquals("4:42 Tag not enclosed in a text_node or an attribute_node: column name=\"b\" (line 4)\n", sql);
    }

    @Test
    public void mappingConflictAndMappingOrder() throws Exception {
        String all = check(Dad.of(att("key", "order_tab", "okey", "integer"),
                                  elt("Date", "order_tab", "odate", "date"),
                                  elt("Date", "order_tab", "other_date", "date"),
                                  wrapper("name=\"Part\"", elt("Size", "part_tab", "psize", "integer"),
                                                           att("color", "order_tab", "color", "char(3)"))));
        // Date maps to odate and to other_date on one path, so one conflict names both lines.
        assertTrue(all, all.contains("Node mapped to different columns on the same path: element_node name=\"Date\" (lines 6; 7)"));
        // order_tab mapped by an attribute_node before any element_node (key) is not reported
        assertEquals(all, 1, count(all, "Table mapped by an attribute node after an element node mapped it"));
        // The one report names the Part wrapper, whose attribute color maps order_tab after the
        // Date element_node has mapped it.
        assertTrue(all, all.contains("mapped it: element_node name=\"Part\" (lines 8)"));
    }

    @Test
    public void missingMultiOccurrence() throws Exception {
        String all = check(Dad.of(
            // order_tab is also mapped by Date: the root element_node takes it over
            wrapper("name=\"Customer\"", elt("Name", "order_tab", "cname", "varchar(9)"),
                                         elt("Phone", "order_tab", "phone", "varchar(9)")),
            elt("Date", "order_tab", "odate", "date"),
            wrapper("name=\"Part\"", elt("Size", "part_tab", "psize", "integer"),
                                     elt("Weight", "part_tab", "weight", "integer")),
            wrapper("name=\"Ship\" multi_occurrence=\"YES\"", elt("Mode", "ship_tab", "smode", "integer"),
                                                             elt("Via", "ship_tab", "via", "integer"))));
        // Customer would be the LCA of order_tab, but Date moves it up to the root, which never
        // counts as an LCA. Part joins part_tab from two parts and needs the flag. Ship already
        // has it set. So there is a single finding.
        assertEquals(all, 1, count(all, "needs multi_occurrence"));
        assertTrue(all, all.contains("element_node name=\"Part\" (line 10)"));
    }

    @Test
    public void xcolumnMultiOccurrence() throws Exception {
        String all = check("<DAD><Xcolumn>\n"
            + "<table name=\"part_side\"><column name=\"price\" type=\"integer\" path=\"/o/p\" multi_occurrence=\"YES\"/></table>\n"
            + "<table name=\"order_side\"><column name=\"k\" type=\"integer\" path=\"/o/@k\" multi_occurrence=\"NO\"/>"
            + "<column name=\"c\" type=\"integer\" path=\"/o/c\" multi_occurrence=\"NO\"/></table>\n"
            + "<table name=\"mixed_side\"><column name=\"a\" type=\"integer\" path=\"/o/a\" multi_occurrence=\"NO\"/>"
            + "<column name=\"b\" type=\"integer\" path=\"/o/b\" multi_occurrence=\"YES\"/></table>\n"
            + "</Xcolumn></DAD>");
        // Only mixed_side mixes a YES column with a NO one; part_side is all YES and order_side
        // all NO, so this line is the whole output.
        assertEquals("4:26 Xcolumn table mixing multi_occurrence=\"YES\" columns with other columns: table name=\"mixed_side\" (line 4)\n", all);
    }

    @Test
    public void tooBigDataWithoutDatabase() throws Exception {
        // Nine values, one per mapped element; repeat builds strings long enough to pass the
        // clob(1K) and long varchar limits.
        String sample = Dad.write(dir.getRoot(), "sample.xml", "<Order>\n<a>x1</a>\n<s>40000</s>\n<d>123.456</d>\n<c>abcd</c>\n<k>"
                                  + "x".repeat(1025) + "</k>\n<k2>" + "x".repeat(1025) + "</k2>\n<v>abcd</v>\n<f>heavy</f>\n<l>" + "x".repeat(32701) + "</l>\n</Order>");
        String all = check(Dad.of(elt("a", "t", "a", "integer"), elt("s", "t", "s", "smallint"),
                                  elt("d", "t", "d", "decimal(5,2)"), elt("c", "t", "c", "char(3)"),
                                  elt("k", "t", "k", "clob(1K)"), elt("k2", "t", "k2", "clob(2K)"),
                                  elt("v", "t", "v", "varchar(4)"), elt("f", "t", "f", "double precision"),
                                  elt("l", "t", "l", "long varchar")),
                           DADDocumentChecker.XML_DOCUMENT, sample);
        assertTrue(all, all.contains("Data of a (> 4) too big for column name=\"a\" type=\"integer\" (line 5), declared INTEGER in the DAD: a (line 2)"));
        assertTrue(all, all.contains("Data of s (> 2) too big"));
        // '123.456' is 7 characters for decimal(5,2); c's 'abcd' is 4 characters for char(3).
        assertTrue(all, all.contains("Data of d (7) too big"));
        assertTrue(all, all.contains("Data of c (4) too big"));
        // 1025 characters overrun clob(1K), while k2's 1025 characters fit clob(2K) and are not
        // reported.
        assertTrue(all, all.contains("Data of k (1025) too big for column name=\"k\" type=\"clob(1K)\""));
        // two-word types, whose space is taken out before they are read
        assertTrue(all, all.contains("Data of f (> 8) too big"));
        assertTrue(all, all.contains("Data of l (32701) too big"));
        // Seven of the nine values are too big; only k2 and v ('abcd' in varchar(4)) fit.
        assertEquals(all, 7, count(all, "too big"));
    }
}
