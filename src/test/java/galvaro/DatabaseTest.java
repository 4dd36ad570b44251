/*
 * Tests the DAD column-type check against an H2 in-memory database, which runs the catalog script
 * and then a per-test table script when the connection opens. Each test writes its DAD, and any
 * sample XML, into the temporary folder. It then runs the checker either through
 * CheckDadXmlTest.run with -db, driver, URL, user and password, or directly by setting
 * DADDocumentChecker properties. It asserts on message text or on values read from the error
 * output. The line numbers in the messages follow from Dad's one-node-a-line layout.
 */
package galvaro;

import static galvaro.Dad.elt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.tools.CheckerResult;
import com.ibm.tools.DocumentChecker;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
  * The column-type check against the DB2 catalog stand-in on H2 (stubs/db2/syscat.sql).
  */
public class DatabaseTest {

    /**
     * Each test gets a fresh folder, and its name becomes the in-memory database name.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** An in-memory database with the catalog views and the tables given */
    private String url(String createTables) throws Exception {
        String tables = Dad.write(dir.getRoot(), "tables.sql", createTables);
        // The escaped semicolon keeps both RUNSCRIPT commands inside the single INIT setting, so
        // H2 does not read the second one as a separate URL setting.
        return "jdbc:h2:mem:" + dir.getRoot().getName() + ";INIT=RUNSCRIPT FROM '"
               + new File("stubs/db2/syscat.sql").getAbsolutePath() + "'\\;RUNSCRIPT FROM '" + tables + "'";
    }

    @Test
    public void columnTypesAgainstDatabase() throws Exception {
        String dad = Dad.write(dir.getRoot(), "order.dad", Dad.order());
        String url = url("CREATE TABLE order_tab (order_key INTEGER, customer_name VARCHAR(20), customer_email VARCHAR(20));\n"
                         + "CREATE TABLE part_tab (color CHAR(6), price DECIMAL(7,2));\n");
        String out = CheckDadXmlTest.run("-db", "org.h2.Driver", url, "sa", "", dad);
        assertTrue(out, out.contains("Column types that differ from the database:"));
        assertTrue(out, out.contains("Column ORDER_TAB.customer_name is VARCHAR(20) in the database: "
                                     + "column name=\"customer_name\" type=\"varchar(16)\" (line 7)"));
        assertTrue(out, out.contains("Column qty not found in table PART_TAB: column name=\"qty\" type=\"smallint\" (line 12)"));
        // Splitting and subtracting one counts the matches, so exactly these two findings appear,
        // and order_key, customer_email, color and price all pass.
        assertEquals(out, 2, out.split("in the database: column|not found in table").length - 1);

        // Table names come back upper-cased from the database, so the XPath selects ORDER_TAB and
        // PART_TAB.
        assertEquals("VARCHAR(20)", CheckDadXmlTest.errorsOutput(dir.getRoot(), "/error/badColTypeErr/table[@name='ORDER_TAB']/column/typeFoundInDb"));
        assertEquals("12", CheckDadXmlTest.errorsOutput(dir.getRoot(), "/error/badColTypeErr/table[@name='PART_TAB']/column/lines"));
    }

    @Test
    public void typeNormalizationsAndTooBigData() throws Exception {
        String[] declared = { "int", "char(6)", "char", "decimal", "numeric(9)", "decimal(7,2)", "float(4)", "float",
                              "clob(5K)", "clob(1M)", "varchar (20)", "integer", "integer", "double precision" };
        String nodes[] = new String[declared.length];
        for (int i = 0; i < declared.length; i++)
            nodes[i] = elt("e" + i, "t", "c" + i, declared[i]);
        String dad = Dad.write(dir.getRoot(), "types.dad", Dad.of(nodes));
        // e1 has 7 characters against CHAR(6) and e5 has 9 against DECIMAL(7,2); e9 fits CLOB(1M),
        // and e12 has no column to check against.
        String sample = Dad.write(dir.getRoot(), "sample.xml",
            "<Order><e0>x</e0><e1>1234567</e1><e5>12345.678</e5><e9>ok</e9><e11>40000</e11><e12>9</e12></Order>");

        DocumentChecker checker = new DADDocumentChecker();
        checker.setProperty(DADDocumentChecker.DATABASE_DRIVER, "org.h2.Driver");
        checker.setProperty(DADDocumentChecker.DATABASE_URL, url("CREATE TABLE t (c0 INTEGER, c1 CHAR(6), c2 CHAR, c3 DECIMAL(5,0), "
            + "c4 NUMERIC(9), c5 DECIMAL(7,2), c6 REAL, c7 DOUBLE, c8 CLOB(5K), c9 CLOB(1M), c10 VARCHAR(20), c11 SMALLINT, c13 DOUBLE PRECISION);"));
        checker.setProperty(DADDocumentChecker.XML_DOCUMENT, sample);
        String all = "";
        for (CheckerResult result : checker.validate(dad))
            all += result.getMessage() + "\n";

        // only integer against SMALLINT and the column that the table lacks differ
        assertTrue(all, all.contains("Column T.c11 is SMALLINT in the database"));
        assertTrue(all, all.contains("Column c12 not found in table T"));
        assertEquals(all, 2, all.split("in the database: column|not found in table").length - 1);

        // lengths and types come from the database: SMALLINT for e11, none for e12
        assertTrue(all, all.contains("Data of e0 (> 4) too big for column name=\"c0\" type=\"int\" (line 5), of type INTEGER in the database"));
        assertTrue(all, all.contains("Data of e1 (7) too big"));
        assertTrue(all, all.contains("Data of e5 (9) too big"));
        assertTrue(all, all.contains("Data of e11 (> 2) too big"));
        // Exactly four oversized values, so e9 and e12 raise nothing.
        assertEquals(all, 4, all.split("too big").length - 1);
    }

    @Test
    public void wrongDriverOrUrl() throws Exception {
        String dad = Dad.write(dir.getRoot(), "order.dad", Dad.order());
        // An unknown driver class is reported as a ClassNotFoundException in the connection
        // message.
        String driver = CheckDadXmlTest.run("-db", "org.nope.Driver", "jdbc:h2:mem:x", "sa", "", dad);
        assertTrue(driver, driver.contains("Database connection failed: java.lang.ClassNotFoundException: org.nope.Driver"));
        // A URL that no loaded driver accepts is reported as an SQLException instead.
        String url = CheckDadXmlTest.run("-db", "org.h2.Driver", "jdbc:nope:x", "sa", "", dad);
        assertTrue(url, url.contains("Database connection failed: java.sql.SQLException: No suitable driver"));
        // The failure is reported as one line, with no stack trace frames printed.
        assertFalse(url, url.contains("\tat "));
    }
}
